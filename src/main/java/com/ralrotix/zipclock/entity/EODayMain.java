/*
 * Represents one schedule day that can be sorted by its business date and titled for a header.
 * compareTo and toString both go through the cached parsed date, so sorting puts days in date
 * order.
 */
package com.ralrotix.zipclock.entity;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.HWEntityObject;

public class EODayMain extends HWEntityObject implements Comparable<EODayMain> {

    public String busiDate;

    public boolean isCurrentDay;
    public boolean isClosedDay;

    public boolean isDST;

    public int dayIndex;

    @FNTransient
    FNDate fnBusiDate;

    public FNDate getFnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    @Override
    public int compareTo(EODayMain eoDayMain) {
        return getFnBusiDate().compareTo(eoDayMain.getFnBusiDate());
    }

    @Override
    public String toString() {
        return getFnBusiDate().toHeaderFormat();
    }

    /**
     * The closed check comes first, so a day that is both closed and current shows the closed-day
     * text, not the today text.
     */
    public String headerTitle() {
        if (isClosedDay) {
            return FNStringUtil.getStringForID(R.string.closeDay);
        } else if (isCurrentDay) {
            return FNStringUtil.getStringForID(com.android.foundation.R.string.today);
        }
        return toString();
    }
}
