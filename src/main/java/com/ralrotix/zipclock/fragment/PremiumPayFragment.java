/*
 * Lists premium-pay punches for one pay period, grouped by business date under a header that shows
 * the period's date range. getArgs reads the period key, dates and job codes, then starts a server
 * call. getRequest builds the POST for that period, and onServerCommunicationComplete stores the
 * typed punch list and rebuilds the list through dataToView. getPageList puts a date header before
 * each new date, so createHeader and createRow each handle one kind of item. Tapping a punch opens
 * the punch editor with add/edit disabled and the period's job codes attached to the employee.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.entity.EOPremiumPay;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PremiumPayFragment extends HWFragment {
    private LinearLayout dateComContainer;

    /**
     * Period primary key from the arguments, sent as headerID.
     */
    private long headerID;
    private FNDate endDate;
    private FNDate startDate;
    /**
     * Job codes copied onto the employee when a punch is opened.
     */
    private ArrayList<EOEmpJobCode> eoEmpJobCodeArray;
    /**
     * Null until the server replies.
     */
    private ArrayList<EOTdyEmpPunDetail> eoPremiumPayPunches;

    @Override
    protected void getArgs() {
        super.getArgs();
        headerID = getArgsLong("primaryKey");
        startDate = getParcelable("startDate");
        endDate = getParcelable("endDate");
        eoEmpJobCodeArray = getParcelableArrayList("eoEmpJobCodeArray");
        // The request starts while arguments are read, before any view exists; its completion
        // handler rebuilds the list.
        makeServerCommunication(true);
    }

    @Override
    protected void loadView() {
        dateComContainer = findViewById(R.id.dateCompContainer);
        populateHeader();
    }

    private void populateHeader(){
        dateComContainer.setVisibility(View.VISIBLE);
        // Inflates the date-range layout into the container. The arrows and dropdown are made
        // INVISIBLE, not GONE, so they keep their space but the range cannot be changed.
        LayoutInflater.from(getLifecycleActivity()).inflate(com.calvolia.foundation.R.layout.date_range_comp, dateComContainer);

        final FNTextView dateView = dateComContainer.findViewById(com.calvolia.foundation.R.id.dateView);
        dateComContainer.findViewById(com.calvolia.foundation.R.id.dropDownIcon).setVisibility(View.INVISIBLE);
        dateComContainer.findViewById(com.calvolia.foundation.R.id.prevDateIcon).setVisibility(View.INVISIBLE);
        dateComContainer.findViewById(com.calvolia.foundation.R.id.nextDateIcon).setVisibility(View.INVISIBLE);

        // startDate and endDate are dereferenced here, so both arguments must be present.
        String formattedDate = startDate.toDateSelection().concat(" - ").concat(endDate.toDateSelection());
        dateView.setText(formattedDate);
    }

    @Override
    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;
    }

    @Override
    protected boolean isDateRange() {
        return true;
    }

    @Override
    protected void dataToView() {
        // May run before the punches arrive; getPageList then yields an empty list.
        loadAltaListView(com.ralrotix.zipclock.activities.R.layout.premium_pay_row, getPageList(), true, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    public FNHttpRequest getRequest() {
        final FNHttpRequest req = FNHttpUtil.initPostRequest("EOPayPeriod_pPayPunchListMob", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOPayPeriod_pPayPunchListMob"));
        req.addToQueryParamHash("headerID", headerID);
        // Makes resultObject return an ArrayList of EOTdyEmpPunDetail.
        req.setResultEntityType(new TypeToken<ArrayList<EOTdyEmpPunDetail>>() {}.getType());
        return req;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse resp) {
        super.onServerCommunicationComplete(resp);
        // May be null or empty; getEoPremiumPayPunches turns that into an empty list.
        eoPremiumPayPunches = resp.resultObject();
        dataToView();
    }

    private ArrayList<EOTdyEmpPunDetail> getEoPremiumPayPunches(){
        if(isEmpty(eoPremiumPayPunches))
            return new ArrayList<>();

        return eoPremiumPayPunches;
    }

    private ArrayList<Object> getPageList(){
        final ArrayList<Object> arrayList = new ArrayList<>();
        FNDate busiDate = null;

        for (EOTdyEmpPunDetail detail : getEoPremiumPayPunches()) {
            // A header is added for the first item or when the date differs from the previous one.
            // Dates D1, D1, D2 become [H(D1), p1, p2, H(D2), p3]. Grouping follows server order,
            // so a date that reappears later gets a second header.
            if(isEmpty(busiDate) || (busiDate != null && !busiDate.equals(detail.fnBusiDate()))){
                final FNUIEntityHeader header = new FNUIEntityHeader();
                header.setDetail1(detail.fnBusiDate().toHeaderFormat());
                arrayList.add(header);
            }
            arrayList.add(detail);
            busiDate = detail.fnBusiDate();
        }

        return arrayList;
    }

    @Override
    public void createHeader(View view, Object hdrObj){
        final FNUIEntityHeader header = (FNUIEntityHeader) hdrObj;
        // Headers reuse the punch row layout: the data part is hidden and the header part shown.
        view.findViewById(com.ralrotix.zipclock.activities.R.id.rowDataContainer).setVisibility(View.GONE);
        final LinearLayout headerLayout = view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer);
        headerLayout.setVisibility(View.VISIBLE);
        float cornerRadius = getDimension(com.ralrotix.zipclock.activities.R.dimen._5dp);
        // Eight values give the x and y radius of each of the four corners.
        FNUIUtil.setBackgroundRound(headerLayout, R.color.header_gray, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        final FNTextView date = view.findViewById(com.ralrotix.zipclock.activities.R.id.dateHeaderView);
        date.setText(header.getDetail1());
    }

    @Override
    public <T> void createRow(View rowView, T rowObject){
        final EOTdyEmpPunDetail punDetail = (EOTdyEmpPunDetail) rowObject;
        // Set every time because the same layout also serves headers, which hide these parts.
        rowView.findViewById(com.ralrotix.zipclock.activities.R.id.rowDataContainer).setVisibility(View.VISIBLE);
        rowView.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
        rowView.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);

        final FNTextView employeeName = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.employeeName);
        final FNUserImage userImage = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.employeeImageView);
        final LinearLayout rowLayout = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.violationRow);
        final FNTextView timing = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftTiming);
        final FNTextView jobDescription = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.jobDescription);

        employeeName.setText(punDetail.eoEmpMain_title);
        userImage.setURL(punDetail.eoEmpMain_objUrl, punDetail.eoEmpMain_title);

        final String startTime = punDetail.startTimeString();
        // With no end time only the start is shown, for example "9:00" rather than "9:00-17:00".
        final String endTime = punDetail.endTime != null ? "-" + punDetail.endTimeString() : "";
        timing.setText(startTime.concat(endTime));
        jobDescription.setText(punDetail.eoEmpMain_jobCodeDescription);

        // Clearing first keeps violation lines from piling up when the row is bound again.
        rowLayout.removeAllViews();
        // One line per premium-pay entry, with its reason, its rate formatted without a symbol,
        // and the current user's currency code; punViolPayArray must not be null.
        for (EOPremiumPay pPayData : punDetail.punViolPayArray) {
            final LinearLayout dynamicRowLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(com.ralrotix.zipclock.activities.R.layout.premium_punch_row, rowLayout, false);
            final FNTextView violationMsg = dynamicRowLayout.findViewById(com.ralrotix.zipclock.activities.R.id.violationMsg);
            final FNTextView currencyCode = dynamicRowLayout.findViewById(com.ralrotix.zipclock.activities.R.id.currencyIcon);
            final FNTextView payRate = dynamicRowLayout.findViewById(com.ralrotix.zipclock.activities.R.id.payRate);

            violationMsg.setText(pPayData.reason);
            payRate.setText(FNUtil.formatCurrencyWithoutSymbol(String.valueOf(pPayData.payRate), true, true));
            currencyCode.setText(currentUser().currenyCode());

            rowLayout.addView(dynamicRowLayout);
        }

        FNUIUtil.setBackground(FNUIUtil.getRectShape(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.appTheamColor), getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp)), rowView.findViewById(com.ralrotix.zipclock.activities.R.id.rowColor));

        // Tapping a punch opens its details.
        rowView.setOnClickListener((FNOnClickListener) view->{
            openPunchDetailPage(punDetail);
        });
    }

    private void openPunchDetailPage(EOTdyEmpPunDetail punDetail){
        final Bundle args = new Bundle();
        args.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.editpunch));
        args.putParcelable("eoTdyEmpPunDetail", punDetail);
        args.putBoolean("isAdd", false);
        args.putParcelable("eoEmpMain", eoEmpMain(punDetail));

        args.putBoolean("isAddEditAllowed", false); // disable add/edit punch
        updateFragment(new AddEditPunch(), args);
    }

    /**
     * Sets the period's job codes on the employee built from the punch, which the editor receives
     * in its arguments.
     */
    public ZCEmpMain eoEmpMain(EOTdyEmpPunDetail punDetail) {
        final ZCEmpMain empMain = punDetail.eoEmpMain();
        empMain.activeEmpJobCodeArray = eoEmpJobCodeArray;
        return empMain;
    }

    @Override
    public void execute(View view) {

    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void setAccessibility() {

    }
}
