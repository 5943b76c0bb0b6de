/*
 * Holds a start and end date as strings and parses each into an FNDate on first access, caching it
 * in a field marked FNTransient.
 */
package com.ralrotix.zipclock.bean;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.HWObject;

public class BNEDateArray extends HWObject {
	
	private String startDate;
	private String endDate;
	
	@FNTransient
	private FNDate	fnEndDate;
	
	@FNTransient
	private FNDate	fnStartDate;

	public FNDate getFnEndDate() {
		// If FNDateUtil.getDate returns null, the cache stays empty and parsing is retried on the
		// next call.
		if (fnEndDate == null) {
			fnEndDate = FNDateUtil.getDate(this.endDate);
		}
		return fnEndDate;
	}

	public FNDate getFnStartDate() {
		if (fnStartDate == null) {
			fnStartDate = FNDateUtil.getDate(this.startDate);
		}
		return fnStartDate;
	}
	

		
	
}
