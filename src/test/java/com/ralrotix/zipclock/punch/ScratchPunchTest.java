package com.ralrotix.zipclock.punch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchPunchTest {

    static void menu(Activity main, String title) {
        ViewGroup list = main.findViewById(com.android.foundation.R.id.fn_ui_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppTestSupport.texts(row).startsWith(title)) { row.performClick(); AppTestSupport.settle(); return; }
        }
        throw new AssertionError("no menu " + title);
    }

    static String screen(Activity a) { return AppTestSupport.texts(a.getWindow().getDecorView()) + "\nDIALOG: " + AppTestSupport.dialogText(); }

    static View row(Activity a, int listId, String text) {
        ListView lv = a.findViewById(listId);
        System.out.println("LV count=" + lv.getAdapter().getCount() + " " + lv.getAdapter().getClass() + " lvcount=" + lv.getCount());
        android.widget.EditText sv = a.findViewById(com.calvolia.foundation.R.id.hwListSearchView);
        System.out.println("SEARCH=" + (sv == null ? null : "[" + sv.getText() + "]"));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            System.out.println("ROW " + i + ": " + AppTestSupport.texts(v).replace('\n', '|'));
            if (text != null && AppTestSupport.texts(v).contains(text)) return v;
        }
        return null;
    }

    static void pickTime(View picker, int h, int m) {
        picker.performClick();
        android.app.TimePickerDialog d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    static void ok() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(com.android.foundation.R.id.submitButton).performClick(); AppTestSupport.settle();
    }

    static String toast() { return org.robolectric.shadows.ShadowToast.getTextOfLatestToast(); }

    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        menu(main, "Punch Management");
        main.findViewById(com.calvolia.foundation.R.id.prevDateIcon).performClick(); AppTestSupport.settle();
        main.findViewById(com.calvolia.foundation.R.id.prevDateIcon).performClick(); AppTestSupport.settle();
        System.out.println("=== PM\n" + screen(main));
        row(main, com.calvolia.foundation.R.id.listView, "Casey").performClick(); AppTestSupport.settle();
        System.out.println("=== PD\n" + screen(main));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.addPunch).performClick(); AppTestSupport.settle();
        View times = main.findViewById(com.ralrotix.zipclock.activities.R.id.punchTime);
        pickTime(times.findViewById(com.android.foundation.R.id.startTimePicker), 9, 0);
        pickTime(times.findViewById(com.android.foundation.R.id.endTimePicker), 17, 0);
        main.findViewById(com.ralrotix.zipclock.activities.R.id.addBreak).performClick(); AppTestSupport.settle();
        View brk = ((ViewGroup) main.findViewById(com.ralrotix.zipclock.activities.R.id.breakList)).getChildAt(0);
        pickTime(brk.findViewById(com.android.foundation.R.id.startTimePicker), 12, 0);
        pickTime(brk.findViewById(com.android.foundation.R.id.endTimePicker), 12, 30);
        main.findViewById(com.ralrotix.zipclock.activities.R.id.jobCodeDropDown).performClick(); AppTestSupport.settle();
        System.out.println("=== PICKER\n" + screen(main));
        row(main, com.android.foundation.R.id.fn_ui_picker_list, "Barista").performClick(); AppTestSupport.settle();
        ((android.widget.EditText) main.findViewById(com.ralrotix.zipclock.activities.R.id.cashTipTxt)).setText("5.00");
        ((android.widget.EditText) main.findViewById(com.ralrotix.zipclock.activities.R.id.notesEditText)).setText("Forgot to clock");
        System.out.println("=== ADD\n" + screen(main));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== SAVE1\n" + screen(main) + "\nTOAST " + toast());
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dlg.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== NOREASON\n" + screen(main) + "\nTOAST " + toast());
        ListView rl = dlg.findViewById(com.calvolia.foundation.R.id.popupList);
        rl.getAdapter().getView(0, null, rl).findViewById(com.ralrotix.zipclock.activities.R.id.checkbox_row).performClick();
        dlg.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== SAVED\n" + screen(main) + "\nTOAST " + toast());
        ok();
        System.out.println("=== PD2\n" + screen(main));
        View r = row(main, com.ralrotix.zipclock.activities.R.id.punchList, "09:00");
        r.findViewById(com.ralrotix.zipclock.activities.R.id.actionBttn2Layout).performClick(); AppTestSupport.settle();
        System.out.println("=== EDIT\n" + screen(main));
        times = main.findViewById(com.ralrotix.zipclock.activities.R.id.punchTime);
        pickTime(times.findViewById(com.android.foundation.R.id.endTimePicker), 18, 0);
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== EDITSAVE\n" + screen(main) + "\nTOAST " + toast());
        dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        rl = dlg.findViewById(com.calvolia.foundation.R.id.popupList);
        rl.getAdapter().getView(1, null, rl).findViewById(com.ralrotix.zipclock.activities.R.id.checkbox_row).performClick();
        dlg.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== EDITED\n" + screen(main));
        ok();
        System.out.println("=== PD3\n" + screen(main));
        System.out.println("SERVER " + AppTestSupport.server().punchesOf("crew@harborcafe.example"));
        r = row(main, com.ralrotix.zipclock.activities.R.id.punchList, "09:00");
        r.findViewById(com.ralrotix.zipclock.activities.R.id.actionBttn1Layout).performClick(); AppTestSupport.settle();
        System.out.println("=== DEL\n" + screen(main));
    }

    static void pickDate(Activity main, java.time.LocalDate d) {
        main.findViewById(com.calvolia.foundation.R.id.dateComp).performClick();
        android.app.DatePickerDialog dp = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dp.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    static void addPunch(Activity main, int sh, int eh) {
        main.findViewById(com.ralrotix.zipclock.activities.R.id.addPunch).performClick(); AppTestSupport.settle();
        View times = main.findViewById(com.ralrotix.zipclock.activities.R.id.punchTime);
        pickTime(times.findViewById(com.android.foundation.R.id.startTimePicker), sh, 0);
        pickTime(times.findViewById(com.android.foundation.R.id.endTimePicker), eh, 0);
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView rl = dlg.findViewById(com.calvolia.foundation.R.id.popupList);
        rl.getAdapter().getView(0, null, rl).findViewById(com.ralrotix.zipclock.activities.R.id.checkbox_row).performClick();
        dlg.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("ADDED " + screen(main));
        ok();
    }

    @Test
    public void mismatch() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        menu(main, "Punch Management");
        pickDate(main, java.time.LocalDate.now().minusDays(14));
        System.out.println("=== PM\n" + screen(main));
        row(main, com.calvolia.foundation.R.id.listView, "Casey").performClick(); AppTestSupport.settle();
        addPunch(main, 9, 17);
        addPunch(main, 16, 18);
        System.out.println("=== PD\n" + screen(main));
        main.onBackPressed(); AppTestSupport.settle();
        System.out.println("=== PM2\n" + screen(main));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== PAY\n" + screen(main));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.misMatchPunchesLayout).performClick(); AppTestSupport.settle();
        System.out.println("=== MISLIST\n" + screen(main));
        row(main, com.calvolia.foundation.R.id.listView, "Casey").performClick(); AppTestSupport.settle();
        System.out.println("=== MISDETAIL\n" + screen(main));
        row(main, com.ralrotix.zipclock.activities.R.id.punchList, "06:00 PM").performClick(); AppTestSupport.settle();
        System.out.println("=== MISEDIT\n" + screen(main));
        View times = main.findViewById(com.ralrotix.zipclock.activities.R.id.punchTime);
        pickTime(times.findViewById(com.android.foundation.R.id.startTimePicker), 17, 0);
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== RESOLVE\n" + screen(main));
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dlg.findViewById(com.ralrotix.zipclock.activities.R.id.reason_edit_text)).setText("Overlapped by mistake");
        dlg.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== RESOLVED\n" + screen(main));
        ok();
        System.out.println("=== AFTER\n" + screen(main));
        System.out.println("SERVER " + AppTestSupport.server().punchesOf("crew@harborcafe.example"));
    }

    @Test
    public void ownAndAck() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        menu(main, "My Punches");
        System.out.println("=== MINE\n" + screen(main));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.notes_broadcastContainer).performClick(); AppTestSupport.settle();
        System.out.println("=== NOTES\n" + screen(main));
        main.onBackPressed(); AppTestSupport.settle();
        main.findViewById(com.calvolia.foundation.R.id.dateComp).performClick(); AppTestSupport.settle();
        System.out.println("=== WEEKS\n" + screen(main));
        android.app.Dialog ch = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView cl = ch.findViewById(com.android.foundation.R.id.fnChooserList);
        cl.performItemClick(cl.getAdapter().getView(1, null, cl), 1, 1); AppTestSupport.settle();
        System.out.println("=== LASTWEEK\n" + screen(main));
        menu(main, "Punch Management");
        pickDate(main, java.time.LocalDate.now().minusDays(14));
        row(main, com.calvolia.foundation.R.id.listView, "Casey").performClick(); AppTestSupport.settle();
        addPunch(main, 9, 17);
        main.onBackPressed(); AppTestSupport.settle();
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== FIN\n" + screen(main));
        ok();
        System.out.println("=== FIN2\n" + screen(main));
        main.onBackPressed(); AppTestSupport.settle();
        pickDate(main, java.time.LocalDate.now());
        Activity crew = AppTestSupport.loginAs("crew@harborcafe.example", "Crew#123");
        menu(crew, "My Punches");
        System.out.println("=== CREW\n" + screen(crew));
        crew.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== ACK\n" + screen(crew));
        crew.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== ACKC\n" + screen(crew));
        ok();
        System.out.println("=== ACKED\n" + screen(crew));
        ok();
        System.out.println("=== ACKED2\n" + screen(crew));
    }

    @Test
    public void authorise() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        menu(main, "Punch Management");
        pickDate(main, java.time.LocalDate.now().minusDays(35));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== NONE\n" + screen(main));
        ok();
        pickDate(main, java.time.LocalDate.now().minusDays(2));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        main.findViewById(com.ralrotix.zipclock.activities.R.id.unauthorizedPunchLayout).performClick(); AppTestSupport.settle();
        System.out.println("=== UNAUTH\n" + screen(main));
        row(main, com.calvolia.foundation.R.id.listView, "Casey").performClick(); AppTestSupport.settle();
        System.out.println("=== UNAUTHD\n" + screen(main));
        row(main, com.ralrotix.zipclock.activities.R.id.punchList, "Clock").performClick(); AppTestSupport.settle();
        System.out.println("=== AUTHEDIT\n" + screen(main));
        main.findViewById(com.ralrotix.zipclock.activities.R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== AUTHED\n" + screen(main));
        ok();
        System.out.println("=== AFTER\n" + screen(main));
        System.out.println("SERVER " + AppTestSupport.server().punchesOf("crew@harborcafe.example"));
    }
}
