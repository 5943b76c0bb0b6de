/*
 * Holds one violation's type and status with their sort priorities from ZCUtil, which
 * AlertObjectComparator reads.
 */
package com.ralrotix.zipclock.helper;

import com.android.foundation.FNTimestamp;
import com.calvolia.foundation.HWObject;

public class ViolationObj extends HWObject {

	public String violationType;
	public FNTimestamp violationTime;
	public String violationStatus;
	public int violTypePriority;
	public int violStatePriority;

	public ViolationObj(String violationType, String violationStatus) {
		this.violationType = violationType;
		this.init(violationStatus);
	}

	/**
	 * Recomputes both priorities, so call this to change the status. It reads violationType, which
	 * the constructor sets first.
	 */
	public void init(String violationStatus) {
		this.violationStatus = violationStatus;
		this.violTypePriority = ZCUtil.priorityForViolType(this.violationType);
		this.violStatePriority = ZCUtil.priorityForViolState(this.violationStatus);
	}

}
