package com.ralrotix.zipclock.geo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.Switch;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchGeo2Test {
    @Test
    public void locationOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Geo Location");
        View sw = ((android.view.ViewGroup) main.findViewById(R.id.enableGeoLocation)).getChildAt(1);
        AppTestSupport.tap(sw);
        System.out.println("=== OFFLOC\n" + AppTestSupport.texts(main.getWindow().getDecorView()) + "\nDLG " + AppTestSupport.dialogText() + "\nSTARTED " + shadowOf(main).getNextStartedActivity());
    }
    @Test
    public void noPermission() throws Exception {
        AppTestSupport.resetServer();
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        AppTestSupport.openMenu(main, "Geo Location");
        System.out.println("=== NOPERM1\n" + AppTestSupport.texts(main.getWindow().getDecorView()) + "\nREQ " + shadowOf(main).getLastRequestedPermission());
        View sw = ((android.view.ViewGroup) main.findViewById(R.id.enableGeoLocation)).getChildAt(1);
        AppTestSupport.tap(sw);
        System.out.println("=== NOPERM2\n" + AppTestSupport.texts(main.getWindow().getDecorView()) + "\nDLG " + AppTestSupport.dialogText() + "\nREQ " + shadowOf(main).getLastRequestedPermission());
    }
}
