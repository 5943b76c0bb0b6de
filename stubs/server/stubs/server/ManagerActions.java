// Stand-in for the app's server, written for this project: alerts, shift and punch management, payroll, extra pay, requests and reports.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.ClockActions.manager;
import static stubs.server.StubServer.Req;
import static stubs.server.Views.o;

/** What managers do with the site's people, punches and pay. */
final class ManagerActions {
    private ManagerActions() { }

    static void register(Map<String, StubServer.Handler> h) {
        h.put("EOSiteMain_shiftMgmtData", ManagerActions::shiftMgmtData);
        h.put("EOSiteMain_suggestToBreakOut", r -> suggest(r, true));
        h.put("EOSiteMain_suggestToClockOut", r -> suggest(r, false));
        h.put("EOSiteMain_callEmployeeList", r -> { if (manager(r)) r.data(callList(r.model())); });
        h.put("EOSiteMain_clockInSosAlerts", r -> alerts(r, "ON_CLOCK"));
        h.put("EOSiteMain_empOnBreakAlerts", r -> alerts(r, "ON_BREAK"));
        h.put("EOSiteMain_allEmployeeAlerts", r -> alerts(r, "ALL"));
        h.put("EOEmpShift_eligibleEmpForShiftOffer", ManagerActions::eligibleEmp);
        h.put("EOEmpShift_updateShiftObject", ManagerActions::assignShift);
        h.put("EOEmpShift_unassignEmpAndOfferShift", ManagerActions::offerShift);
        h.put("EOEmpShift_offerShift", ManagerActions::offerShift);
        h.put("EOEmpShift_cancelShiftOffer", ManagerActions::cancelOffers);
        h.put("EOEmpShift_deleteShiftObject", ManagerActions::deleteShift);
        h.put("RIBClockBean_punchMgmtData", ManagerActions::punchMgmtData);
        h.put("EOTdyEmpPunDetail_updatePunch", ManagerActions::updatePunch);
        h.put("EOTdyEmpDetail_deletePunch", ManagerActions::deletePunch);
        h.put("RIBClockBean_manualPunch", ManagerActions::manualPunch);
        h.put("EOTdyEmpDetail_resolvePunchesForMob", ManagerActions::resolvePunches);
        h.put("EOTdyEmpDetail_resolvePunchForMob", ManagerActions::resolvePunch);
        h.put("EOSiteMain_payPeriodForDT", ManagerActions::payPeriods);
        h.put("EOPayPeriod_detailObjForMob", ManagerActions::payPeriodDetail);
        h.put("EOPayPeriod_publish", r -> publish(r, true));
        h.put("EOPayPeriod_unPublish", r -> publish(r, false));
        h.put("EOSiteMain_unAuthorizedPunchesForMob", r -> problemPunches(r, "UNAUTH"));
        h.put("EOSiteMain_misMatchPunchesForMob", r -> problemPunches(r, "MISMATCH"));
        h.put("EOSiteMain_openPunchesForMob", r -> problemPunches(r, "OPEN"));
        h.put("EOSiteMain_authorizeAllPunches", ManagerActions::authorizeAll);
        h.put("EOPayPeriod_eoEmpExtrPayForMob", ManagerActions::extraPays);
        h.put("EOPayPeriod_addEmpExtraPay", r -> saveExtraPay(r, true));
        h.put("EOEmpExtraPay_updateExtraPay", r -> saveExtraPay(r, false));
        h.put("EOEmpExtraPay_deleteObject", ManagerActions::deleteExtraPay);
        h.put("EOPayPeriod_pPayPunchListMob", ManagerActions::premiumPunches);
        h.put("EOTwkEmpDetail_acknowledgeWK", ManagerActions::acknowledgeWeek);
        h.put("EOEmpPayPeriod_acknowledge", ManagerActions::acknowledgePayPeriod);
        h.put("EOCustUser_clockDashboardData", ManagerActions::dashboard);
        h.put("EOCustUser_empInviteLink", ManagerActions::inviteLink);
        h.put("RIBClockBean_advViolationRpt", ManagerActions::violationReport);
        h.put("EOSiteMain_mobDailyPunRpt", ManagerActions::dailyReport);
    }

    private static int rule(Model m, String key) { return m.rules.get(key).getAsInt(); }

    private static int setting(Model m, String key) { return m.clockSettings.get(key).getAsInt(); }

    // ---- live view of the site ----

    /** Minutes worked since the last break ended (or the punch began). */
    private static int minsSinceBreak(Model m, Model.Punch p) {
        int since = p.startTime;
        for (Model.Brk b : p.breaks) if (b.endTime != null && b.endTime > since) since = b.endTime;
        return m.minuteOf(p.date) - since;
    }

    private static int weekMins(Model m, long empPk, LocalDate ws) {
        int mins = 0;
        for (Model.Punch p : m.punchesOf(empPk, ws, ws.plusDays(6))) mins += m.workedMins(p);
        return mins;
    }

    private static int scheduledMins(Model m, long empPk, LocalDate from, LocalDate to) {
        int mins = 0;
        for (Model.Shift s : m.shifts) {
            if (s.empPk != null && s.empPk == empPk && !s.date.isBefore(from) && !s.date.isAfter(to)) {
                mins += s.endMin() - s.startMin() - s.breakMnts;
            }
        }
        return mins;
    }

    /** BNESuggestions of the open punches: breaks due, and clock-outs due at shift end or overtime. */
    private static List<Object> suggestions(Model m, boolean breaks) {
        List<Object> list = new ArrayList<>();
        for (Model.Emp e : m.emps) {
            Model.Punch p = m.openPunch(e.primaryKey);
            if (p == null || p.openBreak() != null || (breaks ? p.isBrkOutSuggested : p.isPunchOutSuggested)) continue;
            int now = m.minuteOf(p.date);
            Map<String, Object> s = o("primaryKey", p.primaryKey, "title", e.title, "objUrl", e.objUrl(),
                    "busiDate", Model.d(p.date), "startTime", p.startTime,
                    "isBrkOutSuggested", p.isBrkOutSuggested, "isPunchOutSuggested", p.isPunchOutSuggested,
                    "brkSuggestedAt", p.brkSuggestedAt, "punchOutSuggestedAt", p.punchOutSuggestedAt);
            if (breaks) {
                int due = now - minsSinceBreak(m, p) + rule(m, "breakDueAfterMins");
                if (due - now <= setting(m, "brkApproachingMins")) {
                    s.put("violationType", "Break");
                    s.put("breakWillViolateAt", due);
                    list.add(s);
                }
                continue;
            }
            Model.Shift shift = m.shiftOn(e.primaryKey, p.date);
            int[] day = m.dayHours(e.primaryKey, p.date);
            int otAt = now + Math.max(rule(m, "dailyOtMins") - day[3] - m.workedMins(p), 0);
            if (shift != null && shift.endMin() - now <= setting(m, "eosApproachingMins")) {
                s.put("violationType", "EOS");
                s.put("eosWillViolateAt", shift.endMin());
                s.put("scheduleInfo", Model.d(shift.date));
                list.add(s);
            } else if (otAt - now <= setting(m, "otApproachingMins")) {
                s.put("violationType", "Overtime");
                s.put("otWillViolateAt", otAt);
                list.add(s);
            }
        }
        return list;
    }

    /** Whether the shift is today's, assigned, and has started with no punch from its employee, who is not on the clock either. */
    private static boolean isMissing(Model m, Model.Shift s) {
        LocalDate today = m.today();
        int now = m.minuteOf(today);
        return s.empPk != null && s.date.equals(today) && s.isPosted
                && now > s.startMin() + setting(m, "startMinsOffsetForSOS") && now < s.endMin()
                && m.punchesOf(s.empPk, today, today).isEmpty() && m.openPunch(s.empPk) == null;
    }

    /** The missing shifts, with their minutes. */
    private static List<Object> missingEmps(Model m) {
        List<Object> list = new ArrayList<>();
        for (Model.Shift s : m.shifts) {
            if (isMissing(m, s)) {
                Map<String, Object> v = Views.shift(m, s);
                v.put("startMinute", s.startMin());
                v.put("endMinute", s.endMin());
                list.add(v);
            }
        }
        return list;
    }

    /** BNEEmpListToCall: the people not on the clock who could cover a shift (not those missing from their own). */
    static List<Object> callList(Model m) {
        LocalDate today = m.today(), ws = m.weekStart(today);
        List<Object> list = new ArrayList<>();
        for (Model.Emp e : m.emps) {
            if (m.openPunch(e.primaryKey) != null || m.shifts.stream().anyMatch(s -> isMissing(m, s) && s.empPk == e.primaryKey)) continue;
            List<Object> offs = new ArrayList<>(), shifts = new ArrayList<>();
            boolean off = false;
            for (Model.TimeOff t : m.timeOffs) {
                if (t.empPk == e.primaryKey && !t.date.isBefore(ws) && !t.date.isAfter(ws.plusDays(6))) {
                    offs.add(Views.timeOff(m, t));
                    off |= t.date.equals(today);
                }
            }
            for (Model.Shift s : m.shifts) {
                if (s.empPk != null && s.empPk == e.primaryKey && !s.date.isBefore(today) && !s.date.isAfter(ws.plusDays(6))) {
                    shifts.add(Views.shift(m, s));
                }
            }
            int worked = weekMins(m, e.primaryKey, ws);
            int remaining = scheduledMins(m, e.primaryKey, today, ws.plusDays(6));
            list.add(o("eoEmpMainPK", e.primaryKey, "title", e.title, "objUrl", e.objUrl(), "cellNumber", e.phoneNumber,
                    "actWeekMnts", worked, "remWkSchMnts", remaining,
                    "mntsToProjOT", rule(m, "weeklyOtMins") - worked - remaining, "isEmpOnTimeOff", off,
                    "homeSitePk", m.site.primaryKey, "timeOffArray", offs, "shiftArray", shifts));
        }
        return list;
    }

    private static void shiftMgmtData(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        int onClock = 0, onBreak = 0;
        for (Model.Emp e : m.emps) {
            Model.Punch p = m.openPunch(e.primaryKey);
            if (p != null) onClock++;
            if (p != null && p.openBreak() != null) onBreak++;
        }
        r.data(o("brkOutSuggestionList", suggestions(m, true), "punchOutSuggestionList", suggestions(m, false),
                "missingEmpPunches", missingEmps(m), "callEmployeeList", callList(m),
                "empOnClockCount", onClock, "empOnBreakCount", onBreak, "ttlEmp", m.emps.size(),
                "actLaborPercent", laborPercent(m), "actLbrDollar", laborDollars(m, m.today()),
                "numOfUnReadMsgs", m.unreadMessages, "clockSettings", Views.clockSettings(m)));
    }

    private static float laborDollars(Model m, LocalDate d) {
        double cents = 0;
        for (Model.Emp e : m.emps) cents += Views.dayPay(m, e, d);
        return (float) (cents / 100.0);
    }

    private static void suggest(Req r, boolean isBreak) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Punch p = m.punch(Req.lng(r.oh, "primaryKey", 0));
        if (p == null || p.endTime != null) {
            r.error("This employee is no longer on the clock.");
            return;
        }
        Model.Emp e = m.emp(p.empPk);
        String at = m.now().format(Model.TS);
        if (isBreak) {
            if (p.openBreak() != null) {
                r.error(e.title + " is already on a break.");
                return;
            }
            p.isBrkOutSuggested = true;
            p.brkSuggestedAt = at;
            r.info(e.title + " has been asked to take a break.");
        } else {
            p.isPunchOutSuggested = true;
            p.punchOutSuggestedAt = at;
            r.info(e.title + " has been asked to clock out.");
        }
    }

    /** BNEAlertObject of one employee. */
    private static Map<String, Object> alertObject(Model m, Model.Emp e) {
        LocalDate today = m.today(), ws = m.weekStart(today);
        Model.Punch p = m.openPunch(e.primaryKey);
        List<Object> weekShifts = new ArrayList<>(), todays = new ArrayList<>();
        Model.Shift current = null;
        for (Model.Shift s : m.shifts) {
            if (s.empPk == null || s.empPk != e.primaryKey || s.date.isBefore(ws) || s.date.isAfter(ws.plusDays(6))) continue;
            Map<String, Object> v = Views.shift(m, s);
            v.put("startMinute", s.startMin());
            v.put("endMinute", s.endMin());
            weekShifts.add(v);
            if (s.date.equals(today)) {
                todays.add(v);
                current = s;
            }
        }
        int worked = weekMins(m, e.primaryKey, ws);
        int[] day = m.dayHours(e.primaryKey, today);
        int dayWorked = day[3] + (p != null ? m.workedMins(p) : 0);
        Map<String, Object> a = o("primaryKey", e.primaryKey, "eoEmpMainPK", e.primaryKey, "title", e.title,
                "objUrl", e.objUrl(), "cellNumber", e.phoneNumber, "payRate", e.payRate, "homeSitePk", m.site.primaryKey,
                "isManager", e.isManager(), "isSupervisor", e.isSupervisor(), "isMinor", false, "isShared", false,
                "shiftArray", weekShifts, "currentShiftArray", todays, "shareShiftArray", List.of(),
                "actDailyMnts", dayWorked, "actWeeklyMnts", worked,
                "remWkSchMnts", scheduledMins(m, e.primaryKey, today.plusDays(1), ws.plusDays(6)),
                "weeklyOtMnts", Math.max(worked - rule(m, "weeklyOtMins"), 0), "weeklyDtMnts", 0,
                "isWeeklyOTViolated", worked > rule(m, "weeklyOtMins"), "busiDate", Model.d(today),
                "dayNote", Views.dayNotes(m, today));
        if (current != null) {
            // Minutes count from the business date the alert carries: the punch's, else today.
            int shift = (int) (current.date.toEpochDay() - (p != null ? p.date : today).toEpochDay()) * 1440;
            a.put("sosWillViolateAt", current.startMin() + shift);
            a.put("eosWillViolateAt", current.endMin() + shift);
            a.put("schStatus", schStatus(m, current, p));
        }
        if (p != null) {
            int now = m.minuteOf(p.date);
            a.put("punchPk", p.primaryKey);
            a.put("busiDate", Model.d(p.date));
            a.put("startTime", p.startTime);
            if (p.openBreak() != null) {
                Map<String, Object> b = Views.brk(p.openBreak(), m);
                b.put("busiDate", Model.d(p.date)); // break minutes count from the punch's business date
                a.put("openBreak", b);
            }
            a.put("isPunchOutSuggested", p.isPunchOutSuggested);
            a.put("isBrkOutSuggested", p.isBrkOutSuggested);
            a.put("punchOutSuggestedAt", p.punchOutSuggestedAt);
            a.put("brkSuggestedAt", p.brkSuggestedAt);
            a.put("breakWillViolateAt", now - minsSinceBreak(m, p) + rule(m, "breakDueAfterMins"));
            a.put("otWillViolateAt", now + Math.max(rule(m, "dailyOtMins") - dayWorked, 0));
        }
        return a;
    }

    /** ON_SCHEDULE, WARN_SCHEDULE (due now) or VIOL_SCHEDULE (clocked in early or late, or not in) against a shift; null once it ended unworked. */
    private static String schStatus(Model m, Model.Shift s, Model.Punch p) {
        int early = setting(m, "startMinsOffsetForSOS"), late = setting(m, "endMinsOffsetForSOS");
        if (p != null) {
            int in = p.startTime - (int) (s.date.toEpochDay() - p.date.toEpochDay()) * 1440;
            return in < s.startMin() - early || in > s.startMin() + late ? "VIOL_SCHEDULE" : "ON_SCHEDULE";
        }
        int now = m.minuteOf(s.date);
        if (now >= s.endMin()) return null;
        return now > s.startMin() + late ? "VIOL_SCHEDULE" : now >= s.startMin() - early ? "WARN_SCHEDULE" : "ON_SCHEDULE";
    }

    /** Today's labour cost (closed and open punches) as a percent of the site's daily sales. */
    private static double laborPercent(Model m) {
        double cents = 0;
        for (Model.Punch p : m.punches) if (p.date.equals(m.today())) cents += p.payRateCent * m.workedMins(p) / 60.0;
        return m.site.dailySales <= 0 ? 0 : cents / m.site.dailySales;
    }

    private static void alerts(Req r, String kind) {
        Model m = r.model();
        if (!manager(r)) return;
        List<Object> list = new ArrayList<>();
        int onClock = 0, onBreak = 0;
        for (Model.Emp e : m.emps) {
            Model.Punch p = m.openPunch(e.primaryKey);
            if (p != null) onClock++;
            if (p != null && p.openBreak() != null) onBreak++;
            if ("ALL".equals(kind) || ("ON_CLOCK".equals(kind) && p != null)
                    || ("ON_BREAK".equals(kind) && p != null && p.openBreak() != null)) {
                list.add(alertObject(m, e));
            }
        }
        r.data(o("alertObjectList", list, "missingEmpPunches", missingEmps(m), "clockSettings", Views.clockSettings(m),
                "serverTime", System.currentTimeMillis(), "numOfUnReadMsgs", m.unreadMessages,
                "clockedInEmpCount", onClock, "clockedInAndSOSEmpCount", onClock, "empOnBreakCount", onBreak,
                "empNotOnClockCount", m.emps.size() - onClock, "ttlEmp", m.emps.size(), "actLaborPercent", laborPercent(m),
                "actLbrDollar", laborDollars(m, m.today())));
    }

    // ---- shifts ----

    private static Model.Shift shiftOf(Req r) {
        Model.Shift s = r.model().shift(Req.lng(r.qp, "headerID", 0));
        if (s == null) throw new IllegalArgumentException("This shift no longer exists.");
        return s;
    }

    private static boolean busyOn(Model m, long empPk, LocalDate d) {
        if (m.shiftOn(empPk, d) != null) return true;
        for (Model.TimeOff t : m.timeOffs) if (t.empPk == empPk && t.date.equals(d)) return true;
        return false;
    }

    private static void eligibleEmp(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Shift s = shiftOf(r);
        List<Object> available = new ArrayList<>(), unavailable = new ArrayList<>();
        LocalDate ws = m.weekStart(s.date);
        for (Model.Emp e : m.emps) {
            if (s.empPk != null && s.empPk == e.primaryKey) continue;
            Model.Offer offer = null;
            for (Model.Offer of : s.offers) if (of.empPk == e.primaryKey) offer = of;
            int state = offer == null ? -1 : "ACCEPTED".equals(offer.status) ? 1 : "REJECTED".equals(offer.status) ? 2 : 0;
            Map<String, Object> row = o("primaryKey", offer == null ? 0 : offer.primaryKey, "empPk", e.primaryKey,
                    "eoEmpOffer", e.primaryKey, "title", e.title, "eoEmpMain_title", e.title, "objUrl", e.objUrl(),
                    "emailID", e.emailID, "isOfferAccepted", state, "status", offer == null ? "" : offer.status,
                    "startIndex", s.startIndex, "endIndex", s.endIndex, "eoSchDayMain_busiDate", Model.d(s.date),
                    "eoLkJobPosition_positionTitle", s.position,
                    "noOfMinsScheduledForEmp", scheduledMins(m, e.primaryKey, ws, ws.plusDays(6)));
            (busyOn(m, e.primaryKey, s.date) ? unavailable : available).add(row);
        }
        r.data(o("primaryKey", s.primaryKey, "availableEmployees", available, "unavailableEmployees", unavailable));
    }

    private static void assignShift(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Shift s = shiftOf(r);
        Model.Emp e = m.emp(Req.lng(r.oh, "eoEmpMain", 0));
        if (e == null) {
            r.error("Please choose an employee.");
            return;
        }
        Model.Shift other = m.shiftOn(e.primaryKey, s.date);
        if (other != null && other != s) {
            r.error(e.title + " already has a shift on this day.");
            return;
        }
        s.empPk = e.primaryKey;
        s.offers.clear();
        r.info("The shift is assigned to " + e.title + ".");
        r.data(Views.shift(m, s));
    }

    private static List<Long> longs(JsonObject o, String key) {
        List<Long> list = new ArrayList<>();
        JsonElement el = Req.get(o, key);
        if (el != null && el.isJsonArray()) for (JsonElement x : el.getAsJsonArray()) list.add(x.getAsLong());
        return list;
    }

    private static void offerShift(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Shift s = shiftOf(r);
        List<Long> cancel = longs(r.oh, "cancelShiftOfferIDArray");
        s.offers.removeIf(of -> cancel.contains(of.primaryKey));
        // Unassigning happens when a co-worker takes the offer: until then the shift stays with its
        // employee, whose alert detail opens these offers again (checked, with Cancel Offer).
        for (long empPk : longs(r.oh, "empMainPKArray")) {
            if (m.emp(empPk) == null || (s.empPk != null && s.empPk == empPk)) continue;
            boolean known = false;
            for (Model.Offer of : s.offers) known |= of.empPk == empPk;
            if (known) continue;
            Model.Offer of = new Model.Offer();
            of.primaryKey = m.newPk();
            of.empPk = empPk;
            s.offers.add(of);
        }
        r.info("The shift is offered to " + s.offers.size() + " co-worker(s).");
        r.data(Views.shift(m, s));
    }

    private static void cancelOffers(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Shift s = shiftOf(r);
        s.offers.clear();
        r.info("The shift offer is cancelled.");
        r.data(Views.shift(m, s));
    }

    private static void deleteShift(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Shift s = shiftOf(r);
        m.shifts.remove(s);
        r.info("The shift is deleted.");
    }

    // ---- punch management ----

    private static void punchMgmtData(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        LocalDate ws = m.weekStart(ClockActions.parseDateOrToday(m, Req.str(r.oh, "selectedDate")));
        List<Object> emps = new ArrayList<>(), details = new ArrayList<>();
        for (Model.Emp e : m.emps) {
            emps.add(Views.emp(m, e));
            details.add(Views.weekDetail(m, e, ws));
        }
        r.data(o("eoEmpMainArray", emps, "eoTwkEmpDetailArray", details, "eoTwkMainArray", List.of(Views.week(m, ws)),
                "eoCustJobTitleArray", Views.custJobTitles(m), "eoCustPunchReasonArray", Views.punchReasons(m),
                "isShowAdjPunchReason", true, "allowSupToEditPun", true, "includeMgrPayRate", false,
                "appWeekStartDate", Model.d(m.payPeriods.get(0).start), "dayOffsetAfterPunchInForPunchMgmt", 0,
                "enableTips", true, "showTips", true, "showCCTips", true, "showNotesOnPunchOut", true,
                "closePunIfEmpClockExceedsXMins", m.closePunchMins()));
    }

    private static void requireOpenPeriod(Model m, LocalDate d) {
        Model.PayPeriod pp = m.payPeriodOf(d);
        if (pp != null && pp.isPosted) throw new IllegalStateException("The payroll of this period is finalized.");
    }

    /** Applies the punch fields the edit screen sends: times, job code, tips, note, rate, breaks, reason. */
    private static void applyPunch(Model m, Model.Punch p, JsonObject oh) {
        Model.Emp e = m.emp(p.empPk);
        LocalDate date = Req.str(oh, "busiDate") != null ? Model.parseDate(Req.str(oh, "busiDate")) : p.date;
        if (date.isAfter(m.today())) throw new IllegalArgumentException("A punch cannot be in the future.");
        requireOpenPeriod(m, date);
        Integer start = oh.has("startTime") ? m.minutesFrom(date, oh.get("startTime")) : p.startTime;
        Integer end = oh.has("endTime") ? m.minutesFrom(date, oh.get("endTime")) : p.endTime;
        if (start == null) throw new IllegalArgumentException("Please enter the clock-in time.");
        if (end != null && end <= start) throw new IllegalArgumentException("The clock-out time must be after the clock-in time.");
        p.date = date;
        p.startTime = start;
        p.endTime = end;
        long jobCode = Req.lng(oh, "eoEmpJobCode", 0), custTitle = Req.lng(oh, "eoCustJobTitle", 0);
        if (jobCode > 0 || custTitle > 0) {
            Model.JobCode jc = e.jobCode(jobCode > 0 ? jobCode : custTitle);
            if (jc != null) {
                m.setJobCode(p, jc);
            } else if (custTitle > 0 && m.jobTitle(custTitle) != null) {
                p.jobCodePk = 0;
                p.custJobTitle = custTitle;
            }
        } else if (oh.has("eoEmpJobCode") && oh.has("eoCustJobTitle")) {
            m.setJobCode(p, null); // both keys 0: "No job code" was chosen
        }
        if (oh.has("cashTips")) p.cashTips = (int) Req.lng(oh, "cashTips", 0);
        if (oh.has("ccTips")) p.ccTips = (int) Req.lng(oh, "ccTips", 0);
        if (oh.has("punchNote")) p.punchNote = Req.str(oh, "punchNote");
        if (Req.lng(oh, "payRateCent") != null && Req.lng(oh, "payRateCent") > 0) p.payRateCent = (int) (long) Req.lng(oh, "payRateCent");
        if (oh.has("reason")) p.reason = Req.str(oh, "reason");
        JsonElement reason = Req.get(oh, "eoCustPunchReason");
        if (reason != null) {
            p.reasonPk = reason.isJsonObject() ? Req.lng(reason.getAsJsonObject(), "primaryKey") : reason.getAsLong();
        }
        JsonElement brks = Req.get(oh, "eoTdyEmpBrkDetailArray");
        if (brks != null && brks.isJsonObject()) {
            JsonObject bh = brks.getAsJsonObject();
            for (Long pk : pks(bh, "deletedObject")) p.breaks.removeIf(b -> b.primaryKey == pk);
            for (JsonElement el : array(bh, "updatedObject")) {
                JsonObject bo = el.getAsJsonObject();
                for (Model.Brk b : p.breaks) {
                    if (b.primaryKey != Req.lng(bo, "primaryKey", -1)) continue;
                    b.brkType = (int) Req.lng(bo, "brkType", b.brkType);
                    b.startTime = m.minutesFrom(date, bo.get("startTime"));
                    b.endTime = m.minutesFrom(date, bo.get("endTime"));
                }
            }
            for (JsonElement el : array(bh, "insertedObject")) {
                JsonObject bo = el.getAsJsonObject();
                Model.Brk b = new Model.Brk();
                b.primaryKey = m.newPk();
                b.brkType = (int) Req.lng(bo, "brkType", 0);
                b.startTime = m.minutesFrom(date, bo.get("startTime"));
                b.endTime = m.minutesFrom(date, bo.get("endTime"));
                p.breaks.add(b);
            }
            for (Model.Brk b : p.breaks) {
                if (b.startTime < p.startTime || (p.endTime != null && b.endTime != null && b.endTime > p.endTime)) {
                    throw new IllegalArgumentException("A break must lie within the punch.");
                }
            }
        }
        p.lastModifiedAt = m.now().format(Model.TS);
        markMisMatch(m, p.empPk, p.date);
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement el = Req.get(o, key);
        return el != null && el.isJsonArray() ? el.getAsJsonArray() : new JsonArray();
    }

    private static List<Long> pks(JsonObject o, String key) {
        List<Long> list = new ArrayList<>();
        for (JsonElement el : array(o, key)) {
            list.add(el.isJsonObject() ? Req.lng(el.getAsJsonObject(), "primaryKey", 0) : el.getAsLong());
        }
        return list;
    }

    /** Punches of one employee-day that overlap each other are flagged as mismatched. */
    static void markMisMatch(Model m, long empPk, LocalDate d) {
        List<Model.Punch> ps = m.punchesOf(empPk, d, d);
        for (Model.Punch p : ps) p.isMisMatch = false;
        for (int i = 0; i < ps.size(); i++) {
            for (int j = i + 1; j < ps.size(); j++) {
                Model.Punch a = ps.get(i), b = ps.get(j);
                int aEnd = a.endTime == null ? Integer.MAX_VALUE : a.endTime;
                if (b.startTime < aEnd) a.isMisMatch = b.isMisMatch = true;
            }
        }
    }

    private static boolean mayEdit(Req r, Model.Punch p) {
        if (r.emp().isManager() || r.emp().isSupervisor()) return true;
        r.error("You do not have permission to change this punch.");
        return false;
    }

    private static void updatePunch(Req r) {
        Model m = r.model();
        Model.Punch p = m.punch(Req.lng(r.qp, "headerID", 0));
        if (p == null) {
            r.error("This punch no longer exists.");
            return;
        }
        if (!mayEdit(r, p)) return;
        applyPunch(m, p, r.oh);
        p.isApproved = true;
        p.statusIID = null;
        r.info("The punch is updated.");
        r.data(Views.weekDetail(m, m.emp(p.empPk), m.weekStart(p.date)));
    }

    private static void deletePunch(Req r) {
        Model m = r.model();
        long detail = Req.lng(r.qp, "headerID", 0);
        Model.Punch p = m.punch(Req.lng(r.oh, "primaryKey", 0));
        if (p == null || Model.tdyEmpPk(p.empPk, p.date) != detail) {
            r.error("This punch no longer exists.");
            return;
        }
        if (!mayEdit(r, p)) return;
        requireOpenPeriod(m, p.date);
        m.punches.remove(p);
        markMisMatch(m, p.empPk, p.date);
        r.info("The punch is deleted.");
        r.data(Views.punch(m, p));
    }

    private static void manualPunch(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Emp e = m.emp(Req.lng(r.qp, "headerID", 0));
        if (e == null) {
            r.error("Please choose an employee.");
            return;
        }
        LocalDate date = Model.parseDate(Req.str(r.oh, "busiDate"));
        if (date == null) {
            r.error("Please choose the date of the punch.");
            return;
        }
        Model.Punch p = new Model.Punch();
        p.primaryKey = m.newPk();
        p.empPk = e.primaryKey;
        p.date = date;
        m.setJobCode(p, e.jobCodes.isEmpty() ? null : e.jobCodes.get(0));
        p.createdAt = m.now().format(Model.TS);
        applyPunch(m, p, r.oh);
        m.punches.add(p);
        markMisMatch(m, p.empPk, p.date);
        r.info("The punch is added.");
        r.data(Views.weekDetail(m, e, m.weekStart(date)));
    }

    /** BNEDatePunches of one employee-day. */
    private static Map<String, Object> datePunches(Model m, Model.Emp e, LocalDate d, List<Model.Punch> ps) {
        List<Object> list = new ArrayList<>(), codes = new ArrayList<>();
        for (Model.Punch p : ps) list.add(Views.punch(m, p));
        for (Model.JobCode jc : e.jobCodes) codes.add(Views.jobCode(m, jc));
        return o("eoTdyEmpDetail", Model.tdyEmpPk(e.primaryKey, d), "title", e.title, "objUrl", e.objUrl(),
                "roleDescription", e.role, "payRate", e.payRate, "eoEmpJobCodeArray", codes,
                "allEmpJobCodeArray", codes, "punches", list, "busiDate", Model.d(d));
    }

    private static Model.Emp empOfDetail(Req r) {
        long detail = Req.lng(r.qp, "headerID", 0);
        Model.Emp e = r.model().emp(Model.empOfDetail(detail));
        if (e == null) throw new IllegalArgumentException("These punches no longer exist.");
        return e;
    }

    private static void resolvePunches(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Emp e = empOfDetail(r);
        LocalDate d = Model.dateOfTdyEmp(Req.lng(r.qp, "headerID", 0));
        requireOpenPeriod(m, d);
        List<Long> gone = pks(r.oh, "deletedObject");
        if (gone.isEmpty()) {
            r.error("Please choose the punches to delete.");
            return;
        }
        m.punches.removeIf(p -> p.empPk == e.primaryKey && p.date.equals(d) && gone.contains(p.primaryKey));
        markMisMatch(m, e.primaryKey, d);
        r.info("The punches are resolved.");
        List<Model.Punch> left = m.punchesOf(e.primaryKey, d, d);
        left.removeIf(p -> !p.isMisMatch); // the mismatch screens list what is still to resolve
        r.data(datePunches(m, e, d, left));
    }

    private static void resolvePunch(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.Emp e = empOfDetail(r);
        Model.Punch p = m.punch(Req.lng(r.oh, "primaryKey", 0));
        if (p == null || p.empPk != e.primaryKey) {
            r.error("This punch no longer exists.");
            return;
        }
        applyPunch(m, p, r.oh);
        p.isApproved = true;
        r.info("The punch is updated.");
        r.data(datePunches(m, e, p.date, m.punchesOf(e.primaryKey, p.date, p.date)));
    }

    // ---- payroll ----

    private static Model.PayPeriod periodOf(Req r, long pk) {
        Model.PayPeriod pp = r.model().payPeriod(pk);
        if (pp == null) throw new IllegalArgumentException("This pay period does not exist.");
        return pp;
    }

    private static List<Model.Punch> periodPunches(Model m, Model.PayPeriod pp) {
        List<Model.Punch> list = new ArrayList<>();
        for (Model.Punch p : m.punches) if (!p.date.isBefore(pp.start) && !p.date.isAfter(pp.end)) list.add(p);
        list.sort((a, b) -> a.date.equals(b.date) ? Integer.compare(a.startTime, b.startTime) : a.date.compareTo(b.date));
        return list;
    }

    /** The premium an unbroken stretch earns: one hour at the punch's rate when no meal break was taken. */
    private static boolean earnsPremium(Model m, Model.Punch p) {
        if (p.endTime == null || p.endTime - p.startTime <= rule(m, "breakDueAfterMins")) return false;
        for (Model.Brk b : p.breaks) {
            if (b.brkType == 0 && b.endTime != null && b.endTime - b.startTime >= rule(m, "mealBreakMins")) return false;
        }
        return true;
    }

    /** Totals of a pay period: minutes, pay in currency units, and problem counts. */
    static Map<String, Object> periodTotals(Model m, Model.PayPeriod pp) {
        long reg = 0, ot = 0, dt = 0;
        double regPay = 0, otPay = 0, dtPay = 0, premium = 0, extra = 0;
        int open = 0, mismatch = 0, unauth = 0, premiumCount = 0, extraCount = 0;
        for (Model.Emp e : m.emps) {
            for (LocalDate d = pp.start; !d.isAfter(pp.end); d = d.plusDays(1)) {
                int[] h = m.dayHours(e.primaryKey, d);
                reg += h[0];
                ot += h[1];
                dt += h[2];
                double total = Views.dayPay(m, e, d) / 100.0;
                double rate = h[3] == 0 ? 0 : total / (h[0] + 1.5 * h[1] + 2.0 * h[2]);
                regPay += rate * h[0];
                otPay += rate * 1.5 * h[1];
                dtPay += rate * 2.0 * h[2];
            }
        }
        for (Model.Punch p : periodPunches(m, pp)) {
            if (p.endTime == null) open++;
            if (p.isMisMatch) mismatch++;
            if (!p.isApproved) unauth++;
            if (earnsPremium(m, p)) {
                premiumCount++;
                premium += p.payRateCent / 100.0;
            }
        }
        for (Model.ExtraPay x : m.extraPays) {
            if (!x.date.isBefore(pp.start) && !x.date.isAfter(pp.end)) {
                extraCount++;
                extra += x.amount;
            }
        }
        double gross = regPay + otPay + dtPay;
        double fica = (gross + extra + premium) * m.rules.get("ficaPercent").getAsDouble() / 100.0;
        double total = gross + extra + premium;
        return o("primaryKey", pp.primaryKey, "startDate", Model.d(pp.start), "endDate", Model.d(pp.end),
                "isPosted", pp.isPosted, "regMnts", reg, "norMnts", reg, "otMnts", ot, "dtMnts", dt,
                "ttlMnts", reg + ot + dt, "lbrMnts", reg + ot + dt,
                "regPay", (float) regPay, "norPay", (float) regPay, "otPay", (float) otPay, "dtPay", (float) dtPay,
                "ttlPay", (float) gross, "extraAmount", (float) extra, "pViolPay", (float) premium,
                "ficaTax", (float) fica, "effectiveTtlPay", (float) total,
                "openPunchesCount", open, "misMatchPunchesCount", mismatch, "unAuthorizedPunchesCount", unauth,
                "pPayViolCount", premiumCount, "empExtraPayCount", extraCount, "employeeCount", m.emps.size(),
                "canPublish", !pp.isPosted && unauth == 0, "canUnPublish", pp.isPosted);
    }

    private static void payPeriods(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        LocalDate from = Model.parseDate(Req.str(r.oh, "startDate")), to = Model.parseDate(Req.str(r.oh, "endDate"));
        List<Object> list = new ArrayList<>();
        for (Model.PayPeriod pp : m.payPeriods) {
            if ((to != null && pp.start.isAfter(to)) || (from != null && pp.end.isBefore(from))) continue;
            list.add(0, periodTotals(m, pp)); // newest first
        }
        r.data(list);
    }

    private static void payPeriodDetail(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Map<String, Object> d = periodTotals(m, periodOf(r, Req.lng(r.qp, "headerID", 0)));
        List<Object> codes = new ArrayList<>();
        for (Model.Emp e : m.emps) for (Model.JobCode jc : e.jobCodes) codes.add(Views.jobCode(m, jc));
        d.put("enableTips", true);
        d.put("eoEmpJobCodeArray", codes);
        r.data(d);
    }

    private static void publish(Req r, boolean post) {
        Model m = r.model();
        if (!r.emp().isManager()) {
            r.error("Only a manager can finalize payroll.");
            return;
        }
        Model.PayPeriod pp = periodOf(r, Req.lng(r.qp, "headerID", 0));
        Map<String, Object> t = periodTotals(m, pp);
        if (post && !(Boolean) t.get("canPublish")) {
            r.error(pp.isPosted ? "The payroll is already finalized."
                    : "Please authorize the unauthorized punches before finalizing the payroll.");
            return;
        }
        if (!post && !pp.isPosted) {
            r.error("The payroll is not finalized.");
            return;
        }
        pp.isPosted = post;
        if (!post) pp.acknowledged.clear();
        r.info(post ? "The payroll is finalized." : "The payroll is reopened.");
    }

    private static void problemPunches(Req r, String kind) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.PayPeriod pp = periodOf(r, Req.lng(r.oh, "primaryKey", 0));
        List<Object> groups = new ArrayList<>();
        LocalDate today = m.today();
        for (LocalDate d = pp.start; !d.isAfter(pp.end); d = d.plusDays(1)) {
            List<Object> empDays = new ArrayList<>();
            for (Model.Emp e : m.emps) {
                List<Model.Punch> hits = new ArrayList<>();
                for (Model.Punch p : m.punchesOf(e.primaryKey, d, d)) {
                    boolean hit = "UNAUTH".equals(kind) ? !p.isApproved : "MISMATCH".equals(kind) ? p.isMisMatch : p.endTime == null;
                    if (hit) hits.add(p);
                }
                if (!hits.isEmpty()) empDays.add(datePunches(m, e, d, hits));
            }
            if (!empDays.isEmpty()) {
                groups.add(o("busiDate", Model.d(d), "isCurrentDay", d.equals(today), "empDatePunches", empDays));
            }
        }
        r.data(o("eoCustJobTitleArray", Views.custJobTitles(m), "data", groups));
    }

    private static void authorizeAll(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        int n = 0;
        for (long pk : longs(r.oh, "punchPkArray")) {
            Model.Punch p = m.punch(pk);
            if (p == null || p.isApproved) continue;
            requireOpenPeriod(m, p.date);
            p.isApproved = true;
            p.statusIID = null;
            n++;
        }
        r.info(n == 1 ? "1 punch is authorized." : n + " punches are authorized.");
    }

    // ---- extra pay ----

    static Map<String, Object> extraPay(Model m, Model.ExtraPay x) {
        Model.ExtraJobCode code = m.extraJobCode(x.extraJobCode);
        Model.Emp e = m.emp(x.empPk);
        return o("primaryKey", x.primaryKey, "eoEmpMain", x.empPk, "title", e.title, "busiDate", Model.d(x.date),
                "mnts", x.mnts, "payRate", x.payRate, "amount", x.amount, "reason", code == null ? null : code.jobCodeDesc,
                "isActive", true, "eoCustExtrJobCode", x.extraJobCode, "comment", x.comment);
    }

    private static void extraPays(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.PayPeriod pp = periodOf(r, Req.lng(r.qp, "headerID", 0));
        List<Object> codes = new ArrayList<>(), emps = new ArrayList<>(), groups = new ArrayList<>();
        for (Model.ExtraJobCode c : m.extraJobCodes) {
            codes.add(o("primaryKey", c.primaryKey, "jobCodeDesc", c.jobCodeDesc, "isExtraHrs", c.isExtraHrs, "isActive", c.isActive));
        }
        for (Model.Emp e : m.emps) emps.add(Views.emp(m, e));
        for (LocalDate d = pp.start; !d.isAfter(pp.end); d = d.plusDays(1)) {
            List<Object> empDays = new ArrayList<>();
            for (Model.Emp e : m.emps) {
                List<Object> pays = new ArrayList<>();
                for (Model.ExtraPay x : m.extraPays) if (x.empPk == e.primaryKey && x.date.equals(d)) pays.add(extraPay(m, x));
                if (pays.isEmpty()) continue;
                Map<String, Object> row = datePunches(m, e, d, List.of());
                row.put("eoEmpExtraPayArray", pays);
                empDays.add(row);
            }
            if (!empDays.isEmpty()) groups.add(o("busiDate", Model.d(d), "isCurrentDay", d.equals(m.today()), "empExtraPayDate", empDays));
        }
        r.data(o("eoCustExtrJobTitleArray", codes, "eoEmpMainArray", emps, "eoEmpExtrPayList", groups));
    }

    private static void saveExtraPay(Req r, boolean add) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.ExtraPay x;
        Model.PayPeriod pp;
        if (add) {
            pp = periodOf(r, Req.lng(r.qp, "headerID", 0));
            x = new Model.ExtraPay();
            x.primaryKey = m.newPk();
        } else {
            x = m.extraPay(Req.lng(r.qp, "headerID", 0));
            if (x == null) {
                r.error("This extra pay no longer exists.");
                return;
            }
            pp = m.payPeriodOf(x.date);
        }
        Model.ExtraJobCode code = m.extraJobCode(Req.lng(r.oh, "eoCustExtrJobCode", x.extraJobCode));
        Model.Emp e = m.emp(Req.lng(r.oh, "empMainPK", x.empPk));
        LocalDate d = Req.str(r.oh, "busiDate") != null ? Model.parseDate(Req.str(r.oh, "busiDate")) : x.date;
        Double amount = Req.dbl(r.oh, "amount");
        if (e == null) throw new IllegalArgumentException("Please choose an employee.");
        if (code == null) throw new IllegalArgumentException("Please choose a reason.");
        if (amount == null || amount <= 0) throw new IllegalArgumentException("Please enter an amount.");
        if (d == null || pp == null || d.isBefore(pp.start) || d.isAfter(pp.end)) {
            throw new IllegalArgumentException("The date must lie within the pay period.");
        }
        if (pp.isPosted) throw new IllegalStateException("The payroll of this period is finalized.");
        x.extraJobCode = code.primaryKey;
        x.empPk = e.primaryKey;
        x.date = d;
        x.amount = amount / 100.0; // the form sends cents; the record and the totals keep currency units
        x.mnts = code.isExtraHrs ? (int) Req.lng(r.oh, "mnts", 0) : 0;
        x.payRate = code.isExtraHrs ? Req.lng(r.oh, "payRate", 0) : 0;
        x.comment = Req.str(r.oh, "comment");
        if (add) m.extraPays.add(x);
        r.info(add ? "The extra pay is added." : "The extra pay is updated.");
        r.data(extraPay(m, x));
    }

    private static void deleteExtraPay(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.ExtraPay x = m.extraPay(Req.lng(r.qp, "headerID", 0));
        if (x == null) {
            r.error("This extra pay no longer exists.");
            return;
        }
        requireOpenPeriod(m, x.date);
        m.extraPays.remove(x);
        r.info("The extra pay is deleted.");
        r.data(extraPay(m, x));
    }

    private static void premiumPunches(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        Model.PayPeriod pp = periodOf(r, Req.lng(r.qp, "headerID", 0));
        List<Object> list = new ArrayList<>();
        for (Model.Punch p : periodPunches(m, pp)) {
            if (!earnsPremium(m, p)) continue;
            Map<String, Object> v = Views.punch(m, p);
            v.put("punViolPayArray", List.of(o("primaryKey", p.primaryKey, "busiDate", Model.d(p.date),
                    "reason", "Meal break not taken", "payRate", Math.round(p.payRateCent / 100.0), "empName", m.emp(p.empPk).title)));
            list.add(v);
        }
        r.data(list);
    }

    // ---- acknowledgement ----

    /** EOTdyEmpDetailReport of one employee-day (null when no punch). */
    static Map<String, Object> dayReport(Model m, Model.Emp e, LocalDate d) {
        List<Model.Punch> ps = m.punchesOf(e.primaryKey, d, d);
        if (ps.isEmpty()) return null;
        int[] h = m.dayHours(e.primaryKey, d);
        List<Object> breaks = new ArrayList<>();
        long brkMins = 0;
        boolean open = false;
        Model.JobTitle title = m.jobTitle(ps.get(0).custJobTitle);
        for (Model.Punch p : ps) {
            open |= p.endTime == null;
            for (Model.Brk b : p.breaks) {
                int mins = (b.endTime == null ? m.minuteOf(d) : b.endTime) - b.startTime;
                brkMins += mins;
                breaks.add(o("primaryKey", b.primaryKey, "brkType", b.brkType, "brkTtlMnts", mins, "startTime", b.startTime,
                        "endTime", b.endTime, "startDateTime", m.ts(d, b.startTime), "endDateTime", m.ts(d, b.endTime),
                        "isBreakComplete", b.endTime != null));
            }
        }
        Model.Punch first = ps.get(0), last = ps.get(ps.size() - 1);
        Model.PayPeriod pp = m.payPeriodOf(d);
        return o("primaryKey", Model.tdyEmpPk(e.primaryKey, d), "eoEmpMain", e.primaryKey, "eoEmpMain_title", e.title,
                "eoEmpMain_objUrl", e.objUrl(), "eoEmpMain_isMinor", false, "eoEmpMain_isShared", false,
                "busiDate", Model.d(d), "startTime", first.startTime, "endTime", last.endTime,
                "startDateTime", m.ts(d, first.startTime), "endDateTime", m.ts(d, last.endTime != null ? last.endTime : m.minuteOf(d)), // open: hours so far
                "norMnts", h[0], "otMnts", h[1], "dtMnts", h[2], "ttlMnts", h[3], "totalMnts", h[3],
                "ttlBrkMnts", brkMins, "ttlBrkMinutes", brkMins, "isOpenPunch", open,
                "jobTitle", title == null ? null : title.jobTitle,
                "isAcknowledged", pp != null && pp.acknowledged.contains(e.primaryKey),
                "isApproved", ps.stream().allMatch(p -> p.isApproved), "eoTdyEmpBrkDetailArray", breaks);
    }

    private static List<Object> periodReports(Model m, Model.Emp e, Model.PayPeriod pp) {
        List<Object> list = new ArrayList<>();
        for (LocalDate d = pp.start; !d.isAfter(pp.end); d = d.plusDays(1)) {
            Map<String, Object> rep = dayReport(m, e, d);
            if (rep != null) list.add(rep);
        }
        return list;
    }

    private static long sum(List<Object> reports, String key) {
        return reports.stream().mapToLong(x -> ((Number) ((Map<?, ?>) x).get(key)).longValue()).sum();
    }

    /** BNEUnAckWk: the latest finalized pay period the employee has not acknowledged. */
    static Map<String, Object> unAckWk(Model m, Model.Emp e) {
        Model.PayPeriod latest = null;
        int count = 0;
        for (Model.PayPeriod pp : m.payPeriods) {
            if (pp.isPosted && !pp.acknowledged.contains(e.primaryKey) && !periodReports(m, e, pp).isEmpty()) {
                count++;
                latest = pp;
            }
        }
        Map<String, Object> wk = null;
        if (latest != null) {
            List<Object> reps = periodReports(m, e, latest);
            long mins = sum(reps, "ttlMnts"), brk = sum(reps, "ttlBrkMnts");
            wk = o("primaryKey", Model.unAckPk(e.primaryKey, latest), "startDate", Model.d(latest.start),
                    "endDate", Model.d(latest.end), "eoPayPeriod_busiDate", Model.d(latest.start),
                    "ttlPunchMnts", mins, "ttlBrkMnts", brk, "punches", reps);
        }
        return o("unAckWkList", wk, "showEmpAck", e.isCrew(), "unackWkCount", count);
    }

    private static void acknowledgeWeek(Req r) {
        Model m = r.model();
        long pk = Req.lng(r.qp, "headerID", 0);
        Model.Emp e = m.emp(Model.empOfDetail(pk));
        if (e == null || (e != r.emp() && !r.emp().isManager())) {
            r.error("You can acknowledge only your own punches.");
            return;
        }
        LocalDate ws = LocalDate.ofEpochDay(pk % 1_000_000 - 500_000);
        Model.PayPeriod pp = m.payPeriodOf(ws);
        if (pp == null || !pp.isPosted) {
            r.error("The payroll of this week is not finalized yet.");
            return;
        }
        pp.acknowledged.add(e.primaryKey);
        r.info("Your punches are acknowledged.");
        r.data(Views.weekDetail(m, e, ws));
    }

    private static void acknowledgePayPeriod(Req r) {
        Model m = r.model();
        long pk = Req.lng(r.qp, "headerID", 0);
        Model.Emp e = m.emp(Model.empOfDetail(pk));
        Model.PayPeriod pp = m.payPeriod(pk % 1_000_000);
        if (e == null || pp == null) {
            r.error("These punches no longer exist.");
            return;
        }
        if (e != r.emp()) {
            r.error("You can acknowledge only your own punches.");
            return;
        }
        if (!pp.isPosted) {
            r.error("The payroll of this period is not finalized yet.");
            return;
        }
        pp.acknowledged.add(e.primaryKey);
        r.info("Your punches are acknowledged.");
    }

    // ---- dashboard ----

    private static void dashboard(Req r) {
        Model m = r.model();
        Model.Emp me = r.emp();
        boolean all = !me.isCrew();
        List<Object> modified = new ArrayList<>(), stale = new ArrayList<>(), suggested = new ArrayList<>(), open = new ArrayList<>();
        int limit = m.closePunchMins();
        for (Model.Punch p : m.punches) {
            if (!all && p.empPk != me.primaryKey) continue;
            if (!p.isApproved) modified.add(Views.punch(m, p));
            if (p.endTime == null && m.minuteOf(p.date) - p.startTime >= limit) stale.add(Views.punch(m, p));
            if (p.endTime == null && (p.isBrkOutSuggested || p.isPunchOutSuggested)) {
                Model.Emp e = m.emp(p.empPk);
                suggested.add(o("primaryKey", p.primaryKey, "punchPk", p.primaryKey, "title", e.title, "objUrl", e.objUrl(),
                        "cellNumber", e.phoneNumber, "busiDate", Model.d(p.date), "startTime", p.startTime,
                        "isBrkOutSuggested", p.isBrkOutSuggested, "isPunchOutSuggested", p.isPunchOutSuggested,
                        "brkSuggestedAt", p.brkSuggestedAt, "punchOutSuggestedAt", p.punchOutSuggestedAt,
                        "suggestedAt", p.isPunchOutSuggested ? p.punchOutSuggestedAt : p.brkSuggestedAt,
                        "suggestionReason", p.isPunchOutSuggested ? "Clock out suggested" : "Break suggested",
                        "violationType", p.isPunchOutSuggested ? "EOS" : "Break"));
            }
        }
        if (all) {
            for (Model.Emp e : m.emps) if (m.openPunch(e.primaryKey) != null) open.add(alertObject(m, e));
        }
        List<Object> unAckEmps = new ArrayList<>();
        int unAckCount = 0;
        if (all) {
            for (Model.PayPeriod pp : m.payPeriods) {
                if (!pp.isPosted) continue;
                for (Model.Emp e : m.emps) {
                    if (!e.isCrew() || pp.acknowledged.contains(e.primaryKey)) continue;
                    List<Object> reps = periodReports(m, e, pp);
                    if (reps.isEmpty()) continue;
                    // One row per employee and pay period, with the period's totals.
                    unAckEmps.add(o("primaryKey", Model.unAckPk(e.primaryKey, pp), "eoEmpMain", e.primaryKey,
                            "eoEmpMain_title", e.title, "eoEmpMain_objUrl", e.objUrl(), "busiDate", Model.d(pp.start),
                            "ttlMnts", sum(reps, "ttlMnts"), "ttlBrkMnts", sum(reps, "ttlBrkMnts")));
                }
            }
            unAckCount = (int) unAckEmps.stream().map(x -> ((Map<?, ?>) x).get("eoEmpMain")).distinct().count();
        }
        r.data(o("modifiedPunchesArray", modified, "stalePunchesArray", stale, "suggestionList", suggested,
                "openPunchAlertsArray", open, "unAckMap", unAckWk(m, me),
                "empAckWKMap", o("unAckEmpCount", unAckCount, "enableEmpAck", true, "unAcknowledgedEmpWKArray", unAckEmps),
                "enableEmpAck", true, "allowSupToEditPun", true, "activeEmpCountForSelectedSite", m.emps.size(),
                "numOfUnReadMsgs", m.unreadMessages, "serverTime", System.currentTimeMillis(),
                "closePunIfEmpClockExceedsXMins", limit, "clockSettings", Views.clockSettings(m), "enableTips", true,
                "isShowAdjPunchReason", true, "eoCustJobTitleArray", Views.custJobTitles(m),
                "eoCustPunchReasonArray", Views.punchReasons(m)));
    }

    private static void inviteLink(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        String code = Long.toString(Math.abs((m.site.primaryKey * 31 + m.customer.primaryKey) * 7919L), 36);
        r.data("Join " + m.customer.orgName + " at " + m.site.name + ": " + r.baseUrl() + "invite?site="
                + m.site.primaryKey + "&code=" + code);
    }

    // ---- reports ----

    private static void violationReport(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        LocalDate ws = m.weekStart(ClockActions.parseDateOrToday(m, Req.str(r.oh, "startDate")));
        int offset = setting(m, "startMinsOffsetForSOS"), endOffset = setting(m, "endMinsOffsetForSOS");
        List<Object> rows = new ArrayList<>();
        for (Model.Emp e : m.emps) {
            int sos = 0, eos = 0, ot = 0, brk = 0, rest = 0, gap = 0;
            for (int i = 0; i < 7; i++) {
                LocalDate d = ws.plusDays(i);
                List<Model.Punch> ps = m.punchesOf(e.primaryKey, d, d);
                if (ps.isEmpty()) continue;
                Model.Shift s = m.shiftOn(e.primaryKey, d);
                Model.Punch first = ps.get(0), last = ps.get(ps.size() - 1);
                if (s != null && Math.abs(first.startTime - s.startMin()) > offset) sos++;
                if (s != null && last.endTime != null && Math.abs(last.endTime - s.endMin()) > endOffset) eos++;
                if (m.dayHours(e.primaryKey, d)[1] > 0) ot++;
                for (Model.Punch p : ps) {
                    if (earnsPremium(m, p)) brk++;
                    boolean rested = p.breaks.stream().anyMatch(b -> b.brkType == 1);
                    if (p.endTime != null && p.endTime - p.startTime > 240 && !rested) rest++;
                }
                for (int k = 1; k < ps.size(); k++) {
                    Integer prevEnd = ps.get(k - 1).endTime;
                    if (prevEnd != null && ps.get(k).startTime - prevEnd > 0 && ps.get(k).startTime - prevEnd < 30) gap++;
                }
            }
            rows.add(o("eoEmpMain", e.primaryKey, "eoEmpMain_title", e.title, "fnBusiDate", Model.d(ws),
                    "noOfSOSViolation", sos, "noOfEOSViolation", eos, "noOfOTViolation", ot, "noOfMinorViolation", 0,
                    "noOfACAViolation", 0, "noOfTimeGapViolation", gap, "noOfBrkViolation", brk, "noOfRestBrkViolation", rest));
        }
        r.data(o("isZipScheduleBought", true, "weekStartDate", Model.d(ws), "empDetailList", rows));
    }

    private static void dailyReport(Req r) {
        Model m = r.model();
        if (!manager(r)) return;
        LocalDate d = ClockActions.parseDateOrToday(m, Req.str(r.oh, "busiDate"));
        if (d.isAfter(m.today())) {
            r.error("Please choose a date that is not in the future.");
            return;
        }
        List<Object> rows = new ArrayList<>();
        int nor = 0, ot = 0, dt = 0;
        for (Model.Emp e : m.emps) {
            Map<String, Object> rep = dayReport(m, e, d);
            if (rep == null) continue;
            rows.add(rep);
            int[] h = m.dayHours(e.primaryKey, d);
            nor += h[0];
            ot += h[1];
            dt += h[2];
        }
        r.data(o("ttlNorMns", nor, "ttlOtMns", ot, "ttlDtMns", dt, "eoTdyEmpPunDtlArray", rows));
    }
}
