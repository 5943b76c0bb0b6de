/*
 * Walks a crew member through My Clock against the test server. Each test reseeds the server, logs
 * in and opens the screen, then taps through the UI and checks both the visible text and the
 * punches the server stored. The static helpers screen, clockIn, lastPunch and CREW are shared
 * with ClockLocationTest. Server time is moved with advanceClock, and durations are compared in
 * whole minutes with one minute of slack, because a real minute can roll over during a test.
 */
package com.ralrotix.zipclock.clock;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEMyClock;
import com.android.foundation.json.FNGson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The crew employee's day on My Clock: clock in, a meal break, a job-code switch, clock out. */
@RunWith(RobolectricTestRunner.class)
public class MyClockTest {

    /**
     * Package-visible so ClockLocationTest logs in as the same crew member.
     */
    static final String CREW = "crew@harborcafe.example";

    /**
     * Replaced before every test, because each test logs in again after the server reset.
     */
    private Activity main;

    @Before
    public void openMyClock() throws Exception {
        // Resetting first means every test starts with no open punch, so the job-code tiles are
        // shown and Clock Out is not.
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs(CREW, "Crew#123");
        AppTestSupport.openMenu(main, "My Clock");
    }

    @AfterClass
    public static void freshServer() {
        AppTestSupport.resetServer();
    }

    /**
     * Flattens all text on the activity's window into one string of lines; assertions match
     * fragments of it and print it on failure.
     */
    static String screen(Activity main) {
        return AppTestSupport.texts(main.getWindow().getDecorView());
    }

    /** Taps the job-code tile and closes the clock-in dialog (shift note) that follows. */
    static void clockIn(Activity main, String jobTitle) {
        tap(withText(main.getWindow().getDecorView(), jobTitle));
        // The latest dialog after the tap is taken as the clock-in notes dialog. The assertion
        // fails if the expected shift note is absent. Settling after submit lets the punch request
        // finish before callers read the server.
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("Restock the pastry case"));
        notes.findViewById(R.id.submitButton).performClick();
        settle();
    }

    /**
     * Callers treat the last entry as the newest punch; with no punches for the email, get(-1)
     * throws IndexOutOfBoundsException.
     */
    static Map<String, Object> lastPunch(String email) {
        List<Map<String, Object>> punches = AppTestSupport.server().punchesOf(email);
        return punches.get(punches.size() - 1);
    }

    /**
     * Expects two-digit hours, one separator character, then minutes: "07:45" gives 7*60+45 = 465.
     */
    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /**
     * The week total sits on the line just above its label, so the previous line is returned.
     * Starting at 1 keeps i-1 in range, and a missing label fails with the whole screen text.
     */
    private String weekHours() {
        String[] lines = screen(main).split("\n");
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].equals("Hours this week")) return lines[i - 1];
        }
        throw new AssertionError(screen(main));
    }

    @Test
    public void myClockShowsWeekHoursAndOneTilePerJobCode() {
        String shown = screen(main);
        // (?s) lets .* cross newlines; the screen must show an hh:mm total, its label, then one
        // tile per job code in order, and no Clock Out while nothing is open.
        assertTrue(shown, shown.matches("(?s).*\\d\\d:\\d\\d\nHours this week\nBarista\nCashier\n.*"));
        assertFalse(shown, shown.contains("Clock Out"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void jobCodeAreaFillsTheScreenBelowTheHeaderOnADenseScreen() {
        android.content.res.Resources res = main.getResources();
        // Screen height in pixels is dp times density; the job-code area must be exactly that
        // minus the 80dp header and the measured week-hours view.
        int screen = Math.round(res.getConfiguration().screenHeightDp * res.getDisplayMetrics().density);
        int header = res.getDimensionPixelSize(com.android.foundation.R.dimen._80dp) + main.findViewById(R.id.clock_in_ttlHoursView).getHeight();
        assertEquals(screen - header, main.findViewById(R.id.clockIn_layoutView).getLayoutParams().height);
    }

    @Test
    public void clockInOnAJobCodeTile() {
        clockIn(main, "Cashier");
        // After clock-in the tiles give way to the open job code and the actions for an open
        // punch.
        assertTrue(screen(main), screen(main).contains("Cashier\nSwitch Job Code\nStart Rest Break\nStart Meal Break\nClock Out\n"));
        Map<String, Object> punch = lastPunch(CREW);
        assertEquals("Cashier", punch.get("jobTitle"));
        assertNull(punch.get("endTime"));
        // the site has no geolocation, so a crew punch is not approved
        assertEquals(false, punch.get("isApproved"));
        assertEquals("GEO_LOCATION_NT_CONFIGURED", punch.get("statusIID"));
    }

    @Test
    public void mealBreakEndsOnlyAfterItsMinimumWithoutAManager() {
        clockIn(main, "Cashier");
        tap(withText(main.getWindow().getDecorView(), "Start Meal Break"));
        assertTrue(screen(main), screen(main).contains("End Meal Break\n"));
        // Clock Out stays disabled while a break is open.
        assertFalse(main.findViewById(R.id.clock_out_btn).isEnabled());
        // brkType 0 is the value the server stored for the meal break started here.
        List<?> breaks = (List<?>) lastPunch(CREW).get("eoTdyEmpBrkDetailArray");
        assertEquals(0, ((Map<?, ?>) breaks.get(0)).get("brkType"));

        tap(withText(main.getWindow().getDecorView(), "End Meal Break"));
        // Ending before 30 minutes asks for a manager; pressing back dismisses that prompt and
        // leaves the break open.
        assertTrue(screen(main), screen(main).contains("Meal Break must be at least 30 minutes.\nA manager must authorize this break."));
        main.onBackPressed();
        settle();

        // 31 server minutes clear the 30-minute minimum, so the break ends without a manager. Its
        // stored start and end differ by 31, or by 32 if a real minute turns.
        AppTestSupport.server().advanceClock(31);
        tap(withText(main.getWindow().getDecorView(), "End Meal Break"));
        assertTrue(screen(main), screen(main).contains("Start Meal Break\nClock Out\n"));
        Map<?, ?> brk = (Map<?, ?>) ((List<?>) lastPunch(CREW).get("eoTdyEmpBrkDetailArray")).get(0);
        // A minute may turn while the test runs.
        int length = (Integer) brk.get("endTime") - (Integer) brk.get("startTime");
        assertTrue(String.valueOf(length), length == 31 || length == 32);
    }

    @Test
    public void switchJobCodeClosesThePunchAndOpensOneOnTheOtherCode() {
        clockIn(main, "Cashier");
        // The key identifies the Cashier punch, so the test can prove that this same punch was
        // closed.
        Object cashierPunch = lastPunch(CREW).get("primaryKey");
        tap(withText(main.getWindow().getDecorView(), "Switch Job Code"));
        // The picker for the switch leaves out the current job code.
        assertFalse(screen(main), screen(main).contains("Cashier"));
        tap(withText(main.getWindow().getDecorView(), "Barista"));
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        settle();

        assertTrue(screen(main), screen(main).contains("My Clock\n") && screen(main).contains("Barista\nSwitch Job Code\n"));
        List<Map<String, Object>> punches = AppTestSupport.server().punchesOf(CREW);
        // Second-to-last is the closed Cashier punch with an end time, and last is the new open
        // Barista punch.
        Map<String, Object> closed = punches.get(punches.size() - 2), open = punches.get(punches.size() - 1);
        assertEquals(cashierPunch, closed.get("primaryKey"));
        assertTrue(closed.get("endTime") != null);
        assertEquals("Barista", open.get("jobTitle"));
        assertNull(open.get("endTime"));
    }

    @Test
    public void clockOutWithANoteAndTips() {
        // Week total before the shift, compared with the total after clock-out.
        int before = minutes(weekHours());
        clockIn(main, "Barista");
        // Moving the server clock 60 minutes makes the shift 60 worked minutes, or 61 if a real
        // minute passes.
        AppTestSupport.server().advanceClock(60);
        tap(withText(main.getWindow().getDecorView(), "Clock Out"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("Upcoming shift\n"));
        ((EditText) dialog.findViewById(R.id.notes)).setText("Closed the till");
        // The currency fields hold their EditText as the second child, which amount reaches.
        amount(dialog.findViewById(R.id.cashTipView)).setText("12.50");
        amount(dialog.findViewById(R.id.creditTipView)).setText("3");
        dialog.findViewById(R.id.submitButton).performClick();
        settle();

        Map<String, Object> punch = lastPunch(CREW);
        int worked = (Integer) punch.get("endTime") - (Integer) punch.get("startTime");
        assertTrue(String.valueOf(worked), worked == 60 || worked == 61);
        assertEquals("Closed the till", punch.get("punchNote"));
        // Tips are stored in cents: 12.50 becomes 1250 and 3 becomes 300.
        assertEquals(1250, punch.get("cashTips"));
        assertEquals(300, punch.get("ccTips"));
        assertFalse(screen(main), screen(main).contains("Clock Out"));
        // The shown week total grows by exactly the minutes of the closed punch.
        assertEquals(before + worked, minutes(weekHours()));
    }

    @Test
    public void clockDataWithoutThisWeekInitsAndBuildsItsWeekLookup() {
        // The week row has eoTwkMain 7, but the JSON has no current week.
        BNEMyClock data = FNGson.store().fromJson(BNEMyClock.class, "{\"eoTwkEmpDetailArray\": [{\"eoTwkMain\": 7}]}");
        // init leaves currentEmpWeek null here but still builds the lookup, which finds the row by
        // its eoTwkMain value and exposes it as eoTwkMainID.
        data.init();
        assertNull(data.currentEmpWeek);
        assertEquals(7, data.empWeekForEOTwkMain(7).eoTwkMainID);
    }

    /**
     * Casts the field's second child to EditText, so the cast fails if the field's child order
     * changes.
     */
    private static EditText amount(View currencyField) {
        return (EditText) ((ViewGroup) currencyField).getChildAt(1);
    }
}
