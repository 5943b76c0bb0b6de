/*
 * Describes one break rule for an employee's day: its length, paid flag, type, original start and
 * end and device ids, with a localized label for the type.
 */
package com.ralrotix.zipclock.entity;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.helper.ZCUIConstants;
import com.android.foundation.util.FNStringUtil;

public class EOTdyEmpBrkDetail extends ZCObject {

    public int brkRuleMins;

    public boolean isPaid;

    public String brkString;

    public long brkType;

    public Integer orgStartTime, orgEndTime;

    public int startTimeDevID, endTimeDevID;

    /**
     * Any brkType other than BREAK_TYPE_MEAL, including zero, is labelled as a rest break.
     */
    public String breakType() {
        return FNStringUtil.getStringForID(brkType == ZCUIConstants.BREAK_TYPE_MEAL ? R.string.meal_break : R.string.rest_break);
    }
}
