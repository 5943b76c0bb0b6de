/*
 * One audit entry for a punch: who acted and when, from which device, the old and new values, and
 * flags for original entries and for actions by another user.
 */
package com.ralrotix.zipclock.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOPunAudDetail extends HWEntityObject {
    public String actionPerformedBy;
    public long eoTdyEmpPunDetail_eoEmpMain;
    public String eoTdyEmpPunDetail_eoEmpMain_title;
    public String actionAt;
    public String deviceID;
    public String deviceTypeIID;
    public String imgUrl;
    public String newValue;
    public String oldValue;
    public String dataTypeIID;
    public boolean isOriginal;
    public boolean isOtherUserAction;
}
