/*
 * Holds the logged-in user's role, sites, settings and formats as sent by the server, and derives
 * from them what screens ask for. Every role check goes through empType, so the role flags are
 * ranked rather than combined. Site lookups scan sitesForCustApp by primary key; selectedSite uses
 * the selection's ssPK and falls back to the first site. Wizard completion and the
 * other-organisation check read limits and the login response from the application object.
 */
package com.calvolia.foundation.entity;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNUser;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.bean.BNEAccessDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The logged-in user of one customer and app, as the customer-data call returns it: role, sites,
 * settings, formats and the per-action access details.
 */
public class EOCurrentUser extends FNUser {

    public String title;
    public String emailID;
    public String objUrl;
    public String orgName;
    /**
     * The user's own employee key at the customer.
     */
    public long eoEmpMain;
    public boolean isManager;
    public boolean isSupervisor;
    public boolean isCrew;
    /**
     * Selection keys sent with requests; its ssPK decides selectedSite.
     */
    public EOSelectedObject selectedObjectHash;
    public ArrayList<EOSiteMain> sitesForCustApp = new ArrayList<>();
    /**
     * Key of the home site; homeSite looks it up in sitesForCustApp.
     */
    public long homeSitePk;
    /**
     * Labour laws of the user's sites, matched to a site by eoSiteLbrLaws.
     */
    public ArrayList<EOSiteLbrLaws> eoSiteLbrLawsArray = new ArrayList<>();
    /**
     * Access of the user per action key; a key that is not listed is not restricted.
     */
    public HashMap<String, BNEAccessDetail> accessDetailMap = new HashMap<>();
    public EOAppVCDetail eoAppVcDetail;

    // Settings of the customer and app.
    public boolean isZipScheduleBought;
    public boolean showMultiJobCode;
    public boolean enableMobilePunch;
    public boolean enablePunchReason;
    public boolean enableRestBrk;
    public boolean enableFicaTax;
    public boolean allowGeoLocPunch;
    public boolean isPPay;
    public boolean isChkHccapEmpPinLogin;
    public boolean isBiometricEnabled;
    public int closePunIfEmpClockExceedsXMins;
    public long timeoutSeconds;
    public long activeEmpCountForSelectedSite;
    public int numOfUnReadMsgs;
    public int unreadMsg;

    // Setup state.
    public boolean isAppWizardCompleted;
    public boolean isInvOnBoardDone;
    public boolean isOrdOnBoardDone;
    /**
     * Wizard progress; isAllLevelWizardCompleted compares this and glbWIndex with the
     * application's maximum indexes.
     */
    public int custAppWIndex;
    public int glbWIndex;

    // Locale and formats.
    public String langId;
    public String countryCode;
    public String currencyCode;
    public String timezone;
    public int weekStartOffset;
    public String dateFormat;
    public String timeFormat;
    public String hdrDateFormat;
    public String intgDateFormat;
    public String intgDateTimeFormat;
    /**
     * Phone pattern with one '#' per digit, e.g. "(###) ###-####".
     */
    public String phoneFormat;

    /**
     * Looked up on each call, so the entity keeps no reference to the application.
     */
    private HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The role of the user: supervisor before manager before crew. Null when the user has none.
     */
    public FNEnum empType() {
        // Order matters: a user flagged both supervisor and manager counts only as supervisor, so
        // isManager() is then false.
        if (isSupervisor) {
            return FNEnum.SUPERVISOR;
        }
        if (isManager) {
            return FNEnum.MANAGER;
        }
        return isCrew ? FNEnum.CREW : null;
    }

    /**
     * Uses the ranked role, not the raw isManager field.
     */
    public boolean isManager() {
        return empType() == FNEnum.MANAGER;
    }

    public boolean isCrew() {
        return empType() == FNEnum.CREW;
    }

    public boolean isCrewOrSupervisor() {
        // True for crew and supervisors, false for managers and for users without a role.
        return isCrew() || empType() == FNEnum.SUPERVISOR;
    }

    /**
     * Only a user with a role in the app may use it.
     */
    public boolean canAccesApp() {
        return empType() != null;
    }

    public boolean canConfigureApp() {
        return isManager();
    }

    @Override
    public boolean hasOtherOrganisation() {
        EOLoginResponse response = FNApplicationHelper.application(HWApplication.class).getLoginResponse();
        // More than one customer user in the login response means the login belongs to several
        // customers; false before login or without the list.
        return response != null && response.custUserArray != null && response.custUserArray.size() > 1;
    }

    public boolean isSameUser(EOEmpMain empMain) {
        // Compares the employee's primary key with this user's own employee key; a null employee
        // never matches.
        return empMain != null && empMain.primaryKey == eoEmpMain;
    }

    /**
     * Managers reach every employee, supervisors their crew and themselves, crew only themselves.
     */
    public boolean canAccess(EOEmpMain empMain) {
        if (empMain == null) {
            return false;
        }
        if (isManager() || isSameUser(empMain)) {
            return true;
        }
        // Anyone else is refused: a supervisor reaches only crew employees, and crew reach no one
        // but themselves.
        return empType() == FNEnum.SUPERVISOR && empMain.isCrew;
    }

    public boolean isZipSchExist() {
        return isZipScheduleBought;
    }

    public boolean enableBiometric() {
        return isBiometricEnabled;
    }

    /**
     * The site whose key is the selection's ssPK; the first site when the selection names none.
     * Null when the user has no site.
     */
    public EOSiteMain selectedSite() {
        Long ssPK = selectedObjectHash != null ? selectedObjectHash.ssPK : null;
        EOSiteMain site = ssPK != null ? siteForPk(ssPK) : null;
        // e.g. an ssPK of 7 that matches no site, or no ssPK at all, returns the first site; an
        // empty list leaves null.
        return site != null || sitesForCustApp == null || sitesForCustApp.isEmpty() ? site : sitesForCustApp.get(0);
    }

    /**
     * Null when the user has no home site among the sites.
     */
    public EOSiteMain homeSite() {
        return siteForPk(homeSitePk);
    }

    private EOSiteMain siteForPk(long sitePk) {
        if (sitesForCustApp != null) {
            for (EOSiteMain site : sitesForCustApp) {
                // The first match wins if keys repeat.
                if (site.primaryKey == sitePk) {
                    return site;
                }
            }
        }
        return null;
    }

    public int siteCount() {
        return sitesForCustApp != null ? sitesForCustApp.size() : 0;
    }

    /**
     * Null when the server sent no laws for the site.
     */
    public EOSiteLbrLaws eoSiteLbrLaws(Long sitePk) {
        if (sitePk == null || eoSiteLbrLawsArray == null) {
            return null;
        }
        for (EOSiteLbrLaws laws : eoSiteLbrLawsArray) {
            // The boxed sitePk is unboxed for the comparison; the first matching entry is
            // returned.
            if (laws.eoSiteMain == sitePk) {
                return laws;
            }
        }
        return null;
    }

    /**
     * The customer app's wizard counts as done when it is optional for this build.
     */
    public boolean isAllLevelWizardCompleted() {
        // e.g. custAppWIndex 4 above a maximum of 3 but glbWIndex 2 equal to its maximum of 2
        // gives false; both indexes must pass beyond their maximum.
        return (hwApplication().isCustAppWizardOptional() || custAppWIndex > hwApplication().maxCustAppWIndex())
                && glbWIndex > hwApplication().maxGlbWIndex();
    }

    public String unreadMsgCountString() {
        // Caps the shown count: 120 gives "99+", 99 gives "99".
        return unreadMsg > 99 ? "99+" : String.valueOf(unreadMsg);
    }

    public String getLangId() {
        return langId;
    }

    public String countryCode() {
        return countryCode;
    }

    public String currenyCode() {
        return currencyCode;
    }

    public String timeZoneString() {
        return timezone;
    }

    /**
     * Null when the user has no time zone.
     */
    public TimeZone timeZone() {
        // A blank string also gives null; otherwise the server's name passes through
        // FNDateUtil.timeZoneId before the lookup.
        return timezone != null && !timezone.trim().isEmpty() ? TimeZone.getTimeZone(FNDateUtil.timeZoneId(timezone)) : null;
    }

    public String userDateFormat() {
        return dateFormat;
    }

    public String userTimeFormat() {
        return timeFormat;
    }

    public String userDateTimeFormat() {
        // Joins the date and time patterns with one space.
        return dateFormat + " " + timeFormat;
    }

    /**
     * A 24-hour time format uses the hour pattern 'H'.
     */
    public boolean isMillitaryTimeFormat() {
        // e.g. "HH:mm" counts as 24-hour, while "hh:mm a" does not, since only upper-case 'H' is
        // checked.
        return timeFormat != null && timeFormat.contains("H");
    }

    public String phoneNumberFormat() {
        return phoneFormat;
    }

    /**
     * Digits in the phone pattern; 15, the longest international number, without a pattern.
     */
    public int phoneNumberMaxLength() {
        // A pattern without any '#' is treated like no pattern.
        if (phoneFormat == null || phoneFormat.indexOf('#') < 0) {
            return 15;
        }
        int count = 0;
        for (char c : phoneFormat.toCharArray()) {
            if (c == '#') {
                // e.g. "(###) ###-####" counts 10.
                count++;
            }
        }
        return count;
    }

    /**
     * With a phone pattern the number needs exactly its digit count, without one 7 to 15 digits.
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        // Non-digits are stripped first, so "(555) 123-4567" has 10 digits; null counts as 0
        // digits and fails.
        int digits = phoneNumber != null ? phoneNumber.replaceAll("\\D", "").length() : 0;
        // With the 10-digit pattern only exactly 10 digits pass; without a pattern 8 digits pass
        // and 16 fail.
        return phoneFormat != null && phoneFormat.indexOf('#') >= 0 ? digits == phoneNumberMaxLength() : digits >= 7 && digits <= 15;
    }
}
