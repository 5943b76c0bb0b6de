/*
 * Shows a single employee's punch record passed in under "empDetailReport": the date, clock-in and
 * clock-out, hour totals, the job code and the breaks. loadView looks up every view and dataToView
 * then fills them, so loadView must come first. Breaks are split between a meal container and a
 * rest container by brkType. Their minutes are summed per type into two fields, and the two show
 * flags decide which break cards appear.
 */
package com.ralrotix.zipclock.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOTdyEmpBrkDetailReport;
import com.ralrotix.zipclock.entity.EOTdyEmpDetailReport;
import com.ralrotix.zipclock.helper.ZCUIConstants;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * This class have the daily punch report detail of an employee
 */

public class DailyPunchReportDetail extends HWFragment {

   /**
    * Running sums of brkTtlMnts for meal breaks and for all other breaks, added to inside
    * dataToView.
    */
   private int totalMealBreakMnts;
   private int totalRestBreakMnts;
   /**
    * Each flag becomes true once any break of its type is found, and it controls whether that
    * break card is shown.
    */
   private boolean showRestLayout;
   private boolean showMealLayout;

   @Override
   protected int fragmentLayout() {
      return R.layout.daily_punch_detail_report;
   }

   @Override
   protected void setClickListeners() {
   }

   @Override
   protected void setAccessibility() {

   }

   @Override
   protected void getArgs() {
      detailReport = getParcelable("empDetailReport");
   }

   @Override
   protected void loadView() {
      empName = findViewById(R.id.empName);
      punchDate = findViewById(R.id.punchDate);
      clockIn = findViewById(R.id.clockInTime);
      clockOut = findViewById(R.id.clockOutTime);
      normalHrs = findViewById(R.id.normalHrs);
      jobCode = findViewById(R.id.jobCode);
      otHrs = findViewById(R.id.otHrs);
      dtHrs = findViewById(R.id.dtHrs);
      totalHrs = findViewById(R.id.totalHours);
      breakContainer = findViewById(R.id.breakContainer);
      breakLayout = findViewById(R.id.breakLayout);

      jobCodeLayout = findViewById(R.id.jobCodeLayout);
      clockInLayout = findViewById(R.id.clockInLayout);
      clockOutLayout = findViewById(R.id.clockOutLayout);
      normalHrsLayout = findViewById(R.id.normalHrsLayout);
      otHrsLayout = findViewById(R.id.otHrsLayout);
      dtHrsLayout = findViewById(R.id.dtHrsLayout);
      totalHoursLayout = findViewById(R.id.totalHoursLayout);
      totalBreak = findViewById(R.id.totalBreak);
      mealBreakLayout = findViewById(R.id.mealBreakLayout);
      restBreakLayout = findViewById(R.id.restBreakLayout);
      mealBreakContainer = findViewById(R.id.mealBreakContainer);
      restBreakContainer = findViewById(R.id.restBreakContainer);
      mealBreakText = findViewById(R.id.meal_break_text);
      mealBreak = findViewById(R.id.mealBreak);
      restBreak = findViewById(R.id.restBreak);
   }

   @Override
   protected void dataToView() {
      // Without a detail record nothing is filled and the layout keeps its default contents.
      if (isEmpty(detailReport)) {
         return;
      }
      jobCodeLayout.setVisibility(currentUser().showMultiJobCode && isNonEmptyStr(detailReport.jobTitle) ? View.VISIBLE : View.GONE);
      // When multi-job codes are off, the rows from clock-in to total hours get alternating gray4
      // and white backgrounds.
      if (!currentUser().showMultiJobCode) {
         FNUIUtil.setBackgroundRect(clockInLayout, FNUIUtil.getColor(com.android.foundation.R.color.gray4), 0.0F);
         FNUIUtil.setBackgroundRect(clockOutLayout, android.R.color.white, 0.0F);
         FNUIUtil.setBackgroundRect(normalHrsLayout, FNUIUtil.getColor(com.android.foundation.R.color.gray4), 0.0F);
         FNUIUtil.setBackgroundRect(otHrsLayout, android.R.color.white, 0.0F);
         FNUIUtil.setBackgroundRect(dtHrsLayout, FNUIUtil.getColor(com.android.foundation.R.color.gray4), 0.0F);
         FNUIUtil.setBackgroundRect(totalHoursLayout, android.R.color.white, 0.0F);
      }else{
         jobCodeLayout.setVisibility(View.VISIBLE);
      }
      empName.setText(detailReport.eoEmpMainTitle());
      punchDate.setText(detailReport.fnBusiDate().toCustFormat());
      clockIn.setText(detailReport.startTimeString());
      clockOut.setText(detailReport.endTimeString());
      normalHrs.setText(detailReport.normalHrs());
      otHrs.setText(detailReport.otHrs());
      dtHrs.setText(detailReport.dtHrs());
      totalHrs.setText(detailReport.ttlHrsExcBrk());
      jobCode.setText(detailReport.jobCodeString());
      this.totalBreak.setText(detailReport.totalBrkMnts());

      this.breakContainer.removeAllViews();
      LayoutInflater inflater = LayoutInflater.from(getContext());
      ArrayList<EOTdyEmpBrkDetailReport> eoTdyEmpBrkDetailReports = detailReport.eoTdyEmpBrkDetailArray;
      // With no breaks it stops here, so the show flags stay false, the break cards keep their
      // layout visibility and both break totals keep their default text.
      if (isEmpty(eoTdyEmpBrkDetailReports)) {
         return;
      }
      // This first pass only sorts breaks by type; the heading text it sets depends only on
      // enableRestBrk. For one meal break and two rest breaks, both flags end up true.
      for (int i = 0; i < eoTdyEmpBrkDetailReports.size(); i++) {
         mealBreakText.setText(FNStringUtil.getStringForID(currentUser().enableRestBrk ? R.string.meal_break_details : R.string.break_details));
         // Any brkType other than BREAK_TYPE_MEAL counts as a rest break.
         if (eoTdyEmpBrkDetailReports.get(i).brkType == ZCUIConstants.BREAK_TYPE_MEAL) {
            showMealLayout = true;
         } else {
            showRestLayout = true;
         }
      }
      mealBreakLayout.setVisibility(showMealLayout ? View.VISIBLE : View.GONE);
      restBreakLayout.setVisibility(showRestLayout ? View.VISIBLE : View.GONE);

      // The loop variable hides the detailReport field, so inside the loop detailReport means the
      // current break record.
      for (EOTdyEmpBrkDetailReport detailReport : eoTdyEmpBrkDetailReports) {
         // The target container is passed only to build layout params, with attach set to false;
         // the row is added explicitly further down.
         LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.daily_punch_break_detail_row, detailReport.brkType == ZCUIConstants.BREAK_TYPE_MEAL ? mealBreakContainer : restBreakContainer, false);
         FNTextView breakIn = rowView.findViewById(R.id.breakInTime);
         FNTextView breakOut = rowView.findViewById(R.id.breakOutTime);
         breakIn.setText(detailReport.startTimeString());
         breakOut.setText(detailReport.endTimeString());
         if (detailReport.brkType == ZCUIConstants.BREAK_TYPE_MEAL)
            totalMealBreakMnts = totalMealBreakMnts + detailReport.brkTtlMnts;
         else
            totalRestBreakMnts = totalRestBreakMnts + detailReport.brkTtlMnts;
         if (detailReport.brkType == ZCUIConstants.BREAK_TYPE_MEAL) {
            mealBreakContainer.addView(rowView);
         } else {
            restBreakContainer.addView(rowView);
         }
      }
      // For meal breaks of 30 and 15 minutes, 45 goes to getDurationString; a total of 0 shows the
      // literal "00.00".
      this.mealBreak.setText(totalMealBreakMnts > 0 ? FNTimeUtil.getDurationString(totalMealBreakMnts,true) : "00.00");
      this.restBreak.setText(totalRestBreakMnts > 0 ? FNTimeUtil.getDurationString(totalRestBreakMnts,true) : "00.00");
   }

   LinearLayout jobCodeLayout,clockInLayout,clockOutLayout,totalHoursLayout,normalHrsLayout,otHrsLayout,dtHrsLayout,breakContainer,mealBreakContainer,restBreakContainer;
   FNCardView breakLayout,mealBreakLayout,restBreakLayout;
   FNTextView mealBreak, restBreak,mealBreakText;

   EOTdyEmpDetailReport detailReport;

   FNTextView empName, punchDate, clockIn, clockOut, normalHrs, jobCode, otHrs, dtHrs, totalHrs,totalBreak;

   @Override
   public void execute(View v) {

   }
}
