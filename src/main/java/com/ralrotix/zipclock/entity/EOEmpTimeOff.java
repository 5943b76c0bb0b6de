/*
 * Holds an employee's time-off request over a date range, optionally limited to a span of
 * 15-minute slot indexes within a day. Start and end dates are parsed on first use and cached. The
 * time-range text is empty for all-day requests.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNTimeUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;

public class EOEmpTimeOff extends HWEntityObject {

    public String startDate;
    public String endDate;
    public Long eoEmpMain;
    public String eoEmpMain_objUrl; //  local fields for relational Ref object
    public String eoEmpMain_title;


    public boolean isAllDay;
    public int startIndex;
    public int endIndex;
    public String status;

    @SerializedName("statusMsg")
    public String reason;

    @FNTransient
    public int dayIndex;

    @FNTransient
    FNDate fnStartDate;

    @FNTransient
    FNDate fnEndDate;

    public FNDate getFnStartDate() {
        if (fnStartDate == null) {
            fnStartDate = FNDateUtil.getDate(startDate);
        }
        return fnStartDate;
    }

    public FNDate getFnEndDate() {
        if (fnEndDate == null) {
            fnEndDate = FNDateUtil.getDate(endDate);
        }
        return fnEndDate;
    }

    /**
     * Also counts as all day when the slots run from 0 to 95, which covers all 96 quarter-hours,
     * or 1440 minutes.
     */
    public boolean isAllDayTimeOff() {
        return isAllDay || (startIndex == 0 && endIndex == 95);
    }

    /**
     * endIndex is the last slot covered, so endIndex + 1 is passed as the end: slots 36 to 67 give
     * a range ending at index 68.
     */
    public String timingRangeString() {
        if (isAllDayTimeOff()) {
            return "";
        } else {
            return FNTimeUtil.getTimeRangeFromIndex(startIndex, endIndex + 1);
        }
    }

}
