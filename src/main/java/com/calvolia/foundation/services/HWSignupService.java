/*
 * Builds and sends the sign-up POST for one set of credentials, choosing the action by whether a
 * manager email is present. The application object supplies the action's URLs and, for a new
 * owner, the app key and type. The credentials supply the person's name, email, phone and country
 * fields, plus the manager email and site key for an employee. On success the caller's callback
 * takes precedence; without one, a login activity is moved to its login page.
 */
package com.calvolia.foundation.services;

import android.view.View;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.util.FNObjectUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.ISignupService;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.ui.activities.HWLoginActivity;

/**
 * Sends sign-ups to the app instance of the held login response. Credentials with a manager
 * email are an employee asking to join that manager's site (HWLoginBean_requestToAddEmployee);
 * others sign up a new owner (HWLoginBean_signup).
 */
public class HWSignupService implements ISignupService {

    @Override
    public void registerNewUser(Object activity, View view, boolean showBusy, BNELoginCredentials credentials, ISignupSuccessCallBack callBack) {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        // Only the presence of managerEmailID decides the branch; the email itself is not checked
        // here.
        boolean isEmployee = FNObjectUtil.isNonEmptyStr(credentials.managerEmailID);
        String actionId = isEmployee ? "HWLoginBean_requestToAddEmployee" : "HWLoginBean_signup";
        // The same actionId names the request and picks its URLs, so the two cannot disagree.
        FNHttpRequest request = FNHttpUtil.initPostRequest(actionId, new FNView(view), application.actionURLs(actionId));
        request.addToObjectHash("fullName", credentials.fullName);
        request.addToObjectHash("firstName", credentials.firstName);
        request.addToObjectHash("lastName", credentials.lastName);
        request.addToObjectHash("emailID", credentials.loginID);
        request.addToObjectHash("phoneNumber", credentials.phoneNumber);
        request.addToObjectHash("cntryISDCode", credentials.cntryISDCode);
        request.addToObjectHash("countryCode", credentials.countryCode);
        if (isEmployee) {
            request.addToObjectHash("managerEmailID", credentials.managerEmailID);
            request.addToObjectHash("sitePk", credentials.sitePk);
        } else {
            request.addToObjectHash("appPK", application.eoAppMainPk());
            request.addToObjectHash("appType", application.appType());
        }
        // This is the success handler only. With a callback the activity is left alone; with
        // neither a callback nor an HWLoginActivity nothing happens.
        FNHttpUtil.doRequest((req, response) -> {
            if (callBack != null) {
                callBack.onSignupSuccess();
            } else if (activity instanceof HWLoginActivity) {
                // A new owner logs in with the email just registered.
                ((HWLoginActivity) activity).setLoginID(credentials.loginID);
                ((HWLoginActivity) activity).openPageForId("LOGIN_PAGE");
            }
        }, request, showBusy);
    }
}
