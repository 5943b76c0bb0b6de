/*
 * Adds a list of EOSchSchBin entries to the EODayMain day record, with no behavior of its own.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EODayMain;
import com.ralrotix.zipclock.entity.EOSchSchBin;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class BNEDaySchedule extends EODayMain {
	
	/* Employee schedule bin array */
	public ArrayList<EOSchSchBin> eoEmpSchBNArray = new ArrayList<EOSchSchBin>();

}
