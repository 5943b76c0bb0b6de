/*
 * Holds one employee's weekly minute figures and today's shifts and time off, and turns them into
 * display strings. Durations come from FNTimeUtil, and labels such as "violated" and "not
 * applicable" come from string resources. The projected weekly total is always actWeekMnts +
 * remWkSchMnts. The overtime check sends that sum to the home site's labor laws, which it gets
 * from the current user.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOEmpTimeOff;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOSiteLbrLaws;

import java.util.ArrayList;

public class BNEEmpListToCall extends HWObject {

    public long actWeekMnts;
    public long eoEmpMainPK;
    public String cellNumber;
    public boolean isEmpOnTimeOff;
    public Long homeSitePk;

    public ArrayList<EOEmpTimeOff> timeOffArray = new ArrayList<>();
    public ArrayList<EOEmpShift> shiftArray = new ArrayList<>();

    public String objUrl;
    public String shiftString;
    public String title;
    public int remWkSchMnts;

    //Nullable
    public Integer mntsToProjACA;
    public Integer mntsToProjOT;

    @FNTransient
    public boolean isExpanded = false;

    public String actWeekHrs() {
        return FNTimeUtil.getDurationString(actWeekMnts,true);
    }

    public String remSchHrs() {
        return FNTimeUtil.getDurationString(remWkSchMnts,true);
    }

    public String hrsToProjACA(){
        // Three outcomes: null gives the not-applicable label, zero or more gives a duration, and
        // a negative value gives the violated label; -30 shows violated, while 90 shows the
        // duration for 90 minutes.
        return this.mntsToProjACA != null
                ? (this.mntsToProjACA >= 0) ? FNTimeUtil.getDurationString(mntsToProjACA, true) : FNStringUtil.getStringForID(R.string.violated)
                : FNStringUtil.getStringForID(R.string.notapplicable);
    }

    public String hrsToProjOT(){
        return this.mntsToProjOT != null
                ? (this.mntsToProjOT >= 0) ? FNTimeUtil.getDurationString(mntsToProjOT, true) : FNStringUtil.getStringForID(R.string.violated)
                : FNStringUtil.getStringForID(R.string.notapplicable);
    }

    public String projHours() {
        // Shown only when the current user has a schedule; e.g. 1200 worked plus 600 remaining
        // renders 1800 minutes.
        return currentUser().isZipSchExist() ? FNTimeUtil.getDurationString(actWeekMnts + remWkSchMnts, true) : FNStringUtil.getStringForID(R.string.notapplicable);
    }

    public boolean isProjOtViolated() {
        // A null projection short-circuits to false; otherwise the verdict comes from the site's
        // labor laws, not from the sign of mntsToProjOT, and missing laws also give false.
        if (this.mntsToProjOT == null) return false;
        EOSiteLbrLaws lbrLaws = currentUser().eoSiteLbrLaws(homeSitePk);
        if (lbrLaws != null && lbrLaws.isWeeklyOTViolated(actWeekMnts + remWkSchMnts)) return true;
        return false;
    }

    public boolean isProjAcaViolated() {
        // Compares the rendered label with the violated string, so this is true when hrsToProjACA
        // takes its negative branch.
        return (this.mntsToProjACA != null && isNonEmptyStr(hrsToProjACA()) && hrsToProjACA().equals(FNStringUtil.getStringForID(R.string.violated)));
    }

    public String getTimeOFFString() {
        String timeOffString = "";
        String timeOff = "";

        // No time off yields an empty string.
        if (timeOffArray.size() == 0) return timeOff;

        for (EOEmpTimeOff eoEmpTimeOff : timeOffArray) {
            // The header is built once, from the first entry's all-day flag, and always uses the
            // current date, not the entry's own date.
            if (isEmptyStr(timeOff))
                timeOff = eoEmpTimeOff.isAllDay ? FNStringUtil.getStringForID(R.string.allDayTimeOFF) + " " + currentDate().toHeaderFormat() : FNStringUtil.getStringForID(R.string.partialDayTimeOFF) + " " + currentDate().toHeaderFormat() + FNStringUtil.getStringForID(R.string.textviewFrom).toLowerCase();

            // Every partial-day entry appends ", " plus its range; all-day entries add no range.
            if (!eoEmpTimeOff.isAllDay) timeOffString = timeOffString + ", " + eoEmpTimeOff.timingRangeString();
        }

        // Drops only the leading comma, keeping the space after the "from" text; ranges 9-10 and
        // 14-15 give ", 9-10, 14-15" then " 9-10, 14-15".
        if (timeOffString.length() > 1) timeOffString = timeOffString.substring(1);

        timeOff += timeOffString;

        return timeOff;
    }

}
