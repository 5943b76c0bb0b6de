/*
 * Holds one employee's state for the clock alert screens: profile flags, shifts, weekly minute
 * totals and a computed list of ViolationObj entries. calcAlerts clears alertViolList and fills it
 * through the on-clock, off-clock or approaching calculations, which read schedule and violation
 * times through inherited methods and mostly finish by sorting on state and type priority.
 * alertsCount and violationObjectForIndex read that list, optionally passing over not-subscribed
 * entries. Remaining-schedule figures add the stored weekly remainder to remSchMntsForToday, which
 * is measured against the current time, and feed projected hours, projected OT and ACA minutes and
 * the projected-OT check.
 */
package com.ralrotix.zipclock.bean;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEmpAval;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclock.entity.ZCObject;
import com.ralrotix.zipclock.helper.ViolationObj;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.FNTransient;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.bean.BNENotesData;
import com.calvolia.foundation.entity.EOSiteLbrLaws;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class BNEAlertObject extends ZCObject {
	
	public boolean isShared;
	public boolean isMinor;
	public boolean isSupervisor;
	public boolean isManager;
	public boolean isOwner;
	public String objUrl;
	
	public String title;
	public String cellNumber;
	public int payRate;
	
	public Long homeSitePk;
	public Long eoEmpMainPK;
	
	public EOEmpAval eoEmpAval;
	
	public Long punchPk; // Current punch pk
	
	public Integer eoEmpBiometricSaveNo;
	
	/**
	 * Read by remSchMntsForToday; only shifts starting after the current time add their minutes.
	 */
	public ArrayList<EOEmpShift> currentShiftArray = new ArrayList<EOEmpShift>();
	public ArrayList<EOEmpShift> shareShiftArray = new ArrayList<EOEmpShift>();
	public ArrayList<ViolationObj> alertViolList = new ArrayList<ViolationObj>(); // Holds list of all violations for this emp
	
	@FNTransient
	public ArrayList<EOEmpShift> currentWeekShiftArray;
	/**
	 * All emp shift array
	 */
	public ArrayList<EOEmpShift>	shiftArray	= new ArrayList<EOEmpShift>();
	
	public EOTdyEmpBrkDetail openBreak; // Non nil in case emp is on break
	
	public long actDailyMnts;
	public long actWeeklyMnts;
	public long remWkSchMnts; // Not the rem schedule for today
	
	public long weeklyDtMnts;
	public long weeklyOtMnts;
	
	public String actDailyHrs() {
		return FNTimeUtil.getDurationString(actDailyMnts);
	}
	
	public String actWeeklyHrs() {
		return FNTimeUtil.getDurationString(actWeeklyMnts,true);
	}
	
	public String weeklyOtHrs() {
		return FNTimeUtil.getDurationString(weeklyOtMnts);
	}
	
	public String weeklyDtHrs() {
		return FNTimeUtil.getDurationString(weeklyDtMnts);
	}
	
	public String remWkSchHrs() {
		return currentUser().isZipSchExist() ? FNTimeUtil.getDurationString(remWkSchMnts(),true) :FNStringUtil.getStringForID(R.string.notapplicable);
	}
	
	public BNENotesData dayNote;
	
	/**
	 * Returns 0 without a start time. Otherwise it takes the minutes from now to eosViolateTime,
	 * when SOS is not violated, both times are set and EOS is still ahead, and adds the minutes of
	 * each shift in currentShiftArray that starts after now. E.g. EOS 45 minutes away plus a later
	 * 240-minute shift gives 285.
	 */
	public int	remSchMntsForToday() {
		
		if (startTime == null)
			return 0;
		
		int schMinsForToday = 0;
		
		/*
		 * Remaining minutes until the end of the current schedule
		 */
		
		if (!isSOSViolated() && sosViolateTime() != null && eosViolateTime() != null && eosViolateTime().after( currentTime())) {
			schMinsForToday = FNTimeUtil.minsFloorDifference(eosViolateTime(), currentTime());
		}
		
		/*
		 * Add schedule time of shifts which comes after currents time and does not start at soswilviolate
		 */
		
		for (EOEmpShift shift : currentShiftArray) {
			if (shift.fnStartDateTime().after(currentTime())) {
				// A future shift whose start minute equals sosWillViolateAt is left out, so it is
				// not added on top of the schedule measured above.
				if (sosWillViolateAt == null || shift.startMinute.intValue() != sosWillViolateAt.intValue()) 
					schMinsForToday += shift.shiftMinutes();
			}
		}
		
		return schMinsForToday;
	}
	
	/**Returns current week shifts together with all shared shifts
	 * @return the currentWeekShiftArray
	 */
	public ArrayList<EOEmpShift> currentWeekShiftArray() {
		// Built on first call and then reused, so later changes to shiftArray or shareShiftArray
		// are not picked up unless the field is set back to null. Every shared shift gets
		// isSharedShift set to true as it is added.
		if(currentWeekShiftArray == null) {
			
			currentWeekShiftArray = new ArrayList<EOEmpShift>();
			
			for(EOEmpShift shift :shiftArray) {
				if(shift.isCurrentWkShift) {
					currentWeekShiftArray.add(shift);	
				}
			}
			
			for(EOEmpShift shift :shareShiftArray) {
				shift.isSharedShift = true;
				currentWeekShiftArray.add(shift);
			}
		}
		
		return currentWeekShiftArray;
	}
	
	public int alertsCount() {
		return alertsCount(true);
	}
	
	
	/**
	 * Returns the alert count, skipping not subscribed alerts when asked
	 * @param isBreakNotAllowed
	 * @return
	 */
	public int alertsCount(boolean isBreakNotAllowed) {
		// With isBreakNotAllowed true, entries whose status equals ZIPSCH_NOT_SUBSCRIBED (ignoring
		// case) are not counted; e.g. [BREAK, not subscribed, OT] gives 2, or 3 with false. The
		// no-argument overload passes true.
		int alertCount = 0;
		int violationIndex = 0;
		ViolationObj violationObj;
		for (violationIndex = 0; violationIndex < this.alertViolList.size(); violationIndex++) {
			violationObj = this.alertViolList.get(violationIndex);
			if (isBreakNotAllowed && violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.ZIPSCH_NOT_SUBSCRIBED.toString())) {
				continue;
			}
			alertCount += 1;
		}
		return alertCount;
		
	}
	
	/**get violation object at particular index
	 * @param index
	 * @return
	 */
	public ViolationObj violationObjectForIndex(int index) {
		return violationObjectForIndex(index, true);
	}
	
/**returns alert object at index, skipping not subscribed alerts when asked
 * @param index
 * @param isBreakNotAllowed
 * @return
 */
public ViolationObj violationObjectForIndex(int index, boolean isBreakNotAllowed) {
	// index is a position in the unfiltered list; if skipping is on and the entry there is not
	// subscribed, the target moves one place on, so index 1 on [A, not subscribed, B] returns B.
	// Past the end it returns null.
	int violationIndex = 0;
	ViolationObj violationObj = null;
	for (violationIndex = 0; violationIndex < this.alertViolList.size(); violationIndex++) {
		violationObj = this.alertViolList.get(violationIndex);
		if (violationIndex == index) {
			if (isBreakNotAllowed && violationObj.violationStatus.equalsIgnoreCase(ZCPunchStatus.ZIPSCH_NOT_SUBSCRIBED.toString())) {
				index += 1; // not selected, move on to the next index
				continue;	
			}
				return violationObj;
			}
		}
	
		return null;
	}
	
	
/**Calculate violations for diff cases
 * @param alertType
 */
public void calcAlerts(ZCPunchStatus alertType) {
	// A new list replaces the old one here because the calc methods only append.
	this.alertViolList = new ArrayList<ViolationObj>();
	switch (alertType) {
	case APPROACHING_ALERTS:
		calcApproachingViol();
		break;
		
	// On clock, calcOnClockAlerts fills the list and calcNotOnClockAlerts returns at once; off
	// clock, the first may add SOS and the second adds projected OT and ACA.
	case ALL_EMP_ALERTS:
		calcOnClockAlerts();
		calcNotOnClockAlerts();
		break;
		
	// Any other type, such as CLOCK_IN_ALERTS, gets only the on-clock set.
	default:
		calcOnClockAlerts();
		break;	
	}
}
	
	
/**calculate approaching alerts 
 * 
 */
public void calcApproachingViol() {
	
	String sosStatus;
	String acaStatus;
	String breakStatus;
	String otStatus;
	String eosStatus;
	String minorStatus;
	
	// Appends without clearing; with no start punch or no clock setting the list is left
	// unchanged.
	if (fnStartDateTime() == null || clockSetting() == null) {
		return;
	}
	
	Integer viollatedRemMnt;
	// SOS needs no approaching window, only the VIOL_SCHEDULE status.
	if (ZCPunchStatus.VIOL_SCHEDULE.isEqual(this.schStatus)) {
		sosStatus = violStatusForType(ZCPunchStatus.SOS.toString());
        alertViolList.add(new ViolationObj(ZCPunchStatus.SOS.toString(), sosStatus));
	}
	
	viollatedRemMnt = violationRemMnts(breakViolateTime());
	// Each type needs a known remaining time within its window: with brkApproachingMins 15, 10
	// minutes left adds BREAK, 20 does not, and null adds nothing.
	if (viollatedRemMnt != null && viollatedRemMnt <= clockSetting().brkApproachingMins) {
		breakStatus = violStatusForType(ZCPunchStatus.BREAK.toString());
		alertViolList.add(new ViolationObj(ZCPunchStatus.BREAK.toString(), breakStatus));
	}
	
	viollatedRemMnt = violationRemMnts(otViolateTime());
	if (viollatedRemMnt != null && viollatedRemMnt <= clockSetting().otApproachingMins) {
		otStatus = violStatusForType(ZCPunchStatus.OVERTIME.toString());
		alertViolList.add(new ViolationObj(ZCPunchStatus.OVERTIME.toString(), otStatus));
	}
	
	viollatedRemMnt = violationRemMnts(minorViolateTime());
	if (viollatedRemMnt != null && viollatedRemMnt <= clockSetting().minorApproachingMins) {
		minorStatus = violStatusForType(ZCPunchStatus.MINOR.toString());
		alertViolList.add(new ViolationObj(ZCPunchStatus.MINOR.toString(), minorStatus));
	}
	
	viollatedRemMnt = violationRemMnts(eosViolateTime());
	if (viollatedRemMnt != null && viollatedRemMnt <= clockSetting().eosApproachingMins) {
		eosStatus = violStatusForType(ZCPunchStatus.EOS.toString());
		alertViolList.add(new ViolationObj(ZCPunchStatus.EOS.toString(), eosStatus));
	}
	
	viollatedRemMnt = violationRemMnts(acaViolateTime());
	if (viollatedRemMnt != null && viollatedRemMnt <= clockSetting().acaApproachingMins) {
		acaStatus = violStatusForType(ZCPunchStatus.ACA.toString());
		alertViolList.add(new ViolationObj(ZCPunchStatus.ACA.toString(), acaStatus));
	}
	
	// Sorted by violStatePriority, with violTypePriority breaking ties.
	FNListSort.sort(this.alertViolList, "violStatePriority", "violTypePriority");
}

/**Handle violations in not on clock case
 */
public void calcNotOnClockAlerts() {
	
	if (fnStartDateTime() != null) { //On clock case no need to do this part
		return;
	}
	
	// Only null or non-null matters here; the minute values are not compared.
	Integer projectedOtViolation = mntsToProjOT();
	Integer projectedAcaViolation = mntsToProjACA();
	String	alertStatus;
	
	if (projectedOtViolation != null) {
		alertStatus = violStatusForType(ZCPunchStatus.PROJOT.toString());
        alertViolList.add(new ViolationObj(ZCPunchStatus.PROJOT.toString(), alertStatus));
	}
	
	if (projectedAcaViolation != null) {
		alertStatus = violStatusForType(ZCPunchStatus.PROJACA.toString());
        alertViolList.add(new ViolationObj(ZCPunchStatus.PROJACA.toString(), alertStatus));
	}
	
	FNListSort.sort(this.alertViolList, "violStatePriority", "violTypePriority");
	
}

/**
 *calculate on clock violations
 */
public void calcOnClockAlerts() {
	
	if (this.fnStartDateTime() != null) { //If there is a start punch
		
		
		// ON_BREAK is appended first, but the sort at the end sets its final place.
		if(this.openBreak != null) {
			this.alertViolList.add(new ViolationObj(ZCPunchStatus.ON_BREAK.toString(), violStatusForType(ZCPunchStatus.ON_BREAK.toString())));
		}
		
		String brkStatus = violStatusForType(ZCPunchStatus.BREAK.toString());
		String otStatus = violStatusForType(ZCPunchStatus.OVERTIME.toString());
		String minorStatus = violStatusForType(ZCPunchStatus.MINOR.toString());
		String eosStatus = violStatusForType(ZCPunchStatus.EOS.toString());
		String sosStatus = violStatusForType(ZCPunchStatus.SOS.toString());
		String acaStatus = violStatusForType(ZCPunchStatus.ACA.toString());
	
        // Every status other than NOT_ELIGIBLE adds an entry of its type; violStatusForType must
        // not return null here, or equals throws.
        if (!brkStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
            this.alertViolList.add(new ViolationObj(ZCPunchStatus.BREAK.toString(), brkStatus));
        }
        
        if (!otStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
            this.alertViolList.add(new ViolationObj(ZCPunchStatus.OVERTIME.toString(), otStatus));
        }
        
        if (!minorStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
            this.alertViolList.add(new ViolationObj(ZCPunchStatus.MINOR.toString(), minorStatus));
        }
        
        if (!eosStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
            this.alertViolList.add(new ViolationObj(ZCPunchStatus.EOS.toString(), eosStatus));
        }
        
        if (!sosStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
            this.alertViolList.add(new ViolationObj(ZCPunchStatus.SOS.toString(), sosStatus));
        }
        
        if (!acaStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
            this.alertViolList.add(new ViolationObj(ZCPunchStatus.ACA.toString(), acaStatus));
        }
        
        
        Integer projectedOtViolation = mntsToProjOT();
		Integer projectedAcaViolation = mntsToProjACA();
		
		// Projected alerts are added whenever the adjusted minutes are non-null, whatever their
		// sign.
		if(projectedAcaViolation != null) {
			this.alertViolList.add(new ViolationObj(ZCPunchStatus.PROJACA.toString(), violStatusForType(ZCPunchStatus.PROJACA.toString())));
		}
		
		if(projectedOtViolation != null) {
			this.alertViolList.add(new ViolationObj(ZCPunchStatus.PROJOT.toString(), violStatusForType(ZCPunchStatus.PROJOT.toString())));
		}
        FNListSort.sort(this.alertViolList, "violStatePriority", "violTypePriority");
		
	} else if (isNonEmptyStr(schStatus) && !schStatus.equals(ZCPunchStatus.NOT_ELIGIBLE.toString())) {
		// Not on clock: only the schedule alert applies
		this.alertViolList.add(new ViolationObj(ZCPunchStatus.SOS.toString(), violStatusForType(ZCPunchStatus.SOS.toString())));
	}
	
}

	@Override
	public String projHrs() {
		// Actual weekly minutes plus remaining scheduled minutes, e.g. 1800 + 600 = 2400 minutes;
		// without a zip schedule the not-applicable string is returned.
		return currentUser().isZipSchExist() ? FNTimeUtil.getDurationString(actWeeklyMnts+remWkSchMnts(),true) :FNStringUtil.getStringForID(R.string.notapplicable);
	}
	
	/**
	 * The stored field leaves out today, so today's remaining minutes are added on each call and
	 * the total shrinks as the clock runs.
	 */
	public long remWkSchMnts() {
		return remWkSchMnts + remSchMntsForToday();
		
	}
	public String sosString() {
		return "Schedule " + FNTimeUtil.getTimeRangeFromMnts(sosWillViolateAt, eosWillViolateAt);
	}
	
	public boolean isProjOtViolated() {
		
		// The stored weekly OT flag returns true on its own; otherwise projected minutes less OT
		// and DT minutes already counted go to the home site's labor laws, e.g. 2400 + 300 − (60 +
		// 0) = 2640. No laws for the site gives false.
		EOSiteLbrLaws eoSiteLbrLaws = currentUser().eoSiteLbrLaws(homeSitePk);
		
		if(this.isWeeklyOTViolated || (eoSiteLbrLaws != null && eoSiteLbrLaws.isWeeklyOTViolated(actWeeklyMnts+remWkSchMnts()-(weeklyOtMnts+weeklyDtMnts)))) {
			return true;
		}
		return false;
	}
	
	@Override
	public Integer mntsToProjACA() {
		// Inherited value minus today's remaining schedule, e.g. 300 − 120 = 180; null stays null.
		// mntsToProjOT works the same way.
		return (mntsToProjACA) != null ? mntsToProjACA -remSchMntsForToday():null;
	}
	
	@Override
	public Integer mntsToProjOT() {
		 return (mntsToProjOT) != null ? mntsToProjOT -remSchMntsForToday():null;
	}
	
}
