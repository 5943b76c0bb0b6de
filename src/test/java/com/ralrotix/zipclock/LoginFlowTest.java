/*
 * Logs in through the shared test helper with the seeded manager account, then checks that the
 * main activity opens and that the site name appears somewhere in its view tree.
 */
package com.ralrotix.zipclock;

import android.app.Activity;

import com.calvolia.foundation.ui.activities.HWMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Test
    public void managerLogsInToMainActivity() throws Exception {
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        assertTrue(main instanceof HWMainActivity);
        assertTrue(AppTestSupport.texts(main.getWindow().getDecorView()).contains("Harbor Cafe Downtown"));
    }
}
