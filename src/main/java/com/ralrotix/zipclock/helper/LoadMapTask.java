/*
 * Builds a ZCMapFragment on a background thread, then on the main thread swaps it into the
 * clockMapLayout container. execute must get the FragmentActivity first and a WeakReference to the
 * host fragment second, because doInBackground casts them in that order and keeps them for
 * onPostExecute.
 */
package com.ralrotix.zipclock.helper;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.fragment.ZCMapFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.base.FNFragment;

import java.lang.ref.WeakReference;

public class LoadMapTask extends AsyncTask<Object, Void, ZCMapFragment> {
	
    private FragmentActivity activity;
    private WeakReference<FNFragment> currentFragmentRef;

    @Override
    protected ZCMapFragment doInBackground(Object... arg0) {
        activity = (FragmentActivity) arg0[0];
        currentFragmentRef = (WeakReference<FNFragment>) arg0[1];
        return new ZCMapFragment();
    }

    @Override
    protected void onPostExecute(ZCMapFragment mapFragment) {
        FNFragment fragment = null;
        if (currentFragmentRef != null) {
            fragment = currentFragmentRef.get();
        }

        FragmentTransaction mapFragmentTransaction;

        // If no reference was given or the host fragment is gone, the map goes into the activity's
        // own fragment manager instead of the fragment's child manager.
        if (fragment == null) {
            mapFragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        } else {
            mapFragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
        }

        mapFragmentTransaction.replace(mapLayout(), mapFragment);

        // Outside the foreground the state may already be saved, and commit would then throw, so
        // commitAllowingStateLoss is used there.
        if (FNApplicationHelper.application().isAppInForground()) {
            mapFragmentTransaction.commit();
        } else {
            mapFragmentTransaction.commitAllowingStateLoss();
        }
    }

    public int mapLayout() {
        return R.id.clockMapLayout;
    }
}
