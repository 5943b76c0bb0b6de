/*
 * Carries a clock-in punch result: punch detail, current shift, the isBrk, isClkOut and isMgrAuthr
 * flags and violation strings.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class BNEClockInPunch extends HWObject {

	public EOTdyEmpPunDetail punchDetails;
	public boolean isBrk;
	public EOEmpShift currentShift;
	
	/**
	 * Boxed, so it can be null as well as true or false.
	 */
	public Boolean isClkOut;
	public boolean isMgrAuthr;
	public ArrayList<String> violationArray = new ArrayList<String>();
	
}
