package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEPunchMgmt;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.dialog.SelectPayRollDialog;
import com.ralrotix.zipclock.entity.EOPayRollData;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * Weekly punch list for the selected date, with labor totals in a header and a footer button that
 * leads to payroll for the week.
 */
public class PunchMgmtFragment extends HWFragment {

    private LinearLayout footerLayout, extraComp;
    private FNTextView lbrDollarView, lbrHoursView;
    private FNButton proceedToPayRoll, cancelButton;
    private BNEPunchMgmt bnePunchMgmt;
    private View statsView;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        extraComp = findViewById(com.android.foundation.R.id.extraComp);
        extraComp.removeAllViews();
        statsView = LayoutInflater.from(getContext())
                .inflate(R.layout.punch_management_header, extraComp, false);
        // Clears the container background so only the inflated header's own styling shows.
        extraComp.setBackgroundResource(0);
        extraComp.addView(statsView);
        proceedToPayRoll = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
        footerLayout = findViewById(R.id.footerLayout);

        // bnePunchMgmt stays null until the first server response, so the list starts empty and is
        // filled later by dataToView.
        loadAltaListView(R.layout.request_detail_row, bnePunchMgmt != null? bnePunchMgmt.eoEmpMainArray: null);
        setListViewDivider(android.R.color.transparent, 0);
        addDateRangeComp((LinearLayout) findViewById(com.android.foundation.R.id.dateCompContainer),
                FNStringUtil.getStringForID(R.string.calendar));
        loadStatsView();
        resetListViewSearch();
    }

    @Override
    protected void setAccessibility() {
        cancelButton.setVisibility(View.GONE);
        // The footer holds the proceed-to-payroll button. It shows only after data has loaded and
        // the server has not asked to hide it.
        footerLayout.setVisibility(bnePunchMgmt != null && !bnePunchMgmt.hideValidateButton() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dataToView() {
        // With no data the header shows zero dollars and "00:00" hours rather than blanks.
        float ld = bnePunchMgmt != null ? bnePunchMgmt.laborDollars() : 0;
        String lh = bnePunchMgmt != null ? bnePunchMgmt.laborHours() : "00:00";

        lbrHoursView.setText(lh);
        proceedToPayRoll.setText(FNStringUtil.getStringForID(R.string.proceed_payroll));
        lbrDollarView.setText(FNUtil.formatCurrency(""+ld, true, true));
        if(bnePunchMgmt != null) {
            setListViewAdapter(R.layout.request_detail_row, bnePunchMgmt.eoEmpMainArray);
            // The listener is attached only once data exists, so before the first response the
            // button does nothing.
            proceedToPayRoll.setOnClickListener(this);
        }
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.submitButton)
            doAjax(v);
    }

    @Override
    public <T> void loadAltaListView(int layoutID, ArrayList<T> listData) {
        // Every list in this fragment uses the same two extra flags (true, false).
        super.loadAltaListView(layoutID, listData, true, false);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBClockBean_punchMgmtData", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs("RIBClockBean_punchMgmtData"));
        request.addToObjectHash("selectedDate", getSelectedDate().toServerFormat());
        request.setResultEntityType(BNEPunchMgmt.class);
        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse resp) {
        bnePunchMgmt = resp.resultObject();
        if(bnePunchMgmt != null) {
            // init() runs before dataToView so the view reads prepared values.
            bnePunchMgmt.init();
        }
        dataToView();
        // Runs after dataToView so footer visibility follows the new response.
        setAccessibility();
    }

    private void loadStatsView() {
        lbrHoursView = statsView.findViewById(R.id.labourHrsCount);
        lbrDollarView = statsView.findViewById(R.id.labourDollarCount);
        lbrHoursView.setTextDimen(R.dimen._20dp);
        lbrDollarView.setTextDimen(R.dimen._20dp);
        FNTextView labourHrsString = statsView.findViewById(R.id.labourHrsString);
        FNTextView labourDollarString = statsView.findViewById(R.id.labourDollarString);
        labourHrsString.setMaxLines(2);
        labourDollarString.setMaxLines(2);
        labourHrsString.setTextDimen(R.dimen._12dp);
        labourDollarString.setTextDimen(R.dimen._12dp);
        labourHrsString.setText(R.string.laborHour);
        labourDollarString.setText(R.string.laborDollar);
        extraComp.setVisibility(View.VISIBLE);
    }

    @Override
    public void createHeader(View v, Object entity) {
    }

    @Override
    public void createRow(View v, Object entity) {
        ZCEmpMain zcEmpMain = (ZCEmpMain) entity;
        FNUserImage empImage = v.findViewById(R.id.empImg);
        FNTextView empNameView = v.findViewById(R.id.empNameView);
        FNFontViewField iconView = v.findViewById(R.id.clock_icon);
        FNTextView displayString1 = v.findViewById(R.id.displayString1);
        FNTextView displayString3 = v.findViewById(R.id.displayString3);

        v.findViewById(R.id.minorEmpImage).setVisibility(zcEmpMain.isMinor ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.sharedEmpImage).setVisibility(zcEmpMain.isShared ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.column2Layout).setVisibility(View.VISIBLE);
        v.findViewById(com.android.foundation.R.id.exploreLayout).setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);

        empImage.setURL(zcEmpMain.objUrl, zcEmpMain.getTitle());
        empNameView.setText(zcEmpMain.getTitle());
        displayString1.setText(zcEmpMain.lbrHours() + " " + FNStringUtil.getStringForID(com.calvolia.foundation.R.string.hours));
        // Rows come only from bnePunchMgmt.eoEmpMainArray, so bnePunchMgmt is already set here.
        displayString3.setText(zcEmpMain.lbrDollars(bnePunchMgmt.includeMgrPayRate));

        // Red marks an employee with an open punch.
        if (zcEmpMain.isAnyOpenPunch()) {
            displayString1.setTextColor(FNUIUtil.getColor(R.color.red_color));
            iconView.setTextColor(FNUIUtil.getColor(R.color.red_color));
        } else {
            displayString1.setTextColor(FNUIUtil.getColor(R.color.text_color));
            iconView.setTextColor(FNUIUtil.getColor(R.color.appTheamColor));
        }

        v.setOnClickListener((FNOnClickListener) view -> {
            // Copied onto the employee before it is parcelled so the detail screen gets the offset
            // without holding the whole bean.
            zcEmpMain.dayOffsetAfterPunchInForPunchMgmt = bnePunchMgmt.dayOffsetAfterPunchInForPunchMgmt;
            Bundle bundleObj = new Bundle();
            bundleObj.putString("headerTxt", FNStringUtil.getStringForID(R.string.punchMng));
            bundleObj.putParcelable("eoEmpMain", zcEmpMain);
            bundleObj.putBoolean("isPunchMgmt", true);
            bundleObj.putParcelableArrayList("eoCustJobTitleArray", bnePunchMgmt.eoCustJobTitleArray);
            bundleObj.putBoolean("includeMgrPayRate", bnePunchMgmt.includeMgrPayRate);
            bundleObj.putString("appWeekStartDate", bnePunchMgmt.appWeekStartDate);
            // Non-supervisors may always edit. Supervisors may edit only when the bean allows it.
            bundleObj.putBoolean("allowSupToEditPun", !currentUser().isSupervisor || bnePunchMgmt.allowSupToEditPun);
            // A manager or supervisor opening their own punches gets an empty reason list.
            bundleObj.putParcelableArrayList("eoCustPunchReasonArray",
                    (currentUser().isSameUser(zcEmpMain) && (zcEmpMain.isManager || zcEmpMain.isSupervisor)) ?
                            new ArrayList<>() : bnePunchMgmt.eoCustPunchReasonArray);
            bundleObj.putBoolean("isShowAdjPunchReason", bnePunchMgmt.isShowAdjPunchReason);
            updateFragment(new PunchDetailFragment(), bundleObj);
        });
    }

    private FNHttpRequest proceedToPayroll(View view) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOSiteMain_payPeriodForDT", new FNView(view),
                application().actionURLs("EOSiteMain_payPeriodForDT"));
        request.addToQueryParamHash("headerID", selectedSite().primaryKey);
        request.addToObjectHash("startDate", getSelectedDate().toServerFormat());
        // Start plus 6 days spans seven days inclusive. For example, a start on the 1st gives an
        // end on the 7th.
        request.addToObjectHash("endDate", getSelectedDate().offSetDay(6).toServerFormat());//6 is used to add week end date.
        return  request;
    }

    private void doAjax(View view) {
        FNHttpRequest request = proceedToPayroll(view);
        // A TypeToken keeps the list's element type, which a plain Class cannot carry.
        request.setResultEntityType(new TypeToken<ArrayList<EOPayRollData>>(){}.getType());
        startHttpWorker((req, resp) -> getPayrollData(resp), request);
    }

    private void getPayrollData(FNHttpResponse httpResponse){
        ArrayList<EOPayRollData> payPeriod= httpResponse.resultObject();
        // No period shows a message, several let the user pick, and exactly one opens directly.
        if (isEmpty(payPeriod)){
            FNUIUtil.showDialog(getContext(), FNStringUtil.getStringForID(R.string.no_payroll_exist));
        } else if (payPeriod.size() > 1) {
            openPayRollDialog(payPeriod);
        } else {
            openPayPeriodPunchDetailFragment(payPeriod.get(0));
        }
    }

    private void openPayRollDialog(ArrayList<EOPayRollData> payPeriod){
        new SelectPayRollDialog(getContext(), payPeriod){
            @Override
            protected void selectedPayPeriod(EOPayRollData payRollData) {
                openPayPeriodPunchDetailFragment(payRollData);
            }
        }.show();
    }

    private void openPayPeriodPunchDetailFragment(EOPayRollData payRollData){
        Bundle bundle= new Bundle();
        bundle.putParcelable("startDate", payRollData.getFnStartDate());
        bundle.putParcelable("endDate", payRollData.getFnEndDate());
        bundle.putLong("primaryKey", payRollData.primaryKey);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.payroll__mang));
        updateFragment(new PayRollManagementDetail(),bundle);
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public boolean isSelectedDateNavAllowed(FNDate fnDate, boolean showToast) {
        // The check is strictly after, so today stays selectable and only future dates are
        // refused.
        if (fnDate.after(currentDate())) {
            if (showToast)
                showNoFutureNavToast();
            return false;
        }
        return true;
    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    @Override
    public String emptyPageText() {
        return FNStringUtil.getStringForID(R.string.noWeekPunch);
    }
}
