package com.ralrotix.zipclock.main;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
public class ScratchCallTest {
    @Test public void call() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        try { a.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:555"))); System.out.println("DBG ok " + shadowOf(a).getNextStartedActivity()); }
        catch (Throwable t) { System.out.println("DBG ex " + t); }
    }
}
