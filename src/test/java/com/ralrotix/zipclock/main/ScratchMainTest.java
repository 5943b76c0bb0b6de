package com.ralrotix.zipclock.main;

import android.app.Activity;
import com.ralrotix.zipclock.AppTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchMainTest {
    @Test public void manager() throws Exception {
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Dashboard");
        System.out.println("=== dash: " + AppTestSupport.texts(main.getWindow().getDecorView()));
        main.findViewById(com.calvolia.foundation.R.id.onClockLayout).performClick();
        AppTestSupport.settle();
        System.out.println("=== after: " + AppTestSupport.texts(main.getWindow().getDecorView()));
        System.out.println("=== page: " + ((com.android.foundation.ui.activities.FNMainActivity) main).getPageFragment());
        AppTestSupport.openMenu(main, "Contacts");
        System.out.println("=== contacts: " + AppTestSupport.texts(main.getWindow().getDecorView()));
        main.onBackPressed();
        System.out.println("=== back: " + shadowOf(main).isTaskMovedToBack());
    }
}
