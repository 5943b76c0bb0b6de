// Stand-in for the app's server, written for this project: the in-memory state, seeded from seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The whole state of the stand-in server. Every handler works on one instance, under its lock. */
final class Model {
    /** Wire formats: business dates and timestamps as the app's FNDate/FNTimestamp read them. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final DateTimeFormatter[] DATE_IN = {DATE, DateTimeFormatter.ofPattern("yyyy-MM-dd")};
    private static final DateTimeFormatter[] TS_IN = {TS, DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), DateTimeFormatter.ISO_LOCAL_DATE_TIME};

    static final class Customer { long primaryKey; String orgName, emailID, countryCode, currencyCode; }

    static final class Site {
        long primaryKey; String name, address, placeId; double latitude, longitude;
        int rangeRadius, storeOpenIndex; double dailySales; boolean isGeoLocEnable;
        Integer wIndex; // setup wizard step reached; null: set up (the seed's wIndex)
    }

    static final class JobTitle { long primaryKey; String jobTitle; boolean enableTip; }

    static final class JobCode { long primaryKey, eoCustJobTitle, payRate; boolean isActive = true; }

    static final class Emp {
        long primaryKey, custUserPk, altaUserPk, payRate;
        String role, title, emailID, password, phoneNumber, pin;
        boolean enableMobilePunch = true, canUpdateExtraPay = true;
        // Login conditions of the seed's loginUsers (see its _comment).
        boolean idp, secondLevelAuth, changePassword; Boolean subscribeApp; String downtimeNotice;
        Map<String, Object> appVcDetail; List<Long> customers = new ArrayList<>(); Set<String> trustedDevices = new HashSet<>();
        List<JobCode> jobCodes = new ArrayList<>();
        Long homeSite; // null: the main site; 0: none (the main site is selected)
        boolean isManager() { return "MANAGER".equals(role); }
        boolean isSupervisor() { return "SUPERVISOR".equals(role); }
        boolean isCrew() { return "CREW".equals(role); }
        String objUrl() { return null; }
        JobCode jobCode(long pk) {
            for (JobCode jc : jobCodes) if (jc.primaryKey == pk || jc.eoCustJobTitle == pk) return jc;
            return null;
        }
    }

    static final class Offer { long primaryKey, empPk; String status = "OFFERED"; }

    static final class Shift {
        long primaryKey; Long empPk; LocalDate date; int startIndex, endIndex, breakMnts;
        String position, notes; boolean isPosted;
        List<Offer> offers = new ArrayList<>();
        int startMin() { return startIndex * 15; }
        int endMin() { return (endIndex + 1) * 15; }
    }

    static final class TimeOff { long primaryKey, empPk; LocalDate date; boolean isAllDay; String reason; }

    static final class Brk { long primaryKey; int brkType; Integer startTime, endTime; }

    static final class Punch {
        long primaryKey, empPk, jobCodePk, custJobTitle; LocalDate date; Integer startTime, endTime;
        boolean isApproved = true, isMisMatch, isPunchOutSuggested, isBrkOutSuggested;
        String statusIID, punchNote, reason, punchOutSuggestedAt, brkSuggestedAt, createdAt, lastModifiedAt;
        int cashTips, ccTips, payRateCent; Long reasonPk;
        List<Brk> breaks = new ArrayList<>();
        Brk openBreak() {
            for (Brk b : breaks) if (b.endTime == null) return b;
            return null;
        }
    }

    static final class ExtraJobCode { long primaryKey; String jobCodeDesc; boolean isExtraHrs, isActive = true; }

    static final class ExtraPay {
        long primaryKey, empPk, extraJobCode; LocalDate date; int mnts; long payRate; double amount;
        String comment;
    }

    static final class PunchReason { long primaryKey; String textDescription; }

    static final class Note { long primaryKey, by; LocalDate date; String note; boolean isCritical, isBroadcast; String createdAt; }

    static final class PayPeriod { long primaryKey; LocalDate start, end; boolean isPosted; Set<Long> acknowledged = new HashSet<>(); }

    static final class Session {
        final String id; Emp emp; boolean isSupport; long lastSeen = System.currentTimeMillis();
        Session(String id) { this.id = id; }
    }

    /** A punch, break or clock-out that waits for a manager PIN because it breaks a rule. */
    static final class PendingAuth {
        String kind; long empPk; Long punchPk; long jobCodePk; boolean isApproved; String statusIID;
        int brkType; String punchNote; int cashTips, ccTips;
    }

    final ZoneId zone;
    final JsonObject seed;
    final Customer customer;
    final Site site;
    final List<Site> sites = new ArrayList<>();                  // the main site first, then the seed's otherSites
    final JsonObject clockSettings, rules;
    final List<JobTitle> jobTitles = new ArrayList<>();
    final List<ExtraJobCode> extraJobCodes = new ArrayList<>();
    final List<PunchReason> punchReasons = new ArrayList<>();
    final List<Emp> emps = new ArrayList<>();
    final List<Shift> shifts = new ArrayList<>();
    final List<TimeOff> timeOffs = new ArrayList<>();
    final List<Punch> punches = new ArrayList<>();
    final List<ExtraPay> extraPays = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<PayPeriod> payPeriods = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Emp> loginUsers = new ArrayList<>();              // accounts of the organisation outside the site's staff
    final List<Customer> otherCustomers = new ArrayList<>();     // organisations this app is not live for
    final Map<String, Emp> idpTokens = new HashMap<>();          // identity provider sign-in token -> user
    final Map<String, String[]> otps = new HashMap<>();      // login id -> {otp, expiry millis}
    final Map<Long, PendingAuth> pendingAuths = new HashMap<>();
    final Map<String, Long> employeeRequests = new HashMap<>(); // email -> site pk
    final Set<String> verifiedPhones = new HashSet<>();          // digits of phones verified at sign-up
    final List<Map<String, Object>> logUploads = new ArrayList<>(); // AjaxBean_addLogs: ids and the log text
    final List<Map<String, Object>> supportRequests = new ArrayList<>(); // AjaxBean_sendMobSupportReq from the help menu
    final int weekStartOffset, wIndex, unreadMessages;
    final long appMainPk;
    boolean appSubscribed;
    String payPeriodType;
    private long nextPk = 10_000;

    Model(JsonObject seed) {
        Gson gson = new Gson();
        this.seed = seed;
        this.zone = seed.has("timeZone") && !seed.get("timeZone").isJsonNull()
                ? ZoneId.of(seed.get("timeZone").getAsString()) : ZoneId.systemDefault();
        weekStartOffset = seed.get("weekStartOffset").getAsInt();
        wIndex = seed.get("wIndex").getAsInt();
        unreadMessages = seed.get("unreadMessages").getAsInt();
        appMainPk = seed.get("appMainPk").getAsLong();
        appSubscribed = seed.get("appSubscribed").getAsBoolean();
        customer = gson.fromJson(seed.get("customer"), Customer.class);
        site = gson.fromJson(seed.get("site"), Site.class);
        sites.add(site);
        if (seed.has("otherSites")) for (JsonElement e : seed.getAsJsonArray("otherSites")) sites.add(gson.fromJson(e, Site.class));
        clockSettings = seed.getAsJsonObject("clockSettings");
        rules = seed.getAsJsonObject("rules");
        for (JsonElement e : seed.getAsJsonArray("custJobTitles")) jobTitles.add(gson.fromJson(e, JobTitle.class));
        for (JsonElement e : seed.getAsJsonArray("extraJobCodes")) extraJobCodes.add(gson.fromJson(e, ExtraJobCode.class));
        for (JsonElement e : seed.getAsJsonArray("punchReasons")) punchReasons.add(gson.fromJson(e, PunchReason.class));
        for (JsonElement e : seed.getAsJsonArray("employees")) emps.add(gson.fromJson(e, Emp.class));
        if (seed.has("loginUsers")) for (JsonElement e : seed.getAsJsonArray("loginUsers")) loginUsers.add(gson.fromJson(e, Emp.class));
        if (seed.has("otherCustomers")) for (JsonElement e : seed.getAsJsonArray("otherCustomers")) otherCustomers.add(gson.fromJson(e, Customer.class));
        LocalDate today = today();
        for (JsonElement e : seed.getAsJsonArray("shifts")) {
            JsonObject o = e.getAsJsonObject();
            Shift s = new Shift();
            s.primaryKey = newPk();
            s.empPk = o.get("emp").isJsonNull() ? null : o.get("emp").getAsLong();
            s.date = today.plusDays(o.get("day").getAsInt());
            if (o.has("startFromNowMins")) {
                int start = Math.max(minuteOf(s.date) + o.get("startFromNowMins").getAsInt(), 0);
                s.startIndex = start / 15;
                s.endIndex = s.startIndex + o.get("lengthMins").getAsInt() / 15 - 1;
            } else {
                s.startIndex = o.get("startIndex").getAsInt();
                s.endIndex = o.get("endIndex").getAsInt();
            }
            s.breakMnts = o.get("breakMnts").getAsInt();
            s.position = o.get("position").getAsString();
            s.notes = o.get("notes").getAsString();
            s.isPosted = o.get("isPosted").getAsBoolean();
            shifts.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("timeOffs")) {
            JsonObject o = e.getAsJsonObject();
            TimeOff t = new TimeOff();
            t.primaryKey = newPk();
            t.empPk = o.get("emp").getAsLong();
            t.date = today.plusDays(o.get("day").getAsInt());
            t.isAllDay = o.get("isAllDay").getAsBoolean();
            t.reason = o.get("reason").getAsString();
            timeOffs.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("punches")) {
            JsonObject o = e.getAsJsonObject();
            Punch p = new Punch();
            p.primaryKey = newPk();
            p.empPk = o.get("emp").getAsLong();
            if (o.has("startFromNowMins")) {
                p.date = now().plusMinutes(o.get("startFromNowMins").getAsInt()).toLocalDate();
                p.startTime = minuteOf(p.date) + o.get("startFromNowMins").getAsInt();
            } else {
                p.date = today.plusDays(o.get("day").getAsInt());
                p.startTime = o.get("startTime").getAsInt();
            }
            p.endTime = o.get("endTime").isJsonNull() ? null : o.get("endTime").getAsInt();
            setJobCode(p, emp(p.empPk).jobCode(o.get("jobCode").getAsLong()));
            p.isApproved = o.get("isApproved").getAsBoolean();
            p.statusIID = o.has("statusIID") ? o.get("statusIID").getAsString() : null;
            p.cashTips = o.has("cashTips") ? o.get("cashTips").getAsInt() : 0;
            p.ccTips = o.has("ccTips") ? o.get("ccTips").getAsInt() : 0;
            p.createdAt = p.lastModifiedAt = ts(p.date, p.startTime);
            for (JsonElement be : o.getAsJsonArray("breaks")) {
                JsonObject bo = be.getAsJsonObject();
                Brk b = new Brk();
                b.primaryKey = newPk();
                b.brkType = bo.get("brkType").getAsInt();
                b.startTime = bo.has("startFromNowMins") ? minuteOf(p.date) + bo.get("startFromNowMins").getAsInt()
                        : bo.get("startTime").getAsInt();
                b.endTime = bo.get("endTime").isJsonNull() ? null : bo.get("endTime").getAsInt();
                p.breaks.add(b);
            }
            punches.add(p);
        }
        for (Punch p : punches) ManagerActions.markMisMatch(this, p.empPk, p.date);
        for (JsonElement e : seed.getAsJsonArray("extraPays")) {
            JsonObject o = e.getAsJsonObject();
            ExtraPay x = new ExtraPay();
            x.primaryKey = newPk();
            x.empPk = o.get("emp").getAsLong();
            x.date = today.plusDays(o.get("day").getAsInt());
            x.extraJobCode = o.get("extraJobCode").getAsLong();
            x.amount = o.get("amount").getAsDouble();
            x.comment = o.get("comment").getAsString();
            extraPays.add(x);
        }
        for (JsonElement e : seed.getAsJsonArray("notes")) {
            JsonObject o = e.getAsJsonObject();
            Note n = new Note();
            n.primaryKey = newPk();
            n.date = today.plusDays(o.get("day").getAsInt());
            n.note = o.get("note").getAsString();
            n.isCritical = o.get("isCritical").getAsBoolean();
            n.isBroadcast = o.get("isBroadcast").getAsBoolean();
            n.by = o.get("by").getAsLong();
            n.createdAt = ts(n.date, 420);
            notes.add(n);
        }
        JsonObject pp = seed.getAsJsonObject("payPeriod");
        payPeriodType = pp.get("type").getAsString();
        buildPayPeriods(weekStart(today).plusDays(pp.has("shiftDays") ? pp.get("shiftDays").getAsInt() : 0), pp.get("count").getAsInt());
    }

    /** Pay periods of the configured type, ending with the one that holds the given week start. */
    void buildPayPeriods(LocalDate currentStart, int count) {
        payPeriods.clear();
        int days = "BI_WEEKLY".equals(payPeriodType) ? 14 : 7;
        for (int i = count - 1; i >= 0; i--) {
            PayPeriod p = new PayPeriod();
            p.start = currentStart.minusDays((long) days * i);
            p.end = p.start.plusDays(days - 1);
            p.primaryKey = 900_000 + p.start.toEpochDay();
            payPeriods.add(p);
        }
    }

    long newPk() { return ++nextPk; }

    /** Whether breaking this rule needs a manager's PIN (otherwise it is only reported). */
    boolean needsMgrAuth(List<String> violations) {
        for (JsonElement v : seed.getAsJsonArray("mgrAuthViolations")) if (violations.contains(v.getAsString())) return true;
        return false;
    }

    // ---- time ----

    /** Minutes the server's clock runs ahead of the real one (a test lets time pass). */
    long clockOffsetMins;

    ZonedDateTime now() { return ZonedDateTime.now(zone).plusMinutes(clockOffsetMins); }

    LocalDate today() { return now().toLocalDate(); }

    /** Minutes from 00:00 of the business date to now (past 1440 for a punch that crossed midnight). */
    int minuteOf(LocalDate date) {
        return (int) ChronoUnit.MINUTES.between(date.atStartOfDay(zone), now());
    }

    /** First day of the week that holds the date; weekStartOffset counts days after Sunday. */
    LocalDate weekStart(LocalDate date) {
        DayOfWeek first = DayOfWeek.SUNDAY.plus(weekStartOffset);
        int back = (date.getDayOfWeek().getValue() - first.getValue() + 7) % 7;
        return date.minusDays(back);
    }

    String ts(LocalDate date, Integer minutes) {
        if (minutes == null) return null;
        return date.atStartOfDay(zone).plusMinutes(minutes).format(TS);
    }

    static String d(LocalDate date) { return date == null ? null : date.format(DATE); }

    static LocalDate parseDate(String s) {
        if (s == null || s.isEmpty()) return null;
        for (DateTimeFormatter f : DATE_IN) {
            try { return LocalDate.parse(s, f); } catch (RuntimeException ignored) { }
        }
        if (s.length() > 10) {
            LocalDateTime t = parseTs(s);
            if (t != null) return t.toLocalDate();
        }
        throw new IllegalArgumentException("bad date: " + s);
    }

    static LocalDateTime parseTs(String s) {
        for (DateTimeFormatter f : TS_IN) {
            try { return LocalDateTime.parse(s, f); } catch (RuntimeException ignored) { }
        }
        return null;
    }

    /** A timestamp sent by the app (text or epoch millis) as minutes from 00:00 of the business date. */
    Integer minutesFrom(LocalDate date, JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        if (value.getAsJsonPrimitive().isNumber()) {
            long n = value.getAsLong();
            if (n < 100_000) return (int) n;
            return (int) ChronoUnit.MINUTES.between(date.atStartOfDay(zone),
                    java.time.Instant.ofEpochMilli(n).atZone(zone));
        }
        LocalDateTime t = parseTs(value.getAsString());
        if (t == null) throw new IllegalArgumentException("bad time: " + value);
        return (int) ChronoUnit.MINUTES.between(date.atStartOfDay(), t);
    }

    // ---- keys that encode their parts ----

    static long dayPk(LocalDate date) { return date.toEpochDay(); }
    static long weekPk(LocalDate weekStart) { return weekStart.toEpochDay(); }
    static long tdyEmpPk(long empPk, LocalDate date) { return empPk * 1_000_000 + date.toEpochDay(); }
    static long twkEmpPk(long empPk, LocalDate weekStart) { return empPk * 1_000_000 + 500_000 + weekStart.toEpochDay(); }
    static long unAckPk(long empPk, PayPeriod p) { return empPk * 1_000_000 + p.primaryKey; }
    static long empOfDetail(long detailPk) { return detailPk / 1_000_000; }
    static LocalDate dateOfTdyEmp(long tdyEmpPk) { return LocalDate.ofEpochDay(tdyEmpPk % 1_000_000); }

    // ---- lookups ----

    Site site(long pk) {
        for (Site s : sites) if (s.primaryKey == pk) return s;
        return null;
    }

    Site homeSite(Emp e) {
        Site s = e.homeSite == null ? null : site(e.homeSite);
        return s != null ? s : site;
    }

    int wIndex(Site s) { return s.wIndex != null ? s.wIndex : wIndex; }

    Emp emp(long pk) {
        for (Emp e : emps) if (e.primaryKey == pk) return e;
        return null;
    }

    /** Staff and the other accounts: whoever may log in. */
    List<Emp> users() {
        List<Emp> all = new ArrayList<>(emps);
        all.addAll(loginUsers);
        return all;
    }

    Emp empByEmail(String email) {
        for (Emp e : users()) if (e.emailID != null && e.emailID.equalsIgnoreCase(email)) return e;
        return null;
    }

    Emp empByPhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.isEmpty()) return null;
        for (Emp e : users()) {
            String p = e.phoneNumber == null ? "" : e.phoneNumber.replaceAll("\\D", "");
            if (!p.isEmpty() && (p.endsWith(digits) || digits.endsWith(p))) return e;
        }
        return null;
    }

    Emp empByPin(String pin) {
        for (Emp e : emps) if (pin != null && pin.equals(e.pin)) return e;
        return null;
    }

    Emp empByCustUser(long custUserPk) {
        for (Emp e : emps) if (e.custUserPk == custUserPk) return e;
        return null;
    }

    JobTitle jobTitle(long pk) {
        for (JobTitle t : jobTitles) if (t.primaryKey == pk) return t;
        return null;
    }

    Punch punch(long pk) {
        for (Punch p : punches) if (p.primaryKey == pk) return p;
        return null;
    }

    Shift shift(long pk) {
        for (Shift s : shifts) if (s.primaryKey == pk) return s;
        return null;
    }

    ExtraPay extraPay(long pk) {
        for (ExtraPay x : extraPays) if (x.primaryKey == pk) return x;
        return null;
    }

    ExtraJobCode extraJobCode(long pk) {
        for (ExtraJobCode x : extraJobCodes) if (x.primaryKey == pk) return x;
        return null;
    }

    PunchReason punchReason(long pk) {
        for (PunchReason r : punchReasons) if (r.primaryKey == pk) return r;
        return null;
    }

    PayPeriod payPeriod(long pk) {
        for (PayPeriod p : payPeriods) if (p.primaryKey == pk) return p;
        return null;
    }

    PayPeriod payPeriodOf(LocalDate date) {
        for (PayPeriod p : payPeriods) if (!date.isBefore(p.start) && !date.isAfter(p.end)) return p;
        return null;
    }

    /** The punch the employee is clocked in on: open and younger than the close-punch threshold. */
    Punch openPunch(long empPk) {
        int limit = closePunchMins();
        for (Punch p : punches) {
            if (p.empPk == empPk && p.endTime == null && minuteOf(p.date) - p.startTime < limit) return p;
        }
        return null;
    }

    int closePunchMins() { return rules.has("closePunchAfterMins") ? rules.get("closePunchAfterMins").getAsInt() : 960; }

    List<Punch> punchesOf(long empPk, LocalDate from, LocalDate to) {
        List<Punch> list = new ArrayList<>();
        for (Punch p : punches) {
            if (p.empPk == empPk && !p.date.isBefore(from) && !p.date.isAfter(to)) list.add(p);
        }
        list.sort((a, b) -> a.date.equals(b.date) ? Integer.compare(a.startTime, b.startTime) : a.date.compareTo(b.date));
        return list;
    }

    Shift shiftOn(long empPk, LocalDate date) {
        for (Shift s : shifts) if (s.empPk != null && s.empPk == empPk && s.date.equals(date)) return s;
        return null;
    }

    void setJobCode(Punch p, JobCode jc) {
        p.jobCodePk = jc == null ? 0 : jc.primaryKey;
        p.custJobTitle = jc == null ? 0 : jc.eoCustJobTitle;
        Emp e = emp(p.empPk);
        p.payRateCent = (int) (jc == null ? e.payRate : jc.payRate);
    }

    // ---- arithmetic on punches ----

    /** Worked minutes of a punch, meal breaks taken off; an open punch counts up to now. */
    int workedMins(Punch p) {
        int end = p.endTime != null ? p.endTime : minuteOf(p.date);
        int mins = Math.max(end - p.startTime, 0);
        for (Brk b : p.breaks) {
            if (b.brkType == 0) {
                int be = b.endTime != null ? b.endTime : end;
                mins -= Math.max(be - b.startTime, 0);
            }
        }
        return Math.max(mins, 0);
    }

    int breakMins(Punch p) {
        int mins = 0;
        for (Brk b : p.breaks) {
            if (b.endTime != null) mins += b.endTime - b.startTime;
        }
        return mins;
    }

    /** Regular, overtime and double-time minutes of one day's closed punches (daily rules). */
    int[] dayHours(long empPk, LocalDate date) {
        int total = 0;
        for (Punch p : punchesOf(empPk, date, date)) if (p.endTime != null) total += workedMins(p);
        int ot = rules.get("dailyOtMins").getAsInt(), dt = rules.get("dailyDtMins").getAsInt();
        int dtM = Math.max(total - dt, 0);
        int otM = Math.max(Math.min(total, dt) - ot, 0);
        return new int[]{total - otM - dtM, otM, dtM, total};
    }

    /** Pay in cents of a set of closed punches: regular rate, 1.5x for overtime, 2x for double time. */
    double payOf(Punch p, int regMins, int otMins, int dtMins) {
        return p.payRateCent * (regMins + 1.5 * otMins + 2.0 * dtMins) / 60.0;
    }
}
