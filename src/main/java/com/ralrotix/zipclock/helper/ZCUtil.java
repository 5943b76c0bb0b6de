/*
 * Maps violation type and state strings to sort priorities through ZCPunchStatus.fromID, with
 * lower numbers sorting earlier; ViolationObj stores the results for AlertObjectComparator.
 */
package com.ralrotix.zipclock.helper;

import com.android.foundation.util.FNObjectUtil;

public class ZCUtil {
	
	/**
	 * Empty, unknown or unlisted text gives 9999. For example, "Overtime" becomes OVERTIME and
	 * returns 4, while "OVERTIME" finds no constant and returns 9999.
	 */
	public static int priorityForViolType(String violType) {
		if (FNObjectUtil.isEmptyStr(violType)) {
			return 9999;
		}
		ZCPunchStatus status = ZCPunchStatus.fromID(violType);
		if (status == null) {
			return 9999;
		}
		switch (status) {
			case ON_BREAK:      return 0;
			case MINOR:			return 1;
			case ACA:			return 2;
			case BREAK:			return 3;
			case OVERTIME:		return 4;
			case EOS:			return 5;
			case SOS:			return 6;
			case PROJACA:		return 7;
			case PROJOT:		return 8;
			default:			return 9999;
		}
	}
	
	public static int priorityForViolState(String violState) {
		if (FNObjectUtil.isEmptyStr(violState)) {
			return 9999;
		}
		ZCPunchStatus status = ZCPunchStatus.fromID(violState);
		if (status == null) {
			return 9999;
		}
		switch (status) {
			case ON_BREAK:						return 0;
			case ENTERED_DANGEROUS_PERIOD:		return 1;
			case APPROACHING_THRESHOLD:			return 2;
			case VIOLATED_RULE:					return 3;
			// Stacked cases share a priority, so VIOLATED_RULE_ORANGE and VIOL_SCHEDULE tie at 4,
			// as NOT_IN_DANGER and ON_SCHEDULE do at 6.
			case VIOLATED_RULE_ORANGE:
			case VIOL_SCHEDULE:					return 4;
			case WARN_SCHEDULE:					return 5;
			case NOT_IN_DANGER:
			case ON_SCHEDULE:					return 6;
			case NOT_ELIGIBLE:					return 7;
			case SOS:							return 8;
			default:							return 9999;
		}
	}
}
