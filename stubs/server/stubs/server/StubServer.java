// Stand-in for the app's server, written for this project: HTTP front, sessions and the action dispatcher.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's POSTs on its REST paths. The body's queryParamHash.actionID picks the handler;
 * the reply is the envelope {responseResult, responseMsg, customErrorCode, doLogOut}.
 */
public final class StubServer {
    static final String COOKIE = "JSESSIONID";
    /** Actions whose caller reads the payload under another key than "data". */
    private static final Map<String, String> RESULT_KEYS = Map.of(
            "RIBClockBean_serverTime", "result",
            "EOSiteMain_unAuthorizedPunchesForMob", "result",
            "EOSiteMain_misMatchPunchesForMob", "result",
            "EOSiteMain_openPunchesForMob", "result");
    /** Actions on rest/auth paths that a caller may send after its session has ended. */
    private static final List<String> NO_SESSION_NEEDED = List.of("AjaxBean_logout", "RIBLoginBean_logoutUserMob");

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String baseUrl;
    final Model model;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** How many times each action was asked for. */
    private final Map<String, Integer> requestCounts = new java.util.concurrent.ConcurrentHashMap<>();

    interface Handler {
        void handle(Req r) throws Exception;
    }

    /** One call: its parts, its session, and the reply being built. */
    static final class Req {
        final String action, path;
        final JsonObject qp, oh, so;
        final StubServer server;
        Model.Session session;
        final Map<String, Object> result = new LinkedHashMap<>();
        String message, errorCode, setCookie;
        boolean isError, isWarning, doLogOut, sessionLost;

        Req(StubServer server, String action, String path, JsonObject body) {
            this.server = server;
            this.action = action;
            this.path = path;
            this.qp = obj(body, "queryParamHash");
            this.oh = obj(body, "objectHash");
            this.so = obj(body, "selectedObjectHash");
        }

        private static JsonObject obj(JsonObject o, String key) {
            return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
        }

        Model model() { return server.model; }

        Model.Emp emp() { return session.emp; }

        /** The payload under the key the caller reads. */
        void data(Object payload) { result.put(RESULT_KEYS.getOrDefault(action, "data"), payload); }

        void extra(String key, Object payload) { result.put(key, payload); }

        void error(String msg) { isError = true; message = msg; }

        void warning(String msg) { isWarning = true; message = msg; }

        void info(String msg) { message = msg; }

        // Readers for the hashes; numbers may arrive as text.
        static JsonElement get(JsonObject o, String key) {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key) : null;
        }

        static String str(JsonObject o, String key) {
            JsonElement e = get(o, key);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        static Long lng(JsonObject o, String key) {
            String s = str(o, key);
            if (s == null || s.isEmpty()) return null;
            return (long) Double.parseDouble(s);
        }

        static long lng(JsonObject o, String key, long dflt) {
            Long v = lng(o, key);
            return v == null ? dflt : v;
        }

        static Double dbl(JsonObject o, String key) {
            String s = str(o, key);
            return s == null || s.isEmpty() ? null : Double.parseDouble(s);
        }

        static boolean bool(JsonObject o, String key) {
            String s = str(o, key);
            return "true".equalsIgnoreCase(s);
        }

        String baseUrl() { return server.baseUrl; }
    }

    private StubServer(HttpServer http, Model model) {
        this.http = http;
        this.model = model;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        LoginActions.register(handlers);
        ClockActions.register(handlers);
        ManagerActions.register(handlers);
        http.createContext("/", this::serve);
        http.createContext("/idp/", this::idp);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the seed file next to the sources. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultSeed());
    }

    public static StubServer start(int port, Path seedFile) throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, new Model(seed));
        http.start();
        return server;
    }

    /** seed.json: the system property stubs.server.seed, else stubs/server/seed.json from the working directory. */
    private static Path defaultSeed() {
        String prop = System.getProperty("stubs.server.seed");
        if (prop != null) return Paths.get(prop);
        Path p = Paths.get("stubs", "server", "seed.json");
        return Files.exists(p) ? p : Paths.get("seed.json");
    }

    public String baseUrl() { return baseUrl; }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The one-time code last sent to a phone number or email (as a test reads a text message). */
    public String otpFor(String loginId) {
        synchronized (model) {
            String k = loginId.contains("@") ? loginId.toLowerCase() : loginId.replaceAll("\\D", "");
            String[] otp = model.otps.get(k);
            return otp == null ? null : otp[0];
        }
    }

    /** The password of an account (as a test reads the mail that sent it). */
    public String passwordFor(String email) {
        synchronized (model) {
            Model.Emp e = model.empByEmail(email);
            return e == null ? null : e.password;
        }
    }

    /** An employee's punches as the app reads them (EOTdyEmpPunDetail fields), oldest first. */
    public List<Map<String, Object>> punchesOf(String email) {
        synchronized (model) {
            Model.Emp e = model.empByEmail(email);
            List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (Model.Punch p : model.punchesOf(e.primaryKey, java.time.LocalDate.MIN, java.time.LocalDate.MAX)) {
                list.add(Views.punch(model, p));
            }
            return list;
        }
    }

    /** The pay period that holds the day, as the payroll screens read it (totals, problem counts, isPosted). */
    public Map<String, Object> payPeriodOf(java.time.LocalDate day) {
        synchronized (model) {
            return ManagerActions.periodTotals(model, model.payPeriodOf(day));
        }
    }

    /** An employee's extra pays as the app reads them (EOEmpExtraPay fields). */
    public List<Map<String, Object>> extraPaysOf(String email) {
        synchronized (model) {
            Model.Emp e = model.empByEmail(email);
            List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (Model.ExtraPay x : model.extraPays) if (x.empPk == e.primaryKey) list.add(ManagerActions.extraPay(model, x));
            return list;
        }
    }

    /** An employee's shifts as the app reads them (EOEmpShift fields, with their offers). */
    public List<Map<String, Object>> shiftsOf(String email) {
        synchronized (model) {
            Model.Emp e = model.empByEmail(email);
            List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (Model.Shift s : model.shifts) if (s.empPk != null && s.empPk == e.primaryKey) list.add(Views.shift(model, s));
            return list;
        }
    }

    /** The site as the app reads it (EOSiteMain fields: siteLatitude, siteLongitude, rangeRadius, isGeoLocEnable...). */
    public Map<String, Object> site() {
        synchronized (model) {
            return Views.site(model);
        }
    }

    /** How many times the app has asked for the action so far. */
    public int requestCount(String action) {
        return requestCounts.getOrDefault(action, 0);
    }

    /** Lets time pass on the server's clock (e.g. the length of a meal break). */
    public void advanceClock(int minutes) {
        synchronized (model) {
            model.clockOffsetMins += minutes;
        }
    }

    /** The site an employee's join request went to, or null when none was recorded. */
    public Long joinRequestOf(String email) {
        synchronized (model) {
            return model.employeeRequests.get(email.toLowerCase());
        }
    }

    /** Whether the employee has an open session (logged in and not logged out). */
    public boolean hasSession(String email) {
        synchronized (model) {
            for (Model.Session s : model.sessions.values()) if (s.emp != null && s.emp.emailID.equalsIgnoreCase(email)) return true;
            return false;
        }
    }

    /** The log files uploaded so far (ownerID, storeID, busiDate, typeID, deviceID, text), oldest first. */
    public List<Map<String, Object>> logUploads() {
        synchronized (model) {
            return new java.util.ArrayList<>(model.logUploads);
        }
    }

    /** Ends the employee's sessions, as the server's session timeout does. */
    public void expireSessions(String email) {
        synchronized (model) {
            model.sessions.values().removeIf(s -> s.emp != null && s.emp.emailID.equalsIgnoreCase(email));
        }
    }

    /** The support requests sent from the help menu (emailID, message, appName, appVersion, deviceModel, deviceOS). */
    public List<Map<String, Object>> supportRequests() {
        synchronized (model) {
            return new java.util.ArrayList<>(model.supportRequests);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("stub server listening on " + server.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "{\"error\":\"POST only\"}", null);
                return;
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            JsonObject body;
            try (InputStream in = ex.getRequestBody()) {
                JsonElement el = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                body = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException bad) {
                send(ex, 400, "{\"error\":\"body is not JSON\"}", null);
                return;
            }
            String action = actionOf(path, body);
            Handler handler = action == null ? null : handlers.get(action);
            if (handler == null) {
                send(ex, 404, "{\"error\":\"unknown action " + action + " on /" + path + "\"}", null);
                return;
            }
            requestCounts.merge(action, 1, Integer::sum);
            Req r = new Req(this, action, path, body);
            synchronized (model) {
                r.session = session(ex);
                String uniqueId = ex.getRequestHeaders().getFirst("HWUniqueID");
                if (r.session == null && uniqueId != null && model.sessions.containsKey(uniqueId)) {
                    // The session an identity provider sign-in opened under the login's unique id.
                    r.session = model.sessions.get(uniqueId);
                    r.setCookie = COOKIE + "=" + uniqueId + "; Path=/; HttpOnly";
                }
                if (path.startsWith("rest/auth/") && r.session == null && !NO_SESSION_NEEDED.contains(action)) {
                    // 401, which the app answers with a silent re-login and one retry.
                    r.sessionLost = r.doLogOut = true;
                    r.error("Your session has expired. Please log in again.");
                } else {
                    try {
                        handler.handle(r);
                    } catch (IllegalArgumentException | IllegalStateException badInput) {
                        r.result.clear();
                        r.error(badInput.getMessage());
                    }
                }
            }
            send(ex, r.sessionLost ? 401 : 200, GSON.toJson(envelope(r)), r.setCookie);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}", null);
        }
    }

    /**
     * The identity provider's sign-in page (GET idp/login?token=...): the token the login handed
     * out signs its user in; the page sets the cookie idpUserDetails to the login response (JSON,
     * URL-encoded) whose HWUniqueID names the session it opened.
     */
    private void idp(HttpExchange ex) throws IOException {
        try (ex) {
            String query = ex.getRequestURI().getQuery();
            String token = query != null && query.startsWith("token=") ? query.substring(6) : "";
            String cookie = null, page;
            synchronized (model) {
                Model.Emp e = model.idpTokens.remove(token);
                if (e == null) {
                    page = "This sign-in link is not valid any more. Please log in again.";
                } else {
                    String uniqueId = UUID.randomUUID().toString();
                    Model.Session s = new Model.Session(uniqueId);
                    s.emp = e;
                    model.sessions.put(uniqueId, s);
                    String json = GSON.toJson(Views.loginResponse(model, e, baseUrl, uniqueId));
                    cookie = "idpUserDetails=" + java.net.URLEncoder.encode(json, StandardCharsets.UTF_8) + "; Path=/";
                    page = "Signed in as " + e.title + ".";
                }
            }
            byte[] bytes = ("<html><body><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
            ex.sendResponseHeaders(cookie != null ? 200 : 401, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** queryParamHash.actionID; the path's last segment (Bean.method) when the body names none. */
    private static String actionOf(String path, JsonObject body) {
        JsonObject qp = body.has("queryParamHash") && body.get("queryParamHash").isJsonObject()
                ? body.getAsJsonObject("queryParamHash") : null;
        if (qp != null && qp.has("actionID") && !qp.get("actionID").isJsonNull()) {
            return qp.get("actionID").getAsString();
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.contains(".") ? last.replace('.', '_') : null;
    }

    private Model.Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && COOKIE.equals(kv[0])) {
                    Model.Session s = model.sessions.get(kv[1]);
                    if (s != null) {
                        long timeout = model.seed.get("sessionTimeoutSeconds").getAsLong() * 1000;
                        if (System.currentTimeMillis() - s.lastSeen > timeout) {
                            model.sessions.remove(s.id);
                            continue;
                        }
                        s.lastSeen = System.currentTimeMillis();
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /** Opens a new session for the employee (ending the caller's old one) and sets its cookie on the reply. */
    static Model.Session openSession(Req r, Model.Emp emp, boolean isSupport) {
        if (r.session != null) r.model().sessions.remove(r.session.id);
        Model.Session s = new Model.Session(UUID.randomUUID().toString());
        s.emp = emp;
        s.isSupport = isSupport;
        r.model().sessions.put(s.id, s);
        r.session = s;
        r.setCookie = COOKIE + "=" + s.id + "; Path=/; HttpOnly";
        return s;
    }

    /** Ends the caller's session; a late logout of a session already replaced leaves the new cookie alone. */
    static void closeSession(Req r) {
        if (r.session == null) return;
        r.model().sessions.remove(r.session.id);
        r.session = null;
        r.setCookie = COOKIE + "=; Path=/; Max-Age=0";
    }

    private static Map<String, Object> envelope(Req r) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("isError", r.isError);
        msg.put("isWarning", r.isWarning);
        msg.put("message", r.message);
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("responseResult", r.result);
        env.put("responseMsg", msg);
        env.put("customErrorCode", r.errorCode);
        env.put("doLogOut", r.doLogOut);
        return env;
    }

    private static void send(HttpExchange ex, int status, String json, String setCookie) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
