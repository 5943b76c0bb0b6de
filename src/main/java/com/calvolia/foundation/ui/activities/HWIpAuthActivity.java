/*
 * Holds the login credentials passed in by the intent and offers three actions on them: submit the
 * mailed code, ask for a new one, or leave. A submit sends the email, the code, the device details
 * and the device id. On success this screen closes and the login service authenticates the same
 * credentials again. A resend only clears the code field once the server answers.
 */
package com.calvolia.foundation.ui.activities;

import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.DeviceUUIDFactory;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;

/**
 * Second-level authentication of a login from an unknown device or network: the server mailed a
 * security code (AjaxBean_resendPasscode sends another); once AjaxBean_validateSecurityKey accepts
 * the code, the login of the "loginCredentials" extra runs again.
 */
public class HWIpAuthActivity extends FNActivity {

    private BNELoginCredentials loginCredentials;
    private FNEditText codeView;

    @Override
    protected void getArgs() {
        super.getArgs();
        // May be null when the intent lacks the extra. loadView then shows an empty email and
        // validateSecurityKey refuses to send.
        loginCredentials = getIntent().getParcelableExtra("loginCredentials");
    }

    @Override
    protected int layoutResID() {
        return R.layout.hw_ip_auth;
    }

    @Override
    public void loadView() {
        codeView = findViewById(R.id.hwIpAuthCodeView);
        FNTextView infoView = findViewById(R.id.hwIpAuthInfoView);
        infoView.setText(getString(R.string.hw_ip_auth_info, loginCredentials != null ? loginCredentials.loginID : ""));
        findViewById(R.id.hwIpAuthSubmitButton).setOnClickListener(this);
        findViewById(R.id.hwIpAuthResendView).setOnClickListener(this);
        findViewById(R.id.hwIpAuthCancelView).setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwIpAuthSubmitButton) {
            validateSecurityKey(view);
        } else if (view.getId() == R.id.hwIpAuthResendView) {
            resendPasscode(view);
        } else if (view.getId() == R.id.hwIpAuthCancelView) {
            finish();
        }
    }

    private void validateSecurityKey(View view) {
        // A null text counts as empty, and surrounding spaces are trimmed before the code is sent.
        String code = codeView.getText() != null ? codeView.getText().toString().trim() : "";
        // Missing credentials get the same blank-code message as a missing code, since there would
        // be no email to send.
        if (isEmptyStr(code) || loginCredentials == null) {
            FNUIUtil.showDialog(this, getString(R.string.hw_ip_auth_blank));
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_validateSecurityKey", new FNView(view),
                application().actionURLs("AjaxBean_validateSecurityKey"));
        request.addToQueryParamHash("emailID", loginCredentials.loginID);
        request.addToQueryParamHash("securityKey", code);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        // The device id goes in the posted object, unlike the other fields, which are query
        // parameters.
        request.addToObjectHash("deviceID", DeviceUUIDFactory.factory().getDeviceUniqueId());
        FNHttpUtil.doRequest((req, resp) -> {
            // The device is trusted now, so the same login goes through.
            finish();
            // The same credentials object from the intent is passed back, so the login repeats
            // with the original login values; the code is not passed on.
            FNLoginServiceFactory.factory().authenticateUser(true, loginCredentials);
        }, request);
    }

    private void resendPasscode(View view) {
        if (loginCredentials == null) {
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_resendPasscode", new FNView(view),
                application().actionURLs("AjaxBean_resendPasscode"));
        request.addToQueryParamHash("emailID", loginCredentials.loginID);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        // Clearing the field once the server answers keeps an old code from being submitted in
        // place of the new one.
        FNHttpUtil.doRequest((req, resp) -> codeView.setText(null), request);
    }
}
