/*
 * One break row of a daily report, with start and end kept as minutes and turned into display
 * strings.
 */
package com.ralrotix.zipclock.entity;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWEntityObject;

public class EOTdyEmpBrkDetailReport extends  HWEntityObject {

    public int brkType, brkTtlMnts;

    public String startDateTime, endDateTime;

    public Integer startTime, endTime;

    public boolean isBreakComplete;


    /**
     * A null startTime shows as "--".
     */
    public String startTimeString() {
        return startTime != null ? FNTimeUtil.getTimeStrFromMnts(startTime) : "--";
    }

    /**
     * A null endTime shows the open_break string instead of a time.
     */
    public String endTimeString() {
        return endTime != null ? FNTimeUtil.getTimeStrFromMnts(endTime) : FNStringUtil.getStringForID(R.string.open_break);
    }
}
