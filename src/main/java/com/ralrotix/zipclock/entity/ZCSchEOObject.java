/*
 * Adds int schedule counterparts of the inherited minute and pay fields.
 */
package com.ralrotix.zipclock.entity;

public class ZCSchEOObject extends ZCEOObject {
    public int norSchMnts;
    public int dtSchMnts;
    public int otSchMnts;

    public int norSchPay;
    public int dtSchPay;
    public int otSchPay;
}
