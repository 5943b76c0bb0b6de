package com.ralrotix.zipclock.schedule;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchSchTest {
    static void p(String h, String s) { System.out.println("=== " + h + "\n" + s); }
    static String list(Activity main) {
        ListView lv = main.findViewById(R.id.listView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            b.append("[").append(i).append("] ").append(AppTestSupport.texts(v).replace('\n', '|')).append('\n');
        }
        return b.toString();
    }

    @Test
    public void crew() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("crew@harborcafe.example", "Crew#123");
        View root = main.getWindow().getDecorView();
        AppTestSupport.openMenu(main, "My Schedule");
        p("MYSCH", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        p("LIST", list(main));
        AppTestSupport.tap(main.findViewById(com.android.foundation.R.id.extraComp));
        p("BROADCAST", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        main.onBackPressed();
        AppTestSupport.settle();
        p("BACK", AppTestSupport.texts(root));
        ListView lv = main.findViewById(R.id.listView);
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("CHILD " + i + " " + AppTestSupport.texts(lv.getChildAt(i)).replace('\n','|'));
        lv.setSelection(5);
        AppTestSupport.settle();
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("CHILD2 " + i + " " + AppTestSupport.texts(lv.getChildAt(i)).replace('\n','|'));
        AppTestSupport.tap(lv.getChildAt(0));
        p("DETAIL", AppTestSupport.texts(root));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppTestSupport.tap(main.findViewById(R.id.addToCalLayout));
        android.content.Intent in = shadowOf(main).getNextStartedActivity();
        p("CAL", in + " " + (in == null ? "" : in.getExtras()) + "\nDLG " + AppTestSupport.dialogText());
    }

    @Test
    public void manager() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        View root = main.getWindow().getDecorView();
        AppTestSupport.openMenu(main, "Schedule");
        p("SCH", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        p("SLIST", list(main));
        AppTestSupport.tap(main.findViewById(com.android.foundation.R.id.nextDateIcon));
        p("SCH next", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        p("SLIST next", list(main));
        AppTestSupport.tap(main.findViewById(com.android.foundation.R.id.prevDateIcon));
        AppTestSupport.tap(main.findViewById(com.android.foundation.R.id.prevDateIcon));
        p("SLIST prev", list(main));
        AppTestSupport.tap(main.findViewById(com.android.foundation.R.id.nextDateIcon));
        ListView lv = main.findViewById(R.id.listView);
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("SCHILD " + i + " " + AppTestSupport.texts(lv.getChildAt(i)).replace('\n','|'));
        AppTestSupport.tap(AppTestSupport.withText(root, "Jordan Diaz"));
        p("SHIFT DETAIL", AppTestSupport.texts(root));
        main.onBackPressed();
        AppTestSupport.settle();
        AppTestSupport.openMenu(main, "My Schedule");
        p("MGR MYSCH", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        p("MGR LIST", list(main));
        AppTestSupport.tap(main.findViewById(com.android.foundation.R.id.nextDateIcon));
        ListView l2 = main.findViewById(R.id.listView);
        for (int i = 0; i < l2.getChildCount(); i++) System.out.println("MCHILD " + i + " " + AppTestSupport.texts(l2.getChildAt(i)).replace('\n','|'));
        View pin = l2.getChildAt(0).findViewById(com.android.foundation.R.id.headerInfoIcon);
        System.out.println("PIN " + pin.getVisibility() + " " + pin.hasOnClickListeners());
        AppTestSupport.tap(pin);
        p("ANNOUNCE", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
    }
}
