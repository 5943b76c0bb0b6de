/*
 * Carries clock dashboard data: open-punch alerts, stale and modified punches, unAckMap, suggested
 * punches, job titles, punch reasons and site settings. init restarts the shared clock task from
 * serverTime, copies closePunIfEmpClockExceedsXMins and enableTips onto the selected site, stores
 * clockSettings, and derives approachingAlertsList and the two pending suggestion lists from the
 * loaded data. requestObjectForType then hands out one of these collections for a given alert note
 * key.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.entity.EOAdjustPunch;
import com.ralrotix.zipclock.entity.EOClockSetting;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.ui.helper.FNClockTask;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpJobCode;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class BNEClockDashBoard extends HWObject {

	public boolean enableTips;
	
	/**Open punch alerts
	 */
	public ArrayList<BNEAlertObject> openPunchAlertsArray = new ArrayList<BNEAlertObject>();
	
	public EOClockSetting clockSettings;
	/**
	 * Array of stale punches
	 */
    public ArrayList<EOTdyEmpPunDetail> stalePunchesArray = new ArrayList<EOTdyEmpPunDetail>();
	
    /**
	 * Array of modified punches (requires approval)
	 */
    public ArrayList<EOTdyEmpPunDetail> modifiedPunchesArray = new ArrayList<EOTdyEmpPunDetail>();

	public BNEUnAckWk unAckMap;
	// BNESuggested Punch details.
	public ArrayList<BNESuggestedPunch> suggestionList = new ArrayList<BNESuggestedPunch>();
	// Approaching alerts collected at the time of init.
	public ArrayList<BNEAlertObject> approachingAlertsList = new ArrayList<BNEAlertObject>();
	
	public ArrayList<BNESuggestedPunch> pendingBrkSuggestion = new ArrayList<BNESuggestedPunch>();
	
	public ArrayList<BNESuggestedPunch> pendingClockOutSuggestion = new ArrayList<BNESuggestedPunch>();
	
	public int activeEmpCountForSelectedSite;
	
	public int numOfUnReadMsgs;
	
	public BNEEmpAckWKMap empAckWKMap;
	
	public boolean enableEmpAck;
	
	public boolean allowSupToEditPun;

	public long serverTime;

	public int closePunIfEmpClockExceedsXMins;

	public boolean isShowAdjPunchReason;

	public ArrayList<EOEmpJobCode> eoCustJobTitleArray = new ArrayList<EOEmpJobCode>();
	
	public ArrayList<EOAdjustPunch> eoCustPunchReasonArray = new ArrayList<EOAdjustPunch>();
	
	@Override
	public void init() {
		FNClockTask.getInstance().stopClock();
		FNClockTask.getInstance().startClock(serverTime);
		
		selectedSite().closePunIfEmpClockExceedsXMins = closePunIfEmpClockExceedsXMins;
		hwApplication().storeAppData("clockSettings",clockSettings);
		
		// calcApproachingViol appends to each alert's own list; only alerts left with at least one
		// entry join approachingAlertsList.
		for (BNEAlertObject alert : openPunchAlertsArray) {
			alert.calcApproachingViol();
			
			if (alert.alertViolList.size() > 0) {
				approachingAlertsList.add(alert);
			}
		}
		
		// A suggestion with both flags set goes into both pending lists; one with neither goes
		// into none.
		for (BNESuggestedPunch punch : suggestionList) {
			if (punch.isBrkOutSuggested) {
				pendingBrkSuggestion.add(punch);
			}
			
			if (punch.isPunchOutSuggested) {
				pendingClockOutSuggestion.add(punch);
			}
		}
		
		selectedSite().enableTips = enableTips;
		
	}
	
	
	public Object requestObjectForType(String alertNoteKey) {

		// The key is mapped with ZCPunchStatus.fromID and unmatched types give null. The list
		// returned is this object's own, so changes to it change the dashboard.
		Object dataObj = null;
		ZCPunchStatus filterType = ZCPunchStatus.fromID(alertNoteKey);
		
		switch (filterType) {
			case N_PUNCH_APPROVAL:
				dataObj = this.modifiedPunchesArray;
				break;

			case N_UNBAL_PUNCHES:
				dataObj = this.stalePunchesArray;
				break;

			case N_ACK_PUNCHES:
				dataObj = this.unAckMap;
				break;

            case A_SUGGESTED_BREAK:
                dataObj = this.pendingBrkSuggestion;
                break;

            case A_SUGGESTED_CLOCKOUT:
                dataObj = this.pendingClockOutSuggestion;
                break;

			default:
				dataObj = null;
		}

		return dataObj;
	}
	
}
