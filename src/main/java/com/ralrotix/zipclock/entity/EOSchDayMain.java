/*
 * Holds one day of a schedule: its assigned shifts, shared shifts, time-offs and notes. It lazily
 * builds two derived views. One is a per-employee time-off index. The other is a combined list of
 * every assigned or shared shift that has an employee, which EOSchWeekMain reads through
 * acrossDayShifts() for the days just outside a week.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNTransient;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNENotesData;
import com.calvolia.foundation.bean.BNENotesDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class EOSchDayMain extends EODayMain {
    public ArrayList<EOEmpShift> eoEmpShiftArrayForDay = new ArrayList<EOEmpShift>();

    public ArrayList<EOEmpShift> eoEmpSharedShiftArrayForDay = new ArrayList<EOEmpShift>();
    public ArrayList<EOEmpTimeOff> eoEmpTimeOffArrayForDay = new ArrayList<EOEmpTimeOff>();
    /**
     * Filled only by init and read through acrossDayShifts(); it starts empty after the object is
     * built.
     */
    @FNTransient
    private ArrayList<EOEmpShift> acrossDayShifts = new ArrayList<EOEmpShift>();
    /**
     * Stays null until the first eoEmpTimeOffForPk call builds it from eoEmpTimeOffArrayForDay;
     * later changes to that list are not picked up.
     */
    Hashtable<Long, ArrayList<EOEmpTimeOff>> timeOffHash;

    /**
     * Gson accepts either the "dayNotes" or the "dayNotesArray" key when reading, and writes
     * "dayNotes".
     */
    @SerializedName(alternate = "dayNotesArray", value = "dayNotes")
    public BNENotesData dayNotesArray;

    HashMap<Long, BNENotesDetail> noteDetailHash;

    HashMap<Long, BNENotesDetail>broadcastDetailHash;

    /**
     * Appends without clearing, so a second call adds the same shifts again; acrossDayShifts()
     * only calls it while the list is empty.
     */
    public void init(boolean recalc) {
        for (EOEmpShift shift : eoEmpShiftArrayForDay) {
            if (shift.eoEmpMain == null) continue;

            acrossDayShifts.add(shift);
        }
        for (EOEmpShift shift : eoEmpSharedShiftArrayForDay) {
            if (shift.eoEmpMain == null) continue;

            acrossDayShifts.add(shift);
        }
    }


    public long getPrimaryKey(){
        return this.primaryKey;
    }

    public void setPrimaryKey(long primaryKey){
        this.primaryKey = primaryKey;
    }


    /**
     * The first call groups every time-off by its eoEmpMain key, e.g. entries for employees 7, 7
     * and 9 give {7:[a,b], 9:[c]}, and returns the cached list for the asked key.
     */
    public ArrayList<EOEmpTimeOff> eoEmpTimeOffForPk(long eoEmpMainPk) {
        if (timeOffHash == null) {
            timeOffHash = new Hashtable<Long, ArrayList<EOEmpTimeOff>>();
            for (EOEmpTimeOff empTimeOff : eoEmpTimeOffArrayForDay) {
                if (timeOffHash.get(empTimeOff.eoEmpMain) == null)
                    timeOffHash.put(empTimeOff.eoEmpMain, new ArrayList<EOEmpTimeOff>());

                ArrayList<EOEmpTimeOff> pkTimeOffArray = timeOffHash.get(empTimeOff.eoEmpMain);
                // Each time-off takes this day's dayIndex, but only while the cache is first
                // built.
                empTimeOff.dayIndex = this.dayIndex;
                pkTimeOffArray.add(empTimeOff);
            }
        }

        ArrayList<EOEmpTimeOff> pkTimeOffArray = timeOffHash.get(eoEmpMainPk);

        // An unknown key, e.g. 5 in the example above, gets a new empty list each time, so adding
        // to it never reaches the cache.
        if (pkTimeOffArray == null) return new ArrayList<EOEmpTimeOff>();

        return pkTimeOffArray;
    }

    /**
     * dayNotesArray must be non-null; any manager or broadcast note picks notes_added, otherwise
     * notes_default.
     */
    public int announcementImageId(){

        if ((dayNotesArray.managerNotes != null && dayNotesArray.managerNotes.size() > 0)
         || (dayNotesArray.broadcastNotes != null && dayNotesArray.broadcastNotes.size() > 0))
            return R.drawable.notes_added;

        return R.drawable.notes_default;
    }

    /**
     * If no shift has an employee, the list stays empty and every call runs init again.
     */
    public ArrayList<EOEmpShift> acrossDayShifts() {

        if (isEmpty(acrossDayShifts))
            init(true);
        return acrossDayShifts;
    }
}
