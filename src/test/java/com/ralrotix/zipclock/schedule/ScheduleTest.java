/*
 * Drives the app with Robolectric against a test server seeded once for the class, checking the
 * crew's two-week My Schedule, shift details, calendar export and notes, and the manager's week
 * schedule. Each test logs in, opens a menu page and reads it either through rows, with each list
 * row flattened to one '|'-joined line, or through screen, the text of the whole window. row
 * scrolls to a row under a day header so that it can be tapped. Only the past-shift test changes
 * the seed, and it reseeds in finally so the other tests see the same data in any order.
 */
package com.ralrotix.zipclock.schedule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Schedule (two weeks of one's shifts, time off, notes, calendar) and the site's week schedule. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private static final String CREW = "crew@harborcafe.example";
    private static final String MANAGER = "manager@harborcafe.example";

    @BeforeClass
    public static void seededServer() {
        AppTestSupport.resetServer(); // only reads: one seeded server for the class
    }

    /** A day's header as the lists show it, days counted from today. */
    private static String day(int offset) {
        // Offsets count from the JVM's current date, so 0 is today and 1 is tomorrow; Locale.US
        // fixes English day and month abbreviations whatever the default locale is.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.US));
    }

    /** Every row of the page's list, one line each, the row's texts joined with '|'. */
    private static String rows(Activity main) {
        ListView list = main.findViewById(R.id.listView);
        StringBuilder out = new StringBuilder();
        // A null convertView makes the adapter build a fresh view for every position, so rows
        // scrolled out of sight are read too, not just the list's children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Newlines inside a row become '|', so a day header reads as the day followed by '|',
            // which is the shape the assertions below match.
            out.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    /** Scrolls the page's list to the first row after the row starting with after that holds text, as a user would. */
    private static View row(Activity main, String after, String text) {
        ListView list = main.findViewById(R.id.listView);
        boolean seen = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = texts(list.getAdapter().getView(i, null, list));
            // seen stays true once the header row starting with after has been passed, and the
            // header itself is tested too: row(m, "Today", "Today") returns Today's header.
            seen |= row.startsWith(after + "\n");
            if (seen && row.contains(text)) {
                list.setSelection(i);
                AppTestSupport.settle();
                // Only visible rows are children, hence the scroll and settle first; for example,
                // adapter position 12 with first visible position 10 is child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + text + " after " + after + " in:\n" + rows(main));
    }

    private static String screen(Activity main) {
        return texts(main.getWindow().getDecorView());
    }

    private static long at(int dayOffset, int hour) {
        // at(1, 9) is tomorrow at 09:00 in the JVM's default zone, as epoch milliseconds, the form
        // the calendar intent's begin and end extras carry.
        return LocalDate.now().plusDays(dayOffset).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void crewSeesTwoWeeksOfShiftsAndTimeOffAndAddsAShiftToTheCalendar() throws Exception {
        Activity main = AppTestSupport.loginAs(CREW, "Crew#123");
        AppTestSupport.openMenu(main, "My Schedule");
        String rows = rows(main);
        // (?s) lets .* cross lines; the line right after the literal Today header must be a
        // Barista shift downtown, whatever its hours.
        assertTrue(rows, rows.matches("(?s).*Today\\|\n[^\n]*\\|Barista\\|Harbor Cafe Downtown\\|\n.*"));
        assertTrue(rows, rows.contains(day(1) + "|\n09:00 AM - 05:00 PM|⚒|Barista|Harbor Cafe Downtown|\n"));
        assertTrue(rows, rows.contains(day(3) + "|\n10:00 AM - 06:00 PM|⚒|Cashier|Harbor Cafe Downtown|\n"));
        assertTrue(rows, rows.contains(day(6) + "|\nTime off : All day|\n"));
        assertTrue(rows, rows.contains(day(7) + "|\n09:00 AM - 05:00 PM|⚒|Barista|Harbor Cafe Downtown|\n"));

        tap(row(main, day(1), "Barista"));
        // 09:00 to 05:00 PM is 8 hours, and taking off the 0:30 unpaid break gives the 07:30
        // shown.
        assertTrue(screen(main), screen(main).contains("09:00 AM\n - \n05:00 PM\n07:30\nPosition\nBarista\nUnpaid break\n0:30\n"));
        // Granting both calendar permissions first lets Add to Calendar send the insert intent at
        // once, without the permission request that the third test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        tap(withText(main.getWindow().getDecorView(), "Add to Calendar"));
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(at(1, 9), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(at(1, 17), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("My Schedule", event.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void crewReadsBroadcastsAndTheManagerReadsTheDaysNotes() throws Exception {
        Activity crew = AppTestSupport.loginAs(CREW, "Crew#123");
        AppTestSupport.openMenu(crew, "My Schedule");
        tap(crew.findViewById(com.android.foundation.R.id.nextDateIcon)); // two weeks without notes
        assertFalse(screen(crew), screen(crew).contains("broadcast message(s)"));
        tap(crew.findViewById(com.android.foundation.R.id.prevDateIcon));
        tap(withText(crew.getWindow().getDecorView(), "01 broadcast message(s)"));
        assertTrue(screen(crew), screen(crew).contains("Messages\n")
                && screen(crew).contains("New seasonal menu starts today\nMorgan Lee, "));
        assertFalse(screen(crew), screen(crew).contains("Health inspection"));

        Activity manager = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(manager, "My Schedule");
        // The search accepts the header row itself, so this taps the info icon on Today's header.
        tap(row(manager, "Today", "Today").findViewById(com.android.foundation.R.id.headerInfoIcon));
        String notes = screen(manager);
        assertTrue(notes, notes.contains("Manager notes\nML\nMorgan Lee\n"));
        assertTrue(notes, notes.contains("Health inspection at 2 pm\n") && notes.contains("New seasonal menu starts today\n"));
    }

    @Test
    public void pastShiftsOpenNothingAndADeniedCalendarAddsNoEvent() throws Exception {
        // One posted Cashier shift eight days back is added to the seed's shifts before the server
        // is rebuilt, and the previous two-week page shows it.
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("shifts").add(com.google.gson.JsonParser.parseString(
                "{\"emp\": 12, \"day\": -8, \"startIndex\": 44, \"endIndex\": 75, \"breakMnts\": 0, \"position\": \"Cashier\", \"notes\": \"\", \"isPosted\": true}")));
        try {
            Activity main = AppTestSupport.loginAs(CREW, "Crew#123");
            AppTestSupport.openMenu(main, "My Schedule");
            View tomorrow = row(main, day(1), "Barista");
            tap(tomorrow.findViewById(R.id.addToCalender));
            // Robolectric shows no permission dialog and records the request as a started activity
            // with this action, so the answer is delivered by hand below.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
            main.onRequestPermissionsResult(502, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            AppTestSupport.settle();
            assertNull(shadowOf(main).getNextStartedActivity());

            tap(main.findViewById(com.android.foundation.R.id.prevDateIcon));
            View past = row(main, day(-8), "11:00 AM - 07:00 PM");
            // A past shift hides its calendar button, and tapping it leaves the list in place with
            // no detail page.
            assertEquals(View.GONE, past.findViewById(R.id.addToCalender).getVisibility());
            tap(past);
            assertTrue(screen(main), screen(main).contains("My Schedule\n") && !screen(main).contains("Unpaid break"));
        } finally {
            AppTestSupport.resetServer();
        }
    }

    @Test
    public void managerBrowsesTheWeekScheduleAndOpensAnEmployeesShifts() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Schedule");
        String week = rows(main);
        // Under today's header the employees follow in name order, each row led by initials, and
        // Morgan Lee's row ends in Shift Lead.
        assertTrue(week, week.matches("(?s).*Today\\|\nCK\\|Casey Kim\\|[^\n]*\nJD\\|Jordan Diaz\\|[^\n]*\nML\\|Morgan Lee\\|[^\n]*Shift Lead\\|\n.*"));

        tap(main.findViewById(com.android.foundation.R.id.nextDateIcon));
        String next = rows(main);
        assertTrue(next, next.contains(day(7) + "|\nCK|Casey Kim|›|◷|09:00 AM - 05:00 PM|⚒|Barista|\n"));
        assertFalse(next, next.contains("Today|"));

        tap(row(main, day(7), "Casey Kim"));
        assertTrue(screen(main), screen(main).contains("Shift Details\n")
                && screen(main).contains("Casey Kim\nBarista\n") && screen(main).contains("09:00 AM\n - \n05:00 PM\n"));
        // Back leaves Shift Details for the week page, whose back arrow returns to the week
        // holding Today.
        main.onBackPressed();
        AppTestSupport.settle();
        tap(main.findViewById(com.android.foundation.R.id.prevDateIcon));
        assertTrue(rows(main), rows(main).contains("Today|"));
    }
}
