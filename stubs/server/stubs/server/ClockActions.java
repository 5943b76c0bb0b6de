// Stand-in for the app's server, written for this project: my clock, punches, breaks, job codes, schedules and the site.
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.Req;
import static stubs.server.Views.o;

/** The employee's own clock and schedule, and the site settings. */
final class ClockActions {
    private ClockActions() { }

    static void register(Map<String, StubServer.Handler> h) {
        h.put("RIBClockBean_myClockData", ClockActions::myClock);
        h.put("RIBClockBean_punchIn", ClockActions::punchIn);
        h.put("EOTdyEmpPunDetail_startBreak", ClockActions::startBreak);
        h.put("EOTdyEmpPunDetail_endBreak", ClockActions::endBreak);
        h.put("EOTdyEmpPunDetail_upcomingShiftForEmp", ClockActions::upcomingShiftForEmp);
        h.put("EOTdyEmpPunDetail_punchOut", ClockActions::punchOut);
        h.put("EOSiteMain_mgrPinAuthorization", ClockActions::mgrPin);
        h.put("EOTdyEmpPunDetail_switchJobCode", ClockActions::switchJobCode);
        h.put("FNPageLoadBean_entityData", ClockActions::entityData);
        h.put("EOSiteMain_updateObject", ClockActions::updateSite);
        h.put("RIBSchBean_sessionUserScheduleData", ClockActions::mySchedule);
        h.put("RIBSchBean_scheduleForWeekOfSite", ClockActions::siteSchedule);
        h.put("RIBZipClkWizBean_onBoardingWizMetaData", ClockActions::wizardMetaData);
        h.put("RIBZipClkWizBean_addPayPeriodAndUpdateLbrWK", ClockActions::setPayPeriodType);
        h.put("EOSiteMain_notesBetweenDateRange", ClockActions::notesBetween);
    }

    /** Refuses the call unless the signed-in user is a manager or supervisor. */
    static boolean manager(Req r) {
        if (r.emp().isManager() || r.emp().isSupervisor()) return true;
        r.error("You do not have permission to do this.");
        return false;
    }

    /** The signed-in employee's open punch named by queryParamHash.headerID. */
    private static Model.Punch ownOpenPunch(Req r) {
        Model.Punch p = r.model().punch(Req.lng(r.qp, "headerID", 0));
        if (p == null || p.empPk != r.emp().primaryKey) throw new IllegalArgumentException("This punch does not exist.");
        if (p.endTime != null) throw new IllegalStateException("You are already clocked out of this punch.");
        return p;
    }

    private static int setting(Model m, String key) { return m.clockSettings.get(key).getAsInt(); }

    // ---- my clock ----

    /** BNEMyClock: this week and last week of the signed-in employee, with the open punch. */
    static Map<String, Object> myClockData(Model m, Model.Emp e) {
        LocalDate today = m.today(), ws = m.weekStart(today);
        List<Object> weeks = new ArrayList<>(), details = new ArrayList<>();
        for (LocalDate w : new LocalDate[]{ws, ws.minusDays(7)}) {
            weeks.add(Views.week(m, w));
            details.add(Views.weekDetail(m, e, w));
        }
        List<Object> codes = new ArrayList<>();
        for (Model.JobCode jc : e.jobCodes) if (jc.isActive) codes.add(Views.jobCode(m, jc));
        Model.Punch open = m.openPunch(e.primaryKey);
        Model.Shift todays = m.shiftOn(e.primaryKey, today);
        Model.Shift next = upcomingShift(m, e);
        return o("eoTwkMainArray", weeks, "eoTwkEmpDetailArray", details, "eoEmpMainArray", List.of(Views.emp(m, e)),
                "eoEmpJobCodeArray", codes, "eoCustJobTitleArray", Views.custJobTitles(m),
                "eoCustPunchReasonArray", Views.punchReasons(m),
                "currentPunchDetail", open == null ? null : o("primaryKey", open.primaryKey,
                        "eoTdyMain", Model.dayPk(open.date), "currentPunchPk", open.primaryKey),
                "isGeoLocEnableForMob", m.site.isGeoLocEnable, "showBreak", true,
                "numOfUnReadMsgs", m.unreadMessages, "showNotesOnPunchIn", true, "showNotesOnPunchOut", true,
                "dayNotesArray", Views.dayNotes(m, today), "shiftNote", todays == null ? null : todays.notes,
                "upcomingShift", next == null ? null : Views.shift(m, next),
                "enableTips", true, "showTips", true, "showCCTips", true, "includeMgrPayRate", false,
                "closePunIfEmpClockExceedsXMins", m.closePunchMins(), "allowOwnPunchMgt", !e.isCrew(),
                "appWeekStartDate", Model.d(m.payPeriods.get(0).start), "dayOffsetAfterPunchInForPunchMgmt", 0,
                "isShowAdjPunchReason", true, "allowSupToEditPun", true,
                "unAckMap", ManagerActions.unAckWk(m, e));
    }

    private static void myClock(Req r) { r.data(myClockData(r.model(), r.emp())); }

    /** The employee's next posted shift that has not ended yet. */
    static Model.Shift upcomingShift(Model m, Model.Emp e) {
        Model.Shift best = null;
        LocalDate today = m.today();
        for (Model.Shift s : m.shifts) {
            if (s.empPk == null || s.empPk != e.primaryKey || !s.isPosted || s.date.isBefore(today)) continue;
            if (s.date.equals(today) && s.endMin() <= m.minuteOf(today)) continue;
            if (best == null || s.date.isBefore(best.date) || (s.date.equals(best.date) && s.startIndex < best.startIndex)) best = s;
        }
        return best;
    }

    /** BNEClockInPunch. */
    private static Map<String, Object> clockInPunch(Model m, Map<String, Object> punchDetails, boolean mgrAuth,
                                                    boolean isBrk, Boolean isClkOut, List<String> violations, Model.Shift shift) {
        return o("punchDetails", punchDetails, "isMgrAuthr", mgrAuth, "isBrk", isBrk, "isClkOut", isClkOut,
                "violationArray", violations, "currentShift", shift == null ? null : Views.shift(m, shift));
    }

    private static void punchIn(Req r) {
        Model m = r.model();
        Model.Emp e = r.emp();
        if (m.openPunch(e.primaryKey) != null) {
            r.error("You are already clocked in.");
            return;
        }
        Long jobPk = Req.lng(r.oh, "eoEmpJobCodePK");
        Model.JobCode jc = jobPk != null ? e.jobCode(jobPk) : e.jobCodes.isEmpty() ? null : e.jobCodes.get(0);
        if (jobPk != null && jc == null) {
            r.error("This job code is not assigned to you.");
            return;
        }
        LocalDate today = m.today();
        int now = m.minuteOf(today);
        Model.Shift shift = m.shiftOn(e.primaryKey, today);
        List<String> violations = new ArrayList<>();
        if (shift != null) {
            if (now < shift.startMin() - setting(m, "startMinsOffsetForSOS")) violations.add("SOS_EARLY_CLK_IN_VOIL");
            if (now > shift.startMin() + setting(m, "endMinsOffsetForSOS")) violations.add("SOS_LATE_CLK_IN_VOIL");
        }
        boolean approved = !r.oh.has("isApproved") || Req.bool(r.oh, "isApproved");
        String status = Req.str(r.oh, "statusIID");
        if (!approved && "INCORRECT_GEO_LOGIN".equals(status)) violations.add(status); // out of the site's range
        if (m.needsMgrAuth(violations) && e.isCrew()) {
            Model.PendingAuth pa = new Model.PendingAuth();
            pa.kind = "IN";
            pa.empPk = e.primaryKey;
            pa.jobCodePk = jc == null ? 0 : jc.primaryKey;
            pa.isApproved = approved;
            pa.statusIID = status;
            m.pendingAuths.put(e.primaryKey, pa);
            Map<String, Object> details = o("busiDate", Model.d(today), "startTime", now, "isApproved", approved,
                    "empTitle", e.title, "empPayRate", jc == null ? e.payRate : jc.payRate, "empPK", e.primaryKey,
                    "eoEmpJobCodePK", pa.jobCodePk, "punchPK", null);
            r.data(clockInPunch(m, details, true, false, null, violations, shift));
            return;
        }
        Model.Punch p = newPunch(m, e, jc, today, now, approved, status);
        r.data(clockInPunch(m, Views.punch(m, p), false, false, null, violations, shift));
    }

    static Model.Punch newPunch(Model m, Model.Emp e, Model.JobCode jc, LocalDate date, int start, boolean approved, String status) {
        Model.Punch p = new Model.Punch();
        p.primaryKey = m.newPk();
        p.empPk = e.primaryKey;
        p.date = date;
        p.startTime = start;
        m.setJobCode(p, jc);
        p.isApproved = approved;
        p.statusIID = approved ? null : status;
        p.createdAt = p.lastModifiedAt = m.now().format(Model.TS);
        m.punches.add(p);
        return p;
    }

    private static void markGeo(Req r, Model.Punch p) {
        if (r.oh.has("isApproved") && !Req.bool(r.oh, "isApproved")) {
            p.isApproved = false;
            p.statusIID = Req.str(r.oh, "statusIID");
        }
        p.lastModifiedAt = r.model().now().format(Model.TS);
    }

    private static void startBreak(Req r) {
        Model m = r.model();
        Model.Punch p = ownOpenPunch(r);
        if (p.openBreak() != null) {
            r.error("You are already on a break.");
            return;
        }
        Model.Brk b = new Model.Brk();
        b.primaryKey = m.newPk();
        b.brkType = (int) Req.lng(r.oh, "brkType", 0);
        b.startTime = Math.max(m.minuteOf(p.date), p.startTime);
        p.breaks.add(b);
        p.isBrkOutSuggested = false;
        markGeo(r, p);
        r.data(clockInPunch(m, Views.punch(m, p), false, false, null, List.of(), null));
    }

    private static void endBreak(Req r) {
        Model m = r.model();
        Model.Emp e = r.emp();
        Model.Punch p = ownOpenPunch(r);
        Model.Brk b = p.openBreak();
        if (b == null) {
            r.error("You are not on a break.");
            return;
        }
        int now = m.minuteOf(p.date);
        int rule = b.brkType == 0 ? m.rules.get("mealBreakMins").getAsInt() : m.rules.get("restBreakMins").getAsInt();
        List<String> violations = now - b.startTime < rule
                ? List.of(b.brkType == 0 ? "MEAL_EARLY_END_VIOL" : "REST_EARLY_END_VIOL") : List.of();
        if (m.needsMgrAuth(violations) && e.isCrew()) {
            Model.PendingAuth pa = new Model.PendingAuth();
            pa.kind = "BRK_END";
            pa.empPk = e.primaryKey;
            pa.punchPk = p.primaryKey;
            m.pendingAuths.put(e.primaryKey, pa);
            Map<String, Object> details = Views.punch(m, p);
            details.put("brkDetails", Views.brk(b, m));
            r.data(clockInPunch(m, details, true, true, null, violations, m.shiftOn(e.primaryKey, p.date)));
            return;
        }
        b.endTime = Math.max(now, b.startTime);
        markGeo(r, p);
        r.data(clockInPunch(m, Views.punch(m, p), false, false, null, violations, null));
    }

    private static void upcomingShiftForEmp(Req r) {
        Model m = r.model();
        Model.Punch p = ownOpenPunch(r);
        Model.Shift next = upcomingShift(m, r.emp());
        r.data(o("punchObj", Views.punch(m, p), "upcomingShift", next == null ? null : Views.shift(m, next)));
    }

    private static void punchOut(Req r) {
        Model m = r.model();
        Model.Emp e = r.emp();
        Model.Punch p = ownOpenPunch(r);
        if (p.openBreak() != null) {
            r.error("Please end your break before clocking out.");
            return;
        }
        int now = m.minuteOf(p.date);
        Model.Shift shift = m.shiftOn(e.primaryKey, p.date);
        List<String> violations = new ArrayList<>();
        if (shift != null) {
            int offset = setting(m, "endMinsOffsetForSOS");
            if (now < shift.endMin() - offset) violations.add("SOS_EARLY_CLK_OUT_VOIL");
            if (now > shift.endMin() + offset) violations.add("SOS_LATE_CLK_OUT_VOIL");
        }
        String note = Req.str(r.oh, "punchNote");
        int cash = (int) Req.lng(r.oh, "cashTips", p.cashTips), cc = (int) Req.lng(r.oh, "ccTips", p.ccTips);
        if (m.needsMgrAuth(violations) && e.isCrew()) {
            Model.PendingAuth pa = new Model.PendingAuth();
            pa.kind = "OUT";
            pa.empPk = e.primaryKey;
            pa.punchPk = p.primaryKey;
            pa.punchNote = note;
            pa.cashTips = cash;
            pa.ccTips = cc;
            m.pendingAuths.put(e.primaryKey, pa);
            r.data(clockInPunch(m, Views.punch(m, p), true, false, true, violations, shift));
            return;
        }
        closePunch(m, p, now, note, cash, cc);
        markGeo(r, p);
        r.data(clockInPunch(m, Views.punch(m, p), false, false, true, violations, shift));
    }

    static void closePunch(Model m, Model.Punch p, int end, String note, int cash, int cc) {
        p.endTime = Math.max(end, p.startTime);
        if (note != null && !note.isEmpty()) p.punchNote = note;
        p.cashTips = cash;
        p.ccTips = cc;
        p.isPunchOutSuggested = false;
        p.lastModifiedAt = m.now().format(Model.TS);
    }

    /** A manager's PIN lets the waiting punch, clock-out or break end through. */
    private static void mgrPin(Req r) {
        Model m = r.model();
        Model.Emp mgr = m.empByPin(Req.str(r.oh, "mgrPin"));
        if (mgr == null || !(mgr.isManager() || mgr.isSupervisor())) {
            r.warning("The manager PIN you entered is not valid.");
            return;
        }
        Model.PendingAuth pa = m.pendingAuths.remove(r.emp().primaryKey);
        if (pa == null) {
            r.error("Nothing is waiting for a manager's authorisation.");
            return;
        }
        Model.Emp e = m.emp(pa.empPk);
        switch (pa.kind) {
            case "IN":
                if (m.openPunch(e.primaryKey) != null) throw new IllegalStateException("You are already clocked in.");
                LocalDate today = m.today();
                newPunch(m, e, e.jobCode(pa.jobCodePk), today, m.minuteOf(today), pa.isApproved, pa.statusIID);
                break;
            case "OUT": {
                Model.Punch p = m.punch(pa.punchPk);
                closePunch(m, p, m.minuteOf(p.date), pa.punchNote, pa.cashTips, pa.ccTips);
                break;
            }
            default: {
                Model.Punch p = m.punch(pa.punchPk);
                Model.Brk b = p.openBreak();
                if (b != null) b.endTime = Math.max(m.minuteOf(p.date), b.startTime);
                break;
            }
        }
        r.info("Authorised by " + mgr.title + ".");
    }

    /** Ends the open punch now and opens a new one on the chosen job code. */
    private static void switchJobCode(Req r) {
        Model m = r.model();
        Model.Emp e = r.emp();
        Model.Punch p = ownOpenPunch(r);
        if (p.openBreak() != null) {
            r.error("Please end your break before switching job codes.");
            return;
        }
        Model.JobCode jc = e.jobCode(Req.lng(r.oh, "swJobPK", 0));
        if (jc == null) {
            r.error("This job code is not assigned to you.");
            return;
        }
        if (jc.primaryKey == p.jobCodePk) {
            r.error("You are already working on this job code.");
            return;
        }
        int now = m.minuteOf(p.date);
        closePunch(m, p, now, null, (int) Req.lng(r.oh, "cashTips", p.cashTips), (int) Req.lng(r.oh, "ccTips", p.ccTips));
        LocalDate today = m.today();
        boolean approved = !r.oh.has("isApproved") || Req.bool(r.oh, "isApproved");
        Model.Punch n = newPunch(m, e, jc, today, m.minuteOf(today), approved, Req.str(r.oh, "statusIID"));
        Model.JobTitle t = m.jobTitle(jc.eoCustJobTitle);
        r.info("You are now working as " + (t == null ? "" : t.jobTitle) + ".");
        r.data(Views.punch(m, n));
    }

    // ---- site ----

    private static void entityData(Req r) {
        Model m = r.model();
        if (!"EOSiteMain".equals(Req.str(r.qp, "entityName")) || Req.lng(r.qp, "headerID", 0) != m.site.primaryKey) {
            r.error("This record does not exist.");
            return;
        }
        r.data(Views.site(m));
    }

    private static void updateSite(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        if (Req.lng(r.qp, "headerID", 0) != m.site.primaryKey) {
            r.error("This site does not exist.");
            return;
        }
        Double lat = Req.dbl(r.oh, "siteLatitude"), lng = Req.dbl(r.oh, "siteLongitude");
        boolean located = (lat != null && lng != null) || m.site.latitude != 0 || m.site.longitude != 0;
        if (Req.bool(r.oh, "isGeoLocEnable") && !located) {
            r.error("Please set the site's position on the map before turning on the location check.");
            return;
        }
        if (lat != null) m.site.latitude = lat;
        if (lng != null) m.site.longitude = lng;
        Long radius = Req.lng(r.oh, "rangeRadius");
        if (radius != null) m.site.rangeRadius = radius.intValue();
        if (r.oh.has("isGeoLocEnable")) m.site.isGeoLocEnable = Req.bool(r.oh, "isGeoLocEnable");
        r.info("The site location is saved.");
        r.data(Views.site(m));
    }

    // ---- schedules ----

    /** BNEMySchedule rows of two weeks from the week of busiDate, plus the notes under "notesArray". */
    private static void mySchedule(Req r) {
        Model m = r.model();
        Model.Emp e = r.emp();
        LocalDate from = m.weekStart(parseDateOrToday(m, Req.str(r.qp, "busiDate")));
        List<Object> days = new ArrayList<>(), notes = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            LocalDate d = from.plusDays(i);
            List<Object> shifts = new ArrayList<>(), offs = new ArrayList<>();
            for (Model.Shift s : m.shifts) {
                if (s.empPk != null && s.empPk == e.primaryKey && s.isPosted && s.date.equals(d)) shifts.add(Views.shift(m, s));
            }
            for (Model.TimeOff t : m.timeOffs) if (t.empPk == e.primaryKey && t.date.equals(d)) offs.add(Views.timeOff(m, t));
            Map<String, Object> dayNotes = Views.dayNotes(m, d);
            days.add(o("primaryKey", Model.dayPk(d), "busiDate", Model.d(d), "isClosedDay", false,
                    "isTimeOffDisallowed", false, "bneNotesData", dayNotes, "eoEmpShiftArray", shifts, "eoEmpTimeOffArray", offs));
            if (!((List<?>) dayNotes.get("managerNotes")).isEmpty() || !((List<?>) dayNotes.get("broadcastNotes")).isEmpty()) {
                notes.add(dayNotes);
            }
        }
        r.data(days);
        r.extra("notesArray", notes);
    }

    static LocalDate parseDateOrToday(Model m, String s) {
        LocalDate d = Model.parseDate(s);
        return d == null ? m.today() : d;
    }

    /** EOSchWeekMain of the site's week that holds busiDate; crew see posted shifts only. */
    private static void siteSchedule(Req r) {
        Model m = r.model();
        LocalDate ws = m.weekStart(parseDateOrToday(m, Req.str(r.qp, "busiDate")));
        LocalDate today = m.today();
        List<Object> days = new ArrayList<>(), emps = new ArrayList<>(), shifts = new ArrayList<>(),
                offs = new ArrayList<>(), positions = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = ws.plusDays(i);
            days.add(o("primaryKey", Model.dayPk(d), "busiDate", Model.d(d), "dayIndex", i, "isClosedDay", false,
                    "isCurrentDay", d.equals(today), "dayNotes", Views.dayNotes(m, d)));
            List<Object> dayOffs = new ArrayList<>();
            for (Model.TimeOff t : m.timeOffs) if (t.date.equals(d)) dayOffs.add(Views.timeOff(m, t));
            if (!dayOffs.isEmpty()) offs.add(o("dayIndex", i, "timeOffArray", dayOffs));
        }
        for (Model.Emp e : m.emps) emps.add(Views.emp(m, e));
        boolean all = !r.emp().isCrew();
        for (Model.Shift s : m.shifts) {
            if (s.date.isBefore(ws) || s.date.isAfter(ws.plusDays(6)) || (!all && !s.isPosted)) continue;
            shifts.add(Views.shift(m, s));
        }
        for (Model.JobTitle t : m.jobTitles) {
            positions.add(o("primaryKey", t.primaryKey, "positionTitle", t.jobTitle, "color", "#4CAF50"));
        }
        r.data(o("primaryKey", Model.weekPk(ws), "busiDate", Model.d(ws), "eoSchDayMainArray", days,
                "eoEmpMainArray", emps, "eoEmpShiftArray", shifts, "eoLkAllJobPositionArray", positions,
                "eoLkJobPositionArray", positions, "eoEmpTimeOffArray", offs, "activeEmployeeCount", m.emps.size()));
    }

    private static void notesBetween(Req r) {
        Model m = r.model();
        LocalDate from = Model.parseDate(Req.str(r.oh, "startDate")), to = Model.parseDate(Req.str(r.oh, "endDate"));
        if (from == null || to == null) {
            r.error("Please choose a date range.");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Model.Note n : m.notes) if (!n.date.isBefore(from) && !n.date.isAfter(to)) list.add(Views.note(m, n));
        r.data(list);
    }

    // ---- onboarding ----

    private static void wizardMetaData(Req r) {
        Model m = r.model();
        r.data(o("eoPayPeriodTypeArray", m.seed.get("payPeriodTypes"),
                "startOfWeek", m.weekStartOffset));
    }

    /** Sets the pay-period type (a bi-weekly period starts on the chosen week): the last setup step of the site. */
    private static void setPayPeriodType(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        String id = Req.str(r.oh, "id");
        if (!"WEEKLY".equals(id) && !"BI_WEEKLY".equals(id)) {
            r.error("Please choose a pay period.");
            return;
        }
        LocalDate start = m.weekStart(m.today());
        if ("BI_WEEKLY".equals(id)) {
            LocalDate chosen = Model.parseDate(Req.str(r.oh, "busiDate"));
            if (chosen == null) {
                r.error("Please choose the week the pay period starts.");
                return;
            }
            start = m.weekStart(chosen);
        }
        m.payPeriodType = id;
        m.buildPayPeriods(start, m.seed.getAsJsonObject("payPeriod").get("count").getAsInt());
        Model.Site site = m.site(Req.lng(r.so, "ssPK", m.homeSite(r.emp()).primaryKey));
        if (site != null) site.wIndex = null;
        r.info("The pay period is saved.");
        r.data(true);
    }
}
