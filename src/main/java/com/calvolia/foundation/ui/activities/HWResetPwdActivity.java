/*
 * Checks three password fields locally, then posts the email with the current and new passwords to
 * the reset action at the configured SSO URL. On success it closes and logs in with the new
 * password. Only the first failing check is reported, and nothing is sent until all checks pass.
 */
package com.calvolia.foundation.ui.activities;

import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;

import java.util.Collections;

/**
 * Forced password change of the user of the "empEmailID" extra (AjaxBean_resetPassword); the user
 * is then logged in with the new password.
 */
public class HWResetPwdActivity extends FNActivity {

    private String emailID;
    private FNEditText currentView, newView, confirmView;

    @Override
    protected void getArgs() {
        super.getArgs();
        // May be null; the info text then shows an empty email.
        emailID = getIntent().getStringExtra("empEmailID");
    }

    @Override
    protected int layoutResID() {
        return R.layout.hw_reset_pwd;
    }

    @Override
    public void loadView() {
        ((FNTextView) findViewById(R.id.hwResetPwdInfoView)).setText(getString(R.string.hw_reset_pwd_info, emailID != null ? emailID : ""));
        currentView = findViewById(R.id.hwResetPwdCurrentView);
        newView = findViewById(R.id.hwResetPwdNewView);
        confirmView = findViewById(R.id.hwResetPwdConfirmView);
        findViewById(R.id.hwResetPwdSubmitButton).setOnClickListener(this);
        findViewById(R.id.hwResetPwdCancelView).setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwResetPwdSubmitButton) {
            resetPassword(view);
        } else if (view.getId() == R.id.hwResetPwdCancelView) {
            finish();
        }
    }

    private void resetPassword(View view) {
        // Fields are read untrimmed, so spaces count as characters in every comparison.
        String current = text(currentView), newPassword = text(newView), confirm = text(confirmView);
        // Holds the string id of the first failed check; null means all checks passed.
        Integer error = null;
        // Checks run in this order: any blank field, then new and confirm differ, then new equals
        // current. Example: current abc, new xyz, confirm xy gives the mismatch message; current
        // abc, new abc, confirm abc gives the same-password one.
        if (isEmptyStr(current) || isEmptyStr(newPassword) || isEmptyStr(confirm)) {
            error = R.string.hw_reset_pwd_blank;
        } else if (!newPassword.equals(confirm)) {
            error = R.string.hw_reset_pwd_mismatch;
        } else if (newPassword.equals(current)) {
            error = R.string.hw_reset_pwd_same;
        }
        if (error != null) {
            FNUIUtil.showDialog(this, getString(error));
            return;
        }
        // An SSO call (rest/unauth/sso) made before the login response is kept: the config's SSO URL.
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_resetPassword", new FNView(view),
                Collections.singletonList(new FNHttpUrl(application().appConfigObj().ssoUrl, application().restPath("AjaxBean_resetPassword"))));
        request.addToObjectHash("emailID", emailID);
        request.addToObjectHash("oldPassword", current);
        request.addToObjectHash("newPassword", newPassword);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        FNHttpUtil.doRequest((req, resp) -> {
            finish();
            // New credentials are built from the email and the new password, so the login uses the
            // password just set.
            FNLoginServiceFactory.factory().authenticateUser(true, new BNELoginCredentials(emailID, newPassword));
        }, request);
    }

    private static String text(FNEditText view) {
        // A null text reads as empty, which the blank check then catches.
        return view.getText() != null ? view.getText().toString() : "";
    }
}
