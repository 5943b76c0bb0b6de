/*
 * Groups one employee with the list of shifts assigned to them.
 */
package com.ralrotix.zipclock.entity;

import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

public class EOSchSchBin extends HWEntityObject {

    public ZCEmpMain eoEmpMain;

    public ArrayList<EOEmpShift> shiftArray = new ArrayList<EOEmpShift>();

}
