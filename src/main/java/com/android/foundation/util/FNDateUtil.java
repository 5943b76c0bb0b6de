/*
 * Converts between the app's date types and joda-time values. It reads the app clock for today,
 * formats dates and counts calendar days in the JVM default zone, and maps free time-zone text to
 * a TimeZone id. Only currentDate uses the application's own zone; the other methods read millis
 * in the default zone, which FNTimeUtil.setDefaultTimezone sets.
 */
package com.android.foundation.util;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.ui.helper.FNClockTask;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers over FNDate (a calendar day) and FNTimestamp.
 */
public final class FNDateUtil {

    private FNDateUtil() {
    }

    /**
     * Today by the app's clock (FNClockTask, started from the server time) in the application's
     * time zone.
     */
    public static FNDate currentDate() {
        FNApplication application = FNApplicationHelper.application();
        // A null application or a null zone falls back to the JVM default, so a date is still
        // produced.
        DateTimeZone zone = application != null ? application.timezone() : null;
        if (zone == null) {
            zone = defaultZone();
        }
        // LocalDate takes the calendar day that the clock's millis fall on in that zone, so the
        // same instant can be a different day in another zone.
        return new FNDate(new LocalDate(FNClockTask.getInstance().currentTimeMillis(), zone));
    }

    /** Parses the server date format of FNDate; null for null or unreadable text. */
    public static FNDate getDate(String text) {
        return FNDate.fromServerFormat(text);
    }

    /** The date in the given pattern (joda/SimpleDateFormat letters), e.g. "MM/dd/yyyy". */
    public static String formatedDate(FNDate date, String pattern) {
        // Locale.US keeps month and day names in English whatever the device language is.
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.US).print(new LocalDate(date.toDate().getTime(), defaultZone()));
    }

    /**
     * Calendar days from the day of start to the day of end (both read in the default time zone),
     * negative when end is the earlier day.
     */
    public static int dayCount(FNTimestamp end, FNTimestamp start) {
        DateTimeZone zone = defaultZone();
        // Only calendar days count, not elapsed time: a start at 23:30 and an end at 00:10 the
        // next day give 1.
        return Days.daysBetween(new LocalDate(start.getTime(), zone), new LocalDate(end.getTime(), zone)).getDays();
    }

    /**
     * The time zone id held in a time zone text. The text may be the id itself
     * ("America/New_York"), the id with spaces for underscores ("America/New York", as the app
     * shows it), or a display text holding the id in parentheses or among other words
     * ("(GMT-05:00) America/New_York"). Text with no known id is returned with blanks turned to
     * underscores, which TimeZone reads as GMT.
     */
    public static String timeZoneId(String fullTimeZone) {
        if (fullTimeZone == null) {
            return null;
        }
        String text = fullTimeZone.trim();
        if (isKnownId(text)) {
            return text;
        }
        String underscored = text.replace(' ', '_');
        if (isKnownId(underscored)) {
            return underscored;
        }
        // Splitting on blanks, parentheses, brackets and commas keeps underscores and slashes
        // inside a token. For "(GMT-05:00) America/New_York" the tokens are tried left to right,
        // and the first known id wins.
        for (String token : text.split("[\\s()\\[\\],]+")) {
            if (isKnownId(token)) {
                return token;
            }
        }
        return underscored;
    }

    private static DateTimeZone defaultZone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    private static boolean isKnownId(String id) {
        // A leading separator makes split yield an empty first token; this check keeps that token
        // from matching.
        if (id.isEmpty()) {
            return false;
        }
        // This is a linear scan of every available id on each call.
        for (String known : TimeZone.getAvailableIDs()) {
            if (known.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
