/*
 * Shows one day's punch summary for a chosen date: a header with three duration totals and a list
 * of employees with their hours excluding breaks. getRequest sends a POST with the selected date
 * as "busiDate". When the reply arrives, onServerCommunicationComplete stores it in bneDailyPunch
 * and calls dataToView, which fills the header and rebinds the list. dataToView uses the header
 * views that loadView finds, so loadView must run first. Dates after the current date are refused,
 * and tapping a row opens DailyPunchReportDetail for that employee.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEDailyPunchReport;
import com.ralrotix.zipclock.entity.EOTdyEmpDetailReport;
import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * This class have the daily work of employee
 */

public class DailyPunchReport extends HWFragment {

   @Override
   protected int fragmentLayout() {
      return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;
   }

   @Override
   protected void setClickListeners() {
   }

   @Override
   public boolean isSearchEnable() {
      return true;
   }

   @Override
   protected void setAccessibility() {

   }

   @Override
   protected void loadView() {
      // Before any reply, bneDailyPunch is unset, so the list starts from the empty list that
      // getEmpPunchDetailArray returns.
      LinearLayout dateRangeContainer = findViewById(R.id.dateCompContainer);
      addDateRangeComp(dateRangeContainer, FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.calendar));
      extraComp = findViewById(R.id.extraComp);
      extraComp.removeAllViews();
      headerView = LayoutInflater.from(getContext()).inflate(com.ralrotix.zipclock.activities.R.layout.daily_punch_report, extraComp, false);
      // A resource id of 0 removes any background from the header container.
      extraComp.setBackgroundResource(0);
      extraComp.addView(headerView);
      loadAltaListView(com.ralrotix.zipclock.activities.R.layout.daily_punch_report_row, getEmpPunchDetailArray());
      setListViewDivider(android.R.color.transparent, 0);
      normalHours = headerView.findViewById(com.ralrotix.zipclock.activities.R.id.normalHrs);
      otHours = headerView.findViewById(com.ralrotix.zipclock.activities.R.id.otHrs);
      dtHours = headerView.findViewById(com.ralrotix.zipclock.activities.R.id.dtHrs);
   }

   /**
    * Never returns null: it gives an empty list when there is no report or no detail array, so
    * callers can take size() and sort without a check. Otherwise it returns the report's own
    * array, not a copy.
    */
   private ArrayList<EOTdyEmpDetailReport> getEmpPunchDetailArray() {
      if (isEmpty(bneDailyPunch) || isEmpty(bneDailyPunch.getEoTdyEmpDetailArray())) {
         return new ArrayList<>();
      }
      return bneDailyPunch.getEoTdyEmpDetailArray();
   }

   @Override
   protected void dataToView() {
      if (isEmpty(bneDailyPunch)) {
         return;
      }

      // The header totals are hidden when the day has no employee rows.
      extraComp.setVisibility(getEmpPunchDetailArray().size() > 0 ? View.VISIBLE : View.GONE);
      // The minute totals from the reply are formatted by getDurationString with true as its flag.
      this.normalHours.setText(FNTimeUtil.getDurationString(bneDailyPunch.ttlNorMns,true));
      this.otHours.setText(FNTimeUtil.getDurationString(bneDailyPunch.ttlOtMns,true));
      this.dtHours.setText(FNTimeUtil.getDurationString(bneDailyPunch.ttlDtMns,true));
      // This sorts the report's own array in place by "eoEmpMain_title", so the adapter set next
      // shows names in that order.
      FNListSort.sort(getEmpPunchDetailArray(), "eoEmpMain_title");
      setListViewAdapter(com.ralrotix.zipclock.activities.R.layout.daily_punch_report_row, getEmpPunchDetailArray());
   }

   BNEDailyPunchReport bneDailyPunch;
   LinearLayout extraComp;
   View headerView;
   FNTextView normalHours, otHours, dtHours;

   @Override
   public FNHttpRequest getRequest() {
      // Both the action key and the URL lookup use "EOSiteMain_mobDailyPunRpt", and the reply is
      // parsed into BNEDailyPunchReport.
      FNHttpRequest request = FNHttpUtil.initPostRequest("EOSiteMain_mobDailyPunRpt", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOSiteMain_mobDailyPunRpt"));
      request.setResultEntityType(BNEDailyPunchReport.class);
      // The selected date in server format decides which day the report covers.
      request.addToObjectHash("busiDate", getSelectedDate().toServerFormat());
      return request;
   }

   @Override
   public boolean isSelectedDateNavAllowed(FNDate navigableDate, boolean showAlert) {
      // Only dates strictly after the current date are refused, so today is allowed; showAlert
      // decides whether the toast appears.
      if (navigableDate.after(currentDate())) {
         if (showAlert) {
            showNoFutureNavToast();
         }
         return false;
      }

      return true;
   }

   @Override
   public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
      // Each reply replaces the previous report completely before the view is refreshed.
      this.bneDailyPunch = httpResponse.resultObject();
      dataToView();
   }

   @Override
   public void execute(View v) {
   }

   @Override
   public void createRow(View row, Object anObj) {
      EOTdyEmpDetailReport detailRep = (EOTdyEmpDetailReport) anObj;
      FNTextView empName = row.findViewById(com.ralrotix.zipclock.activities.R.id.empName);
      FNTextView punchHours = row.findViewById(com.ralrotix.zipclock.activities.R.id.punchHrs);
      empName.setText(detailRep.getEoEmpMain_title());
      punchHours.setText(detailRep.ttlHrsExcBrk());
      // The bundle key "empDetailReport" is the one DailyPunchReportDetail reads in getArgs, so
      // the two must match.
      row.setOnClickListener((FNOnClickListener) v -> {
         Bundle bundle = new Bundle();
         bundle.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.daily_punch_report));
         bundle.putParcelable("empDetailReport", detailRep);
         updateFragment(new DailyPunchReportDetail(), bundle);
      });
   }
}
