// Stand-in for the app's server, written for this project: login, sign-up, session and contact actions.
package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.StubServer.Req;
import static stubs.server.Views.o;

/** The login chain and the other calls of the calvolia layer. */
final class LoginActions {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginActions() { }

    static void register(Map<String, StubServer.Handler> h) {
        h.put("AjaxBean_loginViaMob", LoginActions::login);
        h.put("RIBLoginBean_authenticateUserMob", LoginActions::login);
        h.put("AjaxBean_loginAsSupport", LoginActions::loginAsSupport);
        h.put("AjaxBean_customerData", LoginActions::customerData);
        h.put("RIBLoginBean_getDataForCustomer", LoginActions::dataForCustomer);
        h.put("RIBClockBean_serverTime", r -> r.data(o("data", r.model().now().toInstant().toEpochMilli())));
        h.put("AjaxBean_logout", LoginActions::logout);
        h.put("RIBLoginBean_logoutUserMob", LoginActions::logout);
        h.put("EOCustomer_loginViaEmpPin", LoginActions::loginViaPin);
        h.put("AjaxBean_generateOTP", LoginActions::generateOtp);
        h.put("AjaxBean_getAppInstance", LoginActions::appInstance);
        h.put("RIBLoginBean_checkCustExist", LoginActions::checkCustExist);
        h.put("RIBLoginBean_signupOTP", LoginActions::resendSignupOtp);
        h.put("RIBLoginBean_signupOTPverfy", LoginActions::signupOtpVerify);
        h.put("AjaxBean_forgotPassword", LoginActions::forgotPassword);
        h.put("HWLoginBean_signup", LoginActions::signup);
        h.put("HWLoginBean_requestToAddEmployee", LoginActions::requestToAddEmployee);
        h.put("RIBAdminBean_siteList", LoginActions::siteList);
        h.put("EOSiteMain_checkValidityForApp", LoginActions::checkValidityForApp);
        h.put("EOCustUser_contacts", LoginActions::contacts);
        h.put("AjaxBean_validateSecurityKey", LoginActions::validateSecurityKey);
        h.put("AjaxBean_resendPasscode", LoginActions::resendPasscode);
        h.put("AjaxBean_resetPassword", LoginActions::resetPassword);
        h.put("AdminAjaxBean_loadMobFAQJson", LoginActions::faq);
        h.put("AjaxBean_sendMobSupportReq", LoginActions::supportRequest);
        h.put("AjaxBean_addLogs", LoginActions::addLogs);
    }

    /** Records an uploaded log file: its ids and its text, undoing the app's gzip and Base64. */
    private static void addLogs(Req r) throws java.io.IOException {
        byte[] gz = java.util.Base64.getDecoder().decode(Req.str(r.oh, "logData"));
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gz))) {
            r.model().logUploads.add(o("ownerID", Req.lng(r.oh, "ownerID"), "storeID", Req.lng(r.oh, "storeID"),
                    "busiDate", Req.str(r.oh, "busiDate"), "typeID", Req.str(r.oh, "typeID"), "deviceID", Req.str(r.oh, "deviceID"),
                    "text", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
        }
    }

    /** The help menu's FAQ of the app: seed.json faq, {question, answer} pairs. */
    private static void faq(Req r) {
        Model m = r.model();
        r.data(Req.lng(r.oh, "appPK", 0) == m.appMainPk ? m.seed.getAsJsonArray("faq") : new ArrayList<>());
    }

    /** A support request from the help menu, kept for the support team to answer by email. */
    private static void supportRequest(Req r) {
        String email = param(r, "emailID"), message = param(r, "message");
        if (email == null || !email.contains("@") || message == null || message.isBlank()) {
            r.error("Please enter your email address and a message.");
            return;
        }
        r.model().supportRequests.add(o("emailID", email, "message", message, "appName", param(r, "appName"),
                "appVersion", param(r, "appVersion"), "deviceModel", param(r, "deviceModel"), "deviceOS", param(r, "deviceOS")));
        r.data(true);
    }

    /** A value from queryParamHash, else objectHash. */
    private static String param(Req r, String key) {
        String v = Req.str(r.qp, key);
        return v != null ? v : Req.str(r.oh, key);
    }

    /** Email + password, or phone + OTP. Opens the session. */
    private static void login(Req r) {
        Model m = r.model();
        String email = param(r, "emailID"), phone = param(r, "phoneNumber");
        Model.Emp e;
        if (email != null && !email.isEmpty()) {
            e = m.empByEmail(email.trim());
            String pwd = param(r, "passwordHash");
            if (e == null) {
                r.error("No account is registered with " + email + ".");
                return;
            }
            if (e.idp) {
                // The organisation signs its users in at its identity provider, which checks the password.
                String token = UUID.randomUUID().toString();
                m.idpTokens.put(token, e);
                Map<String, Object> resp = Views.loginResponse(m, e, r.baseUrl(), token);
                resp.put("isIDPEnabled", true);
                resp.put("routeUrl", r.baseUrl() + "idp/login?token=" + token);
                r.data(resp);
                return;
            }
            if (pwd == null || !pwd.equals(e.password)) {
                r.error("The email or password you entered is incorrect.");
                return;
            }
        } else if (phone != null && !phone.isEmpty()) {
            e = m.empByPhone(phone);
            if (e == null) {
                r.error("No account is registered with the phone number " + phone + ".");
                return;
            }
            if (!checkOtp(r, phone, param(r, "otp"))) return;
        } else {
            r.error("Please enter your email address or phone number.");
            return;
        }
        String uniqueId = UUID.randomUUID().toString();
        StubServer.openSession(r, e, false);
        Map<String, Object> resp = Views.loginResponse(m, e, r.baseUrl(), uniqueId);
        String deviceId = param(r, "deviceID");
        if (e.secondLevelAuth && !e.trustedDevices.contains(deviceId)) {
            // A device the user has not used before: a security key is mailed (printed) first.
            issueOtp(r, e.emailID);
            resp.put("routeUrl", "secondLevelAuth");
        } else if (e.changePassword) {
            resp.put("routeUrl", "changePassword");
        }
        r.data(resp);
    }

    /** Second-level auth: the mailed key makes the device trusted for the user. */
    private static void validateSecurityKey(Req r) {
        Model.Emp e = r.model().empByEmail(String.valueOf(param(r, "emailID")));
        if (e == null || !checkOtp(r, e.emailID, param(r, "securityKey"))) {
            if (e == null) r.error("No account is registered with " + param(r, "emailID") + ".");
            return;
        }
        e.trustedDevices.add(param(r, "deviceID"));
        r.data(true);
    }

    private static void resendPasscode(Req r) {
        Model.Emp e = r.model().empByEmail(String.valueOf(param(r, "emailID")));
        if (e == null) {
            r.error("No account is registered with " + param(r, "emailID") + ".");
            return;
        }
        issueOtp(r, e.emailID);
        r.info("A new security key has been sent to " + e.emailID + ".");
        r.data(true);
    }

    /** The forced (or any) change of password: the current one must match. */
    private static void resetPassword(Req r) {
        Model.Emp e = r.model().empByEmail(String.valueOf(param(r, "emailID")));
        String oldPwd = param(r, "oldPassword"), newPwd = param(r, "newPassword");
        if (e == null || oldPwd == null || !oldPwd.equals(e.password)) {
            r.error("The current password you entered is incorrect.");
            return;
        }
        if (newPwd == null || newPwd.length() < 6) {
            r.error("The new password must have at least 6 characters.");
            return;
        }
        e.password = newPwd;
        e.changePassword = false;
        r.info("Your password has been changed.");
        r.data(true);
    }

    /** A support user signs in for a customer named by its email or an employee's email or phone. */
    private static void loginAsSupport(Req r) {
        Model m = r.model();
        String supportEmail = param(r, "altaUserEmailID"), pwd = param(r, "passwordHash"), target = param(r, "emailID");
        boolean known = false;
        for (var el : m.seed.getAsJsonArray("supportUsers")) {
            JsonObject s = el.getAsJsonObject();
            if (s.get("emailID").getAsString().equalsIgnoreCase(supportEmail == null ? "" : supportEmail)
                    && s.get("password").getAsString().equals(pwd)) {
                known = true;
            }
        }
        if (!known) {
            r.error("The support email or password you entered is incorrect.");
            return;
        }
        Model.Emp e = null;
        if (target != null && target.equalsIgnoreCase(m.customer.emailID)) {
            for (Model.Emp c : m.emps) if (e == null && c.isManager()) e = c;
        } else if (target != null) {
            e = target.contains("@") ? m.empByEmail(target) : m.empByPhone(target);
        }
        if (e == null) {
            r.error("No customer account matches " + target + ".");
            return;
        }
        StubServer.openSession(r, e, true);
        r.data(Views.loginResponse(m, e, r.baseUrl(), UUID.randomUUID().toString()));
    }

    private static void customerData(Req r) {
        Model m = r.model();
        long scPK = Req.lng(r.oh, "scPK", m.customer.primaryKey);
        if (scPK != m.customer.primaryKey && r.emp().customers.contains(scPK)) {
            // An organisation of the user that does not run this app.
            Map<String, Object> instance = Views.appInstance(m, r.emp(), r.baseUrl() + "noAppLive");
            ((Map<String, Object>) instance.get("selectedObjectHash")).put("scPK", scPK);
            r.data(instance);
            return;
        }
        if (scPK != m.customer.primaryKey) {
            r.error("You do not belong to this organisation.");
            return;
        }
        r.data(Views.appInstance(m, r.emp(), r.baseUrl()));
    }

    /** The current user of the chosen customer; FN500 while the app is not subscribed. */
    private static void dataForCustomer(Req r) {
        Model m = r.model();
        if (r.session == null) {
            r.doLogOut = true;
            r.error("Your session has expired. Please log in again.");
            return;
        }
        Model.Emp e = r.emp();
        long scPK = Req.lng(r.qp, "scPK", 0);
        if (scPK != m.customer.primaryKey) {
            r.errorCode = "FN501";
            r.error("You are not authorised to use this organisation.");
            return;
        }
        Long altaUserPK = Req.lng(r.qp, "altaUserPK");
        if (!r.session.isSupport && altaUserPK != null && altaUserPK != 0 && altaUserPK != e.altaUserPk) {
            r.errorCode = "FN501";
            r.error("You are not authorised to use this organisation.");
            return;
        }
        if (!m.appSubscribed || Boolean.FALSE.equals(e.subscribeApp)) {
            if (Req.bool(r.oh, "subscribeApp") && e.isManager()) {
                m.appSubscribed = true;
                e.subscribeApp = true;
            } else {
                // Not an error: the app asks the user to subscribe and repeats the request.
                r.errorCode = "FN500";
                return;
            }
        }
        r.data(Views.currentUser(m, e));
    }

    private static void logout(Req r) {
        StubServer.closeSession(r);
        r.data(true);
    }

    /** Shared-device login by employee PIN within the customer the device was shared for. */
    private static void loginViaPin(Req r) {
        Model m = r.model();
        long scPK = Req.lng(r.qp, "headerID", 0);
        if (scPK != m.customer.primaryKey) {
            r.doLogOut = true;
            r.error("This device is no longer shared for an organisation.");
            return;
        }
        Model.Emp e = m.empByPin(param(r, "pin"));
        if (e == null) {
            r.error("The PIN you entered is not valid.");
            return;
        }
        StubServer.openSession(r, e, false);
        r.data(Views.currentUser(m, e));
    }

    /** The login id of an OTP call: phone number, else email. */
    private static String loginId(Req r) {
        for (String k : new String[]{"phoneNumber", "loginID", "mobileNumber", "emailID"}) {
            String v = param(r, k);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private static String key(String loginId) {
        return loginId.contains("@") ? loginId.toLowerCase() : loginId.replaceAll("\\D", "");
    }

    /** Issues a one-time code; printed on the console, as the server would text it. */
    static Map<String, Object> issueOtp(Req r, String loginId) {
        Model m = r.model();
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        long valid = m.seed.get("otpValidSeconds").getAsLong();
        String k = key(loginId);
        m.otps.put(k, new String[]{otp, String.valueOf(System.currentTimeMillis() + valid * 1000)});
        System.out.println("stub server: OTP for " + k + " is " + otp);
        return o("otpExpiryTime", valid, "resendOTPTime", m.seed.get("resendOtpSeconds").getAsLong());
    }

    private static boolean checkOtp(Req r, String loginId, String otp) {
        String[] issued = r.model().otps.get(key(loginId));
        if (issued == null) {
            r.error("Please request a verification code first.");
            return false;
        }
        if (System.currentTimeMillis() > Long.parseLong(issued[1])) {
            r.error("The verification code has expired. Please request a new one.");
            return false;
        }
        if (otp == null || !issued[0].equals(otp.trim())) {
            r.error("The verification code you entered is not valid.");
            return false;
        }
        r.model().otps.remove(key(loginId));
        return true;
    }

    private static void generateOtp(Req r) {
        String id = loginId(r);
        if (id == null) {
            r.error("Please enter your phone number.");
            return;
        }
        Model m = r.model();
        if ((id.contains("@") ? m.empByEmail(id) : m.empByPhone(id)) == null) {
            r.error("No account is registered with " + id + ".");
            return;
        }
        r.data(issueOtp(r, id));
    }

    private static void appInstance(Req r) {
        Model m = r.model();
        Map<String, Object> resp = Views.loginResponse(m, null, r.baseUrl(), UUID.randomUUID().toString());
        r.data(resp);
    }

    /** Sign-up step 1: refuses a known email or phone, otherwise texts a code to the phone. */
    private static void checkCustExist(Req r) {
        Model m = r.model();
        String email = param(r, "emailID"), phone = param(r, "phoneNumber");
        if (email != null && m.empByEmail(email) != null) {
            r.error("An account with the email " + email + " already exists. Please log in.");
            return;
        }
        if (phone != null && m.empByPhone(phone) != null) {
            r.error("An account with the phone number " + phone + " already exists. Please log in.");
            return;
        }
        String id = phone != null && !phone.isEmpty() ? phone : email;
        if (id == null || id.isEmpty()) {
            r.error("Please enter your email address and phone number.");
            return;
        }
        r.data(issueOtp(r, id));
    }

    private static void resendSignupOtp(Req r) {
        String id = loginId(r);
        if (id == null) {
            r.error("Please enter your phone number.");
            return;
        }
        r.data(issueOtp(r, id));
    }

    private static void signupOtpVerify(Req r) {
        String id = loginId(r);
        if (id == null) {
            r.error("Please enter your phone number.");
            return;
        }
        if (!checkOtp(r, id, param(r, "otp"))) return;
        r.model().verifiedPhones.add(key(id));
        r.info("Your phone number is verified.");
        r.data(true);
    }

    private static boolean isVerified(Model m, String phone) {
        String digits = key(phone);
        for (String v : m.verifiedPhones) if (!digits.isEmpty() && (v.endsWith(digits) || digits.endsWith(v))) return true;
        return false;
    }

    /** A new password, printed on the console as the server would mail it. */
    private static String issuePassword(Model.Emp e) {
        e.password = "Tmp" + String.format("%06d", RANDOM.nextInt(1_000_000)) + "!";
        System.out.println("stub server: password for " + e.emailID.toLowerCase() + " is " + e.password);
        return e.password;
    }

    private static void forgotPassword(Req r) {
        String email = param(r, "emailID");
        Model.Emp e = email == null ? null : r.model().empByEmail(email.trim());
        if (e == null) {
            r.error("No account is registered with " + email + ".");
            return;
        }
        issuePassword(e);
        r.info("A new password has been sent to " + e.emailID + ".");
        r.data(true);
    }

    /** Creates the new account as the manager of a site of its own, not yet set up (the setup wizard), and mails its password. */
    private static void signup(Req r) {
        Model m = r.model();
        String email = param(r, "emailID"), phone = param(r, "phoneNumber");
        String name = param(r, "fullName");
        if (email == null || email.isEmpty() || name == null || name.isEmpty()) {
            r.error("Please enter your name and email address.");
            return;
        }
        if (m.empByEmail(email) != null) {
            r.error("An account with the email " + email + " already exists. Please log in.");
            return;
        }
        if (phone != null && !phone.isEmpty() && !isVerified(m, phone)) {
            r.error("Please verify your phone number first.");
            return;
        }
        Model.Emp e = new Model.Emp();
        e.primaryKey = m.newPk();
        e.custUserPk = m.newPk();
        e.altaUserPk = m.newPk();
        e.role = "MANAGER";
        e.title = name;
        e.emailID = email;
        e.phoneNumber = phone;
        e.payRate = 0;
        Model.Site site = new Model.Site();
        site.primaryKey = m.newPk();
        site.name = name + "'s site";
        site.wIndex = 1;
        m.sites.add(site);
        e.homeSite = site.primaryKey;
        m.loginUsers.add(e);
        issuePassword(e);
        r.info("Welcome " + name + ", your password has been sent to " + email + ".");
        r.data(true);
    }

    /** A new employee asks the site's manager to add them; the request is kept for the manager. */
    private static void requestToAddEmployee(Req r) {
        Model m = r.model();
        String email = param(r, "emailID"), manager = param(r, "managerEmailID");
        if (manager == null) manager = param(r, "managerPhone");
        Long sitePk = Req.lng(r.oh, "sitePk");
        if (sitePk == null) sitePk = Req.lng(r.qp, "sitePk");
        if (email == null || email.isEmpty()) {
            r.error("Please enter your email address.");
            return;
        }
        if (m.empByEmail(email) != null) {
            r.error("An account with the email " + email + " already exists. Please log in.");
            return;
        }
        Model.Emp mgr = manager == null ? null : manager.contains("@") ? m.empByEmail(manager) : m.empByPhone(manager);
        Model.Site site = sitePk == null ? null : m.site(sitePk);
        if (site == null && (mgr == null || !mgr.isManager())) {
            r.error("No manager or site matches your request.");
            return;
        }
        if (site == null) site = m.homeSite(mgr);
        m.employeeRequests.put(email.toLowerCase(), site.primaryKey);
        r.info("Your request has been sent to the manager of " + site.name + ".");
        r.data(true);
    }

    /** EOSearchSite rows of the sites at a Google place. */
    private static void siteList(Req r) {
        Model m = r.model();
        String placeId = param(r, "searchKey");
        List<Object> list = new ArrayList<>();
        String mgrEmail = null;
        for (Model.Emp e : m.emps) if (mgrEmail == null && e.isManager()) mgrEmail = e.emailID;
        for (Model.Site s : m.sites) {
            if (placeId == null || !placeId.equals(s.placeId)) continue;
            list.add(o("primaryKey", s.primaryKey, "orgName", m.customer.orgName, "managerEmailID", mgrEmail,
                    "textDescription", s.name, "address", s.address));
        }
        r.data(list);
    }

    private static void checkValidityForApp(Req r) {
        Model m = r.model();
        Model.Site site = m.site(Req.lng(r.qp, "headerID", 0));
        if (site == null) {
            r.error("You do not have access to this site.");
            return;
        }
        int active = 0;
        for (Model.Emp e : m.emps) if (m.homeSite(e) == site) active++;
        r.data(o("activeEmpCount", active, "wIndex", m.wIndex(site)));
    }

    /** BNEEmpContact rows of the organisation's other people. */
    private static void contacts(Req r) {
        Model m = r.model();
        List<Object> list = new ArrayList<>();
        for (Model.Emp e : m.emps) {
            if (e == r.emp()) continue;
            list.add(o("primaryKey", e.primaryKey, "title", e.title, "objUrl", e.objUrl(), "cellNumber", e.phoneNumber,
                    "emailID", e.emailID, "eoCustUser", e.custUserPk));
        }
        r.data(list);
    }
}
