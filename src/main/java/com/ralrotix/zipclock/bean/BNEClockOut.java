/*
 * Pairs a punch detail with an upcoming shift for the clock-out flow; it holds data only.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.calvolia.foundation.HWObject;

@SuppressWarnings("javadoc")
public class BNEClockOut extends HWObject {
	public EOTdyEmpPunDetail punchObj;
	public EOEmpShift upcomingShift;

}
