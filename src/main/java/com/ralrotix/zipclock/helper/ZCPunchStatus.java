/*
 * Lists the status, alert and violation codes the app exchanges as text, each constant carrying
 * its wire string. toString returns that string, fromID maps a string back to its constant through
 * a map filled once when the class loads, and isEqual tests a raw string against one constant.
 */
package com.ralrotix.zipclock.helper;

import java.util.HashMap;
import java.util.Map;

public enum ZCPunchStatus {
    CLOCKEDIN("CLOCKED_IN"),
    ONBREAK("ON_BREAK"),
    ON_SCHEDULE("ON_SCHEDULE"),
    WARN_SCHEDULE("WARN_SCHEDULE"),
    VIOL_SCHEDULE("VIOL_SCHEDULE"),
    MODIFIED("MODIFIED"),
    APPROACHING_THRESHOLD("APPROACHING_THRESHOLD"),
    VIOLATED_RULE("VIOLATED_RULE"),
    ENTERED_DANGEROUS_PERIOD("ENTERED_DANGEROUS_PERIOD"),
    NOT_ELIGIBLE("NOT_ELIGIBLE"),
    NOT_IN_DANGER("NOT_IN_DANGER"),
    /**
     * These three texts are mixed case and matching is case-sensitive, so fromID("OVERTIME")
     * returns null while fromID("Overtime") returns OVERTIME.
     */
    OVERTIME("Overtime"),
    MINOR("Minor"),
    BREAK("Break"),
    EOS("EOS"),
    ACA("ACA"),
    SOS("SOS"),
    PROJOT("PROJOT"),
    PROJACA("PROJACA"),
    DELETED("DELETED"),
    EARLIEST_STARTTIME("EARLIEST_STARTTIME"),
    LATEST_END_TIME_ABS("LATEST_END_TIME_ABS"),
    LATEST_END_TIME("LATEST_END_TIME"),
    MAX_HRS_WEEK("MAX_HRS_WEEK"),
    START_BREAK("START_BREAK"),
    END_BREAK("END_BREAK"),
    PUNCH_OUT("PUNCH_OUT"),
    VIOLATED_RULE_ORANGE("VIOLATED_RULE_ORANGE"),
    ALL_EMP_ALERTS("ALL_EMP_ALERTS"),
    BREAK_ALERTS("BREAK_ALERTS"),
    PUNCH_IN("PUNCH_IN"),
    PUNCH_DELETED("PUNCH_DELETED"),
    BREAK_DELETED("BREAK_DELETED"),
    TIPS("TIPS"),
    JOB_CODE("JOB_CODE"),
    PUNCH_APPROVED("PUNCH_APPROVED"),
    N_PUNCH_APPROVAL("N_PUNCH_APPROVAL"),
    N_UNBAL_PUNCHES("N_UNBAL_PUNCHES"),
    A_SUGGESTED_BREAK("A_SUGGESTED_BREAK"),
    A_SUGGESTED_CLOCKOUT("A_SUGGESTED_CLOCKOUT"),
    HOME_ALERTS_ICON("HOME_ALERTS_ICON"),
    HOME_SHIFTMGMT_ICON("HOME_SHIFTMGMT_ICON"),
    HOME_REQUEST_ICON("HOME_REQUEST_ICON"),
    HOME_CLOCK_ICON("HOME_CLOCK_ICON"),
    CLOCK_IN_ALERTS("CLOCK_IN_ALERTS"),
    ON_BREAK_ALERTS("ON_BREAK_ALERTS"),
    APPROACHING_ALERTS("APPROACHING_ALERTS"),
    /**
     * Same text as ONBREAK, so fromID("ON_BREAK") gives this constant and the ON_BREAK cases in
     * ZCUtil match it; fromID never returns ONBREAK.
     */
    ON_BREAK("ON_BREAK"),
    ZIPSCH_NOT_SUBSCRIBED("ZIPSCH_NOT_SUBSCRIBED"),
    START_TIME("START_TIME"),
    SCHEDULE("SCHEDULE"),
    SITE_SCHEDULE("SITE_SCHEDULE"),
    UNASSIGNED_SCH("UNASSIGNED_SCH"),
    N_ACK_PUNCHES("N_ACK_PUNCHES"),
    A_NEED_ACK("A_NEED_ACK");

    private final String text;

    ZCPunchStatus(String text) {
        this.text = text;
    }

    // Lookup of status by its text; a later constant with the same text wins.
    private static final Map<String, ZCPunchStatus> punchStatusMap = new HashMap<String, ZCPunchStatus>();

    static {
        // The map can be built here because enum constants are created before the other static
        // initialisers run.
        for (ZCPunchStatus status : ZCPunchStatus.values()) {
            punchStatusMap.put(status.text, status);
        }
    }

    /**
     * Returns null for null, unknown or differently cased text.
     */
    public static ZCPunchStatus fromID(String text) {
        return punchStatusMap.get(text);
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Null gives false, not an exception; the comparison is exact and case-sensitive.
     */
    public boolean isEqual(String str) {
        if (str != null)
            return str.equals(this.text);
        return false;
    }
}
