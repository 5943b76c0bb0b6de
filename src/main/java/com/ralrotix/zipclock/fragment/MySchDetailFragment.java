/*
 * Shows one scheduled shift, passed in as "eoEmpShift", read-only, and lets the user add it to the
 * device calendar. loadView locks a date-time picker against edits and fills it with the shift's
 * day, start and end indexes, break minutes and duration. It then fills in the position, unpaid
 * break and notes. Tapping the add-to-calendar button requests permission 502, and
 * permissionGranted then adds an event from the shift's start time to its end time, titled with
 * the MENU_MYSCH text.
 */
package com.ralrotix.zipclock.fragment;

import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;

/**
 * This class represents the detail view of a scheduled shift
 */
public class MySchDetailFragment extends HWFragment {

    private EOEmpShift eoEmpShift;
    View addToCal;

    @Override
    protected void getArgs() {
        eoEmpShift = getParcelable("eoEmpShift");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.my_sch_info;
    }

    @Override
    protected void loadView() {
        FNDateTimePicker dateTimePicker = findViewById(R.id.dateTimePicker);
        dateTimePicker.setFragment(this);
        dateTimePicker.setIsDatePickerReadOnly(true);
        dateTimePicker.setIsShowDuration(true);
        dateTimePicker.setIsShowOneDayView(true);
        dateTimePicker.setIsTimePickerReadOnly(true);
        dateTimePicker.setStartDate(eoEmpShift.schDayFnBusiDate());
        dateTimePicker.setTime(eoEmpShift.startIndex, eoEmpShift.endIndex);
        dateTimePicker.setObject(eoEmpShift);
        dateTimePicker.setMntsToDeductFrmDuration(eoEmpShift.breakMnts);
        dateTimePicker.showDuration(eoEmpShift.shiftDuration());
        FNTextView position = findViewById(R.id.selectPosition);
        position.setText(eoEmpShift.getPositionTitle());
        FNTextView unPaidBrk = findViewById(R.id.unpaidBrk);
        unPaidBrk.setText(eoEmpShift.breakDuration());
        FNTextView txtShiftNote = findViewById(com.calvolia.foundation.R.id.notes);
        txtShiftNote.setText(eoEmpShift.shiftNotes);
        // Kept in a field because setClickListeners attaches the click listener to this same view.
        addToCal = findViewById(R.id.addToCalLayout);
        FNUIUtil.setBackgroundRect(addToCal, R.color.appTheamColor, getDimension(R.dimen._20dp));
        FNUIUtil.setBackgroundRect(findViewById(R.id.dataContainer), android.R.color.transparent, com.android.foundation.R.color.darkGray2, getDimensionInt(R.dimen._1dp), getDimensionInt(R.dimen._10dp));
    }

    @Override
    protected void setClickListeners() {
        addToCal.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.addToCalLayout) {
            getHostActivity().requestPermission(502);
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Only code 502, the one requested in execute, adds the event; other codes are ignored.
        if (requestCode == 502)
            FNUtil.addCalendarEvent(getLifecycleActivity(), eoEmpShift.startTime(), eoEmpShift.endTime(), FNStringUtil.getStringForID(R.string.MENU_MYSCH));
    }

}
