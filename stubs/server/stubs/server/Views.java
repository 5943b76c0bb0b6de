// Stand-in for the app's server, written for this project: turns the state into the JSON shapes of the app's entities.
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON maps whose keys are the field names of the app's entity classes. */
final class Views {
    private Views() { }

    /** A map from alternating keys and values; null values are left out of the JSON. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> selectedObject(Model m, Model.Emp e) {
        Model.Site home = m.homeSite(e);
        return o("scPK", m.customer.primaryKey, "scuPK", e.custUserPk, "ssPK", home.primaryKey,
                "saPK", m.appMainPk, "sauPK", e.altaUserPk, "smobuPK", e.altaUserPk, "wIndex", m.wIndex(home));
    }

    static Map<String, Object> customer(Model m) {
        return o("primaryKey", m.customer.primaryKey, "orgName", m.customer.orgName, "emailID", m.customer.emailID);
    }

    static Map<String, Object> site(Model m) {
        return site(m, m.site);
    }

    static Map<String, Object> site(Model m, Model.Site s) {
        return o("primaryKey", s.primaryKey, "textDescription", s.name, "address", s.address,
                "siteLatitude", s.latitude, "siteLongitude", s.longitude, "rangeRadius", s.rangeRadius,
                "isGeoLocEnable", s.isGeoLocEnable, "placeId", s.placeId, "storeOpenIndex", s.storeOpenIndex,
                "eoCustomer", m.customer.primaryKey, "eoCustomer_allowGeoLocPunch", true, "isPOSConfigured", false,
                "fullTimeZone", m.zone.getId(), "appMain", o("appEditionLevel", "STANDARD"), "enableTips", true, "showTips", true, "showCCTips", true,
                "closePunIfEmpClockExceedsXMins", m.closePunchMins(), "isSelectedUserEmpExist", true);
    }

    static Map<String, Object> custUser(Model m, Model.Emp e, String uniqueId) {
        return o("primaryKey", e.custUserPk, "emailID", e.emailID, "phoneNumber", e.phoneNumber,
                "title", e.title, "HWUniqueID", uniqueId, "eoCustomer", customer(m),
                "eoAltaUser", o("primaryKey", e.altaUserPk, "emailID", e.emailID),
                "eoAppMainArray", List.of(m.appMainPk), "subscribeApp", m.appSubscribed && !Boolean.FALSE.equals(e.subscribeApp));
    }

    static Map<String, Object> appInstance(Model m, Model.Emp e, String baseUrl) {
        return o("redirectUrl", baseUrl, "selectedObjectHash", selectedObject(m, e),
                "isNotifExists", e != null && e.downtimeNotice != null, "notifTemplate", e == null ? null : e.downtimeNotice);
    }

    static Map<String, Object> loginResponse(Model m, Model.Emp e, String baseUrl, String uniqueId) {
        List<Object> custUsers = new ArrayList<>();
        if (e != null) {
            Map<String, Object> cu = custUser(m, e, uniqueId);
            if (e.downtimeNotice != null) cu.put("loginMap", appInstance(m, e, baseUrl));
            custUsers.add(cu);
            for (Model.Customer c : m.otherCustomers) {
                if (!e.customers.contains(c.primaryKey)) continue;
                Map<String, Object> other = custUser(m, e, uniqueId);
                other.put("eoCustomer", o("primaryKey", c.primaryKey, "orgName", c.orgName, "emailID", c.emailID));
                custUsers.add(other);
            }
        }
        return o("authCode", uniqueId, "instanceUrl", baseUrl, "HWUniqueID", uniqueId,
                "siteAppID", m.appMainPk, "isIDPEnabled", false, "isRegisteredAtSSO", true,
                "selectedObjectHash", e == null ? null : selectedObject(m, e),
                "custUser", e == null ? null : custUsers.get(0), "custUserArray", custUsers,
                "charCountForPlaceSearch", 3);
    }

    /** EOCurrentUser: the signed-in employee with the customer, the site and the app settings. */
    static Map<String, Object> currentUser(Model m, Model.Emp e) {
        long otMins = m.rules.get("weeklyOtMins").getAsLong();
        return o("eoEmpMain", e.primaryKey, "title", e.title, "emailID", e.emailID, "objUrl", e.objUrl(),
                "orgName", m.customer.orgName, "isManager", e.isManager(), "isSupervisor", e.isSupervisor(),
                "isCrew", e.isCrew(), "serverTime", System.currentTimeMillis(),
                "selectedObjectHash", selectedObject(m, e), "sitesForCustApp", sites(m),
                "homeSitePk", Long.valueOf(0).equals(e.homeSite) ? null : m.homeSite(e).primaryKey,
                "eoSiteLbrLawsArray", List.of(o("primaryKey", m.site.primaryKey, "eoSiteMain", m.site.primaryKey, "weeklyOTMnts", otMins)),
                "accessDetailMap", o(), "isZipScheduleBought", true, "showMultiJobCode", true, "enableMobilePunch", e.enableMobilePunch,
                "enablePunchReason", true, "enableRestBrk", true, "enableFicaTax", true, "allowGeoLocPunch", true,
                "isPPay", true, "isChkHccapEmpPinLogin", false, "isBiometricEnabled", false,
                "closePunIfEmpClockExceedsXMins", m.closePunchMins(),
                "timeoutSeconds", m.seed.get("sessionTimeoutSeconds").getAsLong(), "eoAppVcDetail", e.appVcDetail,
                "activeEmpCountForSelectedSite", m.emps.size(), "numOfUnReadMsgs", m.unreadMessages,
                "unreadMsg", m.unreadMessages, "isAppWizardCompleted", true, "isInvOnBoardDone", true,
                "isOrdOnBoardDone", true, "custAppWIndex", m.wIndex, "glbWIndex", m.wIndex,
                "langId", "en", "countryCode", m.customer.countryCode, "currencyCode", m.customer.currencyCode,
                "timezone", m.zone.getId(), "weekStartOffset", m.weekStartOffset, "dateFormat", "MM/dd/yyyy",
                "timeFormat", "hh:mm a", "hdrDateFormat", "EEE, MMM dd", "intgDateFormat", "MM/dd/yyyy",
                "intgDateTimeFormat", "MM/dd/yyyy HH:mm:ss", "phoneFormat", "(###) ###-####");
    }

    /** The organisation's sites for the app, the main site first. */
    static List<Object> sites(Model m) {
        List<Object> list = new ArrayList<>();
        for (Model.Site s : m.sites) list.add(site(m, s));
        return list;
    }

    static Map<String, Object> jobCode(Model m, Model.JobCode jc) {
        Model.JobTitle t = m.jobTitle(jc.eoCustJobTitle);
        long base = 0; // the app adds incrementedRate to the employee's own rate
        for (Model.Emp e : m.emps) if (e.jobCodes.contains(jc)) base = e.payRate;
        return o("primaryKey", jc.primaryKey, "eoCustJobTitle", jc.eoCustJobTitle,
                "jobTitle", t == null ? null : t.jobTitle, "enableTip", t != null && t.enableTip,
                "isActive", jc.isActive, "payRate", jc.payRate, "incrementedRate", jc.payRate - base);
    }

    /** Customer job titles in the EOEmpJobCode shape (eoCustJobTitle 0). */
    static List<Object> custJobTitles(Model m) {
        List<Object> list = new ArrayList<>();
        for (Model.JobTitle t : m.jobTitles) {
            list.add(o("primaryKey", t.primaryKey, "jobTitle", t.jobTitle, "enableTip", t.enableTip, "isActive", true));
        }
        return list;
    }

    static List<Object> punchReasons(Model m) {
        List<Object> list = new ArrayList<>();
        for (Model.PunchReason r : m.punchReasons) {
            list.add(o("primaryKey", r.primaryKey, "textDescription", r.textDescription, "isActive", true));
        }
        return list;
    }

    /** ZCEmpMain. */
    static Map<String, Object> emp(Model m, Model.Emp e) {
        List<Object> codes = new ArrayList<>();
        for (Model.JobCode jc : e.jobCodes) codes.add(jobCode(m, jc));
        String jobs = String.join(", ", jobTitleNames(m, e));
        return o("primaryKey", e.primaryKey, "title", e.title, "objUrl", e.objUrl(), "cellNumber", e.phoneNumber,
                "emailID", e.emailID, "jobCodeDescription", jobs, "payRate", e.payRate, "isActive", true,
                "isManager", e.isManager(), "isSupervisor", e.isSupervisor(), "isCrew", e.isCrew(),
                "isMinor", false, "isShared", false, "canUpdate", true, "canUpdateExtraPay", e.canUpdateExtraPay,
                "homeSite", m.site.primaryKey, "activeEmpJobCodeArray", codes, "allEmpJobCodeArray", codes);
    }

    static List<String> jobTitleNames(Model m, Model.Emp e) {
        List<String> names = new ArrayList<>();
        for (Model.JobCode jc : e.jobCodes) {
            Model.JobTitle t = m.jobTitle(jc.eoCustJobTitle);
            if (t != null) names.add(t.jobTitle);
        }
        return names;
    }

    static Map<String, Object> brk(Model.Brk b, Model m) {
        int rule = b.brkType == 0 ? m.rules.get("mealBreakMins").getAsInt() : m.rules.get("restBreakMins").getAsInt();
        return o("primaryKey", b.primaryKey, "brkType", b.brkType, "startTime", b.startTime, "endTime", b.endTime,
                "isPaid", b.brkType == 1, "brkRuleMins", rule);
    }

    /** EOTdyEmpPunDetail. */
    static Map<String, Object> punch(Model m, Model.Punch p) {
        Model.Emp e = m.emp(p.empPk);
        List<Object> breaks = new ArrayList<>();
        for (Model.Brk b : p.breaks) {
            Map<String, Object> bm = brk(b, m);
            bm.put("busiDate", Model.d(p.date)); // break minutes count from the punch's business date
            breaks.add(bm);
        }
        Model.Brk open = p.openBreak();
        Model.JobTitle t = m.jobTitle(p.custJobTitle);
        LocalDate ws = m.weekStart(p.date);
        int worked = p.endTime == null ? 0 : m.workedMins(p);
        Model.PunchReason reason = p.reasonPk == null ? null : m.punchReason(p.reasonPk);
        return o("primaryKey", p.primaryKey, "punchPK", p.primaryKey, "currentPunchPk", p.primaryKey,
                "eoTdyEmpDetail", Model.tdyEmpPk(p.empPk, p.date), "eoTdyMain", Model.dayPk(p.date),
                "eoTdyEmpDetail_eoTwkEmpDetail", Model.twkEmpPk(p.empPk, ws),
                "eoTdyEmpDetail_dayIndex", (int) (p.date.toEpochDay() - ws.toEpochDay()),
                "busiDate", Model.d(p.date), "startTime", p.startTime, "endTime", p.endTime,
                "startDateTime", m.ts(p.date, p.startTime), "orgStartTime", p.startTime, "orgEndTime", p.endTime,
                "eoEmpJobCode", p.custJobTitle > 0 ? p.jobCodePk : 0, "eoCustJobTitle", p.custJobTitle,
                "eoEmpJobCodePK", p.jobCodePk, "effectiveJobTitle", p.custJobTitle > 0 ? p.custJobTitle : p.jobCodePk,
                "jobTitle", t == null ? null : t.jobTitle, "isActiveJobCode", true,
                "isApproved", p.isApproved, "isMisMatch", p.isMisMatch, "statusIID", p.statusIID,
                "statusMsg", p.statusIID == null ? null : "INCORRECT_GEO_LOGIN".equals(p.statusIID)
                        ? "Punched outside the site's range." : "Punched while the site's location was not set.",
                "isOpenPunch", p.endTime == null, "cashTips", p.cashTips, "ccTips", p.ccTips,
                "punchNote", p.punchNote, "reason", p.reason,
                "eoCustPunchReason", reason == null ? null : o("primaryKey", reason.primaryKey, "textDescription", reason.textDescription),
                "payRateCent", p.payRateCent, "empPayRate", p.payRateCent, "ttlPay", (float) (p.payRateCent * worked / 6000.0),
                "punchTtlMinutes", worked, "ttlBrkMinutes", m.breakMins(p), "empPK", p.empPk,
                "eoEmpMain", p.empPk, "eoEmpMain_title", e.title, "eoEmpMain_objUrl", e.objUrl(),
                "eoEmpMain_cellNumber", e.phoneNumber, "eoEmpMain_isCrew", e.isCrew(), "eoEmpMain_payRate", e.payRate,
                "eoEmpMain_jobCodeDescription", String.join(", ", jobTitleNames(m, e)), "empTitle", e.title,
                "canUpdate", true, "canAccess", true, "eoTdyEmpBrkDetailArray", breaks,
                "openBreak", open == null ? null : brk(open, m),
                "isPunchOutSuggested", p.isPunchOutSuggested, "isBrkOutSuggested", p.isBrkOutSuggested,
                "punchOutSuggestedAt", p.punchOutSuggestedAt, "brkSuggestedAt", p.brkSuggestedAt,
                "createdAt", p.createdAt, "lastModifiedAt", p.lastModifiedAt);
    }

    /** EOEmpShift. */
    static Map<String, Object> shift(Model m, Model.Shift s) {
        Model.Emp e = s.empPk == null ? null : m.emp(s.empPk);
        LocalDate ws = m.weekStart(s.date);
        List<Object> offers = new ArrayList<>();
        int accepted = 0;
        for (Model.Offer of : s.offers) {
            Model.Emp oe = m.emp(of.empPk);
            offers.add(o("primaryKey", of.primaryKey, "eoEmpOffer", of.empPk, "empPk", of.empPk, "status", of.status,
                    "eoEmpMain_title", oe.title, "title", oe.title));
            if ("ACCEPTED".equals(of.status)) accepted++;
        }
        return o("primaryKey", s.primaryKey, "eoEmpMain", s.empPk, "eoEmpMain_primaryKey", s.empPk,
                "eoEmpMain_title", e == null ? null : e.title, "eoEmpMain_cellNumber", e == null ? null : e.phoneNumber,
                "eoEmpMain_objUrl", null, "busiDate", Model.d(s.date), "eoSchDayMain_busiDate", Model.d(s.date),
                "eoSchDayMain", Model.dayPk(s.date), "eoSchDayMain_dayIndex", (int) (s.date.toEpochDay() - ws.toEpochDay()),
                "startIndex", s.startIndex, "endIndex", s.endIndex, "breakMnts", s.breakMnts,
                "shiftNotes", s.notes, "eoLkJobPosition_positionTitle", s.position, "eoLkJobPosition_color", "#4CAF50",
                "eoLkJobPosition_symbol", s.position == null ? null : s.position.substring(0, 1),
                "eoSchDayMain_eoSchWeekMain_eoSiteMain_textDescription", m.site.name,
                "isPosted", s.isPosted, "isSharedShift", false, "orgTime", m.site.storeOpenIndex,
                "status", s.empPk == null ? "OPEN" : "ASSIGNED", "eoEmpShiftOfferArray", offers,
                "ttlOffered", s.offers.size(), "ttlAccepted", accepted,
                "isCurrentWkShift", ws.equals(m.weekStart(m.today())));
    }

    static Map<String, Object> timeOff(Model m, Model.TimeOff t) {
        Model.Emp e = m.emp(t.empPk);
        LocalDate ws = m.weekStart(t.date);
        return o("primaryKey", t.primaryKey, "eoEmpMain", t.empPk, "eoEmpMain_title", e.title,
                "startDate", Model.d(t.date), "endDate", Model.d(t.date), "isAllDay", t.isAllDay,
                "startIndex", 0, "endIndex", 95, "status", "APPROVED", "statusMsg", t.reason,
                "dayIndex", (int) (t.date.toEpochDay() - ws.toEpochDay()));
    }

    /** EOTwkMain with its seven EOTdyMain days. */
    static Map<String, Object> week(Model m, LocalDate ws) {
        Model.PayPeriod pp = m.payPeriodOf(ws);
        boolean posted = pp != null && pp.isPosted;
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = ws.plusDays(i);
            // a day is posted with its pay period's payroll: no punch can be added to it then
            days.add(o("primaryKey", Model.dayPk(d), "busiDate", Model.d(d), "dayIndex", i,
                    "isClosedDay", false, "isPosted", posted, "dayNotesArray", o("dayNotes", dayNotes(m, d)))); // read one level down
        }
        return o("primaryKey", Model.weekPk(ws), "busiDate", Model.d(ws), "isPublished", posted,
                "allowUnpublish", posted, "sortedEOTdyMainArray", days,
                "weeklyHrsPriorToOT", m.rules.get("weeklyOtMins").getAsInt() / 60);
    }

    /** EOTwkEmpDetail of one employee and week, with the days that hold punches. */
    static Map<String, Object> weekDetail(Model m, Model.Emp e, LocalDate ws) {
        List<Object> days = new ArrayList<>();
        long reg = 0, ot = 0, dt = 0;
        double pay = 0;
        for (int i = 0; i < 7; i++) {
            LocalDate d = ws.plusDays(i);
            List<Model.Punch> ps = m.punchesOf(e.primaryKey, d, d);
            if (ps.isEmpty()) continue;
            List<Object> list = new ArrayList<>();
            for (Model.Punch p : ps) list.add(punch(m, p));
            int[] h = m.dayHours(e.primaryKey, d);
            reg += h[0];
            ot += h[1];
            dt += h[2];
            pay += dayPay(m, e, d);
            days.add(o("primaryKey", Model.tdyEmpPk(e.primaryKey, d), "eoTdyMain", Model.dayPk(d), "dayIndex", i,
                    "eoTwkEmpDetail_eoEmpMain", e.primaryKey, "activePunches", list,
                    "norMnts", h[0], "otMnts", h[1], "dtMnts", h[2]));
        }
        Model.PayPeriod pp = m.payPeriodOf(ws);
        long extra = 0;
        for (Model.ExtraPay x : m.extraPays) {
            if (x.empPk == e.primaryKey && !x.date.isBefore(ws) && !x.date.isAfter(ws.plusDays(6))) extra += (long) x.amount;
        }
        return o("primaryKey", Model.twkEmpPk(e.primaryKey, ws), "eoTwkMain", Model.weekPk(ws), "eoEmpMain", e.primaryKey,
                "eoTdyEmpDetailArray", days, "norMnts", reg, "otMnts", ot, "dtMnts", dt, "ttlPay", (float) (pay / 100.0),
                "extraPay", extra, "isAcknowledged", pp != null && pp.acknowledged.contains(e.primaryKey),
                "showAcknowledge", e.isCrew());
    }

    /** Pay in cents of one employee's closed punches on one day, OT/DT spread from the last punch back. */
    static double dayPay(Model m, Model.Emp e, LocalDate d) {
        int[] h = m.dayHours(e.primaryKey, d);
        double pay = 0;
        int ot = h[1], dt = h[2];
        List<Model.Punch> ps = m.punchesOf(e.primaryKey, d, d);
        for (int i = ps.size() - 1; i >= 0; i--) {
            Model.Punch p = ps.get(i);
            if (p.endTime == null) continue;
            int mins = m.workedMins(p);
            int pdt = Math.min(dt, mins);
            dt -= pdt;
            int pot = Math.min(ot, mins - pdt);
            ot -= pot;
            pay += m.payOf(p, mins - pdt - pot, pot, pdt);
        }
        return pay;
    }

    /** BNENotesData of one day: manager notes and broadcast notes. */
    static Map<String, Object> dayNotes(Model m, LocalDate d) {
        List<Object> mgr = new ArrayList<>(), broadcast = new ArrayList<>();
        for (Model.Note n : m.notes) {
            if (!n.date.equals(d)) continue;
            (n.isBroadcast ? broadcast : mgr).add(note(m, n));
        }
        return o("busiDate", Model.d(d), "managerNotes", mgr, "broadcastNotes", broadcast);
    }

    static Map<String, Object> note(Model m, Model.Note n) {
        Model.Emp by = m.emp(n.by);
        return o("primaryKey", n.primaryKey, "note", n.note, "isCritical", n.isCritical,
                "isBroadcast", n.isBroadcast, "busiDate", Model.d(n.date), "createdAt", n.createdAt, "siteName", m.site.name,
                "noteType", n.isBroadcast ? "BROADCAST" : "MANAGER",
                "createdByMap", o("primaryKey", n.by, "objUrl", by.objUrl(), "title", by.title));
    }

    static Object clockSettings(Model m) {
        return m.clockSettings;
    }
}
