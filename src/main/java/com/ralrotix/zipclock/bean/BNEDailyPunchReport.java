package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOTdyEmpDetailReport;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class BNEDailyPunchReport extends HWObject {


	public int ttlDtMns;

	public int ttlOtMns;

	public int ttlNorMns;
	
	public ArrayList<EOTdyEmpDetailReport> eoTdyEmpPunDtlArray = new ArrayList<EOTdyEmpDetailReport>();
	
	

	/**
	 * returns the detail array, or an empty array if there is none
	 * @return
	 */
	public ArrayList<EOTdyEmpDetailReport> getEoTdyEmpDetailArray() {
		// Null or empty gives a new empty list, so adding to that result leaves this report
		// unchanged.
		return !isEmpty(eoTdyEmpPunDtlArray) ? eoTdyEmpPunDtlArray : new ArrayList<EOTdyEmpDetailReport>();
	}
		
	
}
