/*
 * Wraps a Joda LocalDate that is never reassigned; every shifting method returns a new instance.
 * The display methods read their patterns from the running application when there is one and fall
 * back to fixed patterns otherwise. A Parcel carries the year, month and day as three ints.
 * Equality, hashing and ordering all follow the wrapped date.
 */
package com.android.foundation;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar day without time of day.
 *
 * Server format (toServerFormat, fromServerFormat, FNGson): "MM/dd/yyyy", e.g. "01/31/2024".
 * toDate() is the start of the day in the device's default time zone. Display formats come from
 * the application: toHeaderFormat headerDateFormat(), toCustFormat loggedInUserDateFormat();
 * toDateSelection is "MMM dd, yyyy" and toRowFormat "EEE, MMM dd". Week offsets count from Sunday
 * (0 = Sunday ... 6 = Saturday), as the daynames array does.
 */
public class FNDate implements Parcelable, Comparable<FNDate> {
    public static final String SERVER_FORMAT = "MM/dd/yyyy";
    private static final DateTimeFormatter SERVER_FORMATTER = DateTimeFormat.forPattern(SERVER_FORMAT)
            .withLocale(Locale.US);
    private static final String DATE_SELECTION_FORMAT = "MMM dd, yyyy";
    private static final String ROW_FORMAT = "EEE, MMM dd";

    /**
     * Every method that shifts the day returns a new FNDate instead of changing this field.
     */
    private final LocalDate localDate;

    public FNDate(LocalDate localDate) {
        this.localDate = localDate;
    }

    /**
     * Today in the application's time zone.
     */
    public static FNDate currentDate() {
        // A missing application and a null zone from it both fall back to the device zone, so this
        // also works before the application exists.
        FNApplication application = FNApplicationHelper.application();
        DateTimeZone zone = application != null ? application.timezone() : null;
        return new FNDate(LocalDate.now(zone != null ? zone : defaultZone()));
    }

    /**
     * Parses the server format; null for a null, empty or unreadable text.
     */
    public static FNDate fromServerFormat(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // The text is trimmed first, so " 01/31/2024 " parses. A value such as "13/01/2024"
            // makes Joda throw and comes back as null.
            return new FNDate(SERVER_FORMATTER.parseLocalDate(text.trim()));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static DateTimeZone defaultZone() {
        // Read on every call rather than cached, so a change of device time zone shows up on the
        // next call.
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    public FNDate offSetDay(int days) {
        return new FNDate(localDate.plusDays(days));
    }

    public FNDate offSetWeek(int weeks) {
        return new FNDate(localDate.plusWeeks(weeks));
    }

    public FNDate offSetMonth(int months) {
        return new FNDate(localDate.plusMonths(months));
    }

    /**
     * The first day of this date's week, the week starting on the application's weekStartOffset().
     */
    public FNDate startOfWeek() {
        FNApplication application = FNApplicationHelper.application();
        // With no application, weeks start on Sunday.
        return startOfWeek(application != null ? application.weekStartOffset() : 0);
    }

    /**
     * The latest day on or before this date whose weekday is the given offset (0 = Sunday).
     */
    public FNDate startOfWeek(int weekStartOffset) {
        // Joda numbers Monday 1 through Sunday 7, and % 7 turns Sunday into 0 to match the
        // Sunday-based offsets. The double modulo keeps daysBack in 0..6 when the difference is
        // negative. With a Monday start (1), a Sunday (0) gives ((0 - 1) % 7 + 7) % 7 = 6 days
        // back, and a Wednesday (3) gives 2.
        int dayOffset = localDate.getDayOfWeek() % 7;
        int daysBack = ((dayOffset - weekStartOffset) % 7 + 7) % 7;
        return new FNDate(localDate.minusDays(daysBack));
    }

    public Date toDate() {
        // Uses the device zone, not the application's timezone(), so this instant can differ from
        // the zone currentDate used.
        return localDate.toDateTimeAtStartOfDay(defaultZone()).toDate();
    }

    public String toServerFormat() {
        return SERVER_FORMATTER.print(localDate);
    }

    public String toHeaderFormat() {
        FNApplication application = FNApplicationHelper.application();
        return format(application != null ? application.headerDateFormat() : null, FNApplication.DEFAULT_HEADER_DATE_FORMAT);
    }

    public String toCustFormat() {
        FNApplication application = FNApplicationHelper.application();
        return format(application != null ? application.loggedInUserDateFormat() : null, FNApplication.DEFAULT_DATE_FORMAT);
    }

    public String toDateSelection() {
        return format(DATE_SELECTION_FORMAT, DATE_SELECTION_FORMAT);
    }

    public String toRowFormat() {
        return format(ROW_FORMAT, ROW_FORMAT);
    }

    private String format(String pattern, String defaultPattern) {
        // A null or blank pattern uses the default. A pattern that Joda rejects also drops to the
        // default instead of throwing to the caller.
        String usedPattern = pattern == null || pattern.trim().isEmpty() ? defaultPattern : pattern;
        try {
            return DateTimeFormat.forPattern(usedPattern).print(localDate);
        } catch (IllegalArgumentException ex) {
            return DateTimeFormat.forPattern(defaultPattern).print(localDate);
        }
    }

    public boolean after(FNDate other) {
        // A null other counts as neither before nor after this date.
        return other != null && localDate.isAfter(other.localDate);
    }

    public boolean before(FNDate other) {
        return other != null && localDate.isBefore(other.localDate);
    }

    @Override
    public int compareTo(FNDate other) {
        // Unlike after and before, this needs a non-null other.
        return localDate.compareTo(other.localDate);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FNDate && localDate.equals(((FNDate) other).localDate);
    }

    @Override
    public int hashCode() {
        return localDate.hashCode();
    }

    @Override
    public String toString() {
        return toServerFormat();
    }

    protected FNDate(Parcel in) {
        // Java evaluates arguments left to right, so the ints are read in the same year, month,
        // day order that writeToParcel writes them.
        localDate = new LocalDate(in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(localDate.getYear());
        dest.writeInt(localDate.getMonthOfYear());
        dest.writeInt(localDate.getDayOfMonth());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FNDate> CREATOR = new Creator<FNDate>() {
        @Override
        public FNDate createFromParcel(Parcel in) {
            return new FNDate(in);
        }

        @Override
        public FNDate[] newArray(int size) {
            return new FNDate[size];
        }
    };
}
