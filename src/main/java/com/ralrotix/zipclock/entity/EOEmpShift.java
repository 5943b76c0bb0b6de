/*
 * Models one scheduled shift for an employee and builds its display strings, times and offer
 * status. Times are stored as 15-minute slot indexes, which the exact minute fields override when
 * set. startMinutes and endMinutes resolve these values, and shiftMinutes, shiftTiming, startTime
 * and endTime build on them. Dates and the per-employee offer lookup are computed on first use and
 * cached in transient fields. Replacing the offer list through setEoEmpShiftOfferArray clears the
 * cached lookup. Timestamps are placed in the time zone that selectedSite() reports for the store.
 */
package com.ralrotix.zipclock.entity;

import android.graphics.Color;
import android.util.LongSparseArray;

import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOEmpMain;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;

public class EOEmpShift extends HWEntityObject {

    /**
     * Read from the JSON key orgTime. isOvernight passes it with endIndex to decide whether the
     * shift crosses into the next day.
     */
    @SerializedName("orgTime")
    public Integer storeOpenIndex;
    public boolean isSharedShift;
    public Long eoEmpMain;
    public int startIndex;
    public int endIndex;
    // When null, derived from startIndex
    public Integer startMinute;

    // When null, derived from endIndex
    public Integer endMinute;
    public String shiftNotes;
    public ArrayList<EOEmpShiftOffer> eoEmpShiftOfferArray = new ArrayList<EOEmpShiftOffer>();
    public int breakMnts;
    public String status;
    // Fields as a part of EOSchDayMain
    public String eoEmpMain_title; // from eoEmpMain-> returned from server
    public String eoEmpMain_cellNumber; // from eoEmpMain-> returned from server
    public String eoEmpMain_objUrl; // from eoEmpMain-> returned from server
    public long eoSchDayMain;

    public String eoSchDayMain_busiDate; // returned from server

    @SerializedName("eoSchDayMain_dayIndex")
    public int dayIndex;

    public long eoLkJobPosition; // returned from server
    public String eoLkJobPosition_color; // this is return from as a part of relationship // returned from server
    public String eoLkJobPosition_positionTitle;
    public String eoLkJobPosition_symbol;

    /**
     * Filled from either the long relation key or the alternate key, whichever the JSON contains.
     */
    @SerializedName(value = "eoSchDayMain_eoSchWeekMain_eoSiteMain_textDescription", alternate = {"eoSiteMain_textDescription"})
    public String siteName;

    // Takes precedence over eoSchDayMain_busiDate when set
    public String busiDate;
    public boolean isPosted;
    public Long eoEmpMain_primaryKey;

    public int ttlOffered;
    public int ttlAccepted;

    // transient Fields
    @FNTransient
    FNDate schDayFnBusiDate;

    /**
     * Maps an offer's eoEmpOffer key to its offer. getEOEmpShiftOffer builds it from
     * eoEmpShiftOfferArray on its first call, and setEoEmpShiftOfferArray resets it to null.
     */
    @FNTransient
    LongSparseArray<EOEmpShiftOffer> empShiftOfferOnEmpPk;

    @FNTransient
    FNDate fnBusiDate;

    @FNTransient
    FNTimestamp fntsBusiDate;

    @FNTransient
    FNTimestamp fnStartDateTime;

    public boolean isCurrentWkShift;

    /**
     * Parses busiDate when it is set and eoSchDayMain_busiDate otherwise. The result is cached, so
     * a busiDate assigned after the first call has no effect.
     */
    public FNDate fnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate == null ? eoSchDayMain_busiDate : busiDate);
        }
        return fnBusiDate;
    }

    /**
     * Holds the same instant as fnBusiDate() as a timestamp, cached after the first call.
     */
    public FNTimestamp fntsBusiDate() {
        if (fntsBusiDate == null) {
            fntsBusiDate = new FNTimestamp(fnBusiDate().toDate().getTime());
        }
        return fntsBusiDate;
    }

    /**
     * Offsets the business date by startMinutes in the store's time zone. The result is cached, so
     * the zone and start minute read on the first call are the ones kept.
     */
    public FNTimestamp fnStartDateTime() {
        if (fnStartDateTime == null) {
            fnStartDateTime = fntsBusiDate().offSetMinutesWithZoneRetainFields(DateTimeZone.forTimeZone(selectedSite().storeTimezone()), startMinutes());
        }
        return fnStartDateTime;
    }

    /**
     * An exact startMinute wins. Otherwise each index is one 15-minute slot, so index 36 gives 36
     * * 15 = 540 minutes.
     */
    public int startMinutes() { // This will return minute
        int startMnts;
        if (startMinute != null) {
            startMnts = startMinute;
        } else {
            startMnts = startIndex * 15;
        }
        return startMnts;
    }

    /**
     * endIndex names the last slot the shift covers, so the end is the start of the following
     * slot: index 67 gives (67 + 1) * 15 = 1020. An exact endMinute wins when set.
     */
    public int endMinutes() { // This will return minute
        int endMnts;
        if (endMinute != null) {
            endMnts = endMinute;
        } else {
            endMnts = (endIndex + 1) * 15;
        }
        return endMnts;
    }

    public String shiftTiming() {
        return FNTimeUtil.getTimeRangeFromMnts(startMinutes(), endMinutes());
    }

    public String shiftDuration() {
        return FNTimeUtil.getDurationString(shiftMinutes(), true);
    }

    public String upcomingShiftString() {
        return fnBusiDate().toRowFormat() + ", " + shiftTiming() + ", " + getPositionTitle();
    }

    public String upcomingShiftDetail() {
        return fnBusiDate().toHeaderFormat() + " | " + getPositionTitle();
    }

    /**
     * Gives the span minus the break, e.g. 1020 - 540 - 30 = 450 minutes.
     */
    public int shiftMinutes() {
        return endMinutes() - startMinutes() - breakMnts;
    }

    public String shiftDateTime() {
        return fnBusiDate().toRowFormat() + ", " + shiftTiming();
    }

    /**
     * Keys the lookup by each offer's eoEmpOffer, not by empPk. When two offers share a key, the
     * later one in the array wins. Returns null when no offer matches.
     */
    public EOEmpShiftOffer getEOEmpShiftOffer(long empPk) {
        if (empShiftOfferOnEmpPk == null) {
            empShiftOfferOnEmpPk = new LongSparseArray<>();
            for (EOEmpShiftOffer shiftOffer : eoEmpShiftOfferArray) {
                empShiftOfferOnEmpPk.put(shiftOffer.eoEmpOffer, shiftOffer);
            }
        }

        return empShiftOfferOnEmpPk.get(empPk);
    }

    /**
     * Copies only the employee's primary key and title; the cell number and object URL are left as
     * they were.
     */
    public void setEoEmpMainVal(EOEmpMain empMainObj) {
        this.eoEmpMain = empMainObj.primaryKey;
        this.eoEmpMain_title = empMainObj.getTitle();
    }

    /**
     * Reads only eoSchDayMain_busiDate and ignores busiDate. The setter below lets a caller supply
     * this date directly, which replaces any cached value.
     */
    public FNDate schDayFnBusiDate() {
        if (schDayFnBusiDate == null) {
            schDayFnBusiDate = FNDateUtil.getDate(eoSchDayMain_busiDate);
        }
        return schDayFnBusiDate;
    }

    public void setSchDayFnBusiDate(FNDate schDayFnBusiDate) {
        this.schDayFnBusiDate = schDayFnBusiDate;
    }

    public String getPositionTitle() {
        if (isEmptyStr(eoLkJobPosition_positionTitle)) {
            return FNStringUtil.getStringForID(R.string.noPosition);
        } else {
            return eoLkJobPosition_positionTitle;
        }
    }

    public int getPositionColor() {
        if (eoLkJobPosition_color != null) {
            return Color.parseColor(eoLkJobPosition_color);
        }
        return FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.appTheamColor);
    }

    /**
     * If offers exist and the schedule day is not before currentDate(), returns "accepted by"
     * text, e.g. 2/5, or "(offered)" when crossed. Otherwise, a DISAPPROVED status (case ignored)
     * gives the disapproval text unless crossed. Every other case returns an empty string.
     */
    public String offserStatus(boolean isCrosssed) {
        String offStatus = "";
        if (ttlOffered > 0 && !schDayFnBusiDate().before(currentDate())) {
            if (!isCrosssed) {
                offStatus = FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.acceptedBy, (ttlAccepted + "/" + ttlOffered));
            } else {
                offStatus = "(" + FNStringUtil.getStringForID(R.string.offered) + ")";
            }
        } else {
            if (!isCrosssed && "DISAPPROVED".equalsIgnoreCase(status)) {
                offStatus = FNStringUtil.getStringForID(R.string.offereDisapprove);
            }
        }
        return offStatus;
    }

    public String breakDuration() {
        return FNTimeUtil.getDurationString(breakMnts);
    }

    public boolean isOvernight() {
        return FNUtil.isOverNightShift(endIndex, storeOpenIndex);
    }

    /**
     * Unlike fnStartDateTime, this is rebuilt on every call and starts from the schedule day's
     * date rather than busiDate.
     */
    public FNTimestamp startTime() {
        return new FNTimestamp(schDayFnBusiDate().toDate()).offSetMinutesWithZoneRetainFields(DateTimeZone.forTimeZone(selectedSite().storeTimezone()), startMinutes());
    }

    /**
     * Rebuilt on every call from the schedule day's date plus endMinutes, in the store's time
     * zone.
     */
    public FNTimestamp endTime() {
        return new FNTimestamp(schDayFnBusiDate().toDate()).offSetMinutesWithZoneRetainFields(DateTimeZone.forTimeZone(selectedSite().storeTimezone()), endMinutes());
    }

    public boolean isOfferDisapproved() {
        return isNonEmptyStr(status) && status.equalsIgnoreCase("DISAPPROVED");
    }

    /**
     * Clearing the lookup makes the next getEOEmpShiftOffer rebuild it from the new list instead
     * of returning offers from the old one.
     */
    public void setEoEmpShiftOfferArray(ArrayList<EOEmpShiftOffer> eoEmpShiftOffer) {
        this.eoEmpShiftOfferArray = eoEmpShiftOffer;
        empShiftOfferOnEmpPk = null;
    }
}
