/*
 * Holds the pay period type options, each a BNEPayPeriodWeeks, plus the week start as an int.
 */
package com.ralrotix.zipclock.bean;

import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class BNEPayPeriodData extends HWObject {

    public ArrayList<BNEPayPeriodWeeks> eoPayPeriodTypeArray = new ArrayList<BNEPayPeriodWeeks>();
    public int startOfWeek;
}
