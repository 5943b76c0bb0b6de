/*
 * Wraps an epoch millisecond value that never changes. All field reads and formatting build a Joda
 * DateTime or formatter on the device's default zone at the moment of the call. Parsing tries the
 * full server pattern before the one without seconds. Comparisons, equality and hashing use the
 * raw milliseconds, so two timestamps that print alike still differ when their milliseconds
 * differ.
 */
package com.android.foundation;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An instant, held as epoch milliseconds.
 *
 * Server format (toServerFormat, fromServerFormat, FNGson): "MM/dd/yyyy HH:mm:ss", 24-hour wall
 * clock time in the device's default time zone, e.g. "01/31/2024 17:05:00". fromServerFormat
 * also reads "MM/dd/yyyy HH:mm" and, in FNGson, a JSON number of epoch milliseconds. Field getters
 * (minute of day, second of minute) and timeString() read the default time zone as well;
 * timeString() uses the application's loggedInUserTimeFormat().
 */
public class FNTimestamp implements Comparable<FNTimestamp> {
    public static final String SERVER_FORMAT = "MM/dd/yyyy HH:mm:ss";
    private static final String SERVER_FORMAT_NO_SECONDS = "MM/dd/yyyy HH:mm";

    private final long millis;

    public FNTimestamp(long millis) {
        this.millis = millis;
    }

    public FNTimestamp(Date date) {
        // A null date throws here.
        this(date.getTime());
    }

    public static FNTimestamp currentTime() {
        return new FNTimestamp(System.currentTimeMillis());
    }

    /**
     * Parses the server format (seconds optional) in the default time zone; null for a null,
     * empty or unreadable text.
     */
    public static FNTimestamp fromServerFormat(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // The pattern with seconds goes first. "01/31/2024 17:05" fails it for lack of ":ss" and
        // parses with the second pattern. Text that matches neither returns null after both
        // attempts.
        for (String pattern : new String[]{SERVER_FORMAT, SERVER_FORMAT_NO_SECONDS}) {
            try {
                return new FNTimestamp(formatter(pattern).parseMillis(text.trim()));
            } catch (IllegalArgumentException ex) {
                // try the next pattern
            }
        }
        return null;
    }

    private static DateTimeZone defaultZone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    private static DateTimeFormatter formatter(String pattern) {
        // Built fresh on every call with the US locale and the current default zone, so parsing
        // and printing follow a changed device time zone.
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.US).withZone(defaultZone());
    }

    private DateTime dateTime() {
        return new DateTime(millis, defaultZone());
    }

    public long getTime() {
        return millis;
    }

    /**
     * Keeps this timestamp's wall clock date and time, read in the default time zone, but places
     * them in the given zone, then adds the minutes. For the start of a business day this gives
     * midnight of that day in the store's zone plus the minutes (540 = 09:00; past 1440 the next
     * day).
     */
    public FNTimestamp offSetMinutesWithZoneRetainFields(DateTimeZone zone, Integer minutes) {
        // A null zone keeps the default zone, so only the minutes are added; null minutes add
        // nothing.
        DateTime dateTime = dateTime().withZoneRetainFields(zone != null ? zone : defaultZone());
        return new FNTimestamp(dateTime.plusMinutes(minutes != null ? minutes : 0).getMillis());
    }

    public int getMinuteOfDay() {
        // Minutes since local midnight in the default zone, so 17:05 gives 1025.
        return dateTime().getMinuteOfDay();
    }

    public int getSecondOfMinute() {
        return dateTime().getSecondOfMinute();
    }

    /**
     * The time of day in the logged-in user's time format ("hh:mm a" or, for 24-hour users,
     * "HH:mm" by default).
     */
    public String timeString() {
        FNApplication application = FNApplicationHelper.application();
        String pattern = application != null ? application.loggedInUserTimeFormat() : null;
        // A missing application or a blank pattern uses "hh:mm a", and a pattern that Joda rejects
        // falls back to it as well.
        if (pattern == null || pattern.trim().isEmpty()) {
            pattern = FNApplication.DEFAULT_TIME_FORMAT;
        }
        try {
            return DateTimeFormat.forPattern(pattern).withZone(defaultZone()).print(millis);
        } catch (IllegalArgumentException ex) {
            return DateTimeFormat.forPattern(FNApplication.DEFAULT_TIME_FORMAT).withZone(defaultZone()).print(millis);
        }
    }

    public String toServerFormat() {
        return formatter(SERVER_FORMAT).print(millis);
    }

    public Timestamp toSqlTimestamp() {
        return new Timestamp(millis);
    }

    public boolean after(FNTimestamp other) {
        // A null other gives false for both after and before, whereas compareTo needs a non-null
        // other.
        return other != null && millis > other.millis;
    }

    public boolean before(FNTimestamp other) {
        return other != null && millis < other.millis;
    }

    @Override
    public int compareTo(FNTimestamp other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FNTimestamp && millis == ((FNTimestamp) other).millis;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal milliseconds always give equal hashes.
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return toServerFormat();
    }
}
