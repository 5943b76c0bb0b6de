/*
 * Records one extra-pay entry for an employee on a business date, with minutes, rate, amount, job
 * code, reason and comment. The business date is parsed on first use and cached.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.HWEntityObject;

public class EOEmpExtraPay extends HWEntityObject {

    public long eoEmpMain;
    public String busiDate;
    public String title;
    public int mnts;
    public long payRate;
    public double amount;
    public String reason;
    public boolean isActive;
    public long eoCustExtrJobCode;
    public String comment;

    //  transient fileds

    @FNTransient
    FNDate fnBusiDate;

    public FNDate getFnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    /**
     * Returns an empty string whenever comment is null or fails isNonEmptyStr, so callers never
     * receive null here.
     */
    public String getComment() {
        if (comment == null || !isNonEmptyStr(comment)) {
            return "";
        }
        return comment;
    }
}
