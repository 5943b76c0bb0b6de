/*
 * Walks a login through each interruption the seeded server can put in a user's way, using one
 * seeded account per case. The cases are a downtime notice, an unsubscribed app, an optional or a
 * required update, a choice of organisation, a mailed device key, and a forced password change.
 * Each test types credentials on a freshly launched login activity, settles, answers the dialog or
 * next screen, and checks whether the main activity is the next one started. The file also drives
 * the forgotten-password page and the help menu's FAQ, support form and store link, reading the
 * server's records where it keeps them.
 */
package com.ralrotix.zipclock.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWCustomerActivity;
import com.calvolia.foundation.ui.activities.HWHelpMenuActivity;
import com.calvolia.foundation.ui.activities.HWIpAuthActivity;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.activities.HWResetPwdActivity;
import com.calvolia.foundation.ui.fragment.HWForgotPwdFragment;
import com.calvolia.foundation.ui.fragment.HWLoginFragment;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralrotix.zipclock.AppTestSupport.dialogText;
import static com.ralrotix.zipclock.AppTestSupport.server;
import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.startNext;
import static com.ralrotix.zipclock.AppTestSupport.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a login meets on its way (seed.json loginUsers), the forgotten password and the login screen's help menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginInterruptionsTest {

    /**
     * Runs once after the class, since tests here change server data such as passwords and support
     * requests.
     */
    @AfterClass
    public static void restoreServer() {
        AppTestSupport.resetServer();
    }

    /**
     * Fills both fields on a new launch and taps login, settling so that the response's dialog or
     * next activity is in place when the caller looks.
     */
    private static HWLoginActivity logIn(String email, String password) throws Exception {
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        ((EditText) login.findViewById(R.id.emailIdView)).setText(email);
        ((EditText) login.findViewById(R.id.passwordView)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        settle();
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void downtimeNoticeThenProceed() throws Exception {
        HWLoginActivity login = logIn("dana@harborcafe.example", "Dana#123");
        // The downtime notice only informs; its submit button lets the login carry on.
        assertTrue(dialogText().contains("Scheduled maintenance tonight"));
        tapDialog(R.id.submitButton);
        assertTrue(startNext(login) instanceof HWMainActivity);
    }

    @Test
    public void managerSubscribesWhenAppIsNotSubscribed() throws Exception {
        HWLoginActivity login = logIn("lee@harborcafe.example", "Lee#1234");
        // The unsubscribed notice names the app, and confirming it still takes the manager on to
        // the main activity.
        assertTrue(dialogText().contains(login.getString(R.string.app_not_subscribed, login.getString(R.string.app_name))));
        tapDialog(R.id.submitButton);
        assertTrue(startNext(login) instanceof HWMainActivity);
    }

    @Test
    public void outdatedVersionMayBeSkipped() throws Exception {
        HWLoginActivity login = logIn("kim@harborcafe.example", "Kim#1234");
        assertTrue(dialogText().contains(login.getString(R.string.hw_update_available)));
        // Cancelling the optional update skips it, and the login continues.
        tapDialog(R.id.cancelButton);
        assertTrue(startNext(login) instanceof HWMainActivity);
    }

    @Test
    public void stoppedVersionCannotGoOn() throws Exception {
        HWLoginActivity login = logIn("max@harborcafe.example", "Max#1234");
        assertTrue(dialogText().contains(login.getString(R.string.hw_update_required)));
        // A required update hides its cancel button, and confirming starts no activity from the
        // login screen, so the user stays there.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).isShown());
        tapDialog(R.id.submitButton);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void helpMenuShowsFaqSendsSupportRequestAndOpensStore() throws Exception {
        Activity login = AppTestSupport.launch().get();
        login.findViewById(R.id.slider_btn).performClick();
        // The slider button starts the help menu activity. Its list positions are 0 for the FAQ, 1
        // for a support request and 2 for the store.
        HWHelpMenuActivity help = (HWHelpMenuActivity) startNext(login);
        ListView menu = help.findViewById(R.id.hwHelpMenuList);
        menu.performItemClick(null, 0, 0);
        settle();
        assertTrue(dialogText().contains("How do I clock in?\nOpen My Clock"));
        // Dismissed so that the next item's dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        menu.performItemClick(null, 1, 1);
        settle();
        // The support form is the alert dialog's custom view: child 0 takes the reply address and
        // child 1 the message.
        ViewGroup form = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) form.getChildAt(0)).setText("crew@harborcafe.example");
        ((EditText) form.getChildAt(1)).setText("The clock shows the wrong site.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(help.getString(R.string.hw_help_support_sent), ShadowToast.getTextOfLatestToast());
        // The server keeps the message, which is checked on the first stored request.
        assertEquals("The clock shows the wrong site.", server().supportRequests().get(0).get("message"));

        // The store intent is registered with a made-up activity so the package manager resolves
        // it. The menu item then starts it through the application, which is where the test reads
        // it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + help.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "store.example.Details";
        shadowOf(help.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        menu.performItemClick(null, 2, 2);
        assertEquals(store.getData(), shadowOf(help.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void userOfTwoOrganisationsPicksOneWhereAppIsLive() throws Exception {
        HWCustomerActivity picker = (HWCustomerActivity) startNext(logIn("alex@harborcafe.example", "Alex#123"));
        ListView list = picker.findViewById(R.id.hwCustomerList);
        // The account belongs to two organisations, so a picker with two rows opens instead of the
        // main activity.
        assertEquals(2, list.getCount());
        assertTrue(AppTestSupport.texts(list).contains("Bayside Bistro"));

        // Row 1 is the organisation where the app is not live: it shows a notice and the picker
        // stays open. Row 0 then proceeds.
        list.performItemClick(null, 1, 1);
        settle();
        assertTrue(dialogText().contains(picker.getString(R.string.noAppLive)));
        tapDialog(R.id.submitButton);

        list.performItemClick(null, 0, 0);
        settle();
        assertTrue(startNext(picker) instanceof HWMainActivity);
    }

    @Test
    public void newDeviceNeedsMailedSecurityKey() throws Exception {
        HWIpAuthActivity auth = (HWIpAuthActivity) startNext(logIn("sam@harborcafe.example", "Sam#1234"));
        String key = server().otpFor("sam@harborcafe.example");
        // Types a code that can never equal the mailed one: 111111 when the key is 000000,
        // otherwise 000000.
        type(auth, R.id.hwIpAuthCodeView, key.equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.hwIpAuthSubmitButton).performClick();
        settle();
        assertTrue(dialogText().contains("not valid"));
        ShadowDialog.getLatestDialog().dismiss();

        // The real key from the server is accepted on the same screen.
        type(auth, R.id.hwIpAuthCodeView, key);
        auth.findViewById(R.id.hwIpAuthSubmitButton).performClick();
        settle();
        assertTrue(startNext(auth) instanceof HWMainActivity);
    }

    @Test
    public void forcedPasswordChangeThenLogin() throws Exception {
        HWResetPwdActivity reset = (HWResetPwdActivity) startNext(logIn("robin@harborcafe.example", "Temp#123"));
        type(reset, R.id.hwResetPwdCurrentView, "Temp#123");
        type(reset, R.id.hwResetPwdNewView, "Robin#456");
        type(reset, R.id.hwResetPwdConfirmView, "Robin#457");
        reset.findViewById(R.id.hwResetPwdSubmitButton).performClick();
        settle();
        assertTrue(dialogText().contains(reset.getString(R.string.hw_reset_pwd_mismatch)));
        ShadowDialog.getLatestDialog().dismiss();

        type(reset, R.id.hwResetPwdConfirmView, "Robin#456");
        reset.findViewById(R.id.hwResetPwdSubmitButton).performClick();
        settle();
        assertTrue(startNext(reset) instanceof HWMainActivity);
        // The server's stored password is now the new one.
        assertEquals("Robin#456", server().passwordFor("robin@harborcafe.example"));
    }

    @Test
    public void forgottenPasswordIsSentAndLoginPageReturns() throws Exception {
        HWLoginActivity login = (HWLoginActivity) AppTestSupport.launch().get();
        // The forgotten-password page replaces the login page inside the same login activity
        // rather than in a new activity.
        login.findViewById(R.id.forgotPwdView).performClick();
        settle();
        assertTrue(login.getCurrentPage() instanceof HWForgotPwdFragment);
        View page = login.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.hwForgotPwdEmailView)).setText("crew@harborcafe.example");
        page.findViewById(R.id.hwForgotPwdSubmitButton).performClick();
        settle();
        assertTrue(dialogText().contains("crew@harborcafe.example"));
        tapDialog(R.id.submitButton);
        assertTrue(login.getCurrentPage() instanceof HWLoginFragment);
        // The seeded password no longer matches on the server, so a new one was set.
        assertNotEquals("Crew#123", server().passwordFor("crew@harborcafe.example"));
    }
}
