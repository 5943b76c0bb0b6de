/*
 * Carries unacknowledged week records and a flag for showing employee acknowledgement; when
 * isEmpty reports the list empty, the getter returns a fresh list instead of the field.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOTwkMain;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class BNEUnAckMap extends HWObject {

    public ArrayList<EOTwkMain> unAckWkList = new ArrayList<>();
    public boolean showEmpAck;
    
    public ArrayList<EOTwkMain> getUnAckWkList() {
        
        if (!isEmpty(unAckWkList)) {
            return unAckWkList;
        }
        
        return new ArrayList<>();
    }
}
