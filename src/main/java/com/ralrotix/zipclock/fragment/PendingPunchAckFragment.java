/*
 * Shows punches that still need acknowledgement, in one of two modes chosen by which argument
 * arrives: an employee list from empAckWK, or a single period's punches from unAckWk. getArgs
 * reads the arguments, and loadView picks the rows, using the employee list when it is non-empty
 * and otherwise the period punches, then builds the header. createRow formats each row by mode.
 * Only in the period mode does the submit button open a confirmation, post an acknowledgement for
 * the period's primary key, and reload the previous screen once the response carries no error.
 */
package com.ralrotix.zipclock.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEEmpAckWKMap;
import com.ralrotix.zipclock.bean.BNEUnAckWk;
import com.ralrotix.zipclock.entity.EOTdyEmpDetailReport;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PendingPunchAckFragment extends HWFragment {
    /**
     * Rows for the employee mode; whether this list is empty decides the mode used by the rows and
     * the header title.
     */
    private ArrayList<EOTdyEmpDetailReport> empAckWKList;
    /**
     * Raw list of the single period's punches, shown only when empAckWKList is empty.
     */
    private ArrayList unAckWkList;
    private BNEEmpAckWKMap empAckWK;
    private BNEUnAckWk unAckWk;

    private LinearLayout extraComp, dateCompContainer, footerLayout;
    private FNButton ackPunches, cancelButton;
    private boolean willHideHeader;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void getArgs() {
        willHideHeader = getArgsBoolean("willHideHeader");

        empAckWK = getParcelable("empAckWK");
        unAckWk = getParcelable("unAckWk");
    }

    @Override
    protected void loadView() {
        if (!isEmpty(empAckWK))
            empAckWKList = empAckWK.getUnAcknowledgedEmpWKArray();

        if (!isEmpty(unAckWk))
            unAckWkList = unAckWk.unAckWkList.punches;

        // The employee list wins when both are present; otherwise the period punches are passed
        // whatever their state.
        loadAltaListView(R.layout.pending_punch_ack_row, !isEmpty(empAckWKList) ? empAckWKList : unAckWkList, false, false, false);
        setListViewDivider(R.color.transparentWhite, 0);

        ackPunches = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
        dateCompContainer = findViewById(com.android.foundation.R.id.dateCompContainer);
        extraComp = findViewById(com.android.foundation.R.id.extraComp);
        footerLayout = findViewById(R.id.footerLayout);

        // Must run after the lookups above, since setPageTitle uses dateCompContainer and
        // extraComp.
        setPageTitle();
    }

    @Override
    public void createRow(View rowView, Object RowObj, int pos) {
        // Every row is cast to EOTdyEmpDetailReport, so both source lists must hold that type.
        EOTdyEmpDetailReport eoTdyEmpDetailReport = (EOTdyEmpDetailReport) RowObj;
        final FNUserImage empImage = rowView.findViewById(R.id.empImg);
        final FNTextView empName = rowView.findViewById(R.id.empName);
        final FNTextView totalHours = rowView.findViewById(com.calvolia.foundation.R.id.totalHoursView);
        final FNTextView breakView = rowView.findViewById(R.id.breakHrsView);

        rowView.findViewById(R.id.minorEmpImage).setVisibility(eoTdyEmpDetailReport.eoEmpMain_isMinor ? View.VISIBLE : View.GONE);
        rowView.findViewById(R.id.sharedEmployee).setVisibility(eoTdyEmpDetailReport.eoEmpMain_isShared ? View.VISIBLE : View.GONE);
        empImage.setVisibility(!isEmpty(empAckWKList) ? View.VISIBLE : View.GONE);

        empImage.setURL(eoTdyEmpDetailReport.eoEmpMain_objUrl, eoTdyEmpDetailReport.eoEmpMain_title);
        // Employee mode shows name, total from ttlMnts and break from ttlBrkMnts as duration
        // strings; period mode shows business date, hours excluding breaks and the report's own
        // break text.
        empName.setText(!isEmpty(empAckWKList) ? eoTdyEmpDetailReport.eoEmpMain_title : eoTdyEmpDetailReport.busiDate);
        totalHours.setText(!isEmpty(empAckWKList) ? FNTimeUtil.getDurationString(eoTdyEmpDetailReport.ttlMnts, true) : String.valueOf(eoTdyEmpDetailReport.ttlHrsExcBrk()));
        breakView.setText(!isEmpty(empAckWKList) ? FNTimeUtil.getDurationString(eoTdyEmpDetailReport.ttlBrkMnts) : eoTdyEmpDetailReport.totalBrkMnts());

        final FNFontViewField ttlHrsIcon = rowView.findViewById(R.id.icon_clock_ttlHrs);
        final FNFontViewField brkHrsIcon = rowView.findViewById(R.id.icon_clock_brkHrs);
        // The clock icons depend on the unAckWk bean, not on its list, so they show even when that
        // list is empty.
        ttlHrsIcon.setVisibility(!isEmpty(unAckWk) ? View.VISIBLE : View.GONE);
        brkHrsIcon.setVisibility(isEmpty(unAckWk) ? View.GONE : View.VISIBLE);
    }

    private void setPageTitle() {
        dateCompContainer.setVisibility(willHideHeader ? View.GONE : View.VISIBLE);
        // Clearing first keeps a repeated call from stacking a second header.
        dateCompContainer.removeAllViews();
        final View header = LayoutInflater.from(getContext()).inflate(com.android.foundation.R.layout.action_header, dateCompContainer, false);
        dateCompContainer.addView(header);

        // The date-range component is added only in the period mode.
        if (!isEmpty(unAckWk)) {
            extraComp.setBackgroundColor(FNUIUtil.getColor(android.R.color.transparent));
            extraComp.setVisibility(View.VISIBLE);
            addDateRangeComp(extraComp, FNStringUtil.getStringForID(R.string.calendar), false, true, null, false);
        }

        final FNTextView actionName = header.findViewById(com.android.foundation.R.id.actionName);
        // With an employee count of 3 the title is "3 " followed by the emp_pending_ack text;
        // otherwise a fixed string is used.
        actionName.setText((!isEmpty(empAckWKList) ? String.valueOf(empAckWK.unAckEmpCount).concat(" ").concat(FNStringUtil.getStringForID(R.string.emp_pending_ack)) : FNStringUtil.getStringForID(R.string.needing_action_punches_to_acknowledge)));
    }

    @Override
    protected void setClickListeners() {
        // The employee mode gets no listener here, so acknowledging is possible only in the period
        // mode.
        if (!isEmpty(unAckWk)) {
            ackPunches.setOnClickListener(this);
        }
    }

    @Override
    protected void setAccessibility() {
        // Checks the list, unlike setClickListeners, which checks the bean, so the footer appears
        // only when there are period punches.
        if (!isEmpty(unAckWkList)) {
            cancelButton.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dataToView() {
        if (!isEmpty(unAckWkList)) {
            ackPunches.setText(R.string.acknowledge_punch);
        }
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.submitButton) {
            showConfirmationPopUp();
        }
    }

    private void showConfirmationPopUp(){
        new FNAlertDialog(getContext(),true, false) {
            @Override
            public void onConfirmation() {
                // The POST is sent only after the user confirms.
                ackPunches();
            }
        }.show(FNStringUtil.getStringForID(R.string.ack_punch_confirm));
    }

    private void ackPunches(){
        FNHttpRequest req = FNHttpUtil.initPostRequest("EOEmpPayPeriod_acknowledge", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOEmpPayPeriod_acknowledge"));
        // unAckWk is non-null here because the submit listener is attached only when it exists.
        req.addToQueryParamHash("headerID", unAckWk.unAckWkList.primaryKey);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
                // Reloading waits for the message dialog to close; onHttpSuccess does nothing.
                if(!fnHttpResponse.isError())
                    reloadBackScreen();
            }

            @Override
            public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {

            }
        }, req);
    }

    /**
     * Joins the two dates, each in its selection format, with " - ".
     */
    private static String dateRange(FNDate from, FNDate to) {
        return from.toDateSelection() + " - " + to.toDateSelection();
    }

    @Override
    protected void setDateOnHdr() {
        if(selectedDateTextView != null){
            // Shows the period's start and end dates.
            selectedDateTextView.setText(dateRange(unAckWk.unAckWkList.startDate(), unAckWk.unAckWkList.endDate()));
        }
    }
}
