/*
 * Groups one business day's punch entries and extra-pay entries, and labels that day for a list
 * header. The date string is parsed on first access and cached, so the header title and toString
 * both use the same parsed date.
 */
package com.ralrotix.zipclock.entity;

import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.R;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class BNEDetailPunches extends HWObject {

    public ArrayList<BNEDatePunches> empDatePunches = new ArrayList<>();

    public ArrayList<BNEDatePunches> empExtraPayDate = new ArrayList<>();

    public boolean isCurrentDay;

    public String busiDate;

    @FNTransient
    FNDate fnBusiDate;

    /**
     * Parses busiDate only on the first call and returns the cached result after that, so later
     * changes to busiDate are not picked up.
     */
    public FNDate getFnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }


    @Override
    public String toString() {
        return getFnBusiDate().toHeaderFormat();
    }

    public String headerTitle() {
        if (isCurrentDay) {
            return FNStringUtil.getStringForID(R.string.today);
        }
        return toString();
    }
}
