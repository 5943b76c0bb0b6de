package com.ralrotix.zipclock.reports;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ralrotix.zipclock.AppTestSupport.tap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ScratchEditTest {
    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        View root = main.getWindow().getDecorView();
        AppTestSupport.openMenu(main, "Requests");
        tap(main.findViewById(R.id.tile2));
        View row = AppTestSupport.listRow(AppTestSupport.withText(root, "Casey Kim"));
        tap(row.findViewById(R.id.actionBttn2Layout));
        System.out.println("=== EDIT\n" + AppTestSupport.texts(root));
        View end = main.findViewById(R.id.punchTime).findViewById(com.android.foundation.R.id.endTimePicker);
        end.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(17, 0); d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.submitButton).performClick(); AppTestSupport.settle();
        System.out.println("=== SAVE\n" + AppTestSupport.dialogText());
        try { AppTestSupport.pressDialogOk(); } catch (Throwable t) { System.out.println("NO DLG"); }
        System.out.println("=== SAVE2\n" + AppTestSupport.dialogText());
        try { AppTestSupport.pressDialogOk(); } catch (Throwable t) { System.out.println("NO DLG"); }
        System.out.println("=== AFTER\n" + AppTestSupport.texts(root));
        System.out.println("PUNCHES " + AppTestSupport.server().punchesOf("crew@harborcafe.example"));
    }
}
