package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

/**
 * Splits one shift's eligible employees into available and unavailable lists. Both lists start
 * empty.
 */
public class EOEligibleEmpOffer extends HWEntityObject {

    // non available list for selected day on particular shift
    public ArrayList<EOEmpShiftOffer> unavailableEmployees = new ArrayList<>();

    // available list for selected day on particular shift
    public ArrayList<EOEmpShiftOffer> availableEmployees = new ArrayList<>();

    // Over all employee count
    public int eligibleEmpCount() {
        return availableEmployees.size() + unavailableEmployees.size();
    }
}
