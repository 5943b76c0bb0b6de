/*
 * Carries payroll totals for a period: minutes by category, pay amounts and the date range.
 * Helpers format the amounts and labour hours for display. The period dates are parsed on first
 * use from the stored strings and cached.
 */
package com.ralrotix.zipclock.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWEntityObject;

public class EOPayRollData extends HWEntityObject {

    public long regMnts;
    public long otMnts;
    public long ttlMnts;
    public long dtMnts;
    public long lbrMnts;
    public double ttlPay;
    public float effectiveTtlPay;
    public double pViolPay;
    public double extraAmount;
    public String startDate;
    public String endDate;
    public boolean isPosted;
    @FNTransient
    FNDate fnStartDate;
    @FNTransient
    FNDate fnEndDate;


    /**
     * Gives the parser an empty string whenever startDate fails isNonEmptyStr.
     */
    private String getStartDate() {
        if (!isNonEmptyStr(startDate)) {
            return "";
        }
        return startDate;
    }

    private String getEndDate() {
        if (!isNonEmptyStr(endDate)) {
            return "";
        }
        return endDate;
    }

    public FNDate getFnStartDate() {
        if (fnStartDate == null) {
            fnStartDate = FNDateUtil.getDate(getStartDate());
        }
        return fnStartDate;
    }

    public FNDate getFnEndDate() {
        if (fnEndDate == null) {
            fnEndDate = FNDateUtil.getDate(getEndDate());
        }
        return fnEndDate;
    }

    /**
     * Zero returns a plain "0" without formatting. Any other value is formatted from its
     * String.valueOf text without a currency symbol.
     */
    public String getConvertedAmt(double value) {
        if (value == 0) {
            return "0";
        }
        return FNUtil.formatCurrencyWithoutSymbol(String.valueOf(value), true);
    }

    /**
     * Zero or negative labour minutes skip the formatter and show "00:00".
     */
    public String labourHrs() {
        if (lbrMnts > 0) {
            return FNTimeUtil.getDurationString(lbrMnts, true);
        }
        return "00:00";
    }
}
