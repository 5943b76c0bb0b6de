/*
 * Checks the manager's home screen of live alerts with the server clock fixed at noon. It covers
 * the missing-employee alert, who is and is not listed, and the on-the-clock and on-break counts.
 * It then follows the dashboard's on-break tile to an alerts list that holds only the employee on
 * break.
 */
package com.ralrotix.zipclock.alerts;

import android.app.Activity;
import android.view.View;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live alerts: the manager's home screen, and the on-break filter reached from the dashboard's footer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class AlertsTest {

    /**
     * Runs once after the class, so later test classes start from resetServer() rather than the
     * noon-based state used here.
     */
    @AfterClass
    public static void restoreServer() {
        AppTestSupport.resetServer();
    }

    @Test
    public void managerSeesLiveAlertsAndOpensOnBreakFromTheDashboard() throws Exception {
        AppTestSupport.resetServerAtNoon(); // Morgan Lee's seeded shift started an hour ago, whatever the hour here
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        View root = main.getWindow().getDecorView();
        String shown = AppTestSupport.texts(root);
        assertTrue(shown, shown.contains("1 Missing Employees\nMorgan Lee\n"));
        assertTrue(shown, shown.contains("Jordan Diaz\n"));
        assertFalse(shown, shown.contains("Riley Park"));
        // (?s) lets .* cross the newlines between view texts, and [\d.]+% accepts any labor figure
        // such as 12.5%; only the two counts are fixed values.
        assertTrue(shown, shown.matches("(?s).*\n2\nOn the clock\n1\nOn break\n[\\d.]+%\nLabor %\n.*"));

        AppTestSupport.openMenu(main, "Dashboard");
        AppTestSupport.tap(main.findViewById(R.id.onBreakLayout));
        shown = AppTestSupport.texts(root);
        assertTrue(shown, shown.contains("Alerts\n") && shown.contains("Riley Park\n"));
        assertFalse(shown, shown.contains("Jordan Diaz"));
    }
}
