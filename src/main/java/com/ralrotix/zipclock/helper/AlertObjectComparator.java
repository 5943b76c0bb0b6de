/*
 * Orders alert objects by their violation lists, compared entry by entry at the same index, and
 * falls back to a case-insensitive title comparison when every index ties.
 */
package com.ralrotix.zipclock.helper;

import com.ralrotix.zipclock.bean.BNEAlertObject;

import java.util.Comparator;

public class AlertObjectComparator implements Comparator<BNEAlertObject> {
	
	@Override
	public int compare(BNEAlertObject alertObject1, BNEAlertObject alertObject2) {
		// viol comparison
		int count = Math.max(alertObject1.alertViolList.size(), alertObject2.alertViolList.size());
		for (int i = 0; i < count; i++) {
			ViolationObj violObj1 = null;
			ViolationObj violObj2 = null;
			// When one list is shorter, its entry stays null here and the 9999 defaults below
			// place it after any real entry. For example, with state priorities [2] and [2, 0] and
			// equal types at index 0, index 1 compares 9999 with 0, so the first alert sorts
			// later.
			if (i < alertObject1.alertViolList.size()) {
				violObj1 = alertObject1.alertViolList.get(i);
			}
			if (i < alertObject2.alertViolList.size()) {
				violObj2 = alertObject2.alertViolList.get(i);
			}
			int statePriority1 = 9999, statePriority2 = 9999, typePriority1 = 9999, typePriority2 = 9999;
			if (null != violObj1) {
				statePriority1 = violObj1.violStatePriority;
			}
			if (null != violObj2) {
				statePriority2 = violObj2.violStatePriority;
			}
			if (null != violObj1) {
				typePriority1 = violObj1.violTypePriority;
			}
			if (null != violObj2) {
				typePriority2 = violObj2.violTypePriority;
			}

			if (statePriority1 < statePriority2) {
				return -1;
			}
			if (statePriority1 > statePriority2) {
				return 1;
			}
			if (typePriority1 != typePriority2) {
				return typePriority1 - typePriority2;
			}
		}

		// title comparison
		return String.CASE_INSENSITIVE_ORDER.compare(alertObject1.title, alertObject2.title);
	}

}
