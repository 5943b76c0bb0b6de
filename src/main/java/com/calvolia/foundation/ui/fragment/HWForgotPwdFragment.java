/*
 * Lets a user ask for a new password by email from the login activity's pager. The submit button
 * and the keyboard's done action both go through submit, which checks the address locally before
 * posting it. The answer is shown in a dialog; closing it stores the email as the login id and
 * switches to the login page. Opening the page refills the field from the login id when that id is
 * an email.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;

/**
 * Forgot-password page (FORGOT_PWD_PAGE): sends the email to AjaxBean_forgotPassword, which mails
 * the user a new password, then returns to the login page once the message is read.
 */
public class HWForgotPwdFragment extends HWAuthFragment {

    private FNEditText emailView;
    private FNButton submitButton;

    @Override
    protected int fragmentLayout() {
        return R.layout.hw_forgot_pwd;
    }

    @Override
    protected void loadView() {
        emailView = findViewById(R.id.hwForgotPwdEmailView);
        submitButton = findViewById(R.id.hwForgotPwdSubmitButton);
    }

    @Override
    protected void setClickListeners() {
        submitButton.setOnClickListener(this);
        // The done key submits just like the button. Returning false leaves the editor's own
        // handling of the action in place.
        emailView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (isDoneOnEnter(keyEvent, actionId)) {
                submit(submitButton);
            }
            return false;
        });
    }

    @Override
    public void execute(View view) {
        // Only the submit button has this fragment as its click listener, but the id is checked
        // all the same.
        if (view.getId() == R.id.hwForgotPwdSubmitButton) {
            submit(view);
        }
    }

    @Override
    public int bottomText() {
        return R.string.back_to_login;
    }

    @Override
    public String previousPageId() {
        return "LOGIN_PAGE";
    }

    /**
     * The email typed on the login page is offered again.
     */
    @Override
    protected void resetViews() {
        String loginId = getLoginAcitivty() != null ? getLoginAcitivty().getLoginID() : null;
        // A phone-number login id, or none, clears the field instead.
        emailView.setText(isNonEmptyStr(loginId) && FNUtil.isValidEmail(loginId) ? loginId : null);
    }

    private void submit(View view) {
        String email = getTextFromView(emailView);
        // Blank and malformed addresses stop here with a dialog, and no request is sent.
        if (isEmptyStr(email)) {
            FNUIUtil.showDialog(getLifecycleActivity(), getString(R.string.email_id_cannot_be_blank));
            return;
        } else if (!FNUtil.isValidEmail(email)) {
            FNUIUtil.showDialog(getLifecycleActivity(), getString(R.string.enterValidMail));
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_forgotPassword", new FNView(view),
                application().actionURLs("AjaxBean_forgotPassword"));
        request.addToObjectHash("emailID", email);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        // The worker's own info display is turned off, since the answer's message is shown in the
        // dialog below.
        request.setShowInfo(false);
        startHttpWorker((req, res) -> {
            // An empty server message falls back to the hw_forgot_pwd_sent text.
            String message = res.message();
            new FNAlertDialog(getLifecycleActivity()) {
                @Override
                public void onDefault() {
                    // The email is stored as the login id so the login page can offer it when it
                    // opens.
                    dismiss();
                    if (getLoginAcitivty() != null) {
                        getLoginAcitivty().setLoginID(email);
                        getLoginAcitivty().openPageForId("LOGIN_PAGE");
                    }
                }
            }.show(isNonEmptyStr(message) ? message : getString(R.string.hw_forgot_pwd_sent));
        }, request);
    }
}
