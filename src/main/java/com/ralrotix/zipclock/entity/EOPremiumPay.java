/*
 * Premium pay entry: date, rate, reason, employee name and linked punch detail.
 */
package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOPremiumPay extends HWEntityObject {
    public String busiDate;
    public long payRate;
    public String reason;
    public EOTdyEmpPunDetail eoTdyEmpPunDetail;
    public String empName;
}
