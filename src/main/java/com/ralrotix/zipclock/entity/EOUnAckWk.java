/*
 * Holds one week of report rows together with their minute totals and the week's bounds as
 * strings. startDate() and endDate() each parse their own string on first use and cache the FNDate
 * in an FNTransient field.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

public class EOUnAckWk extends HWEntityObject{


    /**
     * Starts as an empty list rather than null, so callers can iterate it before any rows are
     * assigned.
     */
    public ArrayList<EOTdyEmpDetailReport> punches = new ArrayList<>();
    public String startDate ;
    public String endDate ;
    public long ttlBrkMnts ;
    public long ttlPunchMnts ;
    public String dateString;
    public String eoPayPeriod_busiDate;
    @FNTransient
    private FNDate sDate;
    @FNTransient
    private FNDate eDate;

    public FNDate startDate() {
        if(sDate == null) {
            sDate = FNDateUtil.getDate(startDate);
        }
        return sDate;
    }

    public FNDate endDate() {
        if(eDate == null) {
            eDate = FNDateUtil.getDate(endDate);
        }
        return eDate;
    }


}
