/*
 * Lists pay periods for the selected site within a date range and lets the user open one period's
 * detail. loadView adds a date range picker, and setDateOnHdr fills in a default range of six
 * months ago to today when either end is unset. getRequest posts the site key and the range, and
 * onServerCommunicationComplete stores the typed result in payRollDataArrayList and rebinds the
 * list. createRow fills each row and, on tap, hands the period's key and dates to a
 * PayRollManagementDetail fragment.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOPayRollData;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PayRollManagement extends HWFragment {

    /**
     * Stays null until the first server response arrives; read it through getPayRollDataArrayList
     * rather than directly.
     */
    private ArrayList<EOPayRollData> payRollDataArrayList;
    // Default start of the date range: six months before today
    private final FNDate preStartDate = currentDate().offSetMonth(-6);

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    public void execute(View v) {
    }

    @Override
    protected void loadView() {
        LinearLayout dateContainerView = findViewById(com.android.foundation.R.id.dateCompContainer);
        addDateRangeComp(dateContainerView, FNStringUtil.getStringForID(R.string.calendar), false, true);
    }

    @Override
    protected void dataToView() {
        loadAltaListView(R.layout.payroll_management_row, getPayRollDataArrayList(), true, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    public ArrayList<EOPayRollData> getPayRollDataArrayList() {
        // Callers never get null: when isEmpty reports the field empty, a new empty list is
        // returned instead.
        return !isEmpty(payRollDataArrayList) ? payRollDataArrayList : new ArrayList<>();
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOSiteMain_payPeriodForDT", new FNView("PAGE_LOAD","PAGE_LOAD"), application().actionURLs("EOSiteMain_payPeriodForDT"));
        request.setResultEntityType(new TypeToken<ArrayList<EOPayRollData>>() {
        }.getType());
        request.addToQueryParamHash("headerID", selectedSite().primaryKey);
        // With no end date selected, the single selected date becomes the end of the range.
        FNDate endDate = isEmpty(getSelectedEndDate()) ? getSelectedDate() : getSelectedEndDate();
        request.addToObjectHash("endDate", endDate.toServerFormat());
        FNDate startDate = isEmpty(getSelectedEndDate()) ? preStartDate :  getSelectedDate();
        request.addToObjectHash("startDate", startDate.toServerFormat());
        return request;
    }

    @Override
    protected boolean isDateRange() {
        return true;
    }

    @Override
    protected void setDateOnHdr() {
        if (selectedDateTextView != null) {
            // If either bound is missing, the header shows the default range and both selected
            // dates are set to it, so a later getRequest sends the same range the header shows.
            if (isEmpty(getSelectedDate()) || isEmpty(getSelectedEndDate())) {
                selectedDateTextView.setText(dateRange(preStartDate,currentDate()));
                setSelectedEndDate(currentDate());
                setSelectedDate(preStartDate);
                return;
            }
            selectedDateTextView.setText(dateRange(getSelectedDate(),getSelectedEndDate()));
        }
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate selDate, boolean showToast) {
        // Only dates strictly after today are rejected; today itself is allowed.
        if (selDate.after(currentDate())) {
            if (showToast) {
                showNoFutureNavToast();
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse hwHttpResponse) {
        // The result has the entity type set in getRequest; a null result still reaches
        // the list as an empty list through the getter.
        payRollDataArrayList = hwHttpResponse.resultObject();
        // Rebinding builds the list from the getter, so a null result gives an empty list rather
        // than a crash.
        dataToView();
    }


    @Override
    public void createRow(View row, Object object) {
        EOPayRollData eoPayRollData = (EOPayRollData) object;

        FNTextView weekDate = row.findViewById(R.id.week_date);
        FNTextView status = row.findViewById(R.id.status);
        FNTextView labourHrs = row.findViewById(R.id.labour_hrs);
        FNTextView extraPayLbl = row.findViewById(R.id.extraPayLbl);
        FNTextView extraPay = row.findViewById(R.id.extraPay);
        FNTextView totalPayLbl = row.findViewById(R.id.totalPayLbl);
        FNTextView totalPay = row.findViewById(R.id.totalPay);
        FNTextView prePayLbl = row.findViewById(R.id.prePayLbl);
        FNTextView prePay = row.findViewById(R.id.prePay);
        LinearLayout pPayLayout = row.findViewById(R.id.premiumPayLayout);

        // The premium pay block is shown only for users whose isPPay flag is set; it is hidden
        // with GONE so it takes no space otherwise.
        pPayLayout.setVisibility(currentUser().isPPay?View.VISIBLE:View.GONE);
        // The label texts take the application's currency code as a format argument.
        prePayLbl.setText(FNStringUtil.getStringForID(R.string.premiumPay, hwApplication().currencyCode()));
        extraPayLbl.setText(FNStringUtil.getStringForID(R.string.extraPay, hwApplication().currencyCode()));
        totalPayLbl.setText(FNStringUtil.getStringForID(R.string.totalPay, hwApplication().currencyCode()));
        weekDate.setText(dateRange(eoPayRollData.getFnStartDate(),eoPayRollData.getFnEndDate()));
        // Posted periods show the finalized text in green; all others show the un-finalized text
        // in red.
        status.setText(FNStringUtil.getStringForID((eoPayRollData.isPosted ? R.string.finalized : R.string.un_finalized)));
        status.setTextColor(FNUIUtil.getColor(eoPayRollData.isPosted?R.color.new_green_color:R.color.red_color));
        extraPay.setText(eoPayRollData.getConvertedAmt(eoPayRollData.extraAmount));
        totalPay.setText(eoPayRollData.getConvertedAmt(eoPayRollData.effectiveTtlPay));
        prePay.setText(eoPayRollData.getConvertedAmt(eoPayRollData.pViolPay));

        labourHrs.setText(eoPayRollData.labourHrs());
        // The lambda captures this row's eoPayRollData, so a tap opens the period bound to this
        // row.
        row.setOnClickListener((FNOnClickListener) v -> openEmpPunchDetail(eoPayRollData.primaryKey, eoPayRollData.getFnStartDate(), eoPayRollData.getFnEndDate())
        );

    }

    /**
     * Packs the period's primary key, its start and end dates as parcelables, and the payroll
     * header text into the bundle for the detail fragment.
     */
    private void openEmpPunchDetail(long primaryKey, FNDate fnStartDate,  FNDate fnEndDate) {
        Bundle bundle = new Bundle();
        bundle.putLong("primaryKey", primaryKey);
        bundle.putParcelable("startDate", fnStartDate);
        bundle.putParcelable("endDate", fnEndDate);
        bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.payroll__mang));
        PayRollManagementDetail fragment = new PayRollManagementDetail();
        updateFragment(fragment, bundle);
    }

    /**
     * Static so that other classes can use it; the result is the start and end dates, each
     * formatted with toDateSelection, joined by " - ".
     */
    public static String dateRange(FNDate fnStartDate,  FNDate fnEndDate){
        return fnStartDate.toDateSelection()+" - "+fnEndDate.toDateSelection();
    }

    @Override
    public boolean isGlobalDateSelection() {
        // Returning false means the base class does not treat this screen's dates as the global
        // date selection.
        return false;
    }
}
