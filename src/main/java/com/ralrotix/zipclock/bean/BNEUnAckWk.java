/*
 * Holds one unacknowledged week entry, its count and an acknowledgement display flag.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOUnAckWk;
import com.calvolia.foundation.HWObject;

public class BNEUnAckWk extends HWObject {

    public EOUnAckWk unAckWkList;
    public boolean showEmpAck;
    public int unackWkCount;
}
