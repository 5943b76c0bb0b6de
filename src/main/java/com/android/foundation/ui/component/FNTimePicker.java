/*
 * Shows a time of day stored as minutes from midnight and opens a TimePickerDialog when tapped.
 * The stored value may go past one day: display and picker both use minutes % 1440, and the
 * optional "+1" view marks the next day. The 12- or 24-hour form starts from the device setting
 * and is overridden by setHint's pattern. Taps do nothing until setClickEnable(true), since
 * clickEnabled starts false. A picked time is stored, shown and sent to the listener as 0 to 1439.
 */
package com.android.foundation.ui.component;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.util.FNUIUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day as text; a tap opens the system time picker. Times are minutes from midnight; a
 * value of 1440 or more is shown as its time of day, and a "+1" marker (the one-day view) tells
 * that it falls on the next day. The picked time goes to the OnTimeSetListener as minutes from
 * midnight (0-1439).
 */
public class FNTimePicker extends LinearLayout {

    /**
     * Example: 1530 is 1530 % 1440 = 90 minutes into the day, shown as 01:30.
     */
    private static final int MINUTES_PER_DAY = 1440;

    public interface OnTimeSetListener {
        void onTimeSet(int minute);
    }

    private TextView timeView;
    private TextView oneDayView;
    /**
     * Null means no time is set, and the hint shows.
     */
    private Integer minutes;
    private boolean is24Hour;
    /**
     * Starts false, so the picker opens only after setClickEnable(true).
     */
    private boolean clickEnabled;
    private String disabledMessage;
    private OnTimeSetListener onTimeSetListener;

    public FNTimePicker(Context context) {
        super(context);
        init();
    }

    public FNTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        is24Hour = DateFormat.is24HourFormat(getContext());
        timeView = new TextView(getContext());
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        oneDayView = new TextView(getContext());
        oneDayView.setText("+1");
        oneDayView.setTextSize(10);
        oneDayView.setVisibility(View.GONE);
        LayoutParams markerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // TOP gravity lifts the "+1" marker like a superscript beside the time.
        markerParams.gravity = Gravity.TOP;
        addView(oneDayView, markerParams);
        setOnClickListener(v -> onPickerClicked());
    }

    /**
     * The hint shows while no time is set. It is also the display pattern: with an "a" (e.g.
     * "hh:mm a") times show in 12-hour form, otherwise in 24-hour form.
     */
    public void setHint(String hint) {
        timeView.setHint(hint);
        // Any "a" in the text selects 12-hour form, and a null hint selects 24-hour form,
        // replacing the device setting read in init.
        is24Hour = hint == null || !hint.contains("a");
        // Redrawn at once, so an already set time switches to the new form.
        showTime();
    }

    public void setTime(Integer minutes) {
        this.minutes = minutes;
        showTime();
    }

    /**
     * @param markNextDay when true the one-day view is shown for a time on the next day (1440 or
     *                    more) and hidden otherwise
     */
    public void setTime(Integer minutes, boolean markNextDay) {
        setTime(minutes);
        // With markNextDay false the marker keeps whatever state it already had.
        if (markNextDay) {
            if (minutes != null && minutes >= MINUTES_PER_DAY) {
                showOneDayView();
            } else {
                hideOneDayView();
            }
        }
    }

    public void showOneDayView() {
        oneDayView.setVisibility(View.VISIBLE);
    }

    public void hideOneDayView() {
        oneDayView.setVisibility(View.GONE);
    }

    public void setClickEnable(boolean enable) {
        setClickEnable(enable, null);
    }

    /**
     * @param disabledMessage shown on a tap while the picker is not enabled; null for none
     */
    public void setClickEnable(boolean enable, String disabledMessage) {
        this.clickEnabled = enable;
        this.disabledMessage = disabledMessage;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.onTimeSetListener = listener;
    }

    private void onPickerClicked() {
        // Both this view's own flag and the View enabled state must allow the tap.
        if (!clickEnabled || !isEnabled()) {
            if (disabledMessage != null) {
                FNUIUtil.showErrorIndicator(getContext(), disabledMessage);
            }
            return;
        }
        int hour;
        int minute;
        if (minutes != null) {
            // The picker opens at the stored time of day, so a next-day value such as 1530 opens
            // at 01:30.
            int minuteOfDay = minutes % MINUTES_PER_DAY;
            hour = minuteOfDay / 60;
            minute = minuteOfDay % 60;
        } else {
            // With no time set, the picker opens at the current local time.
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        new TimePickerDialog(getContext(), (view, hourOfDay, pickedMinute) -> {
            // The dialog yields hour and minute, so the result is always within one day; the "+1"
            // marker is not changed.
            int minuteOfDay = hourOfDay * 60 + pickedMinute;
            setTime(minuteOfDay);
            if (onTimeSetListener != null) {
                onTimeSetListener.onTimeSet(minuteOfDay);
            }
        }, hour, minute, is24Hour).show();
    }

    private void showTime() {
        if (minutes == null) {
            timeView.setText(null);
            return;
        }
        int minuteOfDay = minutes % MINUTES_PER_DAY;
        int hour = minuteOfDay / 60;
        int minute = minuteOfDay % 60;
        if (is24Hour) {
            timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
        } else {
            String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
            // Hour 0 shows as 12 and hour 13 as 1; hours 0 to 11 take the first AM/PM string,
            // later hours the second.
            int hour12 = hour % 12 == 0 ? 12 : hour % 12;
            timeView.setText(String.format(Locale.getDefault(), "%02d:%02d %s", hour12, minute, amPm[hour < 12 ? 0 : 1]));
        }
    }
}
