/*
 * Drives the manager's payroll screens under Robolectric against the fake server, checking both
 * what the screens show and what the server holds afterwards. Most tests restore the seed and
 * reach the previous pay period's page through period(). From there they tap views found by their
 * text and confirm dialogs, then read the server's pay period, punches and extra pays. All dates
 * are computed from TODAY, so expected labels and punch days follow the day the tests run.
 */
package com.ralrotix.zipclock.payroll;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralrotix.zipclock.AppTestSupport.listRow;
import static com.ralrotix.zipclock.AppTestSupport.pressDialogOk;
import static com.ralrotix.zipclock.AppTestSupport.server;
import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Payroll: pay periods, one period's review, finalising, problem punches, extra pay and premium
 * pay. The seed puts open, mismatched and unauthorised punches, extra pay and premium pay on the
 * day a week ago, which always lies in the previous weekly pay period.
 */
@RunWith(RobolectricTestRunner.class)
public class PayrollTest {
    private static final String MANAGER = "manager@harborcafe.example", CREW = "crew@harborcafe.example";
    /**
     * The name of the server request that loads extra pays. requestCount on it shows how many
     * times a list was fetched.
     */
    private static final String EXTRA_PAYS = "EOPayPeriod_eoEmpExtrPayForMob";
    /**
     * For START below, getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, and % 7
     * turns Sunday into 0; that gives the days back to this week's Sunday, and + 7 steps one more
     * week back. On a Wednesday that is 3 + 7 = 10 days back; on a Sunday it is 0 + 7 = 7.
     */
    private static final LocalDate TODAY = LocalDate.now(), DAY = TODAY.minusDays(7);
    /** First day of the previous pay period (weeks start on Sunday). */
    private static final LocalDate START = TODAY.minusDays(TODAY.getDayOfWeek().getValue() % 7 + 7);

    @Test
    public void payPeriodsInADateRangeAndOnePeriodsReview() throws Exception {
        AppTestSupport.resetServer();
        Activity main = payroll();
        // The list shows each period's date label followed by its status.
        assertTrue(page(main), page(main).contains(label(START) + "\nNot finalized\n"));
        // The date control asks for the start and then the end of a range, each through a
        // DatePickerDialog.
        main.findViewById(com.calvolia.foundation.R.id.dateComp).performClick();
        pickDate(START);
        pickDate(START.plusDays(6)); // the end of the range
        // A range ending on START + 6 leaves out the period that starts on START + 7.
        assertFalse(page(main), page(main).contains(label(START.plusDays(7))));

        // listRow climbs from the status text to its whole row, so the tap opens that period.
        tap(listRow(withText(pageView(main), "Not finalized")));
        tap(withText(pageView(main), "Total pay"));
        // Expected values come from the server's own record of the period, not fixed numbers.
        // Counts show as plain integers and money goes through usd.
        Map<String, Object> period = server().payPeriodOf(START);
        String shown = page(main);
        assertTrue(shown, shown.contains("Total pay\n" + usd(period.get("effectiveTtlPay")) + "\n")
                && shown.contains("Regular pay\n" + usd(period.get("regPay")) + "\n")
                && shown.contains("Open Punches\n" + period.get("openPunchesCount") + "\n")
                && shown.contains("Mismatched Punches\n" + period.get("misMatchPunchesCount") + "\n")
                && shown.contains("Unauthorized Punches\n" + period.get("unAuthorizedPunchesCount") + "\n")
                && shown.contains("Premium Pay\n" + period.get("pPayViolCount") + "\n"));
    }

    /**
     * Every seeded punch is approved, because Finalize stays disabled while any punch is
     * unauthorised.
     */
    @Test
    public void finaliseHidesExtraPayChangesAndUnfinaliseReopens() throws Exception {
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("punches")
                .forEach(p -> p.getAsJsonObject().addProperty("isApproved", true)));
        Activity main = period();
        tap(withText(pageView(main), "Finalize Payroll"));
        pressDialogOk(); // "The payroll is finalized."
        // Finalising sets isPosted on the server's pay period.
        assertEquals(true, server().payPeriodOf(START).get("isPosted"));
        tap(withText(pageView(main), "Extra Pay"));
        String extraPay = page(main);
        // Once finalised, extra pay is read-only: the bonus is listed, but neither the Add button
        // nor the ✖ delete mark appears.
        assertTrue(extraPay, extraPay.contains("Bonus\nUSD 40.00\n") && !extraPay.contains("Add\n") && !extraPay.contains("✖"));

        // Back returns to the period page, where the button now reads Unfinalize.
        main.onBackPressed();
        settle();
        tap(withText(pageView(main), "Unfinalize Payroll"));
        pressDialogOk();
        assertEquals(false, server().payPeriodOf(START).get("isPosted"));
        assertTrue(page(main), page(main).contains("Finalize Payroll"));
    }

    @Test
    public void aReviewWhoseDetailDidNotComeOpensNothing() throws Exception {
        AppTestSupport.resetServer();
        Activity main = payroll();
        // Stopping the server makes the period's detail request fail.
        server().stop(); // the server cannot be reached when the review is opened
        try {
            tap(withText(pageView(main), label(START)));
            pressDialogOk(); // the connection warning
            // With no detail loaded, tapping a category opens nothing and the period page stays.
            tap(withText(pageView(main), "Open Punches"));
            assertTrue(page(main), page(main).contains("Open Punches"));
        } finally {
            // Restores the seed so the tests after this one start from the same data.
            AppTestSupport.resetServer();
        }
    }

    @Test
    public void problemPunchesAreAuthorisedAndAnOpenOneIsClosedInTheEditor() throws Exception {
        AppTestSupport.resetServer();
        Activity main = period();
        assertFalse(withText(pageView(main), "Finalize Payroll").isEnabled()); // not while a punch is unauthorised
        tap(withText(pageView(main), "Unauthorized Punches"));
        // Authorize All authorises every listed punch at once, and the confirmation then leads
        // back to the period page.
        tap(withText(pageView(main), "Authorize All"));
        pressDialogOk(); // "n punches are authorized.", then the review again
        assertEquals(0, server().payPeriodOf(START).get("unAuthorizedPunchesCount"));
        // A category with no problems left shows ✔ in place of its count.
        assertTrue(page(main), page(main).contains("Unauthorized Punches\n✔\n"));
        assertTrue(withText(pageView(main), "Finalize Payroll").isEnabled());

        tap(withText(pageView(main), "Open Punches"));
        tap(withText(pageView(main), "Morgan Lee"));
        // The open punch is the row whose duration reads 00:00 (unbalanced); tapping it opens the
        // punch editor.
        tap(listRow(withText(pageView(main), "00:00 (unbalanced)")));
        View times = main.findViewById(R.id.punchTime);
        times.findViewById(com.android.foundation.R.id.endTimePicker).performClick();
        TimePickerDialog clockOut = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Clock-out is set to 17:00. Times are kept as minutes since midnight, so the server
        // should hold 17 × 60 = 1020 for the punch that starts at 480, which is 08:00.
        clockOut.updateTime(17, 0);
        clockOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(withText(pageView(main), "Update"));
        // The update asks for a comment in a dialog, and the first EditText in that dialog is the
        // comment field.
        Dialog comment = ShadowDialog.getLatestDialog();
        firstEditText(comment.getWindow().getDecorView()).setText("Forgot to clock out");
        pressDialogOk();
        pressDialogOk(); // "The punch is updated."
        assertEquals(1020, punchOn(MANAGER, DAY, 480).get("endTime"));
        assertFalse(page(main), page(main).contains("Morgan Lee")); // the open punches left are others'
    }

    @Test
    public void resolvingOneOfTwoMismatchedPunchesBalancesTheDay() throws Exception {
        AppTestSupport.resetServer();
        Activity main = period();
        tap(withText(pageView(main), "Mismatched Punches"));
        tap(withText(pageView(main), "Morgan Lee"));
        // The two mismatched punches overlap. This one runs from 10:00 to 12:00, start minute 600,
        // and its third action resolves the pair by removing it.
        View overlapping = rowWith(main.findViewById(R.id.punchList), "10:00 AM-12:00 PM");
        tap(overlapping.findViewById(R.id.actionBttn3Layout));
        firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Punched twice");
        pressDialogOk();
        pressDialogOk(); // "The punches are resolved."
        // The 10:00 punch is gone and the 08:00 one, minute 480, is no longer flagged, so no
        // mismatches are left to list.
        assertNull(punchOn(MANAGER, DAY, 600));
        assertEquals(false, punchOn(MANAGER, DAY, 480).get("isMisMatch"));
        assertTrue(page(main), page(main).contains("No record found"));
    }

    @Test
    public void extraPayIsAddedAsHoursTimesRateUpdatedAndDeleted() throws Exception {
        AppTestSupport.resetServer();
        Activity main = period();
        tap(withText(pageView(main), "Extra Pay"));
        tap(withText(pageView(main), "Add"));
        choose(main, R.id.selectEmpDropDown, "Casey Kim");
        choose(main, R.id.reasonDropDown, "Training hours");
        main.findViewById(R.id.timeDropDown).performClick();
        settle();
        Dialog hours = ShadowDialog.getLatestDialog();
        // The hours dialog's wheels are set to 1 and 30, which is 1 hour 30 minutes.
        scrollTo(hours.findViewById(com.calvolia.foundation.R.id.startTime), 1);
        scrollTo(hours.findViewById(com.calvolia.foundation.R.id.endTime), 30);
        pressDialogOk();
        ((EditText) main.findViewById(R.id.payRateTxt)).setText("10");
        // 1.5 hours × 10 = 15.00.
        assertEquals("15.00", ((TextView) main.findViewById(R.id.priceTxt)).getText().toString()); // 1:30 h at 10
        // The load count is taken before the add, so the difference counts only the reload that
        // follows it.
        int loads = server().requestCount(EXTRA_PAYS);
        tap(withText(pageView(main), "Add"));
        pressDialogOk(); // "The extra pay is added."
        assertEquals(1, server().requestCount(EXTRA_PAYS) - loads); // the list loads once
        // Index 1 because the seed already holds one extra pay for this employee, so the new one
        // comes second. The server keeps minutes, 60 + 30 = 90, and the rate in hundredths, 10 ×
        // 100 = 1000.
        Map<String, Object> added = server().extraPaysOf(CREW).get(1);
        assertEquals(List.of(15.0, 90, 1000L), List.of(added.get("amount"), added.get("mnts"), added.get("payRate")));

        tap(withText(pageView(main), "Casey Kim")); // her extra pays of that day, then the one added
        tap(withText(pageView(main), "Training hours"));
        assertTrue(page(main), page(main).contains("01:30\n") && page(main).contains("15.00\n"));
        ((EditText) main.findViewById(R.id.commentView)).setText("Barista course");
        tap(withText(pageView(main), "Update"));
        pressDialogOk();
        assertEquals("Barista course", server().extraPaysOf(CREW).get(1).get("comment"));
        tap(withText(pageView(main), "Training hours"));
        loads = server().requestCount(EXTRA_PAYS);
        tap(withText(pageView(main), "Delete"));
        pressDialogOk(); // sure to delete?
        pressDialogOk(); // "The extra pay is deleted."
        assertEquals(1, server().extraPaysOf(CREW).size());
        // Deleting returns to the list, which loads exactly once.
        assertEquals(1, server().requestCount(EXTRA_PAYS) - loads); // back on the list, loaded once

        // The ✖ in a list row deletes without opening the entry; here it removes the manager's
        // only extra pay.
        tap(withText(listRow(withText(pageView(main), "Morgan Lee")), "✖")); // his bonus, from the list
        pressDialogOk(); // sure to delete?
        pressDialogOk(); // "The extra pay is deleted."
        assertEquals(0, server().extraPaysOf(MANAGER).size());
    }

    @Test
    public void extraPayWithoutEmployeeOrReasonIsNotSent() throws Exception {
        AppTestSupport.resetServer();
        Activity main = period();
        tap(withText(pageView(main), "Extra Pay"));
        tap(withText(pageView(main), "Add"));
        tap(withText(pageView(main), "Add"));
        // The checks run before anything is sent: the employee is checked first, then the reason.
        assertEquals("Please select an employee.", ShadowToast.getTextOfLatestToast());
        choose(main, R.id.selectEmpDropDown, "Casey Kim");
        tap(withText(pageView(main), "Add"));
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        // Only the seeded extra pay is left, so neither refused add reached the server.
        assertEquals(1, server().extraPaysOf(CREW).size());
    }

    @Test
    public void payRateStaysReadOnlyForAnEmployeeWithoutTheRight() throws Exception {
        // Index 1 of the seeded employees is the one chosen below. Without canUpdateExtraPay, that
        // employee's pay rate field stays disabled.
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("employees").get(1).getAsJsonObject() // Casey Kim
                .addProperty("canUpdateExtraPay", false));
        Activity main = period();
        tap(withText(pageView(main), "Extra Pay"));
        tap(withText(pageView(main), "Add"));
        choose(main, R.id.selectEmpDropDown, "Casey Kim");
        choose(main, R.id.reasonDropDown, "Training hours");
        assertFalse(main.findViewById(R.id.payRateTxt).isEnabled());
    }

    @Test
    public void extraPaysDeletedOneAfterTheOtherFromTheListStayDeleted() throws Exception {
        // Adds a second extra pay of 55.00 on the same day as the seeded 40.00 bonus, for the same
        // employee, so both appear in that employee's list.
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("extraPays").add(com.google.gson.JsonParser
                .parseString("{\"emp\": 11, \"day\": -7, \"extraJobCode\": 602, \"amount\": 55.0, \"comment\": \"\"}")));
        Activity main = period();
        tap(withText(pageView(main), "Extra Pay"));
        tap(withText(pageView(main), "Morgan Lee"));
        // Each row is found again by its amount after the previous deletion has reloaded the list.
        for (String amount : List.of("40.00", "55.00")) {
            tap(rowWith(main.findViewById(R.id.punchList), amount).findViewById(R.id.actionBttn1Layout));
            pressDialogOk(); // sure to delete?
            pressDialogOk(); // "The extra pay is deleted."
        }
        // The first deletion must not reappear after the second.
        assertFalse(page(main), page(main).contains("40.00"));
    }

    @Test
    public void premiumPayPunchesOpenReadOnly() throws Exception {
        AppTestSupport.resetServer();
        Activity main = period();
        tap(withText(pageView(main), "Premium Pay"));
        // Premium pay rows show the employee, the shift times, the violation and its amount.
        assertTrue(page(main), page(main).contains("Casey Kim\n08:00 AM-02:00 PM\n") && page(main).contains("Meal break not taken\nUSD\n15.00\n"));
        tap(withText(pageView(main), "Casey Kim"));
        String punch = page(main);
        // The punch opens with a note about the premium pay and no Update button, so it cannot be
        // edited here.
        assertTrue(punch, punch.contains("Meal break not taken premium pay of USD 15.00 added") && !punch.contains("Update"));
    }

    // ---- helpers ----

    /** The manager on the payroll list (the drawer's Payroll menu). */
    private static Activity payroll() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        AppTestSupport.openMenu(main, "Payroll");
        return main;
    }

    /** The manager on the review of the previous pay period. */
    private static Activity period() throws Exception {
        Activity main = payroll();
        tap(withText(pageView(main), label(START)));
        return main;
    }

    /**
     * The period label as the list shows it: a seven-day span from start to start + 6, both ends
     * in the MMM dd, yyyy pattern in US English.
     */
    private static String label(LocalDate start) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
        return start.format(f) + " - " + start.plusDays(6).format(f);
    }

    private static String usd(Object amount) {
        // Money as the app shows it, with two decimals and grouping, so 1234.5 gives "USD
        // 1,234.50". Any Number from the server map is accepted.
        return String.format(Locale.US, "USD %,.2f", ((Number) amount).doubleValue());
    }

    private static View pageView(Activity main) {
        // All page content sits in the dataContainer, so text searches leave out the header and
        // the drawer.
        return main.findViewById(com.android.foundation.R.id.dataContainer);
    }

    private static String page(Activity main) {
        return texts(pageView(main));
    }

    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11 while LocalDate months run from 1 to 12, hence
        // the - 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the drop-down's picker and taps the row with the text. */
    private static void choose(Activity main, int dropDownId, String text) {
        // Unlike a plain spinner, this drop-down opens a picker whose rows appear in the page
        // view, and the row is tapped there.
        main.findViewById(dropDownId).performClick();
        settle();
        tap(withText(pageView(main), text));
    }

    /** Turns the wheel to the value, as a scroll that stops there does. */
    private static void scrollTo(NumberPicker wheel, int value) throws Exception {
        // setValue does not notify the change listener, so the private setValueInternal is called
        // with notify true to fire it as a user scroll would. This relies on that method's name
        // and signature in the Android version Robolectric runs.
        java.lang.reflect.Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(wheel, value, true);
    }

    /**
     * Searches depth-first, children in order, and returns the first EditText found, or null when
     * there is none.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches only the list's current child views, and fails with the list's whole text when no
     * row contains the given text.
     */
    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The employee's punch of the day that starts at the minute, as the server holds it, or null. */
    private static Map<String, Object> punchOn(String email, LocalDate day, int startMinute) {
        // The server keeps busiDate as MM/dd/yyyy and startTime in minutes since midnight. The
        // first matching punch is returned, or null when none matches.
        String date = day.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        return server().punchesOf(email).stream()
                .filter(p -> date.equals(p.get("busiDate")) && ((Number) p.get("startTime")).intValue() == startMinute)
                .findFirst().orElse(null);
    }
}
