/*
 * Describes one pay period option by name and id, with an unfinalize offset.
 */
package com.ralrotix.zipclock.bean;

import com.calvolia.foundation.HWObject;

public class BNEPayPeriodWeeks extends HWObject {
    public String name;
    public String id;
    public int offsetToUnfinalize;
}
