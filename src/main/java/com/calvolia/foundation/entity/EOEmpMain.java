/*
 * Employee record with role flags, pay rate and job codes; canAddPunch combines the active flag
 * with the date to decide whether punches may be added.
 */
package com.calvolia.foundation.entity;

import com.android.foundation.FNDate;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An employee of the selected site.
 */
public class EOEmpMain extends HWEntityObject {

    public String title;
    public String objUrl;
    public String cellNumber;
    public String jobCodeDescription;
    /**
     * Pay rate in cents.
     */
    public long payRate;
    public boolean isActive;
    public boolean isManager;
    public boolean isSupervisor;
    public boolean isCrew;
    public boolean isMinor;
    public boolean isShared;
    public boolean canUpdate;
    public boolean canUpdateExtraPay;
    /**
     * Days back from today for which crew may still add or change punches.
     */
    public int dayOffsetAfterPunchInForPunchMgmt;
    /**
     * Both job code lists start empty rather than null.
     */
    public List<EOEmpJobCode> activeEmpJobCodeArray = new ArrayList<>();
    public ArrayList<EOEmpJobCode> allEmpJobCodeArray = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Punches can be added only for an active employee and never for a day after today.
     */
    public boolean canAddPunch(FNDate date) {
        // Today itself passes: e.g. today gives true, tomorrow false, and a null date or an
        // inactive employee false.
        return isActive() && date != null && !date.after(currentDate());
    }
}
