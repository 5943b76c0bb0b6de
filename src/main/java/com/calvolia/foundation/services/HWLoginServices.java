/*
 * Drives mobile sign-in: it builds login requests (email and password or phone and OTP, support
 * agent, SAML identity provider, or employee PIN on a shared device), sends them through
 * FNHttpUtil with itself as the callback, and routes each reply by action id in onHttpSuccess. A
 * successful login stores the response on the application and picks a customer user. It may then
 * fetch app info and show a downtime notice, and it finally requests customer data and opens the
 * main screen through openMainPage. The fields showBusy, loginCredentials and userDetails carry
 * state between these asynchronous steps, so authenticateUser must set them before the callbacks
 * that read loginCredentials run. reLogin runs the same chain synchronously through doRequest and
 * reports the outcome as a boolean.
 */
package com.calvolia.foundation.services;

import android.content.Intent;
import android.view.View;

import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNView;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.DeviceUUIDFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.json.FNGson;
import com.android.foundation.services.FNLoginService;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOAppInstance;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.provider.HWAsynQueryTask;
import com.calvolia.foundation.provider.HWQueryEnum;
import com.calvolia.foundation.provider.HWQueryRequest;
import com.calvolia.foundation.ui.activities.HWAppUgradeDlgActivity;
import com.calvolia.foundation.ui.activities.HWCustomerActivity;
import com.calvolia.foundation.ui.activities.HWIpAuthActivity;
import com.calvolia.foundation.ui.activities.HWResetPwdActivity;
import com.calvolia.foundation.ui.dialog.HWDownTimeDialog;
import com.calvolia.foundation.util.IHWApplicationHelper;

import java.util.HashMap;

public class HWLoginServices extends FNLoginService implements IHWApplicationHelper {

    /**
     * Busy-indicator flag from the latest entry call, reused by follow-up requests such as the
     * customer-data call.
     */
    private boolean showBusy;
    /**
     * Credentials of the current attempt, set by authenticateUser or reLogin and read later by
     * callbacks, the SAML path and openMainPage; most of those readers assume it is non-null.
     */
    private BNELoginCredentials loginCredentials;
    /**
     * Decoded SAML user details. While this is non-empty, a repeated SAML callback sends no new
     * request; openMainPage clears it once the main screen opens.
     */
    private HashMap<String, String> userDetails;

    @Override
    public void autoLogin(BNELoginInfo info, boolean showBusy) {
        // Wraps the saved info's readable email and password in credentials and takes the normal
        // authentication path.
        authenticateUser(showBusy, new BNELoginCredentials(info.readableEmailId(), info.readablePassword()));
    }

    @Override
    public void authenticateUser(boolean showBusy, Object data) {
        this.showBusy = showBusy;
        loginCredentials = (BNELoginCredentials) data;
        // PIN logins skip the login endpoints: they build a local login response from the
        // shared-device record and call the employee PIN endpoint.
        if (loginCredentials.isEmpIdLogin) {
            //Employee PIN login
            authenticateEmployee(loginCredentials);
            return;
        }

        FNHttpRequest request;
        // A non-empty supportId means an agent logs in on behalf of that user; otherwise the email
        // or phone login request is built.
        if (isNonEmptyStr(loginCredentials.supportId)) {
            request = loginSupportRequest(loginCredentials);
        } else {
            request = loginRequest(loginCredentials);
        }
        // Both variants deserialize into EOLoginResponse, and the reply arrives in onHttpSuccess.
        request.setResultEntityType(EOLoginResponse.class);
        FNHttpUtil.doRequest(this, request, showBusy);
    }

    @Override
    public void getAppInfo(boolean showBusy, Object data) {
        this.showBusy = showBusy;
        FNHttpUtil.doRequest(this, appInfoRequest(), showBusy);
    }

    @Override
    public void authenticateSAMLUser(String loginResponseJSON, boolean showBusy) {
        this.showBusy = showBusy;
        // With support credentials, the SAML payload is Base64-encoded JSON of user details that
        // is forwarded to the server. Otherwise the payload is the login-response JSON itself,
        // which is stored before customer data is requested.
        if (isNonEmpty(loginCredentials) && isNonEmptyStr(loginCredentials.supportId)) {
            String userDetailsJson = FNUtil.decodeStringFromBase64(loginResponseJSON);
            // Keeps repeated SAML callbacks for the same login from sending the request twice.
            if (isEmpty(userDetails)) {
                userDetails = FNGson.store().fromJson(HashMap.class, userDetailsJson);
                authenticateSAMLRequest(userDetails, showBusy);
            }
        } else {
            EOLoginResponse response = FNGson.store().fromJson(EOLoginResponse.class, loginResponseJSON);
            hwApplication().storeLoginInfo(response);
            hwApplication().setLoginResponse(response);
            getCustomerData();
        }
    }

    /**
     * Same parameters as loginSupportRequest but sent to the identity-provider action, with the
     * decoded user-details map in the object hash. onHttpSuccess handles the reply like any other
     * user login.
     */
    private void authenticateSAMLRequest(HashMap<String, String> userMap, boolean showBusy) {
        this.showBusy = showBusy;
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_idpLoginViaMob", new FNView("loginSupportSAMLRequest", getClass().getSimpleName()), hwApplication().actionURLs("AjaxBean_idpLoginViaMob"));
        request.addToQueryParamHash("altaUserEmailID", loginCredentials.loginID);
        request.addToQueryParamHash("passwordHash", loginCredentials.passKey);
        request.addToQueryParamHash("emailID", loginCredentials.supportId);
        request.addToQueryParamHash("isMobileReq", true);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("userDetails", userMap);
        request.setResultEntityType(EOLoginResponse.class);
        FNHttpUtil.doRequest(this, request, showBusy);
    }

    @Override
    public boolean reLogin(String actionId) {
        // Returns true only when auto login is enabled, the saved email and password are both
        // non-empty, the login succeeds without second-level auth, and reFetchAppInfo succeeds;
        // every other case returns false.
        BNELoginInfo info = application().autoLoginEnabled() ? application().savedLoginInfo() : null;
        if ((info != null) && (!isEmptyStr(info.emailID) && !isEmptyStr(info.password))) {
            loginCredentials = new BNELoginCredentials(info.readableEmailId(), info.readablePassword());
            FNHttpRequest request = loginRequest(loginCredentials);
            EOLoginResponse response = null;
            request.setResultEntityType(EOLoginResponse.class);
            // Sent synchronously to the SSO URL plus the action's REST path, so the result is
            // ready on return and no callback methods run.
            FNHttpResponse httpResponse = doRequest(new FNHttpUrl(application().appConfigObj().ssoUrl, hwApplication().restPath(request.actionId())), request);
            if (!httpResponse.isError()) {
                response = httpResponse.resultObject();
            }
            if (response != null) {
                // When second-level auth is required, no verification screen is opened here, so
                // re-login returns false.
                if (!response.isSecondLevelAuthEnabled()) {
                    storeLoginResponse(response);
                    return reFetchAppInfo(actionId);
                }
            }
        }
        return false;
    }

    @Override
    public void storeLoginResponse(Object data) {
        EOLoginResponse loginResponse = (EOLoginResponse) data;
        hwApplication().setLoginResponse(loginResponse);
        EOCustUser eoCustUser = null;
        // The customer-specific user is looked up only when a customer key greater than zero is
        // stored. It then supplies its app-instance selection and receives the response's
        // HWUniqueID.
        if (hwApplication().scPK() > 0) {
            eoCustUser = loginResponse.eoCustUser(hwApplication().scPK());
        }
        if (eoCustUser != null) {
            if (eoCustUser.loginMap != null) {
                loginResponse().selectedObjectHash = eoCustUser.loginMap.selectedObjectHash;
            }
            eoCustUser.HWUniqueID = loginResponse.HWUniqueID;
        }
    }

    @Override
    public FNHttpRequest loginRequest(Object data) {
        BNELoginCredentials credentials = (BNELoginCredentials) data;
        boolean isPhoneLogin = !FNUtil.isValidEmail(credentials.loginID);
        // Direct-URL configurations use the RIB action and others the Ajax one; onHttpSuccess
        // handles both the same way.
        String actionName = hwApplication().appConfigObj().isDirectUrl ? "RIBLoginBean_authenticateUserMob" : "AjaxBean_loginViaMob";
        FNHttpRequest request = FNHttpUtil.initPostRequest(actionName, new FNView("loginRequest", getClass().getSimpleName()), hwApplication().actionURLs(actionName));
        request.addToQueryParamHash(isPhoneLogin ? "phoneNumber" : "emailID", credentials.loginID);
        request.addToQueryParamHash(isPhoneLogin ? "otp" : "passwordHash", credentials.passKey);
        request.addToQueryParamHash("deviceToken", hwApplication().deviceToken());
        request.addToQueryParamHash("deviceType", hwApplication().deviceType());
        request.addToQueryParamHash("eoAppMainPK", hwApplication().eoAppMainPk());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        // deviceModel is sent twice: as a query parameter from application() and in the object
        // hash from hwApplication().
        request.addToObjectHash("deviceName", hwApplication().deviceName());
        request.addToObjectHash("deviceModel", hwApplication().deviceModel());
        request.addToObjectHash("deviceID", DeviceUUIDFactory.factory().getDeviceUniqueId());
        return request;
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        // The five login actions share onUserAuthenticated and the two employee actions go to
        // onEmployeeAuthenticated, followed by the app-info and customer-data handlers; unlisted
        // action ids are ignored.
        switch (req.actionId()) {
            case "RIBLoginBean_authenticateUserMob":
            case "AjaxBean_loginViaMob":
            case "AjaxBean_idpLoginViaMob":
            case "AjaxBean_loginAsSupport":
            case "AjaxBean_login": {
                onUserAuthenticated((EOLoginResponse) response.resultObject());
                break;
            }
            case "EOCustomer_loginViaEmpPin":
            case "EOCustomer_loginViaEmpID": {
                onEmployeeAuthenticated((EOCurrentUser) response.resultObject());
                return;
            }
            case "AjaxBean_customerData": {
                onAppInfoReceived((EOAppInstance) response.resultObject());
                break;
            }
            case "RIBLoginBean_getDataForCustomer": {
                onCustomerDataReceived(response);
                break;
            }
        }
    }

    @Override
    public void onHttpFailure(IHTTPReq req, FNHttpResponse httpResponse) {
        // Only employee-login failures are handled here. Other failed requests are handled in
        // onHttpMsgDlgDismiss after their error dialog closes.
        if ("EOCustomer_loginViaEmpID".equals(req.actionId()) || "EOCustomer_loginViaEmpPin".equals(req.actionId())) {
            onEmployeeAuthenticationError(httpResponse);
            return;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
        // After an error dialog closes, a failed listed login or app-info request resets device
        // data, while a failed customer-data request goes to onCustomerDataErrorDialog.
        if (response.isError()) {
            switch (req.actionId()) {
                case "RIBLoginBean_authenticateUserMob":
                case "AjaxBean_loginViaMob":
                case "AjaxBean_idpLoginViaMob":
                case "AjaxBean_loginAsSupport":
                case "AjaxBean_customerData": {
                    FNUtil.resetDeviceData();
                    break;
                }
                case "RIBLoginBean_getDataForCustomer": {
                    onCustomerDataErrorDialog(response);
                    break;
                }
            }
        }
    }

    /**
     * Checks run in this order: identity-provider redirect, a single customer user without app
     * access, second-level auth, then password reset, and the first match ends the flow. Only when
     * none applies is the response stored and customer selection continued.
     */
    protected void onUserAuthenticated(EOLoginResponse loginResponse) {
        if (loginResponse == null)
            return;
        FNActivity activity = application().getActivity();
        if (loginResponse.isIDPEnabled) {
            activity.finish();
            SAMLConfig config = new SAMLConfig();
            // The route URL is split at '?': the part before becomes the SAML page URL and the
            // part after becomes the auto-login info. For example, "path?token" gives url "path"
            // and autoLoginInfo "token".
            String[] split = loginResponse.routeUrl.split("\\?");
            config.url = split[0];
            config.autoLoginInfo = split[1];
            config.cookieName = "idpUserDetails";
            openSAMLActivity(config);
            return;
        } else if ((loginResponse.custUserArray.size() == 1) && !loginResponse.custUserArray.get(0).canAccesApp()) {
            showErrorMsg(FNStringUtil.getStringForID(R.string.unauthorized));
            return;
        } else if (loginResponse.isSecondLevelAuthEnabled()) {
            openIpAuthActivity();
            return;
        } else if (loginResponse.isResetPasswordPage()) {
            opeChangePasswordPage();
            return;
        }
        // Credentials are saved for later auto login only for non-support logins on a device with
        // no shared-device record.
        if (!isNonEmptyStr(loginCredentials.supportId) && (hwApplication().sharedDevice() == null)) {
            hwApplication().storeLoginInfo(loginCredentials.loginID, loginCredentials.passKey);
        }
        hwApplication().setLoginResponse(loginResponse);
        // Continues with the one-argument overload, which picks the customer user.
        authenticateUser(showBusy);
    }

    /**
     * Shows the user's notification template, and customer data is requested only when the user
     * proceeds.
     */
    private void showDownTimePopUp(EOCustUser eoCustUser) {
        new HWDownTimeDialog() {
            @Override
            protected void onProceed() {
                getCustomerData();
            }
        }.show(eoCustUser.loginMap.notifTemplate);
    }

    private void authenticateEmployee(BNELoginCredentials credentials) {
        // Builds a local login response from the shared-device record so later customer-data steps
        // see its app URL and its ssPK and scPK; a shared device must already be stored.
        EOSharedDevice device = hwApplication().sharedDevice();
        EOLoginResponse loginResponse = new EOLoginResponse();
        loginResponse.redirectUrl = device.appUrl;
        EOSelectedObject selectedObject = new EOSelectedObject();
        selectedObject.ssPK = device.ssPK;
        selectedObject.scPK = device.scPK;
        loginResponse.selectedObjectHash = selectedObject;
        hwApplication().setLoginResponse(loginResponse);

        FNHttpRequest httpRequest = loginWithEmpIdRequest(credentials);
        // The reply deserializes into the user class from FNUserFactory, and onHttpSuccess casts
        // it to EOCurrentUser.
        httpRequest.setResultEntityType(FNUserFactory.factory().userClass());
        FNHttpUtil.doRequest(this, httpRequest, showBusy);
    }

    private void onEmployeeAuthenticated(EOCurrentUser currentUser) {
        // Only the email is stored, with a null password.
        hwApplication().storeLoginInfo(currentUser.emailID, null);
        if (currentUser.eoAppVcDetail != null) {
            // When version details arrive, the upgrade dialog is shown first, and the main page
            // opens only if the user skips.
            new HWAppUgradeDlgActivity(hwApplication().getActivity(), currentUser.eoAppVcDetail.isStopPrevVersion) {
                @Override
                public void onSkip() {
                    openMainPage(currentUser);
                }
            }.show();
        } else {
            openMainPage(currentUser);
        }
    }

    private void onEmployeeAuthenticationError(FNHttpResponse httpResponse) {
        // The shared-device record is removed only when the failed response asks for logout.
        if (httpResponse.doLogOut)
            removeSharedDevice();
    }

    private void removeSharedDevice() {
        // Deletes the row whose key matches the shared-device selection argument, then resets
        // device data in the completion callback.
        HWQueryRequest queryRequest = new HWQueryRequest(hwApplication().sharedDeviceContentUris());
        queryRequest.transactionType = HWQueryEnum.DB_DELETE;
        queryRequest.selection = "key = ?";
        queryRequest.selectionArgs = HWConstants.SELECTION_ARG_SHAREDDEVICE;
        HWAsynQueryTask.start(queryRequest, EOSharedDevice.class, response -> {
            if (queryRequest.transactionType == HWQueryEnum.DB_DELETE)
                FNUtil.resetDeviceData();
        });
    }

    /**
     * Attaches the fetched app instance to the selected customer user. If it flags a notification,
     * the downtime dialog takes over and customer data is requested only from its proceed action.
     */
    private void onAppInfoReceived(EOAppInstance loginMap) {
        EOCustUser eoCustUser = hwApplication().selectedCustUser();
        if (eoCustUser != null) {
            eoCustUser.loginMap = loginMap;
            if (eoCustUser.loginMap != null && eoCustUser.loginMap.isNotifExists) {
                showDownTimePopUp(eoCustUser);
                return;
            }
        }
        getCustomerData();
    }

    protected void getCustomerData() {
        // customerRequest returns null after showing an error when no app is live, so nothing is
        // sent.
        FNHttpRequest request = customerRequest();
        if (request == null)
            return;
        FNHttpUtil.doRequest(this, request, showBusy);
    }

    protected void onCustomerDataReceived(FNHttpResponse response) {
        // FN500 asks the user to subscribe: confirming sets subscribeApp on the selected user and
        // repeats the request, which then carries subscribeApp true. FN501 shows the unauthorized
        // message. Any other code falls through to the success path.
        FNResponseErrorCode errorCode = FNResponseErrorCode.fromIID(response.customErrorCode);
        if (errorCode == FNResponseErrorCode.FN500) {
            new FNAlertDialog(application().getActivity(), true, false) {
                @Override
                public void onConfirmation() {
                    EOCustUser eoCustUser = hwApplication().selectedCustUser();
                    if (eoCustUser != null)
                        eoCustUser.subscribeApp = true;
                    getCustomerData();
                    dismiss();
                }

                @Override
                public void onCancelConfirmation() {

                    // On the customer picker screen, cancelling leaves the user there; on any
                    // other screen the customer-data error handling runs.
                    if (!(application().getActivity() instanceof HWCustomerActivity)) {
                        errorOnCustomerData(response);
                    }
                    dismiss();
                }
            }.show(String.format(FNStringUtil.getStringForID(R.string.app_not_subscribed), application().appName()));
            return;
        } else if (errorCode == FNResponseErrorCode.FN501) {
            new FNAlertDialog(application().getActivity()) {
                @Override
                public void onDefault() {
                    if (!(application().getActivity() instanceof HWCustomerActivity)) {
                        FNUtil.resetDeviceData();
                    }
                }
            }.show(FNStringUtil.getStringForID(R.string.unauthorized));
            return;
        }
        FNActivity activity = application().getActivity();
        EOCurrentUser currentUser = (EOCurrentUser) response.resultObject();
        if (currentUser != null && currentUser.eoAppVcDetail != null) {
            // Falls back to hwApplication's activity when application() reports none.
            new HWAppUgradeDlgActivity(activity == null ? hwApplication().getActivity() : activity, currentUser.eoAppVcDetail.isStopPrevVersion) {
                @Override
                public void onSkip() {
                    openMainPage(currentUser);
                }
            }.show();
        } else {
            openMainPage(currentUser);
        }
    }

    private void onCustomerDataErrorDialog(FNHttpResponse response) {
        if (!(application().getActivity() instanceof HWCustomerActivity)) {
            errorOnCustomerData(response);
        }
    }

    /**
     * storeCurrentUser returns an empty value on success; otherwise its message is shown instead
     * of navigating.
     */
    protected void openMainPage(EOCurrentUser currentUser) {
        String message = storeCurrentUser(currentUser);
        if (isEmptyStr(message)) {
            Intent intent = new Intent(hwApplication().getActivity(), FNMainActivityFactory.factory().activityClass());
            // When a notification is present, it and the default menu ID are cleared after being
            // passed, so a later openMainPage does not repeat them.
            if (loginCredentials != null) {
                intent.putExtra("defaultMenuID", loginCredentials.defaultMenuID);
                if (loginCredentials.eoNotification != null) {
                    intent.putExtra("eoNotification", loginCredentials.eoNotification);
                    loginCredentials.eoNotification = null;
                    loginCredentials.defaultMenuID = null;
                }
            }
            // The setup wizard starts when the app is not configured, or when a site-based app has
            // no sites; in the no-site case the wizard starts at index 1.
            if (!application().isAppConfigured() || (hwApplication().isSiteBased() && (currentUser.siteCount() == 0))) {
                if (hwApplication().isSiteBased() && (currentUser.siteCount() == 0)) {
                    hwApplication().setWizardIndex(1);
                }
                intent.putExtra("isStartWizard", true);
            }
            // Clearing userDetails lets the next SAML support login send its request again.
            userDetails = null;
            application().startActivity(intent, false);
        } else {
            showErrorMsg(message);
        }
    }

    /**
     * A saved customer user for the credentials' notification comes first. If there is none and
     * the login response holds exactly one customer user, the selected user is taken.
     * loginCredentials and a stored login response are required.
     */
    public void authenticateUser(boolean showBusy) {
        this.showBusy = showBusy;
        EOCustUser savedUser = hwApplication().savedCustUser(loginCredentials.eoNotification);
        boolean isSaved = (savedUser != null);
        if (savedUser == null && hwApplication().getLoginResponse().custUserArray.size() == 1) {
            savedUser = hwApplication().selectedCustUser();
        }
        if (savedUser != null) {
            hwApplication().putScPk(savedUser.eoCustomer().primaryKey);
            // A saved user gets app info fetched first, which continues through onAppInfoReceived.
            // A sole user's existing loginMap is used directly and may show the downtime dialog.
            if (isSaved) {
                getAppInfo(this.showBusy, savedUser);
            } else {
                if (savedUser.loginMap != null && savedUser.loginMap.isNotifExists) {
                    showDownTimePopUp(savedUser);
                    return;
                }
                getCustomerData();
            }
        } else {
            // If no customer user can be chosen, the customer picker replaces the current screen.
            application().startActivityFinishOld(HWCustomerActivity.class);
        }
    }

    /**
     * loginID and passKey are the agent's own credentials, and supportId is the user being
     * accessed.
     */
    protected FNHttpRequest loginSupportRequest(BNELoginCredentials loginCredentials) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_loginAsSupport", new FNView("loginSupportRequest", getClass().getSimpleName()), hwApplication().actionURLs("AjaxBean_loginAsSupport"));
        request.addToQueryParamHash("altaUserEmailID", loginCredentials.loginID);
        request.addToQueryParamHash("passwordHash", loginCredentials.passKey);
        request.addToQueryParamHash("emailID", loginCredentials.supportId);
        request.addToQueryParamHash("isMobileReq", true);
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        return request;
    }

    private FNHttpRequest loginWithEmpIdRequest(BNELoginCredentials loginCredentials) {
        // The stored customer key is sent as headerID; onHttpSuccess and onHttpFailure treat this
        // action id as an employee login.
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOCustomer_loginViaEmpPin", new FNView("loginWithEmpId", getClass().getSimpleName()), application().actionURLs("EOCustomer_loginViaEmpPin"));
        request.addToQueryParamHash("headerID", hwApplication().scPK());
        request.addToQueryParamHash("pin", loginCredentials.pin);
        request.addToQueryParamHash("deviceToken", hwApplication().deviceToken());
        request.addToQueryParamHash("deviceType", hwApplication().deviceType());
        request.addToQueryParamHash("saPK", hwApplication().eoAppMainPk());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("deviceName", hwApplication().deviceName());
        request.addToObjectHash("deviceModel", hwApplication().deviceModel());
        request.addToObjectHash("deviceID", DeviceUUIDFactory.factory().getDeviceUniqueId());
        request.addToObjectHash("sendZipData", false);
        return request;
    }

    private void openIpAuthActivity() {
        Intent intent = new Intent(application().getActivity(), HWIpAuthActivity.class);
        intent.putExtra("loginCredentials", loginCredentials);
        application().startActivity(intent, false);
    }

    private void opeChangePasswordPage() {
        Intent intent = new Intent(application().getActivity(), HWResetPwdActivity.class);
        intent.putExtra("empEmailID", loginCredentials.loginID);
        application().startActivity(intent, false);
    }

    protected FNHttpRequest customerRequest() {
        EOCustUser customerUser = hwApplication().selectedCustUser();
        EOSelectedObject selectedObject = selectedObject();
        // scPK comes from the selected customer user when there is one, otherwise from the
        // selected object. altaUserPK uses that user's alta-user key if present, else smobuPK, or
        // 0 with no selected object; with no customer user it is the selected object's sauPK.
        Long scPK = (customerUser != null) ? customerUser.eoCustomer().primaryKey : selectedObject.scPK;
        Long altaUserPK = (customerUser != null) ? (isNonEmpty(customerUser.eoAltaUser())) ? customerUser.eoAltaUser().primaryKey : ((selectedObject == null) ? 0 : selectedObject.smobuPK) : selectedObject.sauPK;
        if (customerUser !=null && customerUser.loginMap != null)
            loginResponse().selectedObjectHash = customerUser.loginMap.selectedObjectHash;
        EOLoginResponse response = loginResponse();
        // With no redirect URL, or one containing "noAppLive", an error is shown and null is
        // returned, which callers treat as nothing to send.
        if (response != null && (response.redirectUrl() == null || response.redirectUrl().contains("noAppLive"))) {
            showErrorMsg(FNStringUtil.getStringForID(R.string.noAppLive));
            return null;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_getDataForCustomer", new FNView("customerRequest", getClass().getSimpleName()), hwApplication().actionURLs("RIBLoginBean_getDataForCustomer"));
        request.addToQueryParamHash("scPK", scPK);
        request.addToQueryParamHash("saPK", hwApplication().eoAppMainPk());
        request.addToQueryParamHash("altaUserPK", altaUserPK);
        request.addToQueryParamHash("deviceToken", hwApplication().deviceToken());
        request.addToQueryParamHash("deviceType", hwApplication().deviceType());
        request.addToQueryParamHash("versionName", hwApplication().versionName());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("sendZipData", false);
        request.addToQueryParamHash("appType", hwApplication().appType());
        if (customerUser != null)
            request.addToObjectHash("subscribeApp", customerUser.subscribeApp);
        // The HWUniqueID header prefers the customer user's own ID and otherwise uses the login
        // response's.
        request.addHeader("HWUniqueID", (customerUser != null && isNonEmptyStr(customerUser.gethwUniqueID())) ? customerUser.gethwUniqueID() : loginResponse().HWUniqueID);
        request.setResultEntityType(FNUserFactory.factory().userClass());
        return request;
    }

    /**
     * Identifies the selected user by email, or by phone number when the email is empty, together
     * with the customer key.
     */
    protected FNHttpRequest appInfoRequest() {
        EOCustUser eoCustUser = hwApplication().selectedCustUser();
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_customerData", new FNView("appInfoRequest", getClass().getSimpleName()), application().actionURLs("AjaxBean_customerData"));
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());

        if (eoCustUser != null) {
            request.addToObjectHash(isEmpty(eoCustUser.emailID) ? "phoneNumber" : "emailID", isEmpty(eoCustUser.emailID) ? eoCustUser.phoneNumber : eoCustUser.emailID);
            request.addToObjectHash("scPK", eoCustUser.eoCustomer().primaryKey);
        }
        request.setResultEntityType(EOAppInstance.class);
        return request;
    }

    /**
     * Synchronous form of the app-info step used by reLogin: app info is fetched only when the
     * selected user has no unique ID yet.
     */
    protected boolean reFetchAppInfo(String actionId) {
        EOCustUser eoCustUser = hwApplication().selectedCustUser();
        if (eoCustUser == null)
            return false;
        if (isEmptyStr(eoCustUser.gethwUniqueID())) {
            FNHttpRequest request = appInfoRequest();
            FNHttpResponse response = doRequest(new FNHttpUrl(application().appConfigObj().ssoUrl, hwApplication().restPath(request.actionId())), request);
            if (response != null && !response.responseMsg.isError) {
                eoCustUser.loginMap = response.resultObject();
                loginResponse().selectedObjectHash = eoCustUser.loginMap.selectedObjectHash;
            }
        }
        // The login response's redirect URL is the base address for the synchronous customer-data
        // call.
        String redirectUrl = loginResponse().redirectUrl();
        // The customer data is only fetched once a unique ID is known
        return isNonEmptyStr(eoCustUser.gethwUniqueID()) && reFetchCustomer(redirectUrl, actionId);
    }

    private boolean reFetchCustomer(String baseURL, String actionId) {
        FNHttpRequest request = customerRequest();
        if (request == null)
            return false;
        EOCurrentUser eoCurrentUser = null;
        request.setResultEntityType(FNUserFactory.factory().userClass());
        FNHttpResponse response = doRequest(new FNHttpUrl(baseURL, hwApplication().restPath(request.actionId())), request);
        if (!response.isError()) {
            eoCurrentUser = (EOCurrentUser) response.resultObject();
        }
        if (eoCurrentUser == null) {
            return false;
        }
        // For the logout action, version details are ignored. Otherwise a version marked
        // stop-previous is recorded on the application and the re-fetch returns false.
        EOAppVCDetail vcDetail = isNonEmptyStr(actionId) && actionId.equalsIgnoreCase("RIBLoginBean_logoutUserMob") ? null : eoCurrentUser.eoAppVcDetail;
        if (vcDetail != null && vcDetail.isStopPrevVersion) {
            hwApplication().setAppUpgradeDetail(vcDetail);
            return false;
        } else {
            // Succeeds only when storeCurrentUser returns no message.
            return isEmptyStr(storeCurrentUser(eoCurrentUser));
        }
    }

    /**
     * Validation order: a null user gives a network error, and a user without app access gives
     * unauthorized. Outside standalone mode, an app not configured for the selection's index, or
     * site-based with zero sites, gives app_not_configured unless signup is allowed and the user
     * can configure. A user who passes becomes the logged-in user.
     */
    protected String storeCurrentUser(EOCurrentUser currentUser) {

        EOCustUser eoCustUser = hwApplication().selectedCustUser();
        if (currentUser == null) {
            return FNStringUtil.getStringForID(R.string.networkErrorOccured);
        } else if (!currentUser.canAccesApp()) {
            return FNStringUtil.getStringForID(R.string.unauthorized);
        } else if (!hwApplication().isStandalone() && (!application().isAppConfigured(currentUser.selectedObjectHash.getwIndex()) || ((hwApplication().isSiteBased()) && (currentUser.siteCount() == 0)))) {
            if (!hwApplication().allowSignup() || !currentUser.canConfigureApp()) {
                return FNStringUtil.getStringForID(R.string.app_not_configured);
            }
        }

        hwApplication().setLoggedInUser(currentUser);
        EOSelectedObject selectedObject = currentUser.selectedObjectHash;
        // sauPK is the selected customer user's alta-user key if present, else smobuPK from
        // selectedObject(); with no customer user, sauPK is taken from selectedObject().
        selectedObject.sauPK = (eoCustUser != null) ? (isNonEmpty(eoCustUser.eoAltaUser())) ? eoCustUser.eoAltaUser().primaryKey : selectedObject().smobuPK : selectedObject().sauPK;
        hwApplication().putScPk((eoCustUser != null) ? eoCustUser.eoCustomer().primaryKey : selectedObject().scPK);
        return null;
    }

    /**
     * Runs the HTTP client on the calling thread with the request's content, headers, content type
     * and method. The result is deserialized into the request's entity type only when the request
     * asks for response processing.
     */
    protected FNHttpResponse doRequest(FNHttpUrl url, FNHttpRequest request) {
        FNHttpResponse response = new FNHttpClient(url, request.postContent(), request.requestHeaders(), request.contentType(), request.resultType(), request.isVerifyHostName()).doRequest(request.requestMethod());
        if (!request.doResponseProcessing()) {
            return response;
        }
        response.deserializeResult(request.resultEntityType(), request.resultKey());
        return response;
    }

    /**
     * Protected, so subclasses can replace the default reset of device data.
     */
    protected void errorOnCustomerData(FNHttpResponse response) {
        FNUtil.resetDeviceData();
    }

    /**
     * After dismissal, the customer picker is flagged to log out and any other non-login screen
     * resets device data; the login screen, or no activity, is left as it is.
     */
    private void showErrorMsg(String errorMSG) {
        FNActivity activity = application().getActivity();
        new FNAlertDialog(activity, false, true) {
            @Override
            public void onClick(View view) {
                dismiss();
                if (activity instanceof HWCustomerActivity)
                    ((HWCustomerActivity) activity).willLogoutOnCalvolia = true;
                else if (activity != null && !(activity instanceof FNLoginActivity)) {
                    FNUtil.resetDeviceData();
                }
            }
        }.show(errorMSG);
    }
}
