/*
 * Takes the one-time password sent by the previous sign-in page and submits or checks it. It also
 * runs two countdowns: one until the code expires and one until a new code may be requested.
 * isSignup decides the flow on every call by reading PreviousAccessPage from app data, so bottom
 * text, back target, verify and resend all follow the same stored value. Timers start when the
 * view is set up and on every reset, always after cancelling the running ones. They are cancelled
 * when the view is destroyed or when the signup code is accepted. A new code from either resend
 * path comes back through onGenerateOtp, which resets the page.
 */
package com.calvolia.foundation.ui.fragment;

import android.os.CountDownTimer;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOOtpTimer;
import com.calvolia.foundation.factory.HWSignupServiceFactory;
import com.calvolia.foundation.ui.activities.HWLoginActivity;

import java.util.Locale;

/**
 * One-time password page (OTP_VERIFY). The page that sent the code is stored in app data under
 * "PreviousAccessPage":
 * - LOGIN_PAGE: the code logs the user in with the phone number (the login service sends
 *   phoneNumber + otp for a login id that is not an email); resend asks AjaxBean_generateOTP again.
 * - SIGNUP_PAGE: the code of the owner signup ("signUpData") is checked with
 *   RIBLoginBean_signupOTPverfy, then the owner is registered; resend uses RIBLoginBean_signupOTP.
 * The expiry and resend delays (seconds) come from the login activity.
 */
public class HWOtpVerifyFragment extends HWAuthFragment {

    private static final String SIGNUP_PAGE = "SIGNUP_PAGE";

    private FNTextView infoView, timerView, resendView;
    private FNEditText otpView;
    private FNButton verifyButton;
    /**
     * Null when not running; cancelTimers sets them back to null after cancelling.
     */
    private CountDownTimer expiryTimer, resendTimer;

    @Override
    protected int fragmentLayout() {
        return R.layout.hw_otp_verify;
    }

    @Override
    protected void loadView() {
        infoView = findViewById(R.id.hwOtpInfoView);
        otpView = findViewById(R.id.hwOtpInputView);
        timerView = findViewById(R.id.hwOtpTimerView);
        verifyButton = findViewById(R.id.hwOtpVerifyButton);
        resendView = findViewById(R.id.hwOtpResendView);
    }

    @Override
    protected void setClickListeners() {
        verifyButton.setOnClickListener(this);
        resendView.setOnClickListener(this);
        otpView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (isDoneOnEnter(keyEvent, actionId)) {
                verify(verifyButton);
            }
            return false;
        });
    }

    @Override
    protected void setAccessibility() {
        // Timers start once the views and listeners are ready; reset() restarts them on later
        // openings.
        startTimers();
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwOtpVerifyButton) {
            verify(view);
        } else if (view.getId() == R.id.hwOtpResendView && resendView.isEnabled()) {
            resend(view);
        }
    }

    @Override
    public int bottomText() {
        return isSignup() ? R.string.hw_otp_back_to_signup : R.string.back_to_login;
    }

    @Override
    public String previousPageId() {
        return isSignup() ? SIGNUP_PAGE : "LOGIN_PAGE";
    }

    /**
     * Each opening clears the code and restarts the timers of the code just sent.
     */
    @Override
    protected void resetViews() {
        otpView.setText(null);
        startTimers();
    }

    @Override
    public void onDestroyView() {
        // Timers stop before the views go away, so no tick writes to the views of a destroyed
        // page.
        cancelTimers();
        super.onDestroyView();
    }

    private boolean isSignup() {
        // Any value other than SIGNUP_PAGE in any letter case, or no value at all, counts as the
        // login flow.
        return SIGNUP_PAGE.equalsIgnoreCase(application().appDataForKey("PreviousAccessPage", String.class));
    }

    private String loginId() {
        HWLoginActivity activity = getLoginAcitivty();
        return activity != null ? activity.getLoginID() : null;
    }

    private void verify(View view) {
        String otp = getTextFromView(otpView);
        if (isEmptyStr(otp)) {
            FNUIUtil.showDialog(getLifecycleActivity(), getString(R.string.hw_otp_blank));
            return;
        }
        if (isSignup()) {
            verifySignupOtp(view, otp);
        } else {
            // In the login flow no request is built here; the login service receives the login id
            // and the code as credentials.
            FNLoginServiceFactory.factory().authenticateUser(true, new BNELoginCredentials(loginId(), otp));
        }
    }

    private void verifySignupOtp(View view, String otp) {
        SignUpKey signUpKey = application().appDataForKey("signUpData", SignUpKey.class);
        // Without stored signup data the code is not sent and nothing is shown.
        if (signUpKey == null) {
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_signupOTPverfy", new FNView(view),
                application().actionURLs("RIBLoginBean_signupOTPverfy"));
        // The check sends fullPhoneNumber. The registration below passes phoneNumber, isdCode and
        // countryCode separately.
        request.addToObjectHash("phoneNumber", signUpKey.fullPhoneNumber());
        request.addToObjectHash("emailID", signUpKey.emailID);
        request.addToObjectHash("otp", otp);
        startHttpWorker((req, res) -> {
            // The code was accepted, so the countdowns stop before registration starts.
            cancelTimers();
            BNELoginCredentials credentials = new BNELoginCredentials(signUpKey.fullName, signUpKey.emailID, "",
                    signUpKey.phoneNumber, otp, signUpKey.isdCode, signUpKey.countryCode);
            HWSignupServiceFactory.factory().registerNewUser(getLifecycleActivity(), view, true, credentials, null);
        }, request);
    }

    private void resend(View view) {
        if (!isSignup()) {
            // The login flow reuses the base request with resend set to true; its answer also
            // reaches onGenerateOtp.
            generateOtp(loginId(), true);
            return;
        }
        SignUpKey signUpKey = application().appDataForKey("signUpData", SignUpKey.class);
        if (signUpKey == null) {
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_signupOTP", new FNView(view),
                application().actionURLs("RIBLoginBean_signupOTP"));
        request.addToObjectHash("phoneNumber", signUpKey.fullPhoneNumber());
        request.addToObjectHash("emailID", signUpKey.emailID);
        request.setResultEntityType(EOOtpTimer.class);
        startHttpWorker((req, res) -> {
            EOOtpTimer otpTimer = res.resultObject();
            // Timers are stored only when the answer carries them and the page is still in the
            // login activity; the page resets either way.
            if (otpTimer != null && getLoginAcitivty() != null) {
                getLoginAcitivty().setOtpExpire(otpTimer.otpExpiryTime);
                getLoginAcitivty().setResendOtp(otpTimer.resendOTPTime);
            }
            onGenerateOtp();
        }, request);
    }

    /**
     * A new code was sent while this page shows: start over with its timers.
     */
    @Override
    protected void onGenerateOtp() {
        // Replaces the base behaviour of opening OTP_VERIFY, since this page is already showing.
        resetViews();
    }

    private void startTimers() {
        // Any running countdowns stop first, so two timers never write to the same views.
        cancelTimers();
        HWLoginActivity activity = getLoginAcitivty();
        if (activity == null || infoView == null) {
            return;
        }
        infoView.setText(getString(R.string.hw_otp_info, isNonEmptyStr(loginId()) ? loginId() : ""));
        // The activity holds the delays in seconds, and they become milliseconds here. For
        // example, 120 gives 120000 ms, ticking once a second.
        long expiryMillis = (long) (activity.getOtpExpire() * 1000);
        long resendMillis = (long) (activity.getResendOtp() * 1000);

        // An earlier expiry may have disabled the button, so every start enables it again.
        verifyButton.setEnabled(true);
        // A delay of 0 or less starts no expiry countdown and leaves the timer text empty.
        if (expiryMillis > 0) {
            expiryTimer = new CountDownTimer(expiryMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    timerView.setText(getString(R.string.hw_otp_expires_in, minutesSeconds(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    timerView.setText(R.string.hw_otp_expired);
                    verifyButton.setEnabled(false);
                    // Once the code has expired only a new code helps, so resend opens even if its
                    // own countdown is still running.
                    resendView.setEnabled(true);
                }
            }.start();
        } else {
            timerView.setText(null);
        }

        // Resend is available at once when there is no resend delay; otherwise it stays disabled
        // until its countdown finishes.
        resendView.setEnabled(resendMillis <= 0);
        if (resendMillis > 0) {
            resendTimer = new CountDownTimer(resendMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    resendView.setText(getString(R.string.hw_otp_resend_in, minutesSeconds(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    resendView.setText(R.string.hw_otp_resend);
                    resendView.setEnabled(true);
                }
            }.start();
        } else {
            resendView.setText(R.string.hw_otp_resend);
        }
    }

    private void cancelTimers() {
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    private static String minutesSeconds(long millis) {
        // Rounds up to whole seconds, so the display reaches 00:00 only at the end. For example,
        // 61500 ms gives 62 s, shown as 01:02, and 1 ms shows 00:01.
        long seconds = (millis + 999) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
