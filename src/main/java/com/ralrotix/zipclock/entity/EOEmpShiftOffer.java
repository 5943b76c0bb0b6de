/*
 * Describes one employee's offer for a shift: the offer status, the acceptance count, the minutes
 * already scheduled, and a selection flag for the view. Several fields take their JSON names from
 * relation keys through SerializedName. equals is a case-insensitive substring match on title or
 * email, not an identity check.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.R;
import com.android.foundation.util.FNTimeUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;
import java.util.Locale;

public class EOEmpShiftOffer extends HWEntityObject {

    public long empPk;

    public long eoEmpOffer;
    public String eoEmpOffer_title; // returned from server

    @SerializedName("eoEmpMain_title")
    public String eoEmpMainTitle; // returned from server
    @SerializedName("eoEmpMain_objUrl")
    public String empObjUrl;

    @SerializedName("eoLkJobPosition_positionTitle")
    public String eoLkJobPositionTitle; // returned from server

    public int startIndex;
    public int endIndex;
    public int position;
    public String status;
    public int isOfferAccepted;

    public String emailID;

    public String eoSchDayMain_busiDate;

    public String title;
    public String objUrl;
    public int ttlAccepted;
    // fields used by the view
    public boolean isChecked;
    public int noOfMinsScheduledForEmp; // minutes already scheduled for the employee

    public ArrayList<EOAcceptedShift> acceptedShiftOfferArray = new ArrayList<>();
    public ArrayList<Long> overLappingTimeOffForShift = new ArrayList<>();

    /**
     * Adds the employee's already scheduled minutes to the shift's paid minutes and formats the
     * total, e.g. 1200 + 450 = 1650 minutes.
     */
    public String projHours(EOEmpShift empShift) {
        return FNTimeUtil.getDurationString(noOfMinsScheduledForEmp + empShift.shiftMinutes());
    }

    /**
     * Prefers objUrl and falls back to empObjUrl when objUrl fails isNonEmptyStr.
     */
    public String imageUrl() {
        return isNonEmptyStr(objUrl) ? objUrl : empObjUrl;
    }

    /**
     * The status comparison ignores case. Any status other than accepted or rejected, or none,
     * returns 0, meaning no icon.
     */
    public int getImgForStatus() {
        if ("ACCEPTED".equalsIgnoreCase(status)) {
            return R.string.icon_thumbs_up;
        } else if ("REJECTED".equalsIgnoreCase(status)) {
            return R.string.icon_thumbs_down;
        } else {
            return 0;
        }
    }

    /**
     * Matches when the argument's toString, lower-cased in the US locale, appears within the
     * title, or within the email when the email is non-empty. Both title and obj must be non-null,
     * or the call throws a NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        return this.title.toLowerCase(Locale.US).contains(obj.toString().toLowerCase(Locale.US)) || isNonEmptyStr(this.emailID) && this.emailID.toLowerCase(Locale.US).contains(obj.toString().toLowerCase(Locale.US));
    }
}
