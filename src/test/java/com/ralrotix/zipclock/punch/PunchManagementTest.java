/*
 * Drives the punch screens end to end under Robolectric, logging in as the manager or the crew
 * member against a test server that is reset and seeded per test. Each scenario goes through the
 * same path: pick a week with the date chooser, open an employee's row, then add, edit, delete or
 * resolve punches through time pickers and reason dialogs. Results are checked both on screen and
 * in the server's stored punches. The main looper must be idled or settled after each click that
 * opens a page, picker or dialog, or the next lookup finds stale views. The selected date is a
 * shared static, so it is cleared after every test.
 */
package com.ralrotix.zipclock.punch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.foundation.ui.base.HWFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static com.ralrotix.zipclock.AppTestSupport.openMenu;
import static com.ralrotix.zipclock.AppTestSupport.pressDialogOk;
import static com.ralrotix.zipclock.AppTestSupport.settle;
import static com.ralrotix.zipclock.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Punch management, one employee's punches, adding, editing, resolving and acknowledging punches. */
@RunWith(RobolectricTestRunner.class)
public class PunchManagementTest {
    /**
     * Logins whose punches the tests read or seed; the crew account is the one the manager edits,
     * and the one that acknowledges a finalized week.
     */
    private static final String MANAGER = "manager@harborcafe.example", CREW = "crew@harborcafe.example";
    /**
     * Employee list on Punch Management and on the payroll drill-down pages; row() searches it by
     * visible text.
     */
    private static final int LIST = com.calvolia.foundation.R.id.listView;

    /** The selected week is kept app-wide (a static); a new test starts on today as a new process would. */
    @After
    public void forgetSelectedDate() throws Exception {
        // Reflection is needed because the field is private and static; setting it to null on the
        // class, with no instance, makes the next test's fragment fall back to today.
        java.lang.reflect.Field f = HWFragment.class.getDeclaredField("globalSelectedDate");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Checks the week totals, the employee list and its search filter, one employee's punches, and
     * the week chooser on My Punches.
     */
    @Test
    public void punchManagementShowsTheWeekAndOneEmployeesPunches() throws Exception {
        AppTestSupport.resetServer(seed -> {
            // Seeds a closed 09:00–17:00 punch (minutes of the day: 540 to 1020) with a
            // 12:00–12:30 meal break, so 8 hours less 30 minutes gives the 07:30 asserted below.
            seed.getAsJsonArray("punches").add(punch(12, -14, "540, \"endTime\": 1020, \"breaks\": [{\"brkType\": 0, \"startTime\": 720, \"endTime\": 750}]"));
            // A second punch with no end time; it adds nothing to the 07:30 labor hours.
            seed.getAsJsonArray("punches").add(punch(11, -14, "480, \"endTime\": null, \"breaks\": []"));
        });
        Activity main = managerOn(LocalDate.now().minusDays(14));
        String screen = texts(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("07:30\nLabor hours\nUSD 112.50\nLabor cost\n")); // the manager's pay is left out
        View morgan = row(main, LIST, "Morgan Lee");
        // The row's first text line must use the app's red color resource; getColor resolves it
        // against the same theme the row uses.
        assertEquals(main.getColor(R.color.red_color), ((TextView) morgan.findViewById(R.id.displayString1)).getCurrentTextColor());
        ((EditText) main.findViewById(com.calvolia.foundation.R.id.hwListSearchView)).setText("case");
        // Typing into the search field filters the adapter, and settle() lets that run before the
        // count is read; "case" matches one employee.
        settle();
        assertEquals(1, ((ListView) main.findViewById(LIST)).getAdapter().getCount());

        row(main, LIST, "Casey Kim").performClick();
        idle();
        String punches = texts(main.findViewById(R.id.punchList));
        // The punch list opens with the day's total (07:30), and one entry shows the 9-to-5 span
        // and its job code.
        assertTrue(punches, punches.startsWith("07:30 \n") && punches.contains("09:00 AM-05:00 PM\nBarista\n"));

        openMenu(main, "My Punches"); // the manager's own punches: this week, and last week from the chooser
        main.findViewById(com.calvolia.foundation.R.id.dateComp).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView weeks = chooser.findViewById(com.android.foundation.R.id.fnChooserList);
        // Index 1 is the row after the first in the week chooser; the assertion below shows it is
        // the week before the current one.
        weeks.performItemClick(null, 1, 1);
        idle();
        // getValue() runs from Monday 1 to Sunday 7, so % 7 turns Sunday into 0 and the
        // subtraction lands on the Sunday that starts the week; e.g. on a Wednesday it goes back 7
        // and then 3 more days, to the Sunday of last week.
        String lastWeek = LocalDate.now().minusDays(7).minusDays(LocalDate.now().getDayOfWeek().getValue() % 7)
                .format(java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US));
        assertEquals(lastWeek, ((TextView) main.findViewById(com.calvolia.foundation.R.id.dateView)).getText().toString());
    }

    /**
     * Adds a punch with a job code, times, a meal break, a cash tip and a note, then edits it and
     * deletes it. Every save asks for a reason, and each step is checked against the server.
     */
    @Test
    public void managerAddsEditsAndDeletesAPunchWithMealBreakAndReasons() throws Exception {
        AppTestSupport.resetServer();
        Activity main = managerOn(LocalDate.now().minusDays(14));
        row(main, LIST, "Casey Kim").performClick();
        idle();
        main.findViewById(R.id.addPunch).performClick();
        idle();
        // The job code drop-down opens a picker page whose list is searched like any other
        // ListView.
        main.findViewById(R.id.jobCodeDropDown).performClick(); // FNPickerFragment
        idle();
        row(main, com.android.foundation.R.id.fn_ui_picker_list, "Barista").performClick();
        idle();
        setTimes(main, 9, 17);
        main.findViewById(R.id.addBreak).performClick();
        View brk = ((ViewGroup) main.findViewById(R.id.breakList)).getChildAt(0);
        // The new break row is child 0 of breakList; its own pickers set 12:00 to 12:30.
        pickTime(brk.findViewById(com.android.foundation.R.id.startTimePicker), 12, 0);
        pickTime(brk.findViewById(com.android.foundation.R.id.endTimePicker), 12, 30);
        ((EditText) main.findViewById(R.id.cashTipTxt)).setText("5.00");
        ((EditText) main.findViewById(R.id.notesEditText)).setText("Paper timesheet");
        // 09:00 to 17:00 is 8 hours, less the 30-minute meal break, giving 07:30; the total
        // updates as the pickers change, before anything is submitted.
        assertEquals("07:30 hours", ((TextView) main.findViewById(R.id.totalHours)).getText().toString());
        main.findViewById(R.id.submitButton).performClick();
        // Pressing Done with no reason picked must be refused by a toast, and the server must not
        // yet hold the punch.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick(); // Done with no reason chosen
        assertEquals("Please select a reason.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestSupport.server().punchesOf(CREW).stream().noneMatch(p -> "Paper timesheet".equals(p.get("punchNote"))));
        giveReason(0);
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("The punch is added."));
        pressDialogOk();
        Map<String, Object> added = addedPunch();
        // The cash tip typed as 5.00 is stored as 500, start and end are minutes of the day (540 =
        // 09:00, 1020 = 17:00), and the chosen reason is checked only by its primary key.
        assertEquals(Map.of("start", 540, "end", 1020, "tips", 500, "job", "Barista", "reason", 701L),
                Map.of("start", added.get("startTime"), "end", added.get("endTime"), "tips", added.get("cashTips"),
                        "job", added.get("jobTitle"), "reason", ((Map<?, ?>) added.get("eoCustPunchReason")).get("primaryKey")));
        // The break is stored as minutes too: 720 to 750 is 12:00 to 12:30.
        assertEquals("[{brkType=0, startTime=720, endTime=750}]", breaks(added));

        // actionBttn2Layout is the row's edit action; the edit form reuses punchTime and its
        // pickers.
        row(main, R.id.punchList, "09:00 AM-05:00 PM").findViewById(R.id.actionBttn2Layout).performClick(); // edit
        idle();
        pickTime(main.findViewById(R.id.punchTime).findViewById(com.android.foundation.R.id.endTimePicker), 18, 0);
        main.findViewById(R.id.submitButton).performClick();
        giveReason(1);
        pressDialogOk();
        // A new end of 18:00 is saved as 1080, and the list text follows the change.
        assertEquals(1080, addedPunch().get("endTime"));
        assertTrue(texts(main.findViewById(R.id.punchList)).contains("09:00 AM-06:00 PM"));

        // actionBttn1Layout is the row's delete action; the delete also asks for a reason before
        // it runs.
        row(main, R.id.punchList, "09:00 AM-06:00 PM").findViewById(R.id.actionBttn1Layout).performClick(); // delete
        giveReason(2);
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("The punch is deleted."));
        pressDialogOk();
        // Once deleted, the note can no longer be found in the server, so addedPunch() returns
        // null.
        assertNull(addedPunch());
        assertEquals(0, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
    }

    /**
     * Two overlapping punches raise a mismatch. Resolving it from the payroll's mismatched-punch
     * list with a typed reason must clear the flag and store that reason.
     */
    @Test
    public void managerResolvesAMismatchedPunchAndItsReasonIsKept() throws Exception {
        AppTestSupport.resetServer();
        Activity main = managerOn(LocalDate.now().minusDays(14));
        row(main, LIST, "Casey Kim").performClick();
        idle();
        // 09:00–17:00 and 16:00–18:00 share the hour 16:00–17:00, which makes the mismatch footer
        // appear.
        for (int[] hours : new int[][]{{9, 17}, {16, 18}}) { // the second overlaps the first
            main.findViewById(R.id.addPunch).performClick();
            idle();
            setTimes(main, hours[0], hours[1]);
            main.findViewById(R.id.submitButton).performClick();
            giveReason(0);
            pressDialogOk();
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.mismatchmsgfooterLayout).getVisibility());
        // Back returns to Punch Management for the week, where the footer button leads to payroll.
        main.onBackPressed();
        settle();
        main.findViewById(R.id.submitButton).performClick(); // Proceed to Payroll
        settle();
        main.findViewById(R.id.misMatchPunchesLayout).performClick();
        settle();
        row(main, LIST, "Casey Kim").performClick();
        idle();
        row(main, R.id.punchList, "04:00 PM-06:00 PM").performClick();
        idle();
        assertEquals("Update", ((TextView) main.findViewById(R.id.submitButton)).getText().toString());
        // Moving the second punch's start to 17:00 (1020) makes it end-to-end with the first,
        // which ends at 1020, so the overlap is gone.
        pickTime(main.findViewById(R.id.punchTime).findViewById(com.android.foundation.R.id.startTimePicker), 17, 0);
        main.findViewById(R.id.submitButton).performClick();
        // In this flow the reason is typed as free text instead of picked from a list.
        Dialog reason = ShadowDialog.getLatestDialog(); // PunchReasonDialog: free text
        ((EditText) reason.findViewById(R.id.reason_edit_text)).setText("Typed twice");
        reason.findViewById(R.id.submitButton).performClick();
        settle();
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("The punch is updated."));
        pressDialogOk();
        Map<String, Object> resolved = AppTestSupport.server().punchesOf(CREW).stream()
                .filter(p -> Integer.valueOf(1080).equals(p.get("endTime"))).findFirst().get();
        assertEquals(List.of(1020, false, "Typed twice"), List.of(resolved.get("startTime"), resolved.get("isMisMatch"), resolved.get("reason")));
    }

    /**
     * The manager proceeds to payroll and finalizes the week. The crew member must then
     * acknowledge that week from My Punches, after which the footer disappears.
     */
    @Test
    public void crewAcknowledgesTheFinalizedWeekFromMyPunches() throws Exception {
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("punches")
                .add(punch(12, -14, "540, \"endTime\": 1020, \"breaks\": []")));
        Activity main = managerOn(LocalDate.now().minusDays(14));
        main.findViewById(R.id.submitButton).performClick(); // Proceed to Payroll
        settle();
        // The same footer button id serves each payroll step, so the second click finalizes.
        main.findViewById(R.id.submitButton).performClick(); // Finalize Payroll
        settle();
        pressDialogOk();

        Activity crew = AppTestSupport.loginAs(CREW, "Crew#123");
        openMenu(crew, "My Punches");
        TextView footer = crew.findViewById(R.id.submitButton);
        // The footer counts the finalized weeks not yet acknowledged; here there is one.
        assertEquals("Acknowledge 1 week(s) of punches", footer.getText().toString());
        footer.performClick();
        idle();
        String pending = texts(crew.findViewById(LIST));
        // The seeded 09:00–17:00 punch has no breaks, so the pending week shows 08:00.
        assertTrue(pending, pending.contains("08:00"));
        crew.findViewById(R.id.submitButton).performClick(); // Acknowledge Punches
        AppTestSupport.tapDialog(com.android.foundation.R.id.submitButton); // Yes
        // The second submitButton click opens a Yes/No confirm; tapDialog presses Yes, and a
        // message dialog follows.
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("Your punches are acknowledged."));
        pressDialogOk();
        assertEquals(View.GONE, crew.findViewById(R.id.footerLayout).getVisibility());
    }

    @Test
    public void managerOpensTheWeeksNotesAndBroadcasts() throws Exception {
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        openMenu(main, "My Punches");
        main.findViewById(R.id.notes_broadcastContainer).performClick();
        settle();
        String notes = texts(main.getWindow().getDecorView());
        assertTrue(notes, notes.contains("Manager notes\nML\nMorgan Lee\n07:00 AM\nHealth inspection at 2 pm\n"
                + "Broadcasts\nML\nMorgan Lee\n07:00 AM\nNew seasonal menu starts today\n"));
    }

    /**
     * Asks for payroll on a week with no pay period and expects a message. Then, on a week with an
     * unauthorised punch, it opens Payroll Management and authorises the punch without changes.
     */
    @Test
    public void proceedToPayrollSaysWhenThereIsNoPeriodAndOpensTheOneThereIsToAuthorise() throws Exception {
        AppTestSupport.resetServer();
        Activity main = managerOn(LocalDate.now().minusDays(35)); // before the first pay period
        main.findViewById(R.id.submitButton).performClick();
        settle();
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("No payroll exists for this period."));
        pressDialogOk();

        // Two days back falls in the current or the previous week, whichever holds the crew punch
        // flagged as unauthorised.
        pickDate(main, LocalDate.now().minusDays(2)); // the week of the crew's unauthorised punch
        main.findViewById(R.id.submitButton).performClick();
        settle();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Payroll Management\n"));
        main.findViewById(R.id.unauthorizedPunchLayout).performClick();
        settle();
        row(main, LIST, "Casey Kim").performClick();
        idle();
        row(main, R.id.punchList, "Clock in").performClick();
        idle();
        String edit = texts(main.getWindow().getDecorView());
        // The flagged punch's edit page shows why it was flagged and ends with the Delete and
        // Authorize buttons.
        assertTrue(edit, edit.contains("Punched outside the site's range.") && edit.endsWith("Delete\nAuthorize\n"));
        // With nothing edited, no reason dialog is shown; the message dialog comes straight away,
        // and after OK every crew punch on the server is approved.
        main.findViewById(R.id.submitButton).performClick(); // nothing changed: no reason asked
        settle();
        pressDialogOk();
        assertTrue(AppTestSupport.server().punchesOf(CREW).stream().allMatch(p -> Boolean.TRUE.equals(p.get("isApproved"))));
    }

    @Test
    public void proceedToPayrollLetsTheManagerPickOneOfTheTwoPeriodsThatSplitTheWeek() throws Exception {
        // shiftDays -3 moves the pay-period boundary into the week, so the week spans two periods
        // and a choice is needed.
        AppTestSupport.resetServer(seed -> seed.getAsJsonObject("payPeriod").addProperty("shiftDays", -3)); // periods start mid-week
        Activity main = managerOn(LocalDate.now().minusDays(14));
        main.findViewById(R.id.submitButton).performClick();
        settle();
        Dialog select = ShadowDialog.getLatestDialog(); // SelectPayRollDialog, newest period first
        // Continue with nothing checked leaves the dialog open; the period is chosen only once a
        // box is checked.
        select.findViewById(R.id.submitButton).performClick(); // Continue with none picked: the dialog stays
        assertTrue(select.isShowing());
        select.findViewById(R.id.row2CheckBox).performClick();
        select.findViewById(R.id.submitButton).performClick();
        settle();
        // Same Sunday arithmetic as above, for the week 14 days back; e.g. on a Tuesday it goes
        // back 14 + 2 = 16 days.
        LocalDate week = LocalDate.now().minusDays(14 + LocalDate.now().getDayOfWeek().getValue() % 7);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US);
        // The chosen period runs from 3 days before that Sunday (a Thursday) to 3 days after (a
        // Wednesday), seven days in all.
        assertEquals(week.minusDays(3).format(f) + " - " + week.plusDays(3).format(f), // the older period, in Payroll Management
                ((TextView) main.findViewById(R.id.dateView)).getText().toString());
    }

    /**
     * An end time earlier than the start is read as the next day. On a punch dated today that end
     * is still to come, so the save is refused before any dialog.
     */
    @Test
    public void anEndBeforeTheStartFallsOnTheNextDayAndIsRefusedWhenThatIsStillToCome() throws Exception {
        AppTestSupport.resetServer();
        Activity main = managerOn(LocalDate.now());
        row(main, LIST, "Casey Kim").performClick();
        idle();
        main.findViewById(R.id.addPunch).performClick(); // the new punch is on today
        idle();
        int before = AppTestSupport.server().punchesOf(CREW).size();
        // Start 10:00 and end 09:00: the end picker shows +1 and the total is 23 hours (14 hours
        // to midnight plus 9).
        setTimes(main, 10, 9);
        View end = main.findViewById(R.id.punchTime).findViewById(com.android.foundation.R.id.endTimePicker);
        assertTrue(texts(end), texts(end).endsWith("\n+1\n"));
        assertEquals("23:00 hours", ((TextView) main.findViewById(R.id.totalHours)).getText().toString());
        main.findViewById(R.id.submitButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("cannot be later than the current time."));
        // The refusal must happen before any reason dialog: either none was shown or the latest
        // one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Comparing the server's punch count before and after shows that nothing was saved.
        assertEquals(before, AppTestSupport.server().punchesOf(CREW).size());
    }

    @Test
    public void editingAPunchOfAnInactiveJobCodeSavesAndADeletedEditedBreakStaysGone() throws Exception {
        AppTestSupport.resetServer(seed -> {
            // Sets isActive false on the second job code of the second seeded employee, changing
            // the seed in place before the server loads it.
            seed.getAsJsonArray("employees").get(1).getAsJsonObject().getAsJsonArray("jobCodes").get(1).getAsJsonObject().addProperty("isActive", false);
            JsonObject p = punch(12, -14, "540, \"endTime\": 1020, \"breaks\": [{\"brkType\": 0, \"startTime\": 720, \"endTime\": 750}]");
            p.addProperty("jobCode", 803); // Cashier, no longer in the job-code list
            seed.getAsJsonArray("punches").add(p);
        });
        Activity main = managerOn(LocalDate.now().minusDays(14));
        row(main, LIST, "Casey Kim").performClick();
        idle();
        row(main, R.id.punchList, "09:00 AM-05:00 PM").findViewById(R.id.actionBttn2Layout).performClick();
        idle();
        main.findViewById(R.id.submitButton).performClick(); // nothing changed: no reason asked
        settle();
        assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains("The punch is updated."));
        pressDialogOk();

        row(main, R.id.punchList, "09:00 AM-05:00 PM").findViewById(R.id.actionBttn2Layout).performClick();
        idle();
        // The punch's one saved break, 12:00–12:30; its start is edited first so that the deleted
        // row has edits pending.
        View brk = ((ViewGroup) main.findViewById(R.id.breakList)).getChildAt(0);
        pickTime(brk.findViewById(com.android.foundation.R.id.startTimePicker), 12, 5);
        brk.findViewById(com.android.foundation.R.id.actionBttn1).performClick();
        // actionBttn1 on the break row asks for confirmation; tapDialog presses Yes.
        AppTestSupport.tapDialog(com.android.foundation.R.id.submitButton); // Yes
        main.findViewById(R.id.jobCodeDropDown).performClick();
        idle();
        row(main, com.android.foundation.R.id.fn_ui_picker_list, "Barista").performClick();
        idle();
        // Picking another job code reloads the form; the deleted break must stay deleted, leaving
        // 9 to 5 with no break, 08:00.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.breakList)).getChildCount());
        assertEquals("08:00 hours", ((TextView) main.findViewById(R.id.totalHours)).getText().toString());
    }

    @Test
    public void aSavedBreakEditedToOverlapAnotherSavedBreakIsRefused() throws Exception {
        // Two saved breaks: 12:00–12:30 (720–750) and 15:00–15:15 (900–915).
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("punches").add(punch(12, -14, "540, \"endTime\": 1020, \"breaks\": "
                + "[{\"brkType\": 0, \"startTime\": 720, \"endTime\": 750}, {\"brkType\": 0, \"startTime\": 900, \"endTime\": 915}]")));
        Activity main = managerOn(LocalDate.now().minusDays(14));
        row(main, LIST, "Casey Kim").performClick();
        idle();
        row(main, R.id.punchList, "09:00 AM-05:00 PM").findViewById(R.id.actionBttn2Layout).performClick();
        idle();
        // Moving the second break to 12:15–12:45 makes it overlap the first between 12:15 and
        // 12:30.
        View brk = ((ViewGroup) main.findViewById(R.id.breakList)).getChildAt(1); // 03:00 PM
        pickTime(brk.findViewById(com.android.foundation.R.id.startTimePicker), 12, 15);
        pickTime(brk.findViewById(com.android.foundation.R.id.endTimePicker), 12, 45);
        main.findViewById(R.id.submitButton).performClick();
        assertEquals("This break overlaps another break.", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static JsonObject punch(int emp, int day, String startAndRest) {
        // Builds one seeded punch as JSON text. startAndRest is pasted in after "startTime": and
        // before the closing brace, so it must begin with the start minute and add the other
        // fields as valid JSON. Employee 12 gets job code 802 and any other employee 801, and
        // every seeded punch is approved. The day value is passed as given; the tests pair -14
        // with a week opened 14 days back.
        return JsonParser.parseString("{\"emp\": " + emp + ", \"day\": " + day + ", \"jobCode\": " + (emp == 12 ? 802 : 801)
                + ", \"isApproved\": true, \"startTime\": " + startAndRest + "}").getAsJsonObject();
    }

    /** The manager on Punch Management, on the week that holds the date. */
    private static Activity managerOn(LocalDate date) throws Exception {
        // Each call logs in again and opens Punch Management, so every test starts from a fresh
        // activity.
        Activity main = AppTestSupport.loginAs(MANAGER, "Manager#123");
        openMenu(main, "Punch Management");
        // pickDate goes to the week that holds the given date.
        pickDate(main, date);
        return main;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, such as fragment transactions and
        // async result callbacks, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row that shows the text (bound through the list's adapter, as it would scroll into sight). */
    private static View row(Activity main, int listId, String text) {
        ListView list = main.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build and bind a new row for each index. The
            // returned view is matched on all of its text, and clicks on it run the listeners the
            // adapter set.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // Listing the texts on failure shows which rows the adapter did hold.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    private static void pickDate(Activity main, LocalDate date) {
        main.findViewById(com.calvolia.foundation.R.id.dateComp).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, while LocalDate's are 1 to 12, hence the -1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button applies the date; settle() then waits for the reload.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void pickTime(View picker, int hour, int minute) {
        // Clicking a picker view opens a TimePickerDialog, which is then the latest dialog; the
        // hour is given in 24-hour form.
        picker.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void setTimes(Activity main, int startHour, int endHour) {
        View times = main.findViewById(R.id.punchTime);
        // Both times are on the hour.
        pickTime(times.findViewById(com.android.foundation.R.id.startTimePicker), startHour, 0);
        pickTime(times.findViewById(com.android.foundation.R.id.endTimePicker), endHour, 0);
    }

    /** Chooses the reason at the index in PunchReasonDialogN and taps Done. */
    private static void giveReason(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(com.calvolia.foundation.R.id.popupList);
        // The row at the index is bound afresh from the adapter, and its checkbox is clicked to
        // pick that reason.
        reasons.getAdapter().getView(index, null, reasons).findViewById(R.id.checkbox_row).performClick();
        dialog.findViewById(R.id.submitButton).performClick();
        settle();
    }

    /** The crew's punch the manager added (its note marks it), or null. */
    private static Map<String, Object> addedPunch() {
        // The note "Paper timesheet" set in the add flow is what identifies this punch across
        // edits.
        return AppTestSupport.server().punchesOf(CREW).stream()
                .filter(p -> "Paper timesheet".equals(p.get("punchNote"))).findFirst().orElse(null);
    }

    private static String breaks(Map<String, Object> punch) {
        StringBuilder out = new StringBuilder("[");
        for (Object b : (List<?>) punch.get("eoTdyEmpBrkDetailArray")) {
            Map<?, ?> m = (Map<?, ?>) b;
            // Prints each break with a fixed key order, so the string does not depend on the map's
            // iteration order; the length check adds ", " before every entry but the first.
            out.append(out.length() > 1 ? ", " : "").append("{brkType=").append(m.get("brkType"))
                    .append(", startTime=").append(m.get("startTime")).append(", endTime=").append(m.get("endTime")).append('}');
        }
        return out.append(']').toString();
    }
}
