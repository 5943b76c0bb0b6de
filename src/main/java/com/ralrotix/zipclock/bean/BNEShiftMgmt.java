/*
 * Holds a shift-management snapshot: labor cost and percent, clock and break counts, break-out and
 * punch-out suggestions, employees to call, positions, clock settings and unread messages, with
 * missing punches exposed only in sorted form.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOClockSetting;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.android.foundation.sorting.FNListSort;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.entity.EOLkJobPosition;

import java.util.ArrayList;

public class BNEShiftMgmt extends HWObject {
    
    public double actLaborPercent;
    public float actLbrDollar;
    public ArrayList<BNESuggestions> brkOutSuggestionList = new ArrayList<>();
    public int empOnBreakCount;
    public int empOnClockCount;
    public ArrayList<BNESuggestions> punchOutSuggestionList = new ArrayList<>();
    public int ttlEmp;
    public ArrayList<BNEEmpListToCall> callEmployeeList = new ArrayList<>();
    public ArrayList<EOEmpMain> eoEmpMainList = new ArrayList<>();
    public ArrayList<EOLkJobPosition> eoLkPositionList = new ArrayList<>();
    public EOClockSetting clockSettings;
    public int numOfUnReadMsgs;

    private ArrayList<EOEmpShift> missingEmpPunches = new ArrayList<>();

    public ArrayList<EOEmpShift> getSortedMissingEmployee() {

        if(isEmpty(missingEmpPunches)) {
            return new ArrayList<>();
        }

        // Sorts the stored list in place by startIndex, then employee title, so the returned list
        // is the field itself; when isEmpty reports it empty, a fresh list is returned instead.
        FNListSort.sort(missingEmpPunches, "startIndex", "eoEmpMain_title");

        return missingEmpPunches;
    }
}
