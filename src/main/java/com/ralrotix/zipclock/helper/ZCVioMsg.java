/*
 * Pairs each violation code the server sends with a string resource; fromID finds the constant for
 * a code and getMessage turns it into display text.
 */
package com.ralrotix.zipclock.helper;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.util.FNStringUtil;

import java.util.HashMap;
import java.util.Map;

public enum ZCVioMsg {
	SPLT_SHFT_VOIL("SPLT_SHFT_VOIL", R.string.minimum_time_violations), 
	SOS_VOIL("SOS_VOIL", R.string.start_off_violations),
	/**
	 * Its text is "EARLIEST_STARTTIME_MINOR", so fromID matches only that code, not the constant's
	 * name.
	 */
	EARLIEST_STARTTIME("EARLIEST_STARTTIME_MINOR", R.string.earliest_time_violations),
	REST_EARLY_END_VIOL("REST_EARLY_END_VIOL", R.string.rest_early_end_violation),
	MEAL_EARLY_END_VIOL("MEAL_EARLY_END_VIOL", R.string.meal_early_end_violation),
	SOS_EARLY_CLK_IN_VOIL("SOS_EARLY_CLK_IN_VOIL", R.string.clock_in_before_sos),
	SOS_LATE_CLK_IN_VOIL("SOS_LATE_CLK_IN_VOIL", R.string.clock_in_after_sos),
	SOS_EARLY_CLK_OUT_VOIL("SOS_EARLY_CLK_OUT_VOIL", R.string.clock_out_before_eos),
	SOS_LATE_CLK_OUT_VOIL("SOS_LATE_CLK_OUT_VOIL", R.string.clock_out_after_eos);

	private String text;
	private int messageID = -1;

	ZCVioMsg(String text, int messageID) {
		this.text = text;
		this.messageID = messageID;
	}

	// Lookup of message by its text.
	private static final Map<String, ZCVioMsg> vioMsgMap = new HashMap<String, ZCVioMsg>();
	static {
		for (ZCVioMsg vioMsg : ZCVioMsg.values()) {
			vioMsgMap.put(vioMsg.text, vioMsg);
		}
	}
	
	/**
	 * Returns null for null or unknown codes; matching is exact and case-sensitive.
	 */
	public static ZCVioMsg fromID(String text) {
		return vioMsgMap.get(text);
	}
	
	@Override
	public String toString() {
		return text;
	}
	
	/**
	 * Looks the resource up on each call instead of caching the string.
	 */
	public String getMessage() {
		return FNStringUtil.getStringForID(this.messageID);
	}
}
