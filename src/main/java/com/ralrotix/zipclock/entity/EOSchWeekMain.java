/*
 * Holds a week of schedule data and builds lookup tables for one of three views, chosen by init:
 * the regular schedule, the per-site schedule or the unassigned shifts. init always calls reset
 * first, so the tables hold only what the chosen view builds. For the regular schedule, the days
 * are sorted, and positions and days are keyed. Each assigned shift is then dated and attached to
 * its employee. Unposted shifts from the current date on are recorded, time-off is keyed by day,
 * and shifts from the days just before and after the week are added to their employees.
 * eoEmpMainForPk and eoSchDayMainForDayIndex read these tables, so they only work after init.
 */
package com.ralrotix.zipclock.entity;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.ralrotix.zipclock.bean.BNEScheduleData;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNObjectUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.entity.EOLkJobPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class EOSchWeekMain extends HWEntityObject {

    public ArrayList<EOSchDayMain> eoSchDayMainArray = new ArrayList<EOSchDayMain>();

    public ArrayList<EOTimeOffDayMain> eoEmpTimeOffArray = new ArrayList<EOTimeOffDayMain>();

    public ArrayList<EOLkJobPosition> eoLkAllJobPositionArray = new ArrayList<EOLkJobPosition>();

    public ArrayList<EOLkJobPosition> eoLkJobPositionArray = new ArrayList<EOLkJobPosition>();

    public ArrayList<ZCEmpMain> eoEmpMainArray = new ArrayList<ZCEmpMain>();

    public ArrayList<BNEScheduleData> scheduleData = new ArrayList<BNEScheduleData>();

    /**
     * Primary keys of assigned shifts that are not posted and fall on or after the current date;
     * refilled by buildEOEmpShift.
     */
    public ArrayList<Long> unpublishedEmpShifts = new ArrayList<Long>();

    public ArrayList<Long> unpublishedOpenShifts = new ArrayList<Long>();

    public ArrayList<EOEmpShift> eoEmpShiftArray = new ArrayList<EOEmpShift>();

    public ArrayList<EOEmpShift> eoEmpSharedShiftArray = new ArrayList<EOEmpShift>();

    public int activeEmployeeCount;

    /**
     * Days just outside the week; their shifts are added to the week's employees as other-week
     * shifts.
     */
    public EOSchDayMain previousDay, nextDay;

    /**
     * Day index to shifts with no employee; filled only in the UNASSIGNED_SCH view.
     */
    Hashtable<Integer, ArrayList<EOEmpShift>> unassignedShiftHash = null;

    public String busiDate;

    @FNTransient
    FNDate fnBusiDate;


    LongSparseArray<EOLkJobPosition> eoLKPositionHashOnPk = null;

    /**
     * Keyed by the employee's primaryKey in the regular view, or by a "siteName_primaryKey" string
     * in the site view.
     */
    Hashtable<Object, ZCEmpMain> employeeHashOnPk = null;

    SparseArray<EOSchDayMain> eoSchDayMainHashOnDayIndex;

    Hashtable<Integer, EOTimeOffDayMain> timeOffHashForDayIndex;

    Hashtable<String, BNEScheduleData> siteScheduleHash;

    ArrayList<EOLkJobPosition> positionArrayForSchedule = new ArrayList<EOLkJobPosition>();

    /**
     * Any other tabItem value leaves only the freshly emptied tables from reset.
     */
    public void init(ZCPunchStatus tabItem) {

        reset();

        switch (tabItem) {
            case SCHEDULE:
                initSchedule();
                break;
            case SITE_SCHEDULE:
                initSiteSch();
                break;
            case UNASSIGNED_SCH:
                initUnassignedSch();
                break;
        }
    }

    /**
     * Replaces every derived table with a new empty one; the input lists such as eoSchDayMainArray
     * keep their contents.
     */
    private void reset() {
        unpublishedEmpShifts = new ArrayList<Long>();
        unpublishedOpenShifts = new ArrayList<Long>();
        eoLKPositionHashOnPk = new LongSparseArray<EOLkJobPosition>();
        employeeHashOnPk = new Hashtable<Object, ZCEmpMain>();
        eoSchDayMainHashOnDayIndex = new SparseArray<EOSchDayMain>();
        timeOffHashForDayIndex = new Hashtable<Integer, EOTimeOffDayMain>();
        unassignedShiftHash = new Hashtable<Integer, ArrayList<EOEmpShift>>();
        siteScheduleHash = new Hashtable<String, BNEScheduleData>();
    }

    /**
     * Sets isPosted on every shift in eoEmpShiftArray; eoEmpSharedShiftArray and
     * unpublishedEmpShifts are left as they are.
     */
    public void publishAllShift() {
        for (EOEmpShift empShift : eoEmpShiftArray) {
            if (empShift.isPosted) continue;
            empShift.isPosted = true;
        }
    }

    /**
     * The day map must exist before buildUnassignedShiftHash, which looks up each shift's day to
     * date it.
     */
    private void initUnassignedSch() {
        Collections.sort(eoSchDayMainArray);

        buildEOLkJobPositionHash();
        buildEOSchDayMainHashOnDayIndex();

        buildUnassignedShiftHash();
    }

    /**
     * The order matters: days are sorted before the first and last are taken, and the day map is
     * built before shifts are dated. The employee map is built before shifts and other-week shifts
     * are attached. eoSchDayMainArray must be non-empty when previousDay or nextDay is set.
     */
    private void initSchedule() {
        Collections.sort(eoSchDayMainArray);

        buildEOLkJobPositionHash();

        if (previousDay != null) {
            EOSchDayMain firstSchDayMain = eoSchDayMainArray.get(0);
            // The previous day reuses the first day's dayIndex but gets a busiDate one day earlier
            // than that day's date.
            previousDay.dayIndex = firstSchDayMain.dayIndex;
            previousDay.busiDate = firstSchDayMain.getFnBusiDate().offSetDay(-1).toServerFormat();
            // Fills previousDay's acrossDayShifts now, so the later acrossDayShifts() call in
            // buildOtherWeekShifts does not run init again.
            previousDay.init(false);
        }

        if (nextDay != null) {
            EOSchDayMain lastSchDayMain = eoSchDayMainArray.get(eoSchDayMainArray.size() - 1);
            nextDay.dayIndex = lastSchDayMain.dayIndex;
            // Same as above for the day after the week: one day later than the last sorted day.
            nextDay.busiDate = lastSchDayMain.getFnBusiDate().offSetDay(1).toServerFormat();
            nextDay.init(true);
        }

        buildEOSchDayMainHashOnDayIndex();
        buildEOEmpMainHash();
        buildEOEmpShift();
        buildTimeOffHash();
        buildOtherWeekShifts();

        // Employees are sorted by their title field after all shifts are attached.
        FNListSort.sort(eoEmpMainArray, "title");
    }

    /**
     * Sorts the sites by name, lets each site init itself, keys it by name and adds its employees
     * under site-prefixed keys; a later site with the same name replaces the earlier one in
     * siteScheduleHash.
     */
    private void initSiteSch() {
        FNListSort.sort(scheduleData, "siteName");

        for (BNEScheduleData siteSubScheduleData : scheduleData) {
            siteSubScheduleData.init();
            siteScheduleHash.put(siteSubScheduleData.siteName, siteSubScheduleData);
            buildEOEmpMainHash(siteSubScheduleData.eoEmpMainArray, siteSubScheduleData.siteName);
        }
    }

    private void buildEOLkJobPositionHash() {
        // Built from eoLkAllJobPositionArray, keyed by primaryKey.
        eoLKPositionHashOnPk = FNObjectUtil.arrayToLongSparseArray(eoLkAllJobPositionArray, "primaryKey");
    }

    /**
     * With no site name the key is the plain primaryKey. Otherwise it is a string, e.g. site
     * "North" and key 42 give "North_42". The first employee seen for a key is kept and later ones
     * are skipped.
     */
    private void buildEOEmpMainHash(ArrayList<ZCEmpMain> empMainArray, String siteName) {
        for (ZCEmpMain empMain : empMainArray) {
            Object key = empMain.primaryKey;

            if (isNonEmptyStr(siteName))
                key = siteName + "_" + empMain.primaryKey;

            if (!employeeHashOnPk.containsKey(key))
                employeeHashOnPk.put(key, empMain);
        }
    }

    private void buildEOEmpMainHash() {
        buildEOEmpMainHash(eoEmpMainArray, null);
    }

    /**
     * Each neighbour-day shift is dated with its own day's date; shifts whose employee is not in
     * this week are skipped.
     */
    private void buildOtherWeekShifts() {
        if (previousDay != null) {
            for (EOEmpShift empShift : previousDay.acrossDayShifts()) {
                empShift.setSchDayFnBusiDate(previousDay.getFnBusiDate());
                ZCEmpMain empMain = eoEmpMainForPk(empShift.eoEmpMain);
                if (empMain != null)
                    empMain.addOtherWeekShift(empShift);
            }
        }

        if (nextDay != null) {
            for (EOEmpShift empShift : nextDay.acrossDayShifts()) {
                empShift.setSchDayFnBusiDate(nextDay.getFnBusiDate());
                ZCEmpMain empMain = eoEmpMainForPk(empShift.eoEmpMain);
                if (empMain != null)
                    empMain.addOtherWeekShift(empShift);
            }
        }
    }

    /**
     * Each assigned shift's dayIndex must match a day in the week and its employee must be in
     * eoEmpMainArray, because both lookups are dereferenced here.
     */
    private void buildEOEmpShift() {
        for (EOEmpShift empShift : eoEmpShiftArray) {
            if (empShift.eoEmpMain == null) continue;

            empShift.setSchDayFnBusiDate(eoSchDayMainForDayIndex(empShift.dayIndex).getFnBusiDate());

            // A shift dated on the current date counts, since it is not before it.
            if (!empShift.isPosted && !empShift.schDayFnBusiDate().before(currentDate()))
                unpublishedEmpShifts.add(empShift.primaryKey);

            eoEmpMainForPk(empShift.eoEmpMain).addEOEmpShift(empShift);
        }
    }

    private void buildEOSchDayMainHashOnDayIndex() {
        eoSchDayMainHashOnDayIndex = FNObjectUtil.arrayToSparseArray(eoSchDayMainArray, "dayIndex");
    }

    /**
     * Gives each day's time-off a back-reference to this week; a second entry for the same
     * dayIndex replaces the first.
     */
    private void buildTimeOffHash() {
        for (EOTimeOffDayMain timeOffDayMain : eoEmpTimeOffArray) {
            timeOffDayMain.eoSchWeekMain = this;
            timeOffHashForDayIndex.put(timeOffDayMain.dayIndex, timeOffDayMain);
        }
    }

    /**
     * Only shifts with no employee are grouped, per dayIndex, each dated from its day's busiDate.
     */
    private void buildUnassignedShiftHash() {
        for (EOEmpShift empShift : eoEmpShiftArray) {
            if (empShift.eoEmpMain != null) continue;

            if (unassignedShiftHash.get(empShift.dayIndex) == null)
                unassignedShiftHash.put(empShift.dayIndex, new ArrayList<EOEmpShift>());

            empShift.setSchDayFnBusiDate(eoSchDayMainForDayIndex(empShift.dayIndex).getFnBusiDate());

            unassignedShiftHash.get(empShift.dayIndex).add(empShift);
        }
    }

    /**
     * The key must take the same form as in buildEOEmpMainHash: a primary key in the regular view,
     * a "site_pk" string in the site view; returns null when absent.
     */
    public ZCEmpMain eoEmpMainForPk(Object eoEmpMainPK) {
        return employeeHashOnPk.get(eoEmpMainPK);
    }

    /**
     * Returns null when no day has that index.
     */
    public EOSchDayMain eoSchDayMainForDayIndex(int dayIndex) {
        return eoSchDayMainHashOnDayIndex.get(dayIndex);
    }

    /**
     * Parsed from busiDate once and cached; a later change to busiDate is not reflected.
     */
    public FNDate getFnBusidate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    /**
     * Stops at the first employee with a shift on that day, from the site's employees when
     * siteName is non-empty, otherwise from the week's.
     */
    public boolean isShiftExistForDay(int dayIndex, String siteName) {
        boolean result = false;
        for (ZCEmpMain empMain : empMainArray(siteName)) {
            if (empMain.shiftArrayForDayIndex(dayIndex).size() > 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    public ArrayList<ZCEmpMain> empMainArray(String siteName) {
        // Builds the site tables on demand if they are still empty; siteName must name a loaded
        // site, as its entry is dereferenced.
        if (isNonEmptyStr(siteName) && isEmpty(siteScheduleHash)) initSiteSch();
        return isNonEmptyStr(siteName) ? siteScheduleHash.get(siteName).eoEmpMainArray : eoEmpMainArray;
    }
}
