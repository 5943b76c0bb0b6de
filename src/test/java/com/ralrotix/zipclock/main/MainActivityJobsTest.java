/*
 * Exercises jobs the main activity runs besides plain login: the first-login setup wizard,
 * switching sites from the header, shared-device PIN login and its inactivity logout, restarting
 * the clock from server time on resume, contact search and calling, and the drawer's rate and
 * change-organisation items. Helpers chain screens by draining the shadow's started-activity queue
 * and building the next activity with Robolectric, and by pressing buttons in the latest dialog.
 * Tests that change the shared fake server's data or clock restore it in a finally block, so later
 * tests start from the same seed.
 */
package com.ralrotix.zipclock.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.helper.FNClockTask;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWCustomerActivity;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.fragment.ContactDetailFragment;
import com.calvolia.foundation.ui.fragment.ContactFragment;
import com.calvolia.foundation.ui.fragment.SiteSearchFragment;
import com.calvolia.foundation.ui.fragment.wizard.HWWizardFragment;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.fragment.AlertsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.ralrotix.zipclock.AppTestSupport.dialogText;
import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main activity's own jobs: setup wizard, site switch, shared device, timeout, server time, contacts, drawer actions. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    private static final String MANAGER = "manager@harborcafe.example", CREW = "crew@harborcafe.example";
    /**
     * An account whose site is not set up yet, so its first login opens the wizard.
     */
    private static final String OWNER = "taylor@harborcafe.example";

    /**
     * The subtitle holds the current site name, which the site-switch tests compare.
     */
    private static String subtitle(Activity main) {
        return ((TextView) main.findViewById(R.id.hwHeaderSubTitle)).getText().toString();
    }

    /**
     * The fragment shown in the main content right now; tests check it by type.
     */
    private static Object page(Activity main) {
        return ((FNMainActivity) main).getPageFragment();
    }

    /** The next screen of the app the given activity opened (system requests skipped), or null. */
    private static Intent nextIntent(Activity from) {
        // Each getNextStartedActivity call takes an intent off the queue, so skipped intents are
        // gone for later callers. The loop skips implicit intents, which have no component, and
        // intents aimed at other packages. It leaves the first screen of this app, or null once
        // the queue runs dry.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(from.getPackageName()))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Drains the queue like nextIntent but keys on the action. It finds ACTION_CALL among whatever
     * else the tap started, and returns null if no such intent was queued.
     */
    private static Intent nextIntentWithAction(Activity from, String action) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !action.equals(next.getAction())) next = shadowOf(from).getNextStartedActivity();
        return next;
    }

    /** Starts the next screen the given activity opened; fails when it opened none. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent next = nextIntent(from);
        // The dialog text in the failure message shows why nothing opened, such as an error the
        // app showed instead of moving on.
        assertTrue("no activity opened; dialog: " + dialogText(), next != null);
        // The class is loaded by the name the intent carries and built with that intent, so the
        // new activity sees the same extras. setup takes it through create, start and resume, and
        // settle then drains pending work.
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle();
        return a;
    }

    /**
     * Fails unless the latest dialog holds the expected text, then presses that dialog's submit
     * button and settles. An older dialog still open is never the one pressed.
     */
    private static void confirmDialog(String expected) {
        assertTrue(dialogText(), dialogText().contains(expected));
        ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.submitButton).performClick();
        settle();
    }

    private static void choose(Activity main, int dropDownId, String label) {
        // The drop-down id names a container whose first child is the Spinner.
        Spinner spinner = (Spinner) ((ViewGroup) main.findViewById(dropDownId)).getChildAt(0);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching item is selected in turn, so with duplicate labels the last one wins.
            // A label that matches nothing, or items that are not Strings, leave the selection
            // unchanged without failing.
            if (label.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        settle();
    }

    /** The manager turns shared-device mode on from the drawer; returns the login page it logs out to. */
    private static Activity shareDevice() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Shared device");
        // Enabling shared device asks for confirmation first. After the confirmation the app logs
        // out, and next returns the login page it started.
        confirmDialog(main.getString(R.string.shared_device_unique_pin_enable));
        return next(main);
    }

    /**
     * Enters the PIN in the login page's PIN field and returns the screen the login opened.
     */
    private static Activity pinLogin(Activity login, String pin) throws Exception {
        ((EditText) login.findViewById(R.id.empPinView)).setText(pin);
        login.findViewById(R.id.loginButton).performClick();
        settle();
        return next(login);
    }

    @Test
    public void newOwnerRunsSetupWizardThenGetsMenus() throws Exception {
        try {
            Activity main = AppTestSupport.loginAs(OWNER, "Taylor#123");
            assertTrue(page(main) instanceof HWWizardFragment);
            DrawerLayout drawer = main.findViewById(com.android.foundation.R.id.fn_ui_drawer);
            // The drawer stays locked closed while the wizard is up, so the menus cannot be
            // reached until setup ends.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

            // Choosing the bi-weekly option without a week date makes the first Next show a toast
            // and keep the wizard on screen.
            choose(main, com.ralrotix.zipclock.activities.R.id.selectWeekDropDown, "Bi-weekly");
            main.findViewById(R.id.hwWizardNextButton).performClick();
            settle();
            assertEquals(main.getString(com.ralrotix.zipclock.activities.R.string.error_week_date), ShadowToast.getTextOfLatestToast());
            assertTrue(page(main) instanceof HWWizardFragment);

            Spinner weeks = (Spinner) ((ViewGroup) main.findViewById(com.ralrotix.zipclock.activities.R.id.selectWeekDayDateDropDown)).getChildAt(0);
            // Selecting index 1 of the week-date spinner supplies the date the first Next lacked,
            // so the second Next finishes the wizard.
            weeks.setSelection(1);
            settle();
            main.findViewById(R.id.hwWizardNextButton).performClick();
            settle();
            assertTrue(page(main) instanceof AlertsFragment);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
            // The server keeps the site set up: the next login goes straight to the menus.
            assertTrue(page(AppTestSupport.loginAs(OWNER, "Taylor#123")) instanceof AlertsFragment);
        } finally {
            // The wizard changed the server's site record, so the seed is restored even when an
            // assertion fails.
            AppTestSupport.resetServer();
        }
    }

    private static void pickSite(Activity main, String name) {
        // Tapping the subtitle opens a chooser dialog of sites. Items are compared through
        // String.valueOf, so any item type matches as long as its text is the site name.
        main.findViewById(R.id.hwHeaderSubTitle).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.fnChooserList);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(String.valueOf(list.getItemAtPosition(i)))) shadowOf(list).performItemClick(i);
        }
        settle();
    }

    @Test
    public void headerSwitchesToSetUpSiteAndRefusesUnfinishedOne() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        pickSite(main, "Harbor Cafe Uptown");
        assertEquals("Harbor Cafe Uptown", subtitle(main));
        assertTrue(page(main) instanceof AlertsFragment);

        // A crew member who picks a site whose registration is unfinished gets a dialog, and the
        // header keeps the previous site.
        Activity crew = AppTestSupport.loginAs(CREW, "Crew#123");
        pickSite(crew, "Harbor Cafe Pier");
        assertTrue(dialogText(), dialogText().contains(crew.getString(R.string.site_reg_not_complete)));
        assertEquals("Harbor Cafe Downtown", subtitle(crew));
    }

    @Test
    public void sharedDeviceTakesPinLoginUntilTurnedOff() throws Exception {
        Activity login = shareDevice();
        assertTrue(login instanceof HWLoginActivity);
        // After enabling, the login page shows the PIN field and names the site the device is
        // shared for.
        assertTrue(login.findViewById(R.id.empPinView).isShown());
        assertTrue(texts(login.getWindow().getDecorView()).contains("Harbor Cafe Downtown"));

        Activity crew = pinLogin(login, "1234");
        assertEquals("Casey Kim", ((TextView) crew.findViewById(com.android.foundation.R.id.fn_ui_profile_name)).getText().toString());
        AppTestSupport.openMenu(crew, "Shared device");
        // A user signed in on the shared device can turn it off from the drawer. The app then
        // returns to email login with the PIN field hidden.
        confirmDialog(crew.getString(R.string.disable_shared_device_msg));
        Activity emailLogin = next(crew);
        assertTrue(emailLogin.findViewById(R.id.emailIdView).isShown());
        assertTrue(!emailLogin.findViewById(R.id.empPinView).isShown());
    }

    @Test
    public void managerWithoutHomeSitePicksSharedDeviceSite() throws Exception {
        // Sets homeSite to 0 on the first seeded employee. Enabling shared device then opens a
        // site search instead of going straight to the login page.
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("employees").get(0).getAsJsonObject().addProperty("homeSite", 0));
        try {
            Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
            AppTestSupport.openMenu(main, "Shared device");
            confirmDialog(main.getString(R.string.shared_device_unique_pin_enable));
            assertTrue(page(main) instanceof SiteSearchFragment);
            ListView sites = main.findViewById(R.id.listView);
            // Only rows the ListView has laid out are searched, since getChildAt covers child
            // views, not all adapter items.
            for (int i = 0; i < sites.getChildCount(); i++) {
                if (texts(sites.getChildAt(i)).contains("Harbor Cafe Uptown")) sites.getChildAt(i).performClick();
            }
            settle();
            // A second confirmation names the chosen site. Confirming it logs out to the PIN login
            // for that site.
            confirmDialog("Harbor Cafe Uptown");
            Activity login = next(main);
            assertTrue(login.findViewById(R.id.empPinView).isShown());
            assertTrue(texts(login.getWindow().getDecorView()).contains("Harbor Cafe Uptown"));
        } finally {
            AppTestSupport.resetServer();
        }
    }

    @Test
    public void inactivityLogsSharedDeviceOut() throws Exception {
        Activity crew = pinLogin(shareDevice(), "1234");
        // 899 seconds of idle main looper must not log out yet; 2 more make 901, so the inactivity
        // limit lies between 899 and 901 seconds. A null here also means no screen of this app was
        // taken off the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(899));
        assertEquals(null, nextIntent(crew));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // settle lets the logout the timer started finish before the next screen is built.
        settle();
        assertTrue(next(crew) instanceof HWLoginActivity);
    }

    @Test
    public void resumeRestartsClockFromServerTime() throws Exception {
        Activity main = AppTestSupport.loginAs(CREW, "Crew#123");
        // Puts the server clock ahead; the assertion below reads it as 120 minutes.
        AppTestSupport.server().advanceClock(120);
        try {
            // A pause and resume through the instrumentation makes the activity fetch server time
            // again, as it does after coming back from the background.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            settle();
            // The app clock's offset from device time in whole minutes: 120 minutes ahead is
            // 7,200,000 ms, and 7,200,000 / 60000 = 120. Integer division truncates and some time
            // passes during the test, so 118 to 121 is accepted.
            long aheadMins = (FNClockTask.getInstance().currentTimeMillis() - System.currentTimeMillis()) / 60000;
            assertTrue("clock ahead by " + aheadMins, aheadMins >= 118 && aheadMins <= 121);
        } finally {
            // Winds the server clock back so later tests see the normal time.
            AppTestSupport.server().advanceClock(-120);
        }
    }

    @Test
    public void contactSearchDetailAndCall() throws Exception {
        Activity main = AppTestSupport.loginAs(CREW, "Crew#123");
        AppTestSupport.openMenu(main, "Contacts");
        ((EditText) main.findViewById(R.id.hwListSearchView)).setText("morg");
        // The lowercase prefix has to match a capitalised name, and settle lets the filter apply
        // before the list is read.
        settle();
        ListView list = main.findViewById(R.id.listView);
        // A section header with the initial letter comes first, then the contact row with
        // initials, name and phone, in that order.
        assertEquals("M\nML\nMorgan Lee\n(555) 010-0001\n", texts(list));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rowContainer).getVisibility()); // a header has no contact row
        // The view built for position 1 is passed as the recycled view for the header at position
        // 0. Clicking the result checks that a header built on a reused contact view opens
        // nothing.
        list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list).performClick(); // a contact row's view reused as header
        assertTrue(page(main) instanceof ContactFragment);
        // Child 1 is the real contact row, and it opens the detail page.
        list.getChildAt(1).performClick();
        settle();
        assertTrue(page(main) instanceof ContactDetailFragment);

        TelephonyManager phone = main.getSystemService(TelephonyManager.class);
        // With no telephony on the device, tapping the number shows a dialog instead of dialling.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        main.findViewById(R.id.callField).performClick();
        settle();
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.callNotAvailable)));

        // A phone whose user has allowed calls (permission 508): the tap dials the contact.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // With a GSM phone and CALL_PHONE granted, the tap starts ACTION_CALL with the number
        // reduced to its digits in a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.callField).performClick();
        Intent call = nextIntentWithAction(main, Intent.ACTION_CALL);
        // String.valueOf(null) gives "null", so a missing call intent fails as a value mismatch,
        // not as a NullPointerException.
        assertEquals("tel:5550100001", String.valueOf(call == null ? null : call.getData()));

        // On the detail page the header nav button acts as Back and returns to the contact list.
        main.findViewById(R.id.hwHeaderNavButton).performClick();
        settle();
        assertTrue(page(main) instanceof ContactFragment);
    }

    @Test
    public void drawerRatesAppOnWebStoreAndChangesOrganisation() throws Exception {
        // This is the store address the Rate menu opens. The ResolveInfo below registers a browser
        // for it, so the package manager reports an activity that can handle the intent.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralrotix.zipclock.activities"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        // This account has more than one organisation, so login lands on the organisation picker
        // instead of the main activity.
        Activity picker = AppTestSupport.loginAs("alex@harborcafe.example", "Alex#123");
        assertTrue(picker instanceof HWCustomerActivity);
        shadowOf((ListView) picker.findViewById(R.id.hwCustomerList)).performItemClick(0);
        settle();
        Activity main = next(picker);
        AppTestSupport.openMenu(main, "Rate this app");
        // Read straight off the queue rather than through nextIntent, because the store intent has
        // no component and nextIntent would skip it.
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        AppTestSupport.openMenu(main, "Change organisation");
        // Change organisation returns to the picker listing both organisations, and the session
        // stays open.
        Activity again = next(main);
        assertTrue(again instanceof HWCustomerActivity);
        assertEquals(2, ((ListView) again.findViewById(R.id.hwCustomerList)).getCount());
        assertTrue(AppTestSupport.server().hasSession("alex@harborcafe.example"));
        // The picker's own logout also ends the server session.
        again.findViewById(R.id.hwCustomerLogoutView).performClick();
        settle();
        assertFalse(AppTestSupport.server().hasSession("alex@harborcafe.example")); // as the drawer's Logout
    }
}
