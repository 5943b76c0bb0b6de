/*
 * Groups the day's employee detail reports that are not acknowledged by employee. init builds a
 * map from each employee key to that employee's unacknowledged reports, and a list holding the
 * first such report seen for each employee. init reads the reports through its getter and fills
 * both collections only while the map is empty. getUniqueEmpList sorts that list by the
 * "eoEmpMain_title" key on every call. Each getter returns a fresh empty collection in place of an
 * empty field, so adding to an empty result does not change the bean.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOTdyEmpDetailReport;
import com.android.foundation.sorting.FNListSort;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BNEEmpAckWKMap extends HWObject {

    public int unAckEmpCount;
    private ArrayList<EOTdyEmpDetailReport> unAcknowledgedEmpWKArray = new ArrayList<>();
    private ArrayList<EOTdyEmpDetailReport> uniqueEmpList = new ArrayList<>();
    private HashMap<Long, ArrayList<EOTdyEmpDetailReport>> eoUnAckPunchesHashMap = new HashMap<>();
    public boolean enableEmpAck;
    private ArrayList<BNEDateArray> dateArray = new ArrayList<>();

    public ArrayList<EOTdyEmpDetailReport> getUnAcknowledgedEmpWKArray() {
        return !isEmpty(unAcknowledgedEmpWKArray) ? unAcknowledgedEmpWKArray : new ArrayList<EOTdyEmpDetailReport>();
    }

    public HashMap<Long, ArrayList<EOTdyEmpDetailReport>> getEoUnAckPunchesHashMap() {
        return !isEmpty(eoUnAckPunchesHashMap) ? eoUnAckPunchesHashMap : new HashMap<Long, ArrayList<EOTdyEmpDetailReport>>();
    }

    @Override
    public void init() {
        // The guard keeps a repeated init from duplicating entries once the map holds anything; if
        // every report is acknowledged, the map stays empty and a rerun scans again but adds
        // nothing.
        if (isEmpty(eoUnAckPunchesHashMap)) {
            for (EOTdyEmpDetailReport eoTdyEmpDetailReport : getUnAcknowledgedEmpWKArray()) {
                if (!eoTdyEmpDetailReport.isAcknowledged) {
                    // The first unacknowledged report per employee key creates its bucket and
                    // becomes the representative in uniqueEmpList; reports A (emp 5), B (emp 5), C
                    // (emp 7) give {5:[A,B], 7:[C]} and list [A, C].
                    if (!eoUnAckPunchesHashMap.containsKey(eoTdyEmpDetailReport.eoEmpMain)) {
                        eoUnAckPunchesHashMap.put(eoTdyEmpDetailReport.eoEmpMain, new ArrayList<EOTdyEmpDetailReport>());
                        uniqueEmpList.add(eoTdyEmpDetailReport);
                    }
                    eoUnAckPunchesHashMap.get(eoTdyEmpDetailReport.eoEmpMain).add(eoTdyEmpDetailReport);
                }
            }
        }

    }

    public ArrayList<BNEDateArray> getDateArray() {
        return !isEmpty(dateArray) ? dateArray : new ArrayList<BNEDateArray>();
    }

    public ArrayList<EOTdyEmpDetailReport> getUniqueEmpList() {
        if (!isEmpty(uniqueEmpList)) {
            // Sorts the stored list in place, so callers holding an earlier result see the new
            // order.
            FNListSort.sort(uniqueEmpList, "eoEmpMain_title");
            return uniqueEmpList;
        }
        return new ArrayList<EOTdyEmpDetailReport>();
    }

}
