/*
 * Flattens the first week of bneWeekSchArray into daySchArray and gathers that week's shifts under
 * one ZCEmpMain per employee primary key. init must run before lookups: it creates eoEmpHash,
 * walks each day's bins stamping every shift with site, day index and business date, then sorts
 * the days. eoEmpMainForEmpPk runs init itself on first use while the index is still null.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOSchSchBin;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.entity.EOEmpMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class BNEScheduleData extends HWEntityObject {

    public ArrayList<ZCEmpMain> eoEmpMainArray = new ArrayList<>(); 
    public ArrayList<BNEDaySchedule> daySchArray = new ArrayList<>();
    public String siteName;
    public ArrayList<BNEWeekSchedule> bneWeekSchArray = new ArrayList<>(0);

    /**
     * Maps employee primary key to the first ZCEmpMain seen for it; null until init runs.
     */
    private Hashtable<Long, ZCEmpMain> eoEmpHash;

    @Override
    public void init() {

        eoEmpHash = new Hashtable<>();
        buildDayWiseShiftHash();

        Collections.sort(daySchArray);
    }

    private void buildDayWiseShiftHash() {

        // Only week 0 is read, so bneWeekSchArray must hold at least one week or get(0) throws.
        for (BNEDaySchedule schDay : bneWeekSchArray.get(0).daySchArray) {

            daySchArray.add(schDay);

            for (EOSchSchBin bin : schDay.eoEmpSchBNArray) {

                ZCEmpMain eomain;

                // A repeated employee reuses the first object, so shifts from every day collect on
                // one ZCEmpMain.
                if (eoEmpHash.containsKey(bin.eoEmpMain.primaryKey)) {
                    eomain = eoEmpHash.get(bin.eoEmpMain.primaryKey);
                } else {
                    eomain = bin.eoEmpMain;
                }

                for (EOEmpShift shift : bin.shiftArray) {

                    shift.setEoEmpMainVal(eomain);
                    shift.siteName = siteName;
                    shift.dayIndex = schDay.dayIndex;
                    shift.setSchDayFnBusiDate(schDay.getFnBusiDate());

                    eomain.addEOEmpShift(shift);
                }

                if (!eoEmpHash.containsKey(bin.eoEmpMain.primaryKey)) {
                    eoEmpHash.put(bin.eoEmpMain.primaryKey, bin.eoEmpMain);
                    eoEmpMainArray.add(bin.eoEmpMain);
                }
            }
        }
    } 

    public EOEmpMain eoEmpMainForEmpPk(long empPk) {

        if (eoEmpHash == null) {
            init();
        }

        return eoEmpHash.get(empPk);
    }
}
