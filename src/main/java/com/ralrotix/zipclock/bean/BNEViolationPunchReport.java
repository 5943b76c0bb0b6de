/*
 * Holds per-employee violation details for the week named by weekStartDate, plus FNTransient count
 * fields for each violation category, which nothing in this class computes.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpViolationDetail;
import com.android.foundation.FNTransient;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class BNEViolationPunchReport extends HWObject {

    public ArrayList<EOEmpViolationDetail> empDetailList = new ArrayList<>();
    public boolean isZipScheduleBought;
    public String weekStartDate;

    @FNTransient
    public int totalViolation;

    @FNTransient
    public int totalBreakViolation;

    @FNTransient
    public int totalOfACAViolation;

    @FNTransient
    public int totalOfTimeGapViolation;

    @FNTransient
    public int totalOfMinorViolation;

    @FNTransient
    public int totalEos;

    @FNTransient
    public int totalSos;
}
