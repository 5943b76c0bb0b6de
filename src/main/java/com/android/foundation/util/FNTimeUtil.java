/*
 * Turns instants from the app clock, and minute counts of a business day, into differences and
 * display text. Differences go from millis to whole minutes with explicit floor or ceiling
 * rounding. Minute and slot counts become clock text in the logged-in user's pattern, and
 * setDefaultTimezone keeps java.util and joda-time on the same default zone, which the date and
 * timestamp types read in.
 */
package com.android.foundation.util;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTimestamp;
import com.android.foundation.ui.helper.FNClockTask;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. "Minutes" of a business day count from the start (midnight) of its business date
 * and may run past 1440 into the next day; "indexes" are 15-minute slots of the same day.
 * Durations are shown as hours and minutes, "HH:mm".
 */
public final class FNTimeUtil {

    private static final long MILLIS_PER_MINUTE = 60_000L;
    private static final int MINUTES_PER_DAY = 1440;
    private static final int MINUTES_PER_INDEX = 15;

    private FNTimeUtil() {
    }

    /**
     * Now, by the app's clock (FNClockTask, started from the server time), or by the device
     * while that clock is stopped.
     */
    public static FNTimestamp currentTime() {
        return new FNTimestamp(FNClockTask.getInstance().currentTimeMillis());
    }

    /**
     * Sets the time zone that timestamps are read and shown in (the JVM default, which
     * FNDate/FNTimestamp use). Null restores the zone the process started with.
     */
    public static void setDefaultTimezone(TimeZone timeZone) {
        TimeZone.setDefault(timeZone);
        // Joda keeps its own default zone, so setting it from the resulting TimeZone default keeps
        // both libraries in step, also after null resets the JVM default.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    /** Parses the server date-time format of FNTimestamp; null for null or unreadable text. */
    public static FNTimestamp getTimestamp(String text) {
        return FNTimestamp.fromServerFormat(text);
    }

    /** end minus start in milliseconds. */
    public static long millisDifference(FNTimestamp end, FNTimestamp start) {
        return end.getTime() - start.getTime();
    }

    /** end minus start in whole minutes, rounded down (toward the past). */
    public static int minsFloorDifference(FNTimestamp end, FNTimestamp start) {
        // floorDiv rounds toward the past even for negative spans: 90 s gives 1, and -30 s gives
        // -1 where plain division would give 0.
        return (int) Math.floorDiv(millisDifference(end, start), MILLIS_PER_MINUTE);
    }

    /**
     * end minus start in whole minutes, rounded up: a violation 30 seconds ahead still counts
     * as 1 minute left, and one 30 seconds past as 0.
     */
    public static Integer minsCeilDifference(Date end, Date start) {
        long diff = end.getTime() - start.getTime();
        // Ceiling is computed through floor as -floorDiv(-diff, 60000): 90 s gives
        // -floorDiv(-90000, 60000) = 2.
        return (int) -Math.floorDiv(-diff, MILLIS_PER_MINUTE);
    }

    /** The duration from start to end, as getDurationString(minutes, true) gives it. */
    public static String getDurationFromDifference(FNTimestamp end, FNTimestamp start) {
        return getDurationString(minsFloorDifference(end, start), true);
    }

    public static String getDurationString(long minutes) {
        return getDurationString(minutes, false);
    }

    /**
     * Minutes as hours and minutes: 510 gives "08:30" with padHours and "8:30" without. Hours go
     * past 24 (2400 gives "40:00"); a negative duration gets a leading "-".
     */
    public static String getDurationString(long minutes, boolean padHours) {
        // The sign is handled apart so that hours and minutes format as positives: -75 gives
        // "1:15" and then "-1:15".
        long abs = Math.abs(minutes);
        long hours = abs / 60;
        long mins = abs % 60;
        String text = String.format(Locale.US, padHours ? "%02d:%02d" : "%d:%02d", hours, mins);
        return minutes < 0 ? "-" + text : text;
    }

    /**
     * Reads "H:mm" (as getDurationString writes it) back into minutes; null for text that is not
     * such a duration.
     */
    public static Integer getMntsFromDurationStr(String duration) {
        if (duration == null) {
            return null;
        }
        // Exactly one colon is allowed, so "1:2:3" or "90" gives null, while "8:30" and "08:30"
        // both give 510.
        String[] parts = duration.trim().split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The clock time of a minute of the business day in the logged-in user's time format, e.g.
     * 540 gives "09:00 AM"; minutes past 1440 wrap to the next day's clock time. Null gives "".
     */
    public static String getTimeStrFromMnts(Integer minutes) {
        if (minutes == null) {
            return "";
        }
        // floorMod wraps in both directions: 1500 becomes 60 (01:00) and -60 becomes 1380 (23:00).
        int minuteOfDay = Math.floorMod(minutes, MINUTES_PER_DAY);
        LocalTime time = new LocalTime(minuteOfDay / 60, minuteOfDay % 60);
        String pattern = timeFormat();
        try {
            return DateTimeFormat.forPattern(pattern).print(time);
        } catch (IllegalArgumentException e) {
            // A pattern joda cannot read makes forPattern throw IllegalArgumentException, so the
            // default pattern is used instead.
            return DateTimeFormat.forPattern(FNApplication.DEFAULT_TIME_FORMAT).print(time);
        }
    }

    /** "start - end" of two minutes of the business day, e.g. "09:00 AM - 05:00 PM". */
    public static String getTimeRangeFromMnts(Integer startMinutes, Integer endMinutes) {
        return getTimeStrFromMnts(startMinutes) + " - " + getTimeStrFromMnts(endMinutes);
    }

    /** The range of two 15-minute slot indexes (the end index is exclusive): 32 to 36 is 08:00 - 09:00. */
    public static String getTimeRangeFromIndex(int startIndex, int endIndex) {
        // Each index is 15 minutes, so 32 times 15 is 480 and 36 times 15 is 540.
        return getTimeRangeFromMnts(startIndex * MINUTES_PER_INDEX, endIndex * MINUTES_PER_INDEX);
    }

    private static String timeFormat() {
        FNApplication application = FNApplicationHelper.application();
        String pattern = application != null ? application.loggedInUserTimeFormat() : null;
        // A null application or a blank user pattern falls back to
        // FNApplication.DEFAULT_TIME_FORMAT.
        return pattern == null || pattern.trim().isEmpty() ? FNApplication.DEFAULT_TIME_FORMAT : pattern;
    }
}
