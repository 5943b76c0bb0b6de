/*
 * Base entity that adds three minute counts and four float pay amounts, and is extended by
 * ZCSchEOObject.
 */
package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

public class ZCEOObject extends HWEntityObject {
    public long norMnts;
    public long dtMnts;
    public long otMnts;

    public float ttlPay;
    public float norPay;
    public float dtPay;
    public float otPay;

}
