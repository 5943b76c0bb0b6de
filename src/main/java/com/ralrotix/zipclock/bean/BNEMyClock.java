/*
 * Extends the punch-management bean for the signed-in employee's own clock. init matches the
 * current week and then the current day by business date, and finds the employee's week and day
 * details by their keys. It then rebinds the current punch detail to the freshly loaded objects.
 * initMyPunches builds a map from week key to employee week detail, adding blank details for weeks
 * without one and attaching shared punches; empWeekForEOTwkMain triggers that build on first use.
 * eoEmpMain expects the employee list to hold at least one entry.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOTdyEmpDetail;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.entity.EOTdyMain;
import com.ralrotix.zipclock.entity.EOTwkEmpDetail;
import com.ralrotix.zipclock.entity.EOTwkMain;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.bean.BNENotesData;
import com.calvolia.foundation.entity.EOEmpJobCode;

import java.util.ArrayList;
import java.util.Hashtable;

public class BNEMyClock extends BNEPunchMgmt {

    public boolean isGeoLocEnableForMob;
    public boolean showBreak;
    public int     numOfUnReadMsgs;
    public boolean showNotesOnPunchIn;
    public BNENotesData dayNotesArray;
    public String shiftNote;
    public EOEmpShift upcomingShift;
    public EOTwkMain currentWeek;
    public EOTdyMain currentDay;
    public EOTwkEmpDetail currentEmpWeek;
    public EOTdyEmpDetail currentEmpDay;
    public ArrayList<EOEmpJobCode> eoEmpJobCodeArray = new ArrayList<EOEmpJobCode>();
    public EOTdyEmpPunDetail currentPunchDetail;

    public BNEUnAckWk unAckMap;

    @FNTransient
    private Hashtable<Long, EOTwkEmpDetail> eoTwkEmpDetailHash;


    @Override
    public void init() {
        // This override does not call super, so it copies the close-punch threshold onto the
        // selected site itself.
        selectedSite().closePunIfEmpClockExceedsXMins = closePunIfEmpClockExceedsXMins;

        for (EOTwkMain eoTwkMain : eoTwkMainArray) {
            // The week matches on the current date's start of week, and the day matches within
            // that week's sorted days; the first match wins in both loops.
            if (eoTwkMain.fnBusiDate().equals(currentDate().startOfWeek())) {
                currentWeek = eoTwkMain;
                for (EOTdyMain eoTdyMain : eoTwkMain.sortedEOTdyMainArray) {
                    if (eoTdyMain.fnBusiDate().equals(currentDate())) {
                        currentDay = eoTdyMain;
                        break;
                    }
                }
                break;
            }
        }

        // A week or day not found above leaves currentEmpWeek or currentEmpDay null.
        for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {
            if (currentWeek != null && currentWeek.primaryKey == eoTwkEmpDetail.eoTwkMainID) {
                currentEmpWeek = eoTwkEmpDetail;
                for (EOTdyEmpDetail eoTdyEmpDetail : eoTwkEmpDetail.eoTdyEmpDetailArray) {
                    if (currentDay != null && eoTdyEmpDetail.eoTdyMain == currentDay.primaryKey) {
                        currentEmpDay = eoTdyEmpDetail;
                        break;
                    }
                }
                break;
            }
        }

        if (currentPunchDetail != null) {
            // Re-resolve the current punch against the freshly loaded week details
            for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {

                // Searches each week detail for the old punch's day key; the first week containing
                // that day wins, and currentPunchDetail becomes whatever that day returns for
                // currentPunchPk.
                EOTdyEmpDetail bufEOTdyEmpDetail = eoTwkEmpDetail.eoTdyEmpDetail(currentPunchDetail.eoTdyMain);

                if (bufEOTdyEmpDetail != null) {
                    currentPunchDetail = bufEOTdyEmpDetail.eoTdyEmpPunDetail(currentPunchDetail.currentPunchPk);

                    break;
                }

            }


        }
    }

    public void initMyPunches() {

        // Rebuilt on every call, discarding any earlier map.
        eoTwkEmpDetailHash = new Hashtable<>();
        selectedSite().closePunIfEmpClockExceedsXMins = closePunIfEmpClockExceedsXMins;

        for (EOTwkEmpDetail eoTwkEmpDetail : eoTwkEmpDetailArray) {
            // If two details share a week key, the later one wins.
            eoTwkEmpDetailHash.put(eoTwkEmpDetail.eoTwkMainID, eoTwkEmpDetail);
        }

        for (EOTwkMain eoTwkMain : eoTwkMainArray) {
            // currentWeek is set here only while still null, unlike init, which overwrites it.
            if (currentWeek == null && eoTwkMain.fnBusiDate().equals(currentDate().startOfWeek())) {
                currentWeek = eoTwkMain;
            }
            // The hash is already non-null here, so this lookup does not re-enter initMyPunches.
            EOTwkEmpDetail eoTwkEmpDetail = empWeekForEOTwkMain(eoTwkMain.primaryKey);
            if (eoTwkEmpDetail == null) {
                // Gives every loaded week an entry, so later lookups for these weeks return a
                // detail.
                eoTwkEmpDetail = new EOTwkEmpDetail();
                eoTwkEmpDetailHash.put(eoTwkMain.primaryKey, eoTwkEmpDetail);
            }
            eoTwkEmpDetail.eoTwkMainObj = eoTwkMain;
            eoTwkEmpDetail.eoTwkMainID  = eoTwkMain.primaryKey;

            // Shared punches are looked up by the week's business date and the first employee's
            // key.
            eoTwkEmpDetail.setSharedPunches(sharedPunchesForWeekAndEmp(eoTwkMain, eoEmpMain().primaryKey));
        }


    }

    public EOTwkEmpDetail empWeekForEOTwkMain(long eoTwkMainPrimaryKey) {

        // The first call builds the map; later calls reuse it until initMyPunches runs again.
        if (eoTwkEmpDetailHash == null) initMyPunches();

        return eoTwkEmpDetailHash.get(eoTwkMainPrimaryKey);
    }

    public String currentDayHours() {
        // Shows zero when no day detail matched the current day.
        return FNTimeUtil.getDurationString(currentEmpDay != null ? currentEmpDay.ttlMnts(true) : 0L);
    }

    public String currentWeekHours() {
        return FNTimeUtil.getDurationString(currentEmpWeek != null ? currentEmpWeek.ttlMnts(true, true) : 0L, true);
    }

    public ZCEmpMain eoEmpMain() {
        return eoEmpMainArray.get(0);
    }

    public boolean enableTipsForEmp() {
        // Tips apply only when the first employee is crew and enableTips is set on this bean.
        return eoEmpMain().isCrew && enableTips;
    }

    public ArrayList<EOEmpJobCode> getEoEmpJobCodeArray() {

        // Starts from a copy, so the employee's own codes come first and the field stays
        // unchanged. A customer job title is appended only if no employee code references it via
        // eoCustJobTitle; codes referencing titles 3 and 5 with titles [3, 4, 5] add only 4.
        ArrayList<EOEmpJobCode> eoEmpJobCodeList = new ArrayList<>(eoEmpJobCodeArray);
                             
        if(!isEmpty(eoCustJobTitleArray)) {
        for (EOEmpJobCode eoCustJobTitle : eoCustJobTitleArray) {
            boolean jobTitleNotExists = true;
            for (EOEmpJobCode eoEmpJobCode : eoEmpJobCodeArray) {
                if(eoCustJobTitle.primaryKey == eoEmpJobCode.eoCustJobTitle){
                    jobTitleNotExists = false;
                    break;
                }
            }
            if(jobTitleNotExists){
                eoEmpJobCodeList.add(eoCustJobTitle);
            }
        }
        }

        return eoEmpJobCodeList;

    }

}
