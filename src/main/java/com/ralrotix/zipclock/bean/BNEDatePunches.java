/*
 * Holds one title's punches for a date with job codes and extra pay; equals matches title text,
 * toString shows the title, and the getters sort their lists before returning them.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOEmpExtraPay;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.android.foundation.sorting.FNListSort;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpJobCode;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("javadoc")
public class BNEDatePunches extends HWObject {
	
	public long	eoTdyEmpDetail;
	public ArrayList<EOTdyEmpPunDetail> punches = new ArrayList<EOTdyEmpPunDetail>();
	
	public ArrayList<EOTdyEmpPunDetail> sortedPunches;

	public ArrayList<EOEmpJobCode> eoEmpJobCodeArray = new ArrayList<EOEmpJobCode>();
	
	public ArrayList<EOEmpJobCode> allEmpJobCodeArray = new ArrayList<EOEmpJobCode>();
	
	public ArrayList<EOEmpExtraPay> eoEmpExtraPayArray = new ArrayList<EOEmpExtraPay>();
	
	@Override
	public boolean equals(Object obj) {
		// A String matches when title contains it, ignoring case in the US locale, e.g. "desk"
		// matches "Front Desk"; other objects fall back to the superclass equals.
		if (obj instanceof String) {
			return title.toLowerCase(Locale.US).contains(obj.toString().toLowerCase(Locale.US));
		}
		return super.equals(obj);
	}
	
	@Override
	public String toString() {
		return title;
	}
	
	public String title;
	public String objUrl;
	public String roleDescription;
	public long payRate;
	
	public ArrayList<EOEmpExtraPay> getEoEmpExtraPayArray() {
		// Sorts the stored list in place by reason on every call.
		FNListSort.sort(this.eoEmpExtraPayArray, "reason");
		return eoEmpExtraPayArray;
	}
	
	public ArrayList<EOTdyEmpPunDetail> getSortedPunchesArray() {
		// Copies punches and sorts the copy by startTime; it is rebuilt only while null or empty,
		// so punches added later are not reflected once it has entries.
		if (isEmpty(sortedPunches)) {
			sortedPunches = new ArrayList<EOTdyEmpPunDetail>(punches);
			FNListSort.sort(sortedPunches, "startTime");
		}
		
		return sortedPunches;
		
	}
	
}
