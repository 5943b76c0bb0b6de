package com.ralrotix.zipclock.geo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.ralrotix.zipclock.AppTestSupport;
import com.ralrotix.zipclock.activities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchGeoTest {
    static <T extends View> T byClass(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = byClass(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }
    static void p(String h, String s) { System.out.println("=== " + h + "\n" + s); }

    @Test
    public void explore() throws Exception {
        AppTestSupport.resetServer(seed -> { seed.getAsJsonObject("site").remove("latitude"); seed.getAsJsonObject("site").remove("longitude"); });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        View root = main.getWindow().getDecorView();
        AppTestSupport.openMenu(main, "Geo Location");
        p("GEO", AppTestSupport.texts(root));
        byClass(main.findViewById(R.id.enableGeoLocation), Switch.class).performClick();
        AppTestSupport.settle();
        p("GEO ON", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        main.findViewById(R.id.submitButton).performClick();
        AppTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.submitButton).performClick();
        AppTestSupport.settle();
        p("SAVE NO POS", AppTestSupport.dialogText() + "\nSITE " + AppTestSupport.server().site());
        ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.submitButton).performClick();
        AppTestSupport.settle();
        main.findViewById(R.id.addressLayout).performClick();
        AppTestSupport.settle();
        ((EditText) main.findViewById(R.id.autocomplete_places)).setText("Uptown");
        AppTestSupport.settle();
        p("PLACE typed", AppTestSupport.texts(root));
        ((ListView) main.findViewById(R.id.placeAutocompleteList)).getChildAt(0).performClick();
        AppTestSupport.settle();
        p("GEO after place", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.70); fix.setLongitude(-74.01); fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        AppTestSupport.settle();
        p("GEO after fix", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText());
        main.findViewById(R.id.rangeRaduis).performClick();
        AppTestSupport.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(com.android.foundation.R.id.fnChooserList);
        lv.performItemClick(null, 4, 4);
        d.findViewById(com.android.foundation.R.id.submitButton).performClick();
        AppTestSupport.settle();
        p("GEO radius", AppTestSupport.texts(root));
        main.findViewById(R.id.submitButton).performClick();
        AppTestSupport.settle();
        p("CONFIRM", AppTestSupport.dialogText());
        ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.submitButton).performClick();
        AppTestSupport.settle();
        p("SAVED", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText() + "\nSITE " + AppTestSupport.server().site());
        ShadowDialog.getLatestDialog().findViewById(com.android.foundation.R.id.submitButton).performClick();
        AppTestSupport.settle();
        AppTestSupport.openMenu(main, "My Clock");
        p("CLOCK", AppTestSupport.texts(root));
        AppTestSupport.openMenu(main, "Geo Location");
        p("GEO again", AppTestSupport.texts(root));
        byClass(main.findViewById(R.id.enableGeoLocation), Switch.class).performClick();
        AppTestSupport.settle();
        p("GEO OFF", AppTestSupport.texts(root) + "\nDLG " + AppTestSupport.dialogText() + "\nSITE " + AppTestSupport.server().site());
    }
}
