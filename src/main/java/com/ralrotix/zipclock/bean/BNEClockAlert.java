/*
 * Gathers per-employee alert objects for a clock alert view, with site counts, labor figures,
 * clock input options and clock settings. init restarts the shared clock task from serverTime,
 * stores clockSettings as app data, runs each object's alert calculation and collects the objects
 * to show into alertViolList.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOClockSetting;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.helper.AlertObjectComparator;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.helper.FNClockTask;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOLkJobPosition;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("javadoc")
public class BNEClockAlert extends HWObject {
	
	/**
	 * Clocked in and with sos violated employees
	 */
	public int clockedInAndSOSEmpCount;
	
	public int clockedInEmpCount;
	
	public int empNotOnClockCount;
	
	public double actLaborPercent;
	
	public float actLbrDollar;
	/**
	 * On break employee count
	 */
	public int empOnBreakCount;
	
	/**Alert objects, checked at init to fill the violation list
	 */
	public ArrayList<BNEAlertObject> alertObjectList = new ArrayList<BNEAlertObject>();
	
	
	public ArrayList<EOLkJobPosition> positionArray = new ArrayList<EOLkJobPosition>();
	
	public int ttlEmp;
	
	public boolean usePin;
	public boolean useBiometrics;
	public boolean useStandAloneClock;
	
	private ArrayList<EOEmpShift>	missingEmpPunches	= new ArrayList<EOEmpShift>();

	public EOClockSetting clockSettings;
	
	/** Restarts the clock, stores the clock settings and calculates the alerts
	 */
	public void init(ZCPunchStatus alertType) {
		
		FNClockTask.getInstance().stopClock();
		FNClockTask.getInstance().startClock(serverTime);
		
		hwApplication().storeAppData("clockSettings",clockSettings);
	
		for (BNEAlertObject alertObj : alertObjectList) {
			
			// The cached week-shift list is sorted in place by start time before the alerts are
			// calculated.
			FNListSort.sort(alertObj.currentWeekShiftArray(), "fnStartDateTime");
			alertObj.calcAlerts(alertType);
			
			// CLOCK_IN_ALERTS keeps every employee, even one with no violations; other types keep
			// only those with at least one.
			if (alertObj.alertViolList.size() > 0 || alertType == ZCPunchStatus.CLOCK_IN_ALERTS) {
				alertViolList.add(alertObj);
			}
		 }
		
        // Sorts the full alertObjectList with AlertObjectComparator; alertViolList keeps loop
        // order.
        Collections.sort(alertObjectList,new AlertObjectComparator());
	}

	@SuppressWarnings("unchecked")
	public ArrayList<EOEmpShift> getSortedMissingEmployee() {
		// Returns a new empty list when there are none; otherwise sorts the stored list in place
		// by startIndex, then eoEmpMain_title, and returns that same list.
		if (isEmpty(missingEmpPunches)) {
			return new ArrayList<EOEmpShift>();
		}
		FNListSort.sort(missingEmpPunches, "startIndex", "eoEmpMain_title");
		return missingEmpPunches;
	}
	
	public ArrayList<BNEAlertObject> alertViolList = new ArrayList<BNEAlertObject>();

	public long serverTime;

	public int numOfUnReadMsgs;


	
}
