/*
 * Groups framework-wide names into one enum. The three sections are unrelated, so a value may be a
 * sign-up page, a period or an employee type.
 */
package com.android.foundation.util;

/**
 * Named values shared by the framework and the apps: sign-up pages, date range periods and
 * employee types.
 */
public enum FNEnum {
    // Sign-up pages
    OWNER_SIGNUP,
    EMP_SIGNUP,
    EMP_MANUAL_SELECTION,
    EMP_SIGNUP_SUCCESS,
    SIGNUP_OPTION,

    // Date range periods of the list screens
    DAILY,
    WEEKLY,
    TWO_WEEK,

    // Employee types of the logged-in user
    MANAGER,
    SUPERVISOR,
    CREW
}
