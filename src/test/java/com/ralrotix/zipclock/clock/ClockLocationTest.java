/*
 * Drives My Clock for a crew member at a site whose location check is on, feeding the device a
 * simulated network fix and reading back the map, the screen and the stored punches. Before each
 * test the server is reseeded and location permission and the network provider are turned on.
 * After the class a default server is restored for later classes. The helper crewOnMyClockAt logs
 * in, opens the screen, then supplies the fix and settles, so the map and range decision reflect
 * that position.
 */
package com.ralrotix.zipclock.clock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static com.ralrotix.zipclock.clock.MyClockTest.CREW;
import static com.ralrotix.zipclock.clock.MyClockTest.lastPunch;
import static com.ralrotix.zipclock.clock.MyClockTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Clock at a site that checks the location (site 40.7128, -74.006, range 100 m): the map, the
 * range decision, the manager's PIN, and who may punch at all.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockLocationTest {

    /**
     * Kept from setup so the helper can push fixes into the same shadowed system service.
     */
    private LocationManager locationManager;

    @Before
    public void geoSiteAndLocationOn() {
        // The seed turns on the site's location check and turns off mobile punch for the single
        // employee whose email starts with the checked prefix; the last test logs in as that
        // employee.
        AppTestSupport.resetServer(seed -> {
            seed.getAsJsonObject("site").addProperty("isGeoLocEnable", true);
            for (var emp : seed.getAsJsonArray("employees")) {
                JsonObject e = emp.getAsJsonObject();
                if (e.get("emailID").getAsString().startsWith("jordan")) e.addProperty("enableMobilePunch", false);
            }
        });
        // Both location permissions, an enabled location service and an enabled network provider
        // let the app request and receive the simulated network fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Runs once after all tests, so the next test class does not inherit this class's seed with
     * the location check on.
     */
    @AfterClass
    public static void freshServer() {
        AppTestSupport.resetServer();
    }

    private Activity crewOnMyClockAt(double latitude, double longitude) throws Exception {
        Activity main = AppTestSupport.loginAs(CREW, "Crew#123");
        AppTestSupport.openMenu(main, "My Clock");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Settling runs the pending main-looper work, so the fix has been handled before the
        // caller reads the screen.
        settle();
        return main;
    }

    @Test
    public void mapMarksAFixInRangeAndTheClockInIsApproved() throws Exception {
        // 0.0004 degrees of latitude is about 45 m, inside the 100 m radius, so the fix marker is
        // labelled inside and the circle is drawn at the site's own coordinates.
        Activity main = crewOnMyClockAt(40.7132, -74.006); // about 45 m from the site
        String map = AppTestSupport.texts(main.findViewById(R.id.clockMapLayout));
        assertTrue(map, map.contains("Marker: 40.71320, -74.00600 \"Inside the site area\"\nMarker: 40.71280, -74.00600\n"
                + "Circle: 40.71280, -74.00600 radius 100 m"));

        MyClockTest.clockIn(main, "Barista");
        // An in-range clock-in stores an open punch (no end time) that is approved and carries no
        // status code.
        Map<String, Object> punch = lastPunch(CREW);
        assertNull(punch.get("endTime"));
        assertEquals(true, punch.get("isApproved"));
        assertNull(punch.get("statusIID"));
    }

    @Test
    public void clockInOutOfRangeNeedsTheRightManagerPin() throws Exception {
        // 0.01 degrees of latitude further north is about 1.1 km, far beyond the 100 m radius.
        Activity main = crewOnMyClockAt(40.7228, -74.006); // about 1.1 km away
        assertTrue(screen(main), screen(main).contains("\"Outside the site area\""));
        // Punch count taken before the attempt, so the test can show that a refused PIN adds no
        // punch.
        int punches = AppTestSupport.server().punchesOf(CREW).size();
        tap(withText(main.getWindow().getDecorView(), "Barista"));
        assertTrue(screen(main), screen(main).contains("This punch breaks a rule and needs a manager's authorization."));
        tap(withText(main.getWindow().getDecorView(), "Manager Authorization"));

        EditText pin = main.findViewById(R.id.empPinView);
        pin.setText("1234"); // the employee's own PIN
        tap(withText(main.getWindow().getDecorView(), "Authorize"));
        // The employee's own PIN is refused and the count is unchanged; the error dialog is
        // dismissed before the retry.
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("The manager PIN you entered is not valid."));
        assertEquals(punches, AppTestSupport.server().punchesOf(CREW).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();

        // With the accepted manager PIN the clock-in goes through, but the stored punch is
        // unapproved and tagged INCORRECT_GEO_LOGIN.
        pin.setText("4321");
        tap(withText(main.getWindow().getDecorView(), "Authorize"));
        assertTrue(screen(main), screen(main).contains("My Clock\n") && screen(main).contains("Clock Out\n"));
        Map<String, Object> punch = lastPunch(CREW);
        assertNull(punch.get("endTime"));
        assertEquals(false, punch.get("isApproved"));
        assertEquals("INCORRECT_GEO_LOGIN", punch.get("statusIID"));
    }

    @Test
    public void managerClocksInWithTheOneButtonApprovedWithoutAFix() throws Exception {
        // The manager account gets a single Clock In button rather than job-code tiles, and no
        // location fix is simulated in this test.
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "My Clock");
        tap(withText(main.getWindow().getDecorView(), "Clock In"));
        // a manager's clock-in dialog shows the shift note and the managers' notes of the day
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("Open the store\n")
                && AppTestSupport.dialogText().contains("Health inspection at 2 pm\n"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        settle();
        assertTrue(screen(main), screen(main).contains("Clock Out\n"));
        // The manager's punch is approved even without a fix and carries the manager's job title.
        Map<String, Object> punch = lastPunch("manager@harborcafe.example");
        assertEquals("Shift Lead", punch.get("jobTitle"));
        assertEquals(true, punch.get("isApproved"));
    }

    @Test
    public void userWithoutMobilePunchSeesNoRecord() throws Exception {
        // The seed disabled mobile punch for this account, so My Clock shows only the empty state
        // and not the week-hours header.
        Activity main = AppTestSupport.loginAs("jordan@harborcafe.example", "Crew#123");
        AppTestSupport.openMenu(main, "My Clock");
        assertTrue(screen(main), screen(main).contains("No record found"));
        assertFalse(screen(main), screen(main).contains("Hours this week"));
    }
}
