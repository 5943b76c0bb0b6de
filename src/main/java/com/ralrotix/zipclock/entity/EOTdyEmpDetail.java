/*
 * Holds one employee's day: violation counts and the active punches. It answers queries over those
 * punches: lookup by key, whether any punch is open, mismatched or unapproved, and the summed
 * minutes. A punch counts as open when its endTime is null.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.sorting.FNListSort;

import java.util.ArrayList;

public class EOTdyEmpDetail extends ZCSchEOObject {

    public long eoTdyMain;

    public int noOfBrkViolation, noOfEOSViolation, noOfSOSViolation, noOfOTViolation, noOfMinorViolation;

    public long eoTwkEmpDetail_eoEmpMain;

    public ArrayList<EOTdyEmpPunDetail> activePunches = new ArrayList<EOTdyEmpPunDetail>();

    public int dayIndex;

    /**
     * A linear scan; returns null when no punch has that key.
     */
    public EOTdyEmpPunDetail eoTdyEmpPunDetail(long pk) {
        for (EOTdyEmpPunDetail empPunch: activePunches)
            if (empPunch.primaryKey == pk)
                return empPunch;
        return null;
    }

    public boolean isAnyOpenPunch() {
        for (EOTdyEmpPunDetail empPunch: activePunches)
            if (empPunch.endTime == null)
                return true;
        return false;
    }

    public boolean isAnyMisMatchPunch() {
        for (EOTdyEmpPunDetail empPunch: activePunches)
            if (empPunch.isMisMatch)
                return true;
        return false;
    }

    /**
     * Any punch without isApproved makes this true.
     */
    public boolean isAnyUnAuthPunch() {
        for (EOTdyEmpPunDetail empPunch : activePunches)
            if (!empPunch.isApproved)
                return true;
        return false;
    }

    /**
     * Sums each punch's own ttlMnts(); with IsSkipOpenPunch true, punches with no endTime add
     * nothing.
     */
    public long ttlMnts(boolean IsSkipOpenPunch) {
        long ttlMnts = 0;
        for (EOTdyEmpPunDetail empPunch : activePunches) {
            if (IsSkipOpenPunch && empPunch.endTime == null) continue;

            ttlMnts += empPunch.ttlMnts();
        }

        return ttlMnts;
    }

    /**
     * Also drops mismatched punches when asked. E.g. a closed 120-minute punch, a mismatched
     * 60-minute one and an open one give 120 with (true, true), or 180 with (true, false).
     */
    public long ttlMnts(boolean IsSkipOpenPunch, boolean isSkipMisMatchPunch) {
        long ttlMnts = 0;
        for (EOTdyEmpPunDetail empPunch : activePunches) {
            if ((IsSkipOpenPunch && empPunch.endTime == null)
             || (isSkipMisMatchPunch && empPunch.isMisMatch)) continue;
            ttlMnts += empPunch.ttlMnts();
        }

        return ttlMnts;
    }

    /**
     * Sorts activePunches itself and returns that same list, so the new order stays for every
     * later reader.
     */
    public ArrayList<EOTdyEmpPunDetail> sortedPunchArray() {
        FNListSort.sort(activePunches, "-startTime");
        return activePunches;
    }

}
