/*
 * Names the server actions the app requests as string constants, each value a prefix and an action
 * name joined by an underscore; as interface fields they are implicitly public, static and final.
 * Some values are shared or have no prefix, so a map keyed on the value cannot tell those
 * constants apart.
 */
package com.ralrotix.zipclock.helper;

public interface ZCAjaxActionIID {
    String allEmployeeAlerts = "EOSiteMain_allEmployeeAlerts";
    String callEmployeeList = "EOSiteMain_callEmployeeList";
    String clockInSosAlerts = "EOSiteMain_clockInSosAlerts";
    String empOnBreakAlerts = "EOSiteMain_empOnBreakAlerts";
    
    String deleteShift = "EOEmpShift_deleteShiftObject";
    /**
     * endBreak, like punchIn, punchOut and startBreak, is registered by ZCResponseUtil with
     * message value 0 and as a warning action.
     */
    String endBreak = "EOTdyEmpPunDetail_endBreak";

    String ELIGIBLE_EMP = "EOEmpShift_eligibleEmpForShiftOffer";
    String OFFER_SHIFT = "EOEmpShift_offerShift";
    String UNASSIGN_OFFER_SHIFT = "EOEmpShift_unassignEmpAndOfferShift";
    String CANCEL_SHIFTOFFER = "EOEmpShift_cancelShiftOffer";

    String SHIFT_UPDATE = "EOEmpShift_updateShiftObject";
    String PAY_PERIOD_MISMATCH_PUNCHES = "EOPayPeriod_misMatchPunchesForMob";
    String PAY_PERIOD_UNAUTH_PUNCHES = "EOPayPeriod_unAuthorizedPunchesForMob";
    String PAY_PERIOD_OPEN_PUNCHES = "EOPayPeriod_openPunchesForMob";
    String ACK_PUNCHES = "EOEmpPayPeriod_acknowledge";

    String myClockData = "RIBClockBean_myClockData";

    String punchMgmtData = "RIBClockBean_punchMgmtData";
    String shiftMgmtData = "EOSiteMain_shiftMgmtData";
    String punchIn = "RIBClockBean_punchIn";
    String manualPunch = "RIBClockBean_manualPunch";

    String updatePunch = "EOTdyEmpPunDetail_updatePunch";
    String deletePunch = "EOTdyEmpDetail_deletePunch";

    String clockDashboardData = "EOCustUser_clockDashboardData";
    /**
     * unpublishPayroll uses the EOTwkMain prefix while publishPayroll uses EOSiteMain.
     */
    String unpublishPayroll = "EOTwkMain_unpublishPayroll";
    String publishPayroll = "EOSiteMain_publishPayroll";

    String punchOut = "EOTdyEmpPunDetail_punchOut";
    String startBreak = "EOTdyEmpPunDetail_startBreak";
    /**
     * RESOLVE_PUNCH and RESOLVE_PUNCHES differ only by the final s of their values, so the two
     * keys stay distinct.
     */
    String RESOLVE_PUNCH = "EOTdyEmpDetail_resolvePunchForMob";

    String SCHEDULE_DATA = "RIBSchBean_scheduleForWeekOfSite";
    String MY_SCHEDULE = "RIBSchBean_sessionUserScheduleData";

    String suggestToClockOut = "EOSiteMain_suggestToClockOut";
    String suggestToBreakOut = "EOSiteMain_suggestToBreakOut";
    String upcomingShiftForEmp = "EOTdyEmpPunDetail_upcomingShiftForEmp";
    String OPEN_PUNCHES = "EOSiteMain_openPunchesForMob";

    String MANAGER_AUTHORIZE = "EOSiteMain_mgrAuthorization";
    String MANAGER_PIN_AUTHORIZE = "EOSiteMain_mgrPinAuthorization";
    /**
     * MISMATCH_PUNCHES and UNAUTH_PUNCHES differ from the PAY_PERIOD_ versions above only by
     * prefix, EOSiteMain instead of EOPayPeriod.
     */
    String MISMATCH_PUNCHES = "EOSiteMain_misMatchPunchesForMob";
    String UNAUTH_PUNCHES = "EOSiteMain_unAuthorizedPunchesForMob";
    String VALIDATE_PUNCHES = "EOSiteMain_validatePunchesMob";
    String RESOLVE_PUNCHES = "EOTdyEmpDetail_resolvePunchesForMob";
    String AUTHORIZE_ALL_PUNCHES = "EOSiteMain_authorizeAllPunches";

    String NEDDING_ACKNOWLEDGE_PUNCHES = "EOCustUser_empAckWKMap";
    String ACKNOWLEDGE_PUNCH = "EOTwkEmpDetail_acknowledgeWK";

    String VIOLATION_REPORT = "RIBClockBean_advViolationRpt";

    String LOAD_PAY_ROLL_DATA = "EOSiteMain_payPeriodForDT";

    String SWITCH_JOBCODE = "EOTdyEmpPunDetail_switchJobCode";

    String ADD_EMP_EXTRA_PAY = "EOPayPeriod_addEmpExtraPay";

    //PAYROLL
    String FINALIZE_PAYROLL = "EOPayPeriod_publish";
    /**
     * Pairs with FINALIZE_PAYROLL above; both use the EOPayPeriod prefix.
     */
    String UN_FINALIZE_PAYROLL = "EOPayPeriod_unPublish";
    /**
     * Same value as LOAD_PAY_ROLL_DATA, so both name one action.
     */
    String PROCEED_PAYROLL = "EOSiteMain_payPeriodForDT";
    /**
     * Same value as publishPayroll.
     */
    String PUBLISH_PAYROLL = "EOSiteMain_publishPayroll";

    String PAY_PERIOD_EXTRA_PAY = "EOPayPeriod_eoEmpExtrPayForMob";
    String UPDATE_EMP_EXTRA_PAY = "EOEmpExtraPay_updateExtraPay";
    String DELETE_EMP_EXTRA_PAY = "EOEmpExtraPay_deleteObject";
    /**
     * Has no prefix; its value is just its own name.
     */
    String HIDE_EMP_EXTRA_PAY = "HIDE_EMP_EXTRA_PAY";

    String PAY_ROLL_DETAIL = "EOPayPeriod_detailObjForMob";
    String PREMIUM_PAY_PUNCH = "EOPayPeriod_pPayPunchListMob";
    //ZIP WIZ
    String PAY_PERIOD_WIZDATA = "RIBZipClkWizBean_onBoardingWizMetaData";
    String UPDATE_LBR_WK = "RIBZipClkWizBean_addPayPeriodAndUpdateLbrWK";

    String UPDATE_NOTE_BETWEEN_DATE_RANGE = "EOSiteMain_notesBetweenDateRange";

    String DAILY_PUNCH_REPORT = "EOSiteMain_mobDailyPunRpt";

    /**
     * Like HIDE_EMP_EXTRA_PAY, the value equals the constant's name.
     */
    String DISABLE_ACTION_PROJOT_PROJACA = "DISABLE_ACTION_PROJOT_PROJACA";
}
