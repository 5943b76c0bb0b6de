package com.ralrotix.zipclock.clock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static com.ralrotix.zipclock.AppTestSupport.tap;
import static com.ralrotix.zipclock.AppTestSupport.withText;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotScratchTest {
    static void shot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/clock-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        AppTestSupport.resetServer(seed -> seed.getAsJsonObject("site").addProperty("isGeoLocEnable", true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity main = AppTestSupport.loginAs("crew@harborcafe.example", "Crew#123");
        AppTestSupport.openMenu(main, "My Clock");
        Location l = new Location(LocationManager.NETWORK_PROVIDER); l.setLatitude(40.7132); l.setLongitude(-74.006); l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        AppTestSupport.settle();
        View root = main.getWindow().getDecorView();
        shot(root, "home");
        MyClockTest.clockIn(main, "Barista");
        shot(root, "in");
        tap(withText(root, "Start Meal Break"));
        shot(root, "break");
        tap(withText(root, "End Meal Break"));
        shot(root, "mgr");
        tap(withText(root, "Manager Authorization"));
        shot(root, "pin");
        AppTestSupport.resetServer();
    }
}
