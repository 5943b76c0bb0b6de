/*
 * Drives the daily punch report and the weekly violation report as the manager, on a server reset
 * before each test. Both reports show a date in dateView and move with previous/next icons, and
 * neither may go past today. The daily report lists employees' hours and opens one employee's day.
 * The violation table is read as flat text, and its Total row is checked against the employee rows
 * column by column. The tall screen qualifier gives the lists room for every row to be laid out.
 */
package com.ralrotix.zipclock.reports;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Locale;

import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The daily punch report with one employee's day, and the weekly violation report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ReportsTest {

    /**
     * Toast text expected whenever the next icon would move past today or the current week.
     */
    private static final String FUTURE = "Future dates are not available";
    /**
     * The daily report shows a single day; the violation report shows a Sunday-to-Saturday range
     * in the WEEK format.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.US);
    private static final DateTimeFormatter WEEK = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

    /**
     * Resets the server, so each test reads the same seeded punches.
     */
    private static Activity open(String menu) throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, menu);
        return main;
    }

    private static String dateShown(Activity main) {
        return ((android.widget.TextView) main.findViewById(R.id.dateView)).getText().toString();
    }

    @Test
    public void managerReadsTheDailyReportAndOneEmployeesDay() throws Exception {
        Activity main = open("Daily Report");
        View root = main.getWindow().getDecorView();
        LocalDate today = LocalDate.now();
        assertEquals(today.format(DAY), dateShown(main));
        tap(main.findViewById(R.id.nextDateIcon));
        assertEquals(FUTURE, ShadowToast.getTextOfLatestToast());
        // The refused move leaves today shown.
        assertEquals(today.format(DAY), dateShown(main));

        tap(main.findViewById(R.id.prevDateIcon));
        assertEquals(today.minusDays(1).format(DAY), dateShown(main));
        String shown = texts(root);
        // The day before today holds the seeded punches: two employees with 07:30 each make 15:00
        // regular, with no overtime or double time.
        assertTrue(shown, shown.contains("15:00\nRegular\n00:00\nOvertime\n00:00\nDouble time\n")
                && shown.contains("Casey Kim\n07:30\n") && shown.contains("Morgan Lee\n07:30\n"));
        EditText search = main.findViewById(com.calvolia.foundation.R.id.hwListSearchView);
        // Search is filtered on text change; settle() lets it finish before reading the screen.
        search.setText("mor");
        AppTestSupport.settle();
        shown = texts(root);
        assertTrue(shown, shown.contains("Morgan Lee\n07:30\n") && !shown.contains("Casey Kim"));
        search.setText("");
        AppTestSupport.settle();

        tap(AppTestSupport.listRow(withText(root, "Casey Kim")));
        shown = texts(root);
        assertTrue(shown, shown.contains("Casey Kim\n" + today.minusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))
                + "\nJob code\nBarista\nClock-in time\n09:00 AM\nClock-out time\n05:00 PM\nRegular\n07:30\n"));
        assertTrue(shown, shown.contains("Total hours\n07:30\n"));
        // The 30-minute meal break, 12:30 PM to 01:00 PM, is why 8 hours of clock time show as
        // 07:30.
        assertTrue(shown, shown.contains("Break Details\n00:30\nMeal Break Details\n00:30\n12:30 PM\n01:00 PM"));
    }

    @Test
    public void managerReadsTheViolationsOfThisWeekAndTheLast() throws Exception {
        Activity main = open("Violation Report");
        // previousOrSame(SUNDAY) gives today if it is Sunday, otherwise the Sunday before, which
        // is where the shown range starts.
        LocalDate week = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        assertEquals(week.format(WEEK) + " - " + week.plusDays(6).format(WEEK), dateShown(main));
        int breaks = breakTotalAddingUp(main);
        tap(main.findViewById(R.id.prevDateIcon));
        assertEquals(week.minusDays(7).format(WEEK) + " - " + week.minusDays(1).format(WEEK), dateShown(main));
        breaks += breakTotalAddingUp(main);
        // The two weeks together must hold at least one break violation, so the sums are checked
        // on real values.
        assertTrue(breaks > 0);
        tap(main.findViewById(R.id.nextDateIcon));
        // The first tap returns to the current week; the second would go past it and is refused.
        tap(main.findViewById(R.id.nextDateIcon));
        assertEquals(FUTURE, ShadowToast.getTextOfLatestToast());
        assertEquals(week.format(WEEK) + " - " + week.plusDays(6).format(WEEK), dateShown(main));
    }

    /** Checks that the Total row is the sum of the employee rows, column by column; returns the Break total. */
    private static int breakTotalAddingUp(Activity main) {
        // Cells come in order: "Employee", each employee name, "Total", the seven column headers,
        // then the numbers row by row, seven per row, with the Total row last.
        String[] cells = texts(main.findViewById(R.id.violation_report_table)).split("\n");
        // "Total" sits just after the names, so its index minus 1 is the number of employees; e.g.
        // with two names, Total is at 3 and names is 2.
        int names = Arrays.asList(cells).indexOf("Total") - 1;
        // The first number follows the last header, EOS; with two employees the headers sit at
        // 4–10 and start is 11.
        int start = Arrays.asList(cells).indexOf("EOS") + 1;
        assertEquals("Employee, SOS, Break, OT, Minor, ACA, Time Gap, EOS",
                cells[0] + ", " + String.join(", ", Arrays.copyOfRange(cells, names + 2, start)));
        for (int col = 0; col < 7; col++) {
            int sum = 0;
            for (int row = 0; row < names; row++) {
                sum += Integer.parseInt(cells[start + row * 7 + col]);
            }
            // The Total row begins at start + names * 7; with two employees that is 25, after rows
            // at 11–17 and 18–24.
            assertEquals(sum, Integer.parseInt(cells[start + names * 7 + col]));
        }
        // Column 1 is Break.
        return Integer.parseInt(cells[start + names * 7 + 1]);
    }

    @Test
    public void aNewLoginStartsTheDailyReportAtToday() throws Exception {
        Activity main = open("Daily Report");
        tap(main.findViewById(R.id.prevDateIcon));
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Daily Report");
        assertEquals(LocalDate.now().format(DAY), dateShown(main));
    }
}
