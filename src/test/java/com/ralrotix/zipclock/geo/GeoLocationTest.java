/*
 * Exercises the manager's Geo Location screen against the test server. It covers turning the
 * site's location check off and on, setting the position by place search or by dragging the map,
 * choosing a radius, and refusing to save without a position. Tests read the rendered map as text
 * lines (Circle, Camera, Marker) and then the server's stored site. Location is prepared before
 * each test, but each test reseeds the server itself. A default server is restored after the
 * class, so later classes do not inherit a site without a position.
 */
package com.ralrotix.zipclock.geo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's Geo Location screen: the location check on and off, the site's position and radius. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {

    private static final String MANAGER = "manager@harborcafe.example";
    /**
     * Kept from setup so deviceAt can push fixes into the same shadowed system service.
     */
    private LocationManager locationManager;

    @Before
    public void locationOn() {
        // The permissions and the enabled service and network provider let the screen receive
        // fixes; no fix is given here, so tests that need one call deviceAt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @AfterClass
    public static void freshServer() {
        AppTestSupport.resetServer();
    }

    /** Logs the manager in on a server whose site has no position yet and opens Geo Location. */
    private Activity geoScreenOfSiteWithoutPosition() throws Exception {
        // Removing both coordinates leaves the site with no position; the last test shows the
        // server then reports latitude 0.0.
        AppTestSupport.resetServer(seed -> {
            seed.getAsJsonObject("site").remove("latitude");
            seed.getAsJsonObject("site").remove("longitude");
        });
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Geo Location");
        return main;
    }

    /**
     * The enableGeoLocation view is a group, so the loop walks its children until the first Switch
     * and taps that.
     */
    private static void flipSwitch(Activity main) {
        View view = main.findViewById(R.id.enableGeoLocation);
        Switch toggle = null;
        for (int i = 0; toggle == null; i++) {
            View child = ((android.view.ViewGroup) view).getChildAt(i);
            toggle = child instanceof Switch ? (Switch) child : null;
        }
        tap(toggle);
    }

    /**
     * Feeds one network fix stamped with the current time and settles, so the screen has handled
     * it before the next step.
     */
    private void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        settle();
    }

    /**
     * Save asks for confirmation; the exact dialog text is checked before Yes is tapped.
     */
    private static void saveAndConfirm(Activity main) {
        tap(main.findViewById(R.id.submitButton));
        assertEquals("Confirm\nSave this position and radius as your store location?\nNo\nYes\n", AppTestSupport.dialogText());
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
    }

    private static String screen(Activity main) {
        return texts(main.getWindow().getDecorView());
    }

    @Test
    public void turningTheLocationCheckOffAndOnSavesTheSite() throws Exception {
        // Here the seeded site keeps its position and 100 m radius, so the screen opens with the
        // check on and the circle drawn.
        AppTestSupport.resetServer(seed -> seed.getAsJsonObject("site").addProperty("isGeoLocEnable", true));
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Geo Location");
        assertTrue(screen(main), screen(main).contains("Select Radius\n100\n")
                && screen(main).contains("Circle: 40.71280, -74.00600 radius 100 m"));

        // Switching off saves at once with no confirmation: the map disappears, a saved message
        // shows and the server's flag turns false.
        flipSwitch(main);
        assertTrue(screen(main), screen(main).contains("Clock-ins are not checked against the site location.")
                && !screen(main).contains("Map\n"));
        assertEquals("Message\nThe site location is saved.\nOK\n", AppTestSupport.dialogText());
        assertEquals(false, AppTestSupport.server().site().get("isGeoLocEnable"));
        // Only one dialog is still showing, so switching off saved the site once and not twice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count()); // saved once

        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        // Switching back on shows the kept position again; saving through the confirmation stores
        // the flag true with the unchanged position and radius.
        flipSwitch(main);
        assertTrue(screen(main), screen(main).contains("Circle: 40.71280, -74.00600 radius 100 m"));
        saveAndConfirm(main);
        Map<String, Object> site = AppTestSupport.server().site();
        assertEquals(true, site.get("isGeoLocEnable"));
        assertEquals(40.7128, site.get("siteLatitude"));
        assertEquals(100, site.get("rangeRadius"));
    }

    @Test
    public void managerFindsTheSiteByAddressSetsA50mRadiusAndTheClockUsesIt() throws Exception {
        Activity main = geoScreenOfSiteWithoutPosition();
        flipSwitch(main);
        // Tapping the address area opens the place search; typing and settling fills the
        // suggestion list.
        tap(main.findViewById(R.id.addressLayout));
        ((EditText) main.findViewById(R.id.autocomplete_places)).setText("Harbor Cafe");
        settle();
        ListView places = main.findViewById(R.id.placeAutocompleteList);
        // Row 0 shows a divider and row 2, the last, has none.
        assertEquals(View.VISIBLE, places.getChildAt(0).findViewById(R.id.rowDivider).getVisibility()); // only the last row has none
        assertEquals(View.GONE, places.getChildAt(2).findViewById(R.id.rowDivider).getVisibility());
        ((EditText) main.findViewById(R.id.autocomplete_places)).setText("Uptown");
        settle();
        assertTrue(screen(main), screen(main).contains("Harbor Cafe Uptown\n480 North Avenue, Springfield\n"));
        tap(((ListView) main.findViewById(R.id.placeAutocompleteList)).getChildAt(0));
        deviceAt(40.7000, -74.0100); // the map reports where the device is, then moves to the place
        // The camera ends on the chosen place's coordinates, not on the device fix.
        assertTrue(screen(main), screen(main).contains("Camera: 40.78120, -73.96650"));

        // rangeRaduis is the radius picker's id as it stands; choosing 50 and then Done sets the
        // radius.
        tap(main.findViewById(R.id.rangeRaduis));
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "50"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a list takes the tap once the press shows
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Done"));
        saveAndConfirm(main);
        Map<String, Object> site = AppTestSupport.server().site();
        // The saved site takes the chosen place's camera position and the 50 m radius.
        assertEquals(40.7812, site.get("siteLatitude"));
        assertEquals(-73.9665, site.get("siteLongitude"));
        assertEquals(50, site.get("rangeRadius"));
        assertEquals(true, site.get("isGeoLocEnable"));

        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        // My Clock then draws the circle from the new position and radius, so the change reaches
        // the clock screen.
        AppTestSupport.openMenu(main, "My Clock");
        assertTrue(screen(main), screen(main).contains("Circle: 40.78120, -73.96650 radius 50 m"));
    }

    @Test
    public void managerMovesTheMapToTheSiteAndSavesThatPosition() throws Exception {
        Activity main = geoScreenOfSiteWithoutPosition();
        flipSwitch(main);
        deviceAt(40.7000, -74.0100);
        View map = main.findViewById(R.id.mapLayout);
        // Scrolling the map fully into view makes its on-screen centre a valid touch point.
        map.requestRectangleOnScreen(new android.graphics.Rect(0, 0, map.getWidth(), map.getHeight()), true);
        settle();
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // The touch starts at the map's centre in window coordinates; the 150 px drag to the left
        // must move the camera off the device fix of 40.70000, -74.01000.
        float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = map.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
        settle();
        // Pulls the two camera numbers out of the screen text into a "lat lon" string with the
        // five decimals shown.
        String camera = screen(main).replaceAll("(?s).*Camera: ([-0-9.]+), ([-0-9.]+).*", "$1 $2");
        assertTrue(camera, !camera.equals("40.70000 -74.01000"));

        saveAndConfirm(main);
        Map<String, Object> site = AppTestSupport.server().site();
        // Formatting the saved coordinates the same way, with Locale.US for the decimal point,
        // must reproduce the dragged camera position.
        assertEquals(camera, String.format(java.util.Locale.US, "%.5f %.5f", site.get("siteLatitude"), site.get("siteLongitude")));

        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        flipSwitch(main); // off again in the same visit
        // Switching off again in the same visit still reaches the server.
        assertEquals(false, AppTestSupport.server().site().get("isGeoLocEnable"));
    }

    @Test
    public void savingTheCheckWithoutAPositionIsRefused() throws Exception {
        Activity main = geoScreenOfSiteWithoutPosition(); // and no location fix of the device either
        flipSwitch(main);
        // With no site position and no device fix, saving is refused with a warning, the flag
        // stays false and latitude stays 0.0.
        saveAndConfirm(main);
        assertEquals("Warning\nPlease set the site's position on the map before turning on the location check.\nOK\n",
                AppTestSupport.dialogText());
        Map<String, Object> site = AppTestSupport.server().site();
        assertEquals(false, site.get("isGeoLocEnable"));
        assertEquals(0.0, site.get("siteLatitude"));
    }
}
