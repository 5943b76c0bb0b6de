/*
 * Counts one employee's rule violations by kind for a business date.
 */
package com.ralrotix.zipclock.entity;

public class EOEmpViolationDetail extends ZCSchEOObject {
    // reference
    public long eoEmpMain;
    // local fields for relational Ref object
    public String eoEmpMain_title;
    public String fnBusiDate;
    // rule break Related
    public int noOfMinorViolation;
    public int noOfOTViolation;
    public int noOfSOSViolation;
    public int noOfEOSViolation;
    public int noOfACAViolation;
    public int noOfTimeGapViolation;
    private int noOfBrkViolation;
    private int noOfRestBrkViolation;

    /**
     * Adds the two private break counts, regular and rest, into one total, e.g. 2 + 1 = 3.
     */
    public int noOfTotalBrkViolations() {
        return noOfBrkViolation + noOfRestBrkViolation;
    }
}
