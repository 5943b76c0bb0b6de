/*
 * Shared constants: request code 999, meal and rest break types 0 and 1, and three status strings.
 */
package com.ralrotix.zipclock.helper;

public class ZCUIConstants {

	public static final int MOBILE_SETTING_REQUEST = 999;
	public static final int BREAK_TYPE_MEAL = 0;
	public static final int BREAK_TYPE_REST = 1;

	public static final String ACCEPTED = "ACCEPTED";
	public static final String REJECTED = "REJECTED";
	public static final String DISAPPROVED = "DISAPPROVED";

}
