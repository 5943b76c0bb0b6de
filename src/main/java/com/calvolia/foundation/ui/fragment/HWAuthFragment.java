/*
 * Shared behaviour of the sign-in pages hosted by HWLoginActivity: a default bottom-bar text and
 * back target, a reset hook, a support-login flag and the OTP request. Subclasses override
 * bottomText and previousPageId and implement resetViews; reset() forwards to resetViews only once
 * the page has a view. generateOtp posts the request, stores the login id and timers on the
 * activity, then calls onGenerateOtp. By default that switches to the OTP_VERIFY page, and the OTP
 * page overrides it to restart its own timers.
 */
package com.calvolia.foundation.ui.fragment;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.entity.EOOtpTimer;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.Collections;

/**
 * Base of the pages of the login activity's pager (login, signup, OTP, forgot password, SAML).
 * A page is found by the id given in auth_page_config.json; the activity resets it each time it
 * is opened and shows bottomText() in its bottom bar, a tap on which opens previousPageId().
 */
public abstract class HWAuthFragment extends HWFragment {

    /**
     * Set and read through the accessors below; nothing in this class acts on it.
     */
    private boolean enableSupportLogin;

    /**
     * Text of the activity's bottom bar for this page; 0 shows no text.
     */
    public int bottomText() {
        return 0;
    }

    /**
     * The page the bottom bar goes back to.
     */
    public String previousPageId() {
        return "LOGIN_PAGE";
    }

    /**
     * Called by the activity each time the page is opened.
     */
    public void reset() {
        // Without a view, the view fields that subclasses look up may be unset, so resetViews is
        // skipped.
        if (getView() != null) {
            resetViews();
        }
    }

    /**
     * Clears (or refills) the page's fields when the page is opened.
     */
    protected abstract void resetViews();

    public boolean isEnableSupportLogin() {
        return enableSupportLogin;
    }

    public void setEnableSupportLogin(boolean enableSupportLogin) {
        this.enableSupportLogin = enableSupportLogin;
    }

    /**
     * Whether taps on the app logo may open the app URL selection dialog on this page.
     */
    public boolean isOpenAppUrlSelectionDialog() {
        return false;
    }

    public HWLoginActivity getLoginAcitivty() {
        // Null when the page is detached or hosted by another activity, so every caller checks for
        // null before use.
        return getLifecycleActivity() instanceof HWLoginActivity ? (HWLoginActivity) getLifecycleActivity() : null;
    }

    /**
     * Asks the server to send a one-time password to loginId (a phone number or an email). The
     * expiry and resend timers of the answer are kept on the activity for the OTP page, then
     * onGenerateOtp() runs.
     */
    protected void generateOtp(String loginId, boolean resend) {
        // An SSO call (rest/unauth/sso) sent before any login response exists: the config's SSO URL.
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_generateOTP", new FNView("generateOtp", getClassName()),
                Collections.singletonList(new FNHttpUrl(application().appConfigObj().ssoUrl, application().restPath("AjaxBean_generateOTP"))));
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        // A value that FNUtil.isValidEmail accepts is sent as emailID; anything else is sent as
        // phoneNumber.
        request.addToObjectHash(FNUtil.isValidEmail(loginId) ? "emailID" : "phoneNumber", loginId);
        // Tells the server whether this is a repeat request for the same id.
        request.addToObjectHash("isResend", resend);
        // The answer is parsed into EOOtpTimer so its expiry and resend delays can be read below.
        request.setResultEntityType(EOOtpTimer.class);
        startHttpWorker((req, res) -> {
            EOOtpTimer otpTimer = res.resultObject();
            HWLoginActivity activity = getLoginAcitivty();
            // If the page has left the login activity before the answer arrives, nothing is stored
            // and no page is opened.
            if (activity == null) {
                return;
            }
            // The id is stored before onGenerateOtp runs, so the OTP page can show it and reuse it
            // for login or resend.
            activity.setLoginID(loginId);
            // When the answer carries no timer, the activity keeps its earlier expiry and resend
            // values.
            if (otpTimer != null) {
                activity.setOtpExpire(otpTimer.otpExpiryTime);
                activity.setResendOtp(otpTimer.resendOTPTime);
            }
            onGenerateOtp();
        }, request);
    }

    /**
     * Runs once the server has sent a one-time password; the default opens the OTP page.
     */
    protected void onGenerateOtp() {
        // Outside the login activity there is no pager, so nothing opens.
        HWLoginActivity activity = getLoginAcitivty();
        if (activity != null) {
            activity.openPageForId("OTP_VERIFY");
        }
    }
}
