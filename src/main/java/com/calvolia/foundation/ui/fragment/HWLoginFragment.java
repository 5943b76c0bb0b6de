/*
 * Login screen that signs a user in by email and password, by phone number through a one-time
 * password, or by employee PIN on a shared device, with an optional support mode that also asks
 * for the customer's email or phone. loadView binds the views, setClickListeners wires them to
 * execute, and setAccessibility picks the first mode, either at once or after an asynchronous
 * shared-device query when device sharing is enabled. The isEmpIdLoginView flag and the
 * sharedDevice record are shared state: the query callback overwrites both, and setLoginView,
 * isValidLogin and authenticateUser all read the flag. authenticateUser validates the fields,
 * builds the credentials and may show a dialog before handing them to the login service.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.provider.HWAsynQueryTask;
import com.calvolia.foundation.provider.HWQueryEnum;
import com.calvolia.foundation.provider.HWQueryRequest;

public class HWLoginFragment extends HWAuthFragment {
    private FNEditText emailIdView, passwordView, customerEmailView, phoneNumView, employeeIdView, empPinView;
    private FNFontViewField emailIdValidIndicator;
    /**
     * True selects the employee PIN layout. changeLoginView and the shared-device query callback
     * both write it; in the callback it takes the query's success flag, so a found device means
     * employee mode.
     */
    private boolean isEmpIdLoginView;
    private FNButton loginButton;
    private View empIdLoginLayout, emailLoginLayout, mobileTabView, emailTabView, supportLoginLayout,
    empIdLayout;
    private FNTextView forgotPwdView, loginChoiceView, siteNameView, newEmployeeView, phoneTabText, emailTabText;
    /**
     * Set only when checkSharedDevice runs with a null view; stays null when no shared-device row
     * is returned, and enablePinBasedLogin then yields false.
     */
    private EOSharedDevice sharedDevice;
    LinearLayout phoneNumberLayout;
    LinearLayout phoneNumTab;
    LinearLayout emailIDTab;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clears any stored login response each time this page becomes visible, so a result from
        // an earlier attempt is not reused.
        if(isVisibleToUser) FNApplicationHelper.application(HWApplication.class).setLoginResponse(null);
    }

    @Override
    public int bottomText() {
        return 0;
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void loadView() {
        emailTabText       = findViewById(R.id.emailTabText);
        phoneTabText       = findViewById(R.id.phoneTabText);
        phoneNumberLayout  = findViewById(R.id.phoneNumberLayout);
        phoneNumTab        = findViewById(R.id.mobileTab);
        emailIDTab         = findViewById(R.id.emailTab);
        emailTabView       = findViewById(R.id.emailTabView);
        mobileTabView      = findViewById(R.id.mobileTabView);
        empIdLoginLayout   = findViewById(R.id.employeeIdLoginLayout);
        emailLoginLayout   = findViewById(R.id.emailLoginLayout);
        emailIdView        = findViewById(R.id.emailIdView);
        employeeIdView     = findViewById(R.id.employeeIdView);
        empPinView         = findViewById(R.id.empPinView);
        emailIdValidIndicator = findViewById(R.id.validEmailIndicator);
        passwordView       = findViewById(R.id.passwordView);
        customerEmailView  = findViewById(R.id.customerEmailView);
        phoneNumView       = findViewById(R.id.phoneNumberView);
        forgotPwdView      = findViewById(R.id.forgotPwdView);
        loginChoiceView    = findViewById(R.id.loginChoiceView);
        siteNameView       = findViewById(R.id.siteNameView);
        loginButton        = findViewById(R.id.loginButton);
        supportLoginLayout = findViewById(R.id.customerEmailLayout);
        newEmployeeView    = findViewById(R.id.newEmployeeView);
        empIdLayout        = findViewById(R.id.empIdLayout);
    }

    /**
     * Clears every text field before re-rendering, so values typed in one mode do not carry over
     * into the other.
     */
    public void changeLoginView(boolean isEmpIdLoginView) {
        this.isEmpIdLoginView = isEmpIdLoginView;
        resetViews();
        setLoginView();
    }

    /**
     * Example: in email mode with a stored login ID of "5551234", which is non-empty and not a
     * valid email, the phone tab opens. An empty ID or an email opens the email tab.
     */
    protected void setLoginView() {
        empIdLoginLayout.setVisibility(isEmpIdLoginView ? View.VISIBLE : View.GONE);
        emailLoginLayout.setVisibility(isEmpIdLoginView ? View.GONE : View.VISIBLE);
        forgotPwdView.setVisibility(isEmpIdLoginView || isEnableSupportLogin() ? View.GONE: View.VISIBLE);
        findViewById(R.id.tabContainer).setVisibility(isEmpIdLoginView || isEnableSupportLogin() ? View.GONE: View.VISIBLE);
        loginChoiceView.setText(isEmpIdLoginView ? R.string.login_with_emailid : R.string.login_with_empid);
        // Only once a shared device is loaded: shows its site name, hides the employee ID field,
        // and hides the mode switch link when the device uses PIN-based login. The signup link
        // also needs that PIN login is off.
        if (isEmpIdLoginView && sharedDevice != null) {
            siteNameView.setText(sharedDevice.siteName);
            empIdLayout.setVisibility(View.GONE);
            loginChoiceView.setVisibility(enablePinBasedLogin() ? View.GONE : View.VISIBLE);
            newEmployeeView.setVisibility(hwApplication().allowEmployeeSignup() && !enablePinBasedLogin() ? View.VISIBLE : View.GONE);
        }
        // In email mode, a stored login ID that is not an email is treated as a phone number
        if(!isEmpIdLoginView && isNonEmptyStr(getLoginAcitivty().getLoginID()) && !FNUtil.isValidEmail(getLoginAcitivty().getLoginID())){
            setPhoneNumTabView();
        } else {
            setEmailTabView();
            // setEmailTabView always makes the email layout visible, so this line hides it again
            // in employee mode.
            emailLoginLayout.setVisibility(isEmpIdLoginView ? View.GONE: View.VISIBLE);
        }
    }

    @Override
    protected void setAccessibility() {
        // The support-mode views are set first. With device sharing on, the mode is chosen later,
        // in the query callback. Otherwise the switch to employee login is hidden and the email or
        // phone layout shows at once.
        checkSupportLoginViewVisibility();
        newEmployeeView.setVisibility(hwApplication().allowEmployeeSignup() && !isEnableSupportLogin() ? View.VISIBLE : View.GONE);
        if (hwApplication().isDeviceSharingEnable()) {
            checkSharedDevice(null);
        } else {
            loginChoiceView.setVisibility(View.GONE);
            setLoginView();
        }
    }

    @Override
    protected void setClickListeners() {
        emailIDTab.setOnClickListener(this);
        phoneNumTab.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        emailIdView.addTextChangedListener(FNUtil.validEmailChecker(emailIdValidIndicator));
        loginChoiceView.setOnClickListener(this);
        newEmployeeView.setOnClickListener(this);
        // Pressing done or enter in the password or PIN field runs the same path as the login
        // button, minus the phone check. Returning false does not consume the event.
        passwordView.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (isDoneOnEnter(keyEvent, i)) authenticateUser(passwordView, isEmpIdLoginView);
            return false;
        });
        empPinView.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (isDoneOnEnter(keyEvent, i)) authenticateUser(empPinView, isEmpIdLoginView);
            return false;
        });
    }

    @Override
    public void setEnableSupportLogin(boolean enable) {
        super.setEnableSupportLogin(enable);
        // Re-applies the support-mode visibility whenever the flag changes after the views exist.
        checkSupportLoginViewVisibility();
    }

    private void checkSupportLoginViewVisibility() {
        supportLoginLayout.setVisibility(isEnableSupportLogin() ? View.VISIBLE : View.GONE);
        // setLoginView also sets tabContainer visibility, and keeps the tabs hidden in support
        // login too.
        findViewById(R.id.tabContainer).setVisibility(isEnableSupportLogin() ? View.GONE: View.VISIBLE);
        findViewById(R.id.support_emailPhone).setVisibility(isEnableSupportLogin() ? View.VISIBLE: View.GONE);
        emailIdView.setHint(getString(isEnableSupportLogin() ? R.string.support_email_id : R.string.email_id));
        forgotPwdView.setVisibility(isEnableSupportLogin() ? View.GONE : View.VISIBLE);
        newEmployeeView.setVisibility(isEnableSupportLogin() || !hwApplication().allowEmployeeSignup() ? View.GONE : View.VISIBLE);
    }

    /**
     * The credentials are built from the isEmpIdLoginView field, not from the isEmpIdLogin
     * parameter. In employee mode with sharing on, the device is checked again first. The callback
     * then calls back with false, so the second call skips this branch and goes to validation
     * instead of looping.
     */
    private void authenticateUser(View view, boolean isEmpIdLogin) {
        if (isEmpIdLogin && hwApplication().isDeviceSharingEnable()) {
            checkSharedDevice(view);
        } else if (isValidLogin()) {
            // Email mode sends email and password; employee mode sends only the PIN, with the true
            // flag.
            BNELoginCredentials cred = !isEmpIdLoginView ? new BNELoginCredentials(getTextFromView(emailIdView),
                    getTextFromView(passwordView)):
                    new BNELoginCredentials(getTextFromView(empPinView), true);
            // supportId is filled from the customer field in every mode. It holds whatever that
            // field contains, even when the support layout is hidden.
            cred.supportId = getTextFromView(customerEmailView);
            if(getLoginAcitivty().shouldLoadSupportAtLogin){
                // "MENU_REPORT" is sent as the default menu only when the login activity's
                // shouldLoadSupportAtLogin flag is set.
                cred.defaultMenuID = "MENU_REPORT";
            }
            // When touch ID is allowed and enrolled, the submit button stores "true" and the
            // cancel button "false" under "enableTouchID". Any click in the dialog then continues
            // to authentication, so login never waits on the choice beyond the dialog.
            if (application().allowTouchIDAuth() && FNUtil.hasEnrolledTouchID(getHostActivity())) {
                new FNAlertDialog(getContext(), true, false) {
                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        if (view.getId() == R.id.submitButton) {
                            HWLoginFragment.this.application().storeSecuredData("enableTouchID", "true");
                        } else if (view.getId() == R.id.cancelButton) {
                            HWLoginFragment.this.application().storeSecuredData("enableTouchID", "false");
                        }
                        FNLoginServiceFactory.factory().authenticateUser(true, cred);
                    }
                }.show("Do you want to enable touch id for authentication ?");
            }else if(hwApplication().enableBiometric() && FNUtil.isBiometricSupport(getHostActivity())){
                // In the biometric case the message is only shown. Its default action dismisses it
                // and goes on with the same credentials.
                new FNAlertDialog(getContext(), false, false) {
                    @Override
                    public void onDefault() {
                        dismiss();
                        FNLoginServiceFactory.factory().authenticateUser(true, cred);
                    }
                }.show("No fingerprints registered on this device.\nPlease go to Settings-->Security & Location to add a fingerprint.");
            } else {
                FNLoginServiceFactory.factory().authenticateUser(true, cred);
            }
        }
    }
    @Override
    public boolean isOpenAppUrlSelectionDialog() {
        // The app URL selection dialog is offered only in email mode.
        return !isEmpIdLoginView;
    }

    @Override
    public void execute(View view) {
        // If the phone layout is visible and the number is empty, a message is shown and nothing
        // else runs. A non-empty number always starts OTP generation, even if email fields are
        // filled; otherwise the normal authentication runs.
        if(view.getId() == R.id.loginButton) {
            String phoneNu = getTextFromView(phoneNumView);
            if((phoneNumberLayout.getVisibility() == View.VISIBLE) && isEmptyStr(phoneNu)){
                FNUIUtil.showDialog(getLifecycleActivity(), "Phone No. cannot be blank");
                return;
            }
            if(isNonEmptyStr(phoneNu)){
                generateOtp(phoneNu, false);
            } else {
                authenticateUser(view, isEmpIdLoginView);
            }
            // The ID is stored whether or not validation passes. A phone number wins over the
            // email text, so setLoginView reopens the phone tab next time.
            getLoginAcitivty().setLoginID(isNonEmptyStr(phoneNu) ? phoneNu : getTextFromView(emailIdView));
        } else if(view.getId() == R.id.forgotPwdView) {
            getLoginAcitivty().openPageForId("FORGOT_PWD_PAGE");
        } else if(view.getId() == R.id.loginChoiceView) {
            changeLoginView(!isEmpIdLoginView);
        } else if(view.getId() == R.id.newEmployeeView) {
            getLoginAcitivty().setSignUpType(FNEnum.EMP_SIGNUP);
            getLoginAcitivty().openPageForId("SIGNUP_PAGE");
        } else if(view.getId() == R.id.emailTab) {
            setEmailTabView();
        } else if(view.getId() == R.id.mobileTab) {
            setPhoneNumTabView();
        }

    }
    private void setEmailTabView(){
        // The phone field must be cleared here: execute chooses OTP whenever it holds text, so a
        // leftover number would bypass email login.
        phoneNumView.setText(null);
        emailTabView.setBackgroundColor(FNUIUtil.getColor(R.color.appTheamColor));
        mobileTabView.setBackgroundColor(FNUIUtil.getColor(R.color.transparentWhite));
        emailTabText.setTextColor(FNUIUtil.getColor(R.color.appTheamColor));
        emailTabText.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        phoneTabText.setTypeFace(FNFontUtil.FontType.FONT_REGULAR);
        phoneTabText.setTextColor(FNUIUtil.getColor(R.color.text_color));
        phoneNumberLayout.setVisibility(View.GONE);
        emailLoginLayout.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login);
    }
    private void setPhoneNumTabView(){
        phoneTabText.setTextColor(FNUIUtil.getColor(R.color.appTheamColor));
        emailTabText.setTextColor(FNUIUtil.getColor(R.color.text_color));
        phoneTabText.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        emailTabText.setTypeFace(FNFontUtil.FontType.FONT_REGULAR);
        emailTabView.setBackgroundColor(FNUIUtil.getColor(R.color.transparentWhite));
        mobileTabView.setBackgroundColor(FNUIUtil.getColor(R.color.appTheamColor));
        emailLoginLayout.setVisibility(View.GONE);
        phoneNumberLayout.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.login_via_otp);
    }
    /**
     * The phone number field is not cleared here; only setEmailTabView clears it.
     */
    @Override
    protected void resetViews() {
        emailIdView.setText(null);
        passwordView.setText(null);
        customerEmailView.setText(null);
        employeeIdView.setText(null);
        empPinView.setText(null);
    }

    @Override
    public String previousPageId() {
        return "SAML_LOGIN_PAGE";
    }

    private boolean isValidLogin() {
        String msgg = null;
        if(!isEmpIdLoginView) {
            String email = getTextFromView(emailIdView);
            String pwd = getTextFromView(passwordView);
            String custEmail = getTextFromView(customerEmailView);
            if (isEmptyStr(email) && isEmptyStr(pwd)) {
                msgg = getString(R.string.email_id_password_cannot_be_blank);
            } else if (isEmptyStr(email)) {
                msgg = getString(R.string.email_id_cannot_be_blank);
            } else if (!FNUtil.isValidEmail(email)) {
                msgg = getString(R.string.enterValidMail);
            } else if (isEmptyStr(pwd)) {
                msgg = getString(R.string.password_cannot_be_blank);
            } else if(isEnableSupportLogin() && (isEmptyStr(custEmail) || (!FNUtil.isValidEmail(custEmail) && !isDigits(custEmail)))){
                msgg = getString(R.string.user_email_phone);
            }
        }else if(isEmptyView(empPinView)) {
            msgg = getString(R.string.invalid_emppin);
        }
        if(isNonEmptyStr(msgg)) {
            FNUIUtil.showDialog(getLifecycleActivity(), msgg);
            return false;
        }
        return true;
    }

    private void checkSharedDevice(View view) {
        // Queries the shared-device content URIs for the row matching the shared-device key. A
        // null view means an initial or resume check: store the device, show the mode switch only
        // on success, and re-render. A non-null view means a login attempt: on failure, a warning
        // appears, and dismissing it switches to email mode. On success, authentication goes on.
        HWAsynQueryTask.start(new HWQueryRequest(HWQueryEnum.DB_QUERY, hwApplication().sharedDeviceContentUris(),
                "key = ?", HWConstants.SELECTION_ARG_SHAREDDEVICE), EOSharedDevice.class, queryResponse-> {
            this.isEmpIdLoginView = queryResponse.success;
            if (view == null) {
                sharedDevice = queryResponse.dataObject();
                loginChoiceView.setVisibility(isEmpIdLoginView ? View.VISIBLE : View.GONE);
                setLoginView();
            } else if(!queryResponse.success) {
                new FNAlertDialog(getContext(), false, true){
                    @Override
                    public void onWarningDismiss() {
                        HWLoginFragment.this.changeLoginView(false);
                        dismiss();
                    }
                }.show(R.string.device_not_shared);
            } else {
                authenticateUser(view, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so the mode follows the device's current shared status
        // after the user returns to this screen.
        if (hwApplication().isDeviceSharingEnable()) {
            checkSharedDevice(null);
        }
    }

    @Override
    protected void onGenerateOtp() {
        // "LOGIN_PAGE" is stored under "PreviousAccessPage" before the OTP verification page
        // opens.
        application().storeAppData("PreviousAccessPage", "LOGIN_PAGE");
        getLoginAcitivty().openPageForId("OTP_VERIFY");
    }

    private boolean enablePinBasedLogin() {
        // The null check keeps this callable before the shared-device query has returned or when
        // it found no row.
        return sharedDevice != null && sharedDevice.enablePinBasedLogin();
    }
}
