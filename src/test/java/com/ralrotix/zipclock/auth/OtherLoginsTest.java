/*
 * Covers the login routes other than email and password. These are a phone number with a one-time
 * code and its resend timer, support login for a customer unlocked by repeated logo taps, sign-in
 * at an identity provider through a web view, and employee PIN login on a shared device. Helpers
 * bring the login activity to the page each test needs, and every attempt ends with a settle
 * before the dialog text, the next started activity, or the server's sessions and codes are
 * checked. The shared-device cases write the device row straight through the app's content
 * provider to reach states a normal login would not leave.
 */
package com.ralrotix.zipclock.auth;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.fragment.HWOtpVerifyFragment;
import com.calvolia.foundation.ui.fragment.HWSAMLLoginFragment;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static com.ralrotix.zipclock.AppTestSupport.dialogText;
import static com.ralrotix.zipclock.AppTestSupport.server;
import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + OTP, support login for a customer, identity provider sign-in, employee PIN on a shared device. */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginsTest {

    /**
     * The phone number used to request codes. It is also read back from the code page and used as
     * the server's key for the code it sent.
     */
    private static final String CREW_PHONE = "5550100002";

    /**
     * Launches a fresh login activity and takes it to the code page.
     */
    private static HWLoginActivity requestOtp() throws Exception {
        return requestOtp((HWLoginActivity) AppTestSupport.launch().get());
    }

    /**
     * Switches to the mobile tab, requests a code and asserts that code entry is now the current
     * page. It takes an existing activity so a caller can keep that activity's controller.
     */
    private static HWLoginActivity requestOtp(HWLoginActivity login) {
        login.findViewById(R.id.mobileTab).performClick();
        ((EditText) login.findViewById(R.id.phoneNumberView)).setText(CREW_PHONE);
        login.findViewById(R.id.loginButton).performClick();
        settle();
        assertTrue(login.getCurrentPage() instanceof HWOtpVerifyFragment);
        return login;
    }

    /**
     * Types the code on the current page and taps verify; an empty string is passed through
     * unchanged.
     */
    private static void enterOtp(HWLoginActivity login, String otp) {
        View page = login.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.hwOtpInputView)).setText(otp);
        page.findViewById(R.id.hwOtpVerifyButton).performClick();
        settle();
    }

    @Test
    public void phoneUserLogsInWithCodeResentAfterResendTime() throws Exception {
        HWLoginActivity login = requestOtp();
        assertTrue(AppTestSupport.texts(login.getCurrentPage().getView()).contains(CREW_PHONE));
        View resend = login.getCurrentPage().getView().findViewById(R.id.hwOtpResendView);
        // Resend starts disabled and is enabled once 31 seconds of main-looper time have passed.
        assertFalse(resend.isEnabled());
        String first = server().otpFor(CREW_PHONE);

        // Advances the main looper's clock instead of really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        resend.performClick();
        settle();
        String second = server().otpFor(CREW_PHONE);
        // The resent code must differ from the first, and only the second one is entered.
        assertNotEquals(first, second);

        enterOtp(login, second);
        assertTrue(startNext(login) instanceof HWMainActivity);
    }

    @Test
    public void emptyOrWrongCodeIsRefused() throws Exception {
        HWLoginActivity login = requestOtp();
        enterOtp(login, "");
        assertTrue(dialogText().contains(login.getString(R.string.hw_otp_blank)));
        ShadowDialog.getLatestDialog().dismiss();

        String otp = server().otpFor(CREW_PHONE);
        // Types a code certain to be wrong: 111111 only when the real code is 000000, otherwise
        // 000000.
        enterOtp(login, otp.equals("000000") ? "111111" : "000000");
        assertTrue(dialogText().contains("not valid"));
        // A wrong code leaves the login activity without starting another.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Eleven taps on the logo open the server picker, where support login is switched on. */
    private static HWLoginActivity supportMode() throws Exception {
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        // After ten taps the dialog text is checked to be empty, so it is the eleventh tap that
        // opens the dialog.
        for (int i = 0; i < 10; i++) {
            login.findViewById(R.id.appLogoLayout).performClick();
        }
        settle();
        assertEquals("", dialogText());
        login.findViewById(R.id.appLogoLayout).performClick();
        settle();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.fn_ui_support_login)).setChecked(true);
        AppTestSupport.tapDialog(R.id.fn_ui_app_url_submit);
        assertEquals(View.VISIBLE, login.findViewById(R.id.customerEmailLayout).getVisibility());
        ((EditText) login.findViewById(R.id.emailIdView)).setText("support@vendor.example");
        ((EditText) login.findViewById(R.id.passwordView)).setText("Support#123");
        return login;
    }

    @Test
    public void supportUserLogsInForCustomer() throws Exception {
        HWLoginActivity login = supportMode();
        ((EditText) login.findViewById(R.id.customerEmailView)).setText("crew@harborcafe.example");
        login.findViewById(R.id.loginButton).performClick();
        settle();
        assertTrue(startNext(login) instanceof HWMainActivity);
        // The session is opened for the customer, not for the support account.
        assertTrue(server().hasSession("crew@harborcafe.example"));
    }

    @Test
    public void supportLoginNeedsValidCustomerAndPassword() throws Exception {
        HWLoginActivity login = supportMode();
        ((EditText) login.findViewById(R.id.customerEmailView)).setText("harbor cafe");
        login.findViewById(R.id.loginButton).performClick();
        settle();
        assertTrue(dialogText().contains(login.getString(R.string.user_email_phone)));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.findViewById(R.id.customerEmailView)).setText("crew@harborcafe.example");
        ((EditText) login.findViewById(R.id.passwordView)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        settle();
        assertTrue(dialogText().contains("incorrect"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void idpUserSignsInAtIdentityProvider() throws Exception {
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        ((EditText) login.findViewById(R.id.emailIdView)).setText("pat@harborcafe.example");
        ((EditText) login.findViewById(R.id.passwordView)).setText("at-the-provider");
        login.findViewById(R.id.loginButton).performClick();
        settle();
        // A provider user is sent to a new login activity that holds the SAML page.
        HWLoginActivity samlScreen = (HWLoginActivity) startNext(login);
        assertTrue(samlScreen.getCurrentPage() instanceof HWSAMLLoginFragment);

        // The web view's part, as a browser would do it: load the provider's page, keep its cookie.
        WebView web = samlScreen.getCurrentPage().getView().findViewById(R.id.hwSamlWebView);
        // Robolectric's WebView loads nothing, so the test fetches the last loaded URL over HTTP
        // itself. It stores the Set-Cookie header in CookieManager and calls the client's
        // onPageFinished by hand.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        CookieManager.getInstance().setCookie(url, page.getHeaderField("Set-Cookie"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        settle();
        assertTrue(startNext(samlScreen) instanceof HWMainActivity);
        assertTrue(server().hasSession("pat@harborcafe.example"));
    }

    /** A manager turns shared-device mode on; the app logs out to the login page in PIN mode. */
    private static HWLoginActivity sharedDeviceLoginPage() throws Exception {
        HWMainActivity main = (HWMainActivity) AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        // Turning on shared-device mode asks for confirmation. Submitting it starts a login
        // activity that shows the employee ID layout.
        main.sharedDevice();
        settle();
        AppTestSupport.tapDialog(R.id.submitButton);
        HWLoginActivity login = (HWLoginActivity) startNext(main);
        assertEquals(View.VISIBLE, login.findViewById(R.id.employeeIdLoginLayout).getVisibility());
        return login;
    }

    /**
     * Types the PIN and taps login; an empty PIN is passed through as it is.
     */
    private static void enterPin(Activity login, String pin) {
        ((EditText) login.findViewById(R.id.empPinView)).setText(pin);
        login.findViewById(R.id.loginButton).performClick();
        settle();
    }

    @Test
    public void employeeLogsInWithPinOnSharedDeviceAfterWrongPinIsRefused() throws Exception {
        HWLoginActivity login = sharedDeviceLoginPage();
        assertTrue(AppTestSupport.texts(login.getCurrentPage().getView()).contains("Harbor Cafe Downtown"));
        enterPin(login, "9999");
        assertTrue(dialogText().contains("PIN you entered is not valid"));
        ShadowDialog.getLatestDialog().dismiss();
        // A refused PIN leaves the shared-device setting in place.
        assertTrue(FNApplicationHelper.application(HWApplication.class).sharedDevice() != null);

        enterPin(login, "1234");
        assertTrue(startNext(login) instanceof HWMainActivity);
        assertTrue(server().hasSession("crew@harborcafe.example"));
    }

    /** A device shared for an organisation this device's login data no longer names. */
    private static void shareDevice() {
        // The value is a JSON object pointing at the test server's base URL. The row goes in under
        // the key shared_device through the app's content provider.
        ContentValues row = new ContentValues();
        row.put("key", "shared_device");
        row.put("value", "{\"appUrl\":\"" + server().baseUrl() + "\",\"scPK\":1,\"ssPK\":101,\"siteName\":\"Harbor Cafe Downtown\"}");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.ralrotix.zipclock.activities/calvolia"), row);
    }

    @Test
    public void pinModeAfterPhoneCodeRequestShowsNoPhoneField() throws Exception {
        ActivityController<? extends Activity> screen = AppTestSupport.launch();
        // The controller is kept so the same activity can be paused and resumed after the row is
        // written.
        HWLoginActivity login = requestOtp((HWLoginActivity) screen.get());
        shareDevice();
        login.findViewById(R.id.bottomLayout).performClick(); // back to the login page
        // Pausing and resuming lets the activity pick up the newly written row. It then shows the
        // PIN layout and hides the phone field left over from the code request.
        screen.pause().resume();
        settle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.employeeIdLoginLayout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.phoneNumberLayout).getVisibility());
    }

    @Test
    public void pinRefusalWithLogoutRemovesSharedDeviceRow() throws Exception {
        shareDevice();
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        // An empty PIN gets the invalid-PIN message.
        enterPin(login, "");
        assertTrue(dialogText().contains(login.getString(R.string.invalid_emppin)));
        ShadowDialog.getLatestDialog().dismiss();
        // The valid PIN is refused because the device is no longer shared, and that refusal clears
        // the stored shared-device setting.
        enterPin(login, "1234");
        assertTrue(dialogText().contains("no longer shared"));
        assertNull(FNApplicationHelper.application(HWApplication.class).sharedDevice());
    }
}
