/*
 * One employee's punch row in a daily timecard report, read from JSON and turned into display
 * strings. The business date and both timestamps are parsed from their string fields on first use
 * and cached. Worked minutes come from the gap between the end and start timestamps. The time
 * without breaks subtracts ttlBrkMinutes from that. equals is overridden as a case-insensitive
 * title match against any object's text.
 */
package com.ralrotix.zipclock.entity;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class EOTdyEmpDetailReport extends ZCEOObject {

    public String busiDate;
    /**
     * Cache for busiDate, filled by fnBusiDate(); Gson maps it to the "fnDate" key.
     */
    @FNTransient
    @SerializedName("fnDate")
    FNDate fnBusiDate;

    public String jobTitle;

    public ArrayList<EOTdyEmpBrkDetailReport> eoTdyEmpBrkDetailArray = new ArrayList<EOTdyEmpBrkDetailReport>();

    public String eoEmpMain_title;

    public long eoEmpMain;

    public boolean eoEmpMain_isMinor;

    public boolean eoEmpMain_isShared;

    public String eoEmpMain_objUrl;

    public boolean isOpenPunch;

    public long currentTtlMinutes, punchTtlMinutes, totalMnts;

    public String eoEmpMain_effectiveJobCode_jobCodeDescription;

    public long ttlBrkMinutes, ttlBrkMnts, ttlMnts;

    public Integer startTime, endTime;

    public String startDateTime, endDateTime;

    public boolean isAcknowledged, isApproved;

    @FNTransient
    private transient FNTimestamp startDateTimestamp;

    @FNTransient
    private transient FNTimestamp endDateTimestamp;

    /**
     * Parsed once; a later change to busiDate does not refresh it.
     */
    public FNDate fnBusiDate() {
        if (fnBusiDate == null)
            fnBusiDate = FNDateUtil.getDate(busiDate);

        return fnBusiDate;
    }

    public String eoEmpMainTitle() {
        return isNonEmptyStr(eoEmpMain_title) == true ? eoEmpMain_title : "";
    }

    public String startTimeString() {
        return startTime != null ? FNTimeUtil.getTimeStrFromMnts(startTime) : "--";
    }

    public String jobCodeString() {
        return isNonEmptyStr(jobTitle) == true ? jobTitle : "--";
    }

    public String endTimeString() {
        return endTime != null ? FNTimeUtil.getTimeStrFromMnts(endTime) : FNStringUtil.getStringForID(R.string.open_punch);
    }

    /**
     * norMnts, otMnts and dtMnts are inherited; with no endTime each of these three methods shows
     * "00:00".
     */
    public String normalHrs() {
        if (endTime != null)
            return FNTimeUtil.getDurationString(norMnts, true);
        else
            return "00:00";
    }

    public String otHrs() {
        if (endTime != null)
            return FNTimeUtil.getDurationString(otMnts, true);
        else
            return "00:00";

    }

    public String dtHrs() {
        if (endTime != null)
            return FNTimeUtil.getDurationString(dtMnts, true);
        else
            return "00:00";
    }

    /**
     * Parsed on the first call that finds startDateTime set; while the string is null the result
     * stays null and parsing is tried again next call.
     */
    public FNTimestamp fnStartDateTime() {
        if (startDateTimestamp == null) {

            if (startDateTime != null)
                startDateTimestamp = FNTimeUtil.getTimestamp(startDateTime);
        }

        return startDateTimestamp;
    }

    public FNTimestamp fnEndDateTime() {
        if (endDateTimestamp == null) {
            if (endDateTime != null)
                endDateTimestamp = FNTimeUtil.getTimestamp(endDateTime);
        }

        return endDateTimestamp;
    }

    /**
     * Zero when either timestamp is missing; a negative gap, e.g. -15, is clamped to 0.
     */
    public int ttlMnts() {
        int minutes = 0;
        if (fnEndDateTime() != null && fnStartDateTime() != null) {
            minutes = FNTimeUtil.minsFloorDifference(fnEndDateTime(), fnStartDateTime());
            if (minutes < 0) minutes = 0;
        }
        return minutes;
    }

    /**
     * Calls ttlMnts() twice, each time working from the cached timestamps.
     */
    public String getTotalHoursString(){
        return (ttlMnts() > 0 ? FNTimeUtil.getDurationString(ttlMnts(), true): "00:00");
    }

    /**
     * A zero or negative ttlBrkMinutes returns the literal "00.00".
     */
    public String totalBrkMnts()
    {
        return (ttlBrkMinutes > 0 ? FNTimeUtil.getDurationString(ttlBrkMinutes, true): "00.00");
    }
    public String getEoEmpMain_title() {
        return isNonEmptyStr(eoEmpMain_title) == true ? eoEmpMain_title : "";
    }

    /**
     * value must be non-null, as toString() is called on it. Both sides are lowercased with the US
     * locale and matched by substring, e.g. a title "Shift Lead" equals the string "LEAD".
     */
    @Override
    public boolean equals(Object value) {
        return getEoEmpMain_title().toLowerCase(Locale.US).contains(value.toString().toLowerCase(Locale.US));
    }

    /*
    * This method is used to get total time excluding break.
    * */
    public String ttlHrsExcBrk() {
        // E.g. 480 worked minutes and 30 break minutes give 450 formatted; a break equal to or
        // longer than the worked time gives "00.00".
        if((ttlMnts() - ttlBrkMinutes) > 0){
            return FNTimeUtil.getDurationString((ttlMnts() - ttlBrkMinutes), true);
        }
        return "00.00";
    }
}
