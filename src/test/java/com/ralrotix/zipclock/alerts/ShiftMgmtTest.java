/*
 * Covers the shift management dashboard, opened from the menu after a manager login with the
 * server clock fixed at noon. It checks the four tiles' counts, the missing-employee list and the
 * coworkers offered as cover, the order of the call list, and a clock-out suggestion that drops
 * its tile's count to zero. Tiles are reached by their view ids. Results are checked in the screen
 * text, in the dial intent, or in the punches the test server stores.
 */
package com.ralrotix.zipclock.alerts;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shift management dashboard: suggestions, the no-shows and the employees to call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ShiftMgmtTest {
    private Activity main;
    private View root;

    /**
     * Once after the class, replaces the noon-based server state that every test here uses.
     */
    @AfterClass
    public static void restoreServer() {
        AppTestSupport.resetServer();
    }

    /**
     * A fresh reset and login before each test keeps a suggestion made in one test from changing
     * another test's counts.
     */
    @Before
    public void openDashboard() throws Exception {
        AppTestSupport.resetServerAtNoon(); // Morgan Lee's seeded shift started an hour ago, whatever the hour here
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        root = main.getWindow().getDecorView();
        AppTestSupport.openMenu(main, "Dashboard");
    }

    @Test
    public void managerCallsACoworkerForTheMissingEmployee() {
        String shown = AppTestSupport.texts(root);
        assertTrue(shown, shown.contains("Suggest Break\n1\nNeeds Break\nSuggest Clock Out\n1\nNeeds Clock Out\n"
                + "Missing Employees\n1\nEmployees who did not show up\nCall Employees\n1\n"));
        AppTestSupport.tap(main.findViewById(R.id.tile3));
        assertTrue(AppTestSupport.texts(root), AppTestSupport.texts(root).contains("1 Missing Employees\nML\nMorgan Lee\n"));

        AppTestSupport.tap(AppTestSupport.withText(root, "Morgan Lee"));
        shown = AppTestSupport.texts(root);
        assertTrue(shown, shown.contains("1 available employees\n") && shown.contains("Casey Kim\n"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View casey = AppTestSupport.listRow(AppTestSupport.withText(root, "Casey Kim"));
        assertFalse(AppTestSupport.texts((View) casey.getParent()).contains("Morgan Lee")); // not called for her own shift
        AppTestSupport.tap(casey.findViewById(com.calvolia.foundation.R.id.callLayout));
        // With CALL_PHONE granted above, tapping the call layout starts a tel: intent for the
        // chosen coworker's number.
        assertEquals("tel:5550100002", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theEmployeesToCallAreListedByName() throws Exception {
        // Edits the seed before the reset. The fourth employee gets a title that sorts before the
        // other coworker in the list, and dropping the sixth punch takes that employee off the
        // clock.
        AppTestSupport.resetServer(seed -> {
            seed.getAsJsonArray("employees").get(3).getAsJsonObject().addProperty("title", "Avery Park");
            seed.getAsJsonArray("punches").remove(5); // Avery is off the clock, so free to call
        });
        // This test logs in again after its own reset, replacing the login that openDashboard
        // made.
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Dashboard");
        AppTestSupport.tap(main.findViewById(R.id.tile4));
        String shown = AppTestSupport.texts(main.getWindow().getDecorView());
        // Requires the renamed employee to be listed before the other entry, which shows the list
        // is ordered by name.
        assertTrue(shown, shown.contains("Avery Park\n") && shown.indexOf("Avery Park\n") < shown.indexOf("Casey Kim\n"));
    }

    @Test
    public void aSuggestedClockOutLeavesTheDashboardCount() {
        AppTestSupport.tap(main.findViewById(R.id.tile2));
        AppTestSupport.tap(AppTestSupport.withText(root, "Suggest"));
        // Tile 2 holds the one employee who needs to clock out. Suggest asks for confirmation
        // first, and OK on that dialog means Yes.
        assertEquals("Confirm\nDo you want to suggest Jordan Diaz clocking out ?\nNo\nYes\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();
        assertEquals("Message\nJordan Diaz has been asked to clock out.\nOK\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();

        String shown = AppTestSupport.texts(root);
        // After the suggestion the app is back on the dashboard, and the clock-out tile now shows
        // 0.
        assertTrue(shown, shown.contains("Dashboard\n") && shown.contains("Suggest Clock Out\n0\nNeeds Clock Out\n"));
        List<Map<String, Object>> punches = AppTestSupport.server().punchesOf("jordan@harborcafe.example");
        assertEquals(true, punches.get(punches.size() - 1).get("isPunchOutSuggested"));
    }
}
