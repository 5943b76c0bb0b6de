/*
 * Holds the shift as minutes from midnight of the start date, with the end raised past 1440 when
 * it falls on the next day, so the duration is always end minus start. setTime loads slot indexes.
 * Each time picker reports a new minute of the day, and its listener rolls the end forward a day
 * when needed. onTimesEdited then pushes both values back to the pickers, updates the next-day
 * marker and rewrites the duration. The date row opens a DatePickerDialog and turns the picked
 * date into a day offset from the current start date.
 */
package com.android.foundation.ui.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNDate;
import com.android.foundation.util.FNTimeUtil;

import java.util.Calendar;

/**
 * A date with a start and an end time and the duration between them, e.g. a shift. Times are
 * given as 15-minute slot indexes, the end slot inclusive (start 36, end 67 is 09:00 to 17:00).
 * Each part can be made editable: the date opens a date picker, the times open time pickers,
 * and an edit recomputes the duration (less the minutes to deduct, e.g. an unpaid break).
 */
public class FNDateTimePicker extends LinearLayout {

    private static final int SLOT_MINUTES = 15;
    private static final int MINUTES_PER_DAY = 1440;
    /**
     * Used to turn the gap between two calendar instants into whole days.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private TextView dateView;
    private FNTimePicker startTimePicker;
    private FNTimePicker endTimePicker;
    private TextView durationView;
    private Fragment fragment;
    private FNDate startDate;
    private int startMinutes;
    private int endMinutes;
    /**
     * Subtracted from the computed duration on each time edit; 0 until set.
     */
    private int mntsToDeduct;
    private boolean isDatePickerReadOnly;
    private boolean isShowOneDayView;

    public FNDateTimePicker(Context context) {
        super(context);
        init();
    }

    public FNDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        dateView = new TextView(context);
        dateView.setPadding(0, padding, 0, padding);
        dateView.setOnClickListener(v -> openDatePicker());
        addView(dateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setOrientation(HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        startTimePicker = new FNTimePicker(context);
        timeRow.addView(startTimePicker);
        TextView separator = new TextView(context);
        separator.setText(" - ");
        timeRow.addView(separator);
        endTimePicker = new FNTimePicker(context);
        timeRow.addView(endTimePicker);
        durationView = new TextView(context);
        durationView.setGravity(Gravity.END);
        durationView.setVisibility(View.GONE);
        timeRow.addView(durationView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(timeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        startTimePicker.setOnTimeSetListener(minute -> {
            startMinutes = minute;
            // A new start at or after the end pushes the end to the next day: moving the start to
            // 18:00 (1080) while the end is 17:00 (1020) makes the end 2460.
            if (endMinutes <= startMinutes) {
                endMinutes += MINUTES_PER_DAY;
            }
            onTimesEdited();
        });
        endTimePicker.setOnTimeSetListener(minute -> {
            // An end at or before the start's time of day lands on the next day: with start 22:00
            // (1320), an end of 06:00 (360) becomes 1800, an 8-hour shift.
            endMinutes = minute <= startMinutes % MINUTES_PER_DAY ? minute + MINUTES_PER_DAY : minute;
            onTimesEdited();
        });
    }

    /**
     * The screen hosting the picker; the date picker opens only while that screen is shown.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setIsDatePickerReadOnly(boolean readOnly) {
        this.isDatePickerReadOnly = readOnly;
    }

    public void setIsTimePickerReadOnly(boolean readOnly) {
        startTimePicker.setClickEnable(!readOnly);
        endTimePicker.setClickEnable(!readOnly);
    }

    public void setIsShowDuration(boolean showDuration) {
        durationView.setVisibility(showDuration ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether an end on the next day carries the one-day marker.
     */
    public void setIsShowOneDayView(boolean showOneDayView) {
        this.isShowOneDayView = showOneDayView;
        // Applied at once, so calling it after setTime updates the marker already shown.
        markNextDay();
    }

    public void setStartDate(FNDate startDate) {
        this.startDate = startDate;
        dateView.setText(startDate == null ? null : startDate.toDateSelection());
    }

    /**
     * @param startIndex first 15-minute slot
     * @param endIndex   last 15-minute slot, inclusive
     */
    public void setTime(int startIndex, int endIndex) {
        startMinutes = startIndex * SLOT_MINUTES;
        // The end slot is inclusive, so one slot is added: slots 36 to 67 give 540 and 1020
        // minutes, while an endIndex of 95 gives 1440, which counts as the next day for the
        // marker.
        endMinutes = (endIndex + 1) * SLOT_MINUTES;
        startTimePicker.setTime(startMinutes);
        endTimePicker.setTime(endMinutes);
        markNextDay();
    }

    /**
     * The object the picker shows, kept as the view's tag.
     */
    public void setObject(Object object) {
        setTag(object);
    }

    public void setMntsToDeductFrmDuration(int minutes) {
        this.mntsToDeduct = minutes;
    }

    public void showDuration(String duration) {
        durationView.setText(duration);
    }

    private void onTimesEdited() {
        startTimePicker.setTime(startMinutes);
        endTimePicker.setTime(endMinutes);
        markNextDay();
        // Clamped at zero so a deduction longer than the shift shows no negative time; 540 to 1020
        // with 30 deducted passes 450 minutes.
        showDuration(FNTimeUtil.getDurationString(Math.max(0, endMinutes - startMinutes - mntsToDeduct), true));
    }

    private void markNextDay() {
        if (isShowOneDayView && endMinutes >= MINUTES_PER_DAY) {
            endTimePicker.showOneDayView();
        } else {
            endTimePicker.hideOneDayView();
        }
    }

    private boolean isHostShown() {
        // With no fragment set, the date picker opens regardless.
        return fragment == null || fragment.isAdded();
    }

    private void openDatePicker() {
        // Without a start date there is nothing to seed the dialog with or to offset from.
        if (isDatePickerReadOnly || startDate == null || !isHostShown()) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(startDate.toDate());
        new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            // The clone keeps the start's time of day, so the two instants differ only by whole
            // days.
            Calendar picked = (Calendar) start.clone();
            picked.set(year, month, dayOfMonth);
            // Rounding absorbs a daylight-saving change: a 23-hour gap is 0.96 days and still
            // counts as one day.
            int dayOffset = (int) Math.round((picked.getTimeInMillis() - start.getTimeInMillis()) / (double) MILLIS_PER_DAY);
            // setStartDate also rewrites the date text.
            setStartDate(startDate.offSetDay(dayOffset));
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }
}
