/*
 * Handles taps on the clock-in and on-break summary layouts by showing the matching alert list.
 * Inside an AlertsFragment it sets the filter and calls makeServerCommunication(true) on that
 * fragment; anywhere else it asks the host activity to open tab 0 with the same filter text.
 */
package com.ralrotix.zipclock.helper;

import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.fragment.AlertsFragment;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.listener.FNOnClickListener;

public class ClockSummaryActionListener implements FNOnClickListener {

    FNFragment fnFragment;

    public ClockSummaryActionListener(FNFragment fnFragment) {
        this.fnFragment = fnFragment;
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.onClockLayout) {

            if (fnFragment instanceof AlertsFragment) {
                // The value passed is the enum's text, "CLOCK_IN_ALERTS", from toString; taps on
                // any other view id do nothing.
                fnFragment.setExtraParam(ZCPunchStatus.CLOCK_IN_ALERTS.toString());
                fnFragment.makeServerCommunication(true);
            } else {
                fnFragment.getHostActivity().redirectToTab(0, ZCPunchStatus.CLOCK_IN_ALERTS.toString());
            }

        } else if (v.getId() == R.id.onBreakLayout) {

            if (fnFragment instanceof AlertsFragment) {
                fnFragment.setExtraParam(ZCPunchStatus.ON_BREAK_ALERTS.toString());
                fnFragment.makeServerCommunication(true);
            } else {
                fnFragment.getHostActivity().redirectToTab(0, ZCPunchStatus.ON_BREAK_ALERTS.toString());
            }

        }
    }
}
