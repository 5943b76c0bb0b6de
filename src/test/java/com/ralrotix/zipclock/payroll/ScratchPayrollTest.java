package com.ralrotix.zipclock.payroll;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchPayrollTest {
    static Activity main;
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
    static void click(View v) {
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppTestSupport.settle();
    }
    static View data() { return main.findViewById(com.android.foundation.R.id.dataContainer); }
    static void tap(String text) {
        View v = find(data(), text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + AppTestSupport.texts(data()));
        click(v);
    }
    static void dump(String what) {
        System.out.println("=== " + what + "\n" + AppTestSupport.texts(data()) + "DLG: " + AppTestSupport.dialogText());
    }
    static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText && v.getVisibility() == View.VISIBLE) return (android.widget.EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText f = findEdit(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
    static void tree(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " h=" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) click(d.findViewById(com.android.foundation.R.id.submitButton));
    }

    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        ((FNMainActivity) main).openSideNavigation();
        AppTestSupport.settle();
        click(find(main.findViewById(com.android.foundation.R.id.fn_ui_menu_list), "Payroll"));
        java.time.LocalDate ws = java.time.LocalDate.now().minusDays(java.time.LocalDate.now().getDayOfWeek().getValue() % 7 + 7);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US);
        tap(ws.format(f) + " - " + ws.plusDays(6).format(f));
        tap("Mismatched Punches");
        dump("MISMATCH");
        tap("Morgan Lee");
        dump("MISMATCH DETAIL");

        // resolve the open one (second row?)
        android.widget.ListView lv = data().findViewById(com.ralrotix.zipclock.activities.R.id.punchList);
        System.out.println("rows " + lv.getChildCount());
        View row = lv.getChildAt(1);
        System.out.println("row0 " + AppTestSupport.texts(row));
        click(row.findViewById(com.ralrotix.zipclock.activities.R.id.actionBttn3Layout));
        System.out.println("DLG " + AppTestSupport.dialogText());
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.EditText et = findEdit(d.getWindow().getDecorView());
        if (et != null) et.setText("Double punch");
        ok();
        dump("after resolve");
        ok();
        dump("after ok");
        main.onBackPressed(); AppTestSupport.settle();
        dump("back");
        tap("Open Punches");
        dump("OPEN");
        android.widget.ListView l2 = data().findViewById(com.ralrotix.zipclock.activities.R.id.listView);
        click(l2.getChildAt(1));
        dump("OPEN DETAIL");
        android.widget.ListView l3 = data().findViewById(com.ralrotix.zipclock.activities.R.id.punchList);
        click(l3.getChildAt(0));
        dump("ADDEDIT");
        click(data().findViewById(com.android.foundation.R.id.endTimePicker));
        android.app.TimePickerDialog tp = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(17, 0);
        tp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
        dump("end set");
        tap("Update");
        dump("after update");
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Forgot to clock out");
        ok();
        dump("after comment");
        ok();
        dump("after ok");
    }

    static void pick(android.widget.NumberPicker p, int v) throws Exception {
        java.lang.reflect.Method m = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(p, v, true);
    }

    @Test
    public void extra() throws Exception {
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        ((FNMainActivity) main).openSideNavigation();
        AppTestSupport.settle();
        click(find(main.findViewById(com.android.foundation.R.id.fn_ui_menu_list), "Payroll"));
        java.time.LocalDate ws = java.time.LocalDate.now().minusDays(java.time.LocalDate.now().getDayOfWeek().getValue() % 7 + 7);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US);
        tap(ws.format(f) + " - " + ws.plusDays(6).format(f));
        tap("Extra Pay");
        dump("EXTRA");
        tap("Add");
        dump("ADD");
        tap("Add");
        dump("ADD no emp");
        click(data().findViewById(com.ralrotix.zipclock.activities.R.id.selectEmpDropDown));
        dump("EMP PICKER");
        tap("Casey Kim");
        dump("after emp");
        click(data().findViewById(com.ralrotix.zipclock.activities.R.id.reasonDropDown));
        tap("Training hours");
        dump("after reason");
        click(data().findViewById(com.ralrotix.zipclock.activities.R.id.timeDropDown));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("PICKER DLG " + AppTestSupport.dialogText());
        pick(d.findViewById(com.calvolia.foundation.R.id.startTime), 1);
        pick(d.findViewById(com.calvolia.foundation.R.id.endTime), 30);
        click(d.findViewById(com.android.foundation.R.id.submitButton));
        dump("after time");
        ((android.widget.EditText) data().findViewById(com.ralrotix.zipclock.activities.R.id.payRateTxt)).setText("10");
        AppTestSupport.settle();
        dump("after rate");
        tap("Add");
        dump("after add");
        ok();
        dump("after ok");
        tap("Casey Kim");
        dump("DETAIL LIST");
        tap("Training hours");
        dump("EDIT");
        ((android.widget.EditText) data().findViewById(com.ralrotix.zipclock.activities.R.id.commentView)).setText("Stock training");
        tap("Update");
        ok();
        dump("after update");
        main.onBackPressed(); AppTestSupport.settle();
        dump("back");
        tap("Casey Kim");
        tap("Training hours");
        tap("Delete");
        dump("delete confirm");
        ok();
        dump("after delete");
        ok();
        dump("after delete ok");
    }

    @Test
    public void premium() throws Exception {
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        ((FNMainActivity) main).openSideNavigation();
        AppTestSupport.settle();
        click(find(main.findViewById(com.android.foundation.R.id.fn_ui_menu_list), "Payroll"));
        java.time.LocalDate ws = java.time.LocalDate.now().minusDays(java.time.LocalDate.now().getDayOfWeek().getValue() % 7 + 7);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US);
        tap(ws.format(f) + " - " + ws.plusDays(6).format(f));
        tap("Premium Pay");
        dump("PREMIUM");
        tap("Morgan Lee");
        dump("PUNCH");
        main.onBackPressed(); AppTestSupport.settle();
        main.onBackPressed(); AppTestSupport.settle();
        tap("Unauthorized Punches");
        tap("Authorize All");
        ok();
        tap("Finalize Payroll");
        ok();
        tap("Extra Pay");
        dump("EXTRA finalized");
        tap("Morgan Lee");
        dump("EXTRA detail finalized");
        tap("Bonus");
        dump("EXTRA edit finalized");
    }

    @Test
    public void unauth() throws Exception {
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        ((FNMainActivity) main).openSideNavigation();
        AppTestSupport.settle();
        click(find(main.findViewById(com.android.foundation.R.id.fn_ui_menu_list), "Payroll"));
        java.time.LocalDate ws = java.time.LocalDate.now().minusDays(java.time.LocalDate.now().getDayOfWeek().getValue() % 7 + 7);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US);
        tap(ws.format(f) + " - " + ws.plusDays(6).format(f));
        tap("Unauthorized Punches");
        tap("Morgan Lee");
        dump("UNAUTH DETAIL");
        android.widget.ListView l3 = data().findViewById(com.ralrotix.zipclock.activities.R.id.punchList);
        click(l3.getChildAt(0).findViewById(com.ralrotix.zipclock.activities.R.id.actionBttn1Layout));
        dump("approve confirm");
        ok();
        dump("approved");
        ok();
        dump("approved ok");
        main.onBackPressed(); AppTestSupport.settle();
        dump("back");
        tap("Open Punches");
        dump("OPEN");
        android.widget.ListView l2 = data().findViewById(com.ralrotix.zipclock.activities.R.id.listView);
        click(l2.getChildAt(1).findViewById(com.ralrotix.zipclock.activities.R.id.deleteBttnLayout));
        dump("delete confirm");
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Duplicate");
        ok();
        dump("deleted");
        ok();
        dump("deleted ok");
    }

    static void shot(View root, String name) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/payroll-" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        AppTestSupport.resetServer();
        main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Payroll");
        java.time.LocalDate ws = java.time.LocalDate.now().minusDays(java.time.LocalDate.now().getDayOfWeek().getValue() % 7 + 7);
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US);
        shot(main.getWindow().getDecorView(), "list");
        tap(ws.format(f) + " - " + ws.plusDays(6).format(f));
        shot(main.getWindow().getDecorView(), "detail");
        View b = find(data(), "Finalize Payroll");
        int[] at = new int[2]; b.getLocationInWindow(at);
        System.out.println("BTN at " + at[0] + "," + at[1] + " size " + b.getWidth() + "x" + b.getHeight() + " window " + main.getWindow().getDecorView().getHeight());
        tap("Extra Pay");
        tap("Add");
        click(data().findViewById(com.ralrotix.zipclock.activities.R.id.timeDropDown));
        Dialog d = ShadowDialog.getLatestDialog();
        shot(d.getWindow().getDecorView(), "hours");
        View ok = d.findViewById(com.android.foundation.R.id.submitButton);
        ok.getLocationInWindow(at);
        System.out.println("OK at " + at[0] + "," + at[1] + " size " + ok.getWidth() + "x" + ok.getHeight() + " dlg " + d.getWindow().getDecorView().getWidth() + "x" + d.getWindow().getDecorView().getHeight());
        pick(d.findViewById(com.calvolia.foundation.R.id.startTime), 1);
        pick(d.findViewById(com.calvolia.foundation.R.id.endTime), 30);
        ok.getLocationInWindow(at);
        System.out.println("OK2 at " + at[0] + "," + at[1] + " size " + ok.getWidth() + "x" + ok.getHeight() + " dlg " + d.getWindow().getDecorView().getWidth() + "x" + d.getWindow().getDecorView().getHeight());
        AppTestSupport.tap(ok);
        System.out.println("SHOWING after tap " + d.isShowing());
        pick(d.findViewById(com.calvolia.foundation.R.id.startTime), 1);
        AppTestSupport.tap(ok);
        System.out.println("SHOWING after pick+tap " + d.isShowing());
    }
}
