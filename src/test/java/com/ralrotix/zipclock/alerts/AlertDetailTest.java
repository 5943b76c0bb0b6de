/*
 * Follows a manager into one employee's alert detail on a server seeded with an extra overnight
 * shift. It checks the overtime and missed-break warnings and the schedule line with its next-day
 * mark, then the call action, then the break suggestion. The call is confirmed by the dial intent
 * that gets started. The suggestion is confirmed both by its message dialog and by the flag the
 * server stores on that employee's latest punch.
 */
package com.ralrotix.zipclock.alerts;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One employee's alert detail: violations worked out on the phone, a call, and a break suggestion the server keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class AlertDetailTest {

    @Test
    public void managerCallsTheEmployeeAndSuggestsABreak() throws Exception {
        // Tonight Jordan has a shift that ends tomorrow morning.
        AppTestSupport.resetServer(seed -> seed.getAsJsonArray("shifts").add(com.google.gson.JsonParser.parseString(
                "{\"emp\": 13, \"day\": 0, \"startIndex\": 80, \"endIndex\": 127, \"breakMnts\": 30, \"position\": \"Barista\", \"notes\": \"\", \"isPosted\": true}")));
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        View root = main.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.withText(root, "Jordan Diaz"));
        String shown = AppTestSupport.texts(root);
        assertTrue(shown, shown.contains("OT\nOvertime starts in ") && shown.contains("Break\nBreak missed at "));
        assertTrue(shown, shown.contains("Hours so far\n") && shown.contains("Shift actions\n"));
        assertTrue(shown, shown.contains("Schedule 08:00 PM - 08:00 AM (+1)\n")); // the next-day mark

        // CALL_PHONE is granted on the application's shadow first, so the tap on the call layout
        // can go on to the dial intent read next.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppTestSupport.tap(main.findViewById(com.calvolia.foundation.R.id.callLayout));
        assertEquals("tel:5550100003", shadowOf(main).getNextStartedActivity().getDataString());

        AppTestSupport.tap(AppTestSupport.withText(root, "Suggest Break"));
        assertEquals("Message\nJordan Diaz has been asked to take a break.\nOK\n", AppTestSupport.dialogText());
        AppTestSupport.pressDialogOk();
        List<Map<String, Object>> punches = AppTestSupport.server().punchesOf("jordan@harborcafe.example");
        // The flag is read from the last punch in the server's list for that employee.
        assertEquals(true, punches.get(punches.size() - 1).get("isBrkOutSuggested"));
        shown = AppTestSupport.texts(root);
        // On the refreshed detail, a star now follows the employee's name.
        assertTrue(shown, shown.contains("Jordan Diaz\n★\n"));
    }
}
