package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.entity.EOEmpJobCode;

import java.util.ArrayList;

/**
 * Period-level payroll summary. Amounts here are float, whereas EOPayRollData keeps its pay fields
 * as double.
 */
public class EOPayRollDetail extends ZCEOObject{

    public float regPay;
    public float extraAmount;
    public float pViolPay;
    public String startDate;
    public String endDate;
    public boolean isPosted;
    public boolean enableTips;
    public float effectiveTtlPay;
    public ArrayList<EOEmpJobCode> eoEmpJobCodeArray = new ArrayList<>();

    public int employeeCount; // Total Employee count.
    public int unAuthorizedPunchesCount; // Un-Authorized Punches Count.
    public int misMatchPunchesCount; // Mis Match Punches Count.
    public int openPunchesCount; // Open Punches Count.
    public int pPayViolCount; // Premium Pay Violation Count.
    public int empExtraPayCount; // Extra Pay Count.
    public float ficaTax;
    /**
     * A whole number, so any fractional part of the percentage is not kept.
     */
    public int labourPercent;
    public boolean canPublish;
    public boolean canUnPublish;
}
