/*
 * Groups the time-off entries for one day index of a schedule week.
 */
package com.ralrotix.zipclock.entity;

import java.util.ArrayList;

public class EOTimeOffDayMain{

	public ArrayList<EOEmpTimeOff> timeOffArray = new ArrayList<>();

	public EOSchWeekMain eoSchWeekMain;
	
	public int dayIndex;

}
