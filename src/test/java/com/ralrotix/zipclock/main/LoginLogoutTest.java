/*
 * Drives the app's email login under Robolectric and checks where each role lands, what its side
 * drawer lists, how bad input is refused and that logout ends the session. Each test logs in
 * through AppTestSupport.loginAs, reads header and drawer text through the two helpers below, and
 * asks AppTestSupport.server() about sessions.
 */
package com.ralrotix.zipclock.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.fragment.AlertsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralrotix.zipclock.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email login through HWLoginServices to the main activity of each role, login errors, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {
    private static final String MANAGER = "manager@harborcafe.example";

    /**
     * Joins title and subtitle with " | " so that one assertEquals covers both; for the manager's
     * landing page that is the Alerts title and the site name.
     */
    private static String header(Activity main) {
        return ((TextView) main.findViewById(R.id.hwHeaderTitle)).getText() + " | "
                + ((TextView) main.findViewById(R.id.hwHeaderSubTitle)).getText();
    }

    /**
     * Clicking the header's nav button opens the drawer before its text is read. texts() ends each
     * piece of text with a newline, which is why the expected strings below are newline-separated
     * and end with one.
     */
    private static String drawer(Activity main) {
        main.findViewById(R.id.hwHeaderNavButton).performClick();
        return texts(main.findViewById(com.android.foundation.R.id.fn_ui_side_navigation));
    }

    @Test
    public void managerReachesManagerMenusAndLogoutEndsTheSession() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        assertEquals("Alerts | Harbor Cafe Downtown", header(main));
        String drawer = drawer(main);
        // The profile block shows name, email and organisation on consecutive lines, so one
        // contains checks their order as well as their presence.
        assertTrue(drawer, drawer.contains("Morgan Lee\n" + MANAGER + "\nHarbor Cafe\n"));
        assertTrue(drawer, drawer.contains("Payroll") && drawer.contains("Dashboard"));
        // Checked before logout, so the assertFalse at the end can only come from the logout and
        // not from a session that never existed.
        assertTrue(AppTestSupport.server().hasSession(MANAGER));

        main.findViewById(com.android.foundation.R.id.fn_ui_logout).performClick();
        // settle runs the work the click left pending, so the logout has gone through before the
        // started intent and the session are read.
        AppTestSupport.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HWLoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout both opens the login page and finishes the main activity, so Back cannot return
        // to the old session's screens.
        assertTrue(main.isFinishing());
        assertFalse(AppTestSupport.server().hasSession(MANAGER));
    }

    @Test
    public void crewReachesCrewMenusOnly() throws Exception {
        Activity main = AppTestSupport.loginAs("crew@harborcafe.example", "Crew#123");
        assertEquals("My Clock | Harbor Cafe Downtown", header(main));
        String drawer = drawer(main);
        // One exact run of lines: the crew menu starts with My Clock and My Schedule straight
        // after the profile block.
        assertTrue(drawer, drawer.contains("Casey Kim\ncrew@harborcafe.example\nHarbor Cafe\nMy Clock\nMy Schedule\n"));
        assertFalse(drawer, drawer.contains("Payroll") || drawer.contains("Alerts"));
    }

    @Test
    public void wrongPasswordAndMalformedEmailStayOnLoginPage() throws Exception {
        // Each case is email, password and expected dialog text. The first case fails on the
        // password alone, the second only on an email with no dot after the at sign.
        String[][] cases = {{MANAGER, "Wrong#1", "The email or password you entered is incorrect."},
                {"manager@harborcafe", "Manager#123", "Please enter a valid email address."}};
        for (String[] c : cases) {
            // A fresh login activity per case, so an activity started in one case cannot show up
            // in the next case's getNextStartedActivity.
            Activity login = AppTestSupport.launch().get();
            ((EditText) login.findViewById(R.id.emailIdView)).setText(c[0]);
            ((EditText) login.findViewById(R.id.passwordView)).setText(c[1]);
            login.findViewById(R.id.loginButton).performClick();
            AppTestSupport.settle();
            assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains(c[2]));
            // Null means the login page started nothing and stays in front.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void dashboardSummaryRedirectsToAlertsTabAndBackOnRootLeavesApp() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Dashboard");
        // Tapping the break summary on the dashboard jumps to the alerts tab.
        main.findViewById(R.id.onBreakLayout).performClick();
        AppTestSupport.settle();
        FNMainActivity activity = (FNMainActivity) main;
        assertTrue(activity.getPageFragment() instanceof AlertsFragment);
        // The jump leaves exactly one back-stack entry, yet the Back press below moves the task to
        // the background rather than returning to the dashboard.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(header(main).startsWith("Alerts"));

        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
