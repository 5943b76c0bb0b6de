package com.android.foundation.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTimestamp;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.helper.FNClockTask;
import com.android.foundation.ui.model.FNUIEntityHeader;

import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * General helpers of the framework: validation, formatting, phone calls and calendar events,
 * device capabilities, and the reset of the device's login data.
 */
public final class FNUtil {

    /** 15-minute slots in a day. */
    private static final int INDEXES_PER_DAY = 96;

    /**
     * Private constructor: the class holds only static methods.
     */
    private FNUtil() {
    }

    // ---- validation and text

    public static boolean isValidEmail(String email) {
        // The address is trimmed before matching, so surrounding blanks do not make it invalid;
        // null is always false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A watcher for an e-mail field that shows the indicator view while the text is a valid
     * e-mail address and hides it otherwise.
     */
    public static TextWatcher validEmailChecker(final TextView indicator) {
        // Each call returns a new watcher bound to one indicator. Only afterTextChanged acts, once
        // per edit, on the whole current text.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (indicator != null) {
                    // INVISIBLE rather than GONE keeps the indicator's space in the layout, so the
                    // field does not shift while the user types.
                    indicator.setVisibility(isValidEmail(s == null ? null : s.toString()) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        };
    }

    /** The UTF-8 text encoded in the Base64 string; null stays null. */
    public static String decodeStringFromBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which reaches the
        // caller. The decoded bytes are always read as UTF-8.
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Replaces "\\uXXXX" escapes in the text by the characters they stand for. */
    public static String unicodeToString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == 'u' || text.charAt(i + 1) == 'U')
                    && isHex(text, i + 2, i + 6)) {
                // Each escape yields one UTF-16 unit, so a character outside the BMP must come as
                // two escapes, one per surrogate.
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int from, int to) {
        // This guards the four-digit window at the end of the text, so the caller's substring
        // never runs past it.
        if (to > text.length()) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Joins two URL parts with exactly one "/" between them; an empty part gives the other. */
    public static String combineUrl(String base, String path) {
        // For example, "api/" and "/v1" give "api/v1", and so do "api" and "v1". Only one slash is
        // trimmed from each side.
        if (base == null || base.isEmpty()) {
            return path;
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        String left = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        String right = path.startsWith("/") ? path.substring(1) : path;
        return left + "/" + right;
    }

    // ---- numbers

    /**
     * The amount preceded by the currency code of the application and a blank, e.g. "USD 1,234.50".
     * See formatCurrencyWithoutSymbol for the flags.
     */
    public static String formatCurrency(String amount, boolean showDecimals, boolean groupDigits) {
        String text = formatCurrencyWithoutSymbol(amount, showDecimals, groupDigits);
        String code = FNApplicationHelper.application().currencyCode();
        // A blank or missing currency code leaves the amount without a prefix or blank.
        return code == null || code.trim().isEmpty() ? text : code + " " + text;
    }

    public static String formatCurrencyWithoutSymbol(String amount, boolean showDecimals) {
        return formatCurrencyWithoutSymbol(amount, showDecimals, true);
    }

    /**
     * The amount (text of a number; blank or unreadable text counts as 0) with two decimals when
     * showDecimals, else rounded to a whole number, and with thousands separators when
     * groupDigits: "1234.5" gives "1,234.50".
     */
    public static String formatCurrencyWithoutSymbol(String amount, boolean showDecimals, boolean groupDigits) {
        double value = FNObjectUtil.doubleValue(amount);
        // The formats use US symbols, so the result always has ',' for thousands and '.' for
        // decimals, whatever the device locale. Rounding is DecimalFormat's default half-even:
        // without decimals, "2.5" gives "2" and "3.5" gives "4".
        DecimalFormat format = new DecimalFormat(showDecimals ? "#,##0.00" : "#,##0", DecimalFormatSymbols.getInstance(Locale.US));
        // With groupDigits false, "1234.5" gives "1234.50" instead.
        format.setGroupingUsed(groupDigits);
        return format.format(value);
    }

    /**
     * The phone number laid out in the application's phoneFormat(), where each '#' takes the next
     * digit, e.g. "(###) ###-####". A number whose digit count does not fill the format is
     * returned as it is.
     */
    public static String formatPhoneNumber(Object phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // toString lets callers pass numbers as well as text; the trimmed text is what comes back
        // whenever no formatting applies.
        String raw = phoneNumber.toString().trim();
        String format = FNApplicationHelper.application().phoneFormat();
        if (format == null || format.isEmpty()) {
            return raw;
        }
        // All non-digits are dropped before counting, so "555 123 4567" and "(555)1234567" both
        // give ten digits.
        String digits = raw.replaceAll("\\D", "");
        int slots = 0;
        for (int i = 0; i < format.length(); i++) {
            if (format.charAt(i) == '#') {
                slots++;
            }
        }
        // With "(###) ###-####", ten digits fill the ten slots and give "(555) 123-4567". Nine or
        // eleven digits return the trimmed input unchanged.
        if (digits.length() != slots) {
            return raw;
        }
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // Literal characters of the format are copied as they are, and each '#' consumes the
            // next digit. The count check above keeps next within the digits.
            sb.append(c == '#' ? digits.charAt(next++) : c);
        }
        return sb.toString();
    }

    /** Converts a size in dp to pixels of the context's screen. */
    public static int getPixelFromDip(Context context, int dp) {
        // The context must be non-null. At density 2.625, 10 dp is 26.25 and rounds to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when a shift ending in the 15-minute slot endIndex (inclusive, counted from midnight of
     * the business date) ends on the next calendar day: its end passes midnight (slot 96), or the
     * slot lies before the store's opening slot, which marks a time after midnight.
     */
    public static boolean isOverNightShift(int endIndex, Integer storeOpenIndex) {
        // Without an opening slot, the opening is taken as 0, so only the midnight test counts.
        // Slot 95 (23:45 to midnight) ends the same day, since 95 + 1 = 96 is not above 96, while
        // slot 96 passes midnight. With opening slot 24, slot 8 lies before the opening and counts
        // as after midnight.
        int openIndex = storeOpenIndex != null ? storeOpenIndex : 0;
        return endIndex + 1 > INDEXES_PER_DAY || endIndex < openIndex;
    }

    // ---- lists

    /**
     * The items sorted by title (their getTitle() or title field, ignoring case), each run of
     * titles with the same first letter preceded by an FNUIEntityHeader whose title is that
     * letter ("#" for titles not starting with a letter).
     */
    public static <T> ArrayList<Object> getSortedObjectArray(List<T> items) {
        ArrayList<Object> result = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return result;
        }
        // The input is copied, so the caller's list keeps its order. Collections.sort is stable,
        // so items with equal titles keep their input order.
        List<T> sorted = new ArrayList<>(items);
        // Ignore-case order puts digits and punctuation before letters. For example, "beta",
        // "Apple", "2x", "avocado" become "#", "2x", "A", "Apple", "avocado", "B", "beta".
        Collections.sort(sorted, (a, b) -> titleOf(a).compareToIgnoreCase(titleOf(b)));
        String currentSection = null;
        for (T item : sorted) {
            String title = titleOf(item).trim();
            String section = !title.isEmpty() && Character.isLetter(title.charAt(0))
                    ? title.substring(0, 1).toUpperCase(Locale.getDefault()) : "#";
            // A header is added only when the section changes, so consecutive items with the same
            // first letter share one header.
            if (!section.equals(currentSection)) {
                FNUIEntityHeader header = new FNUIEntityHeader();
                header.setTitle(section);
                result.add(header);
                currentSection = section;
            }
            result.add(item);
        }
        return result;
    }

    private static String titleOf(Object item) {
        if (item == null) {
            return "";
        }
        Object title;
        try {
            // getMethod finds only public methods, inherited ones included. A missing getter, or
            // one that throws (wrapped as InvocationTargetException), falls back to the title
            // field.
            Method getter = item.getClass().getMethod("getTitle");
            title = getter.invoke(item);
        } catch (ReflectiveOperationException e) {
            try {
                // An IllegalArgumentException from FNObjectUtil.fieldValue is taken as "no such
                // field", and the item's toString is used instead.
                title = FNObjectUtil.fieldValue(item, "title");
            } catch (IllegalArgumentException noField) {
                title = item.toString();
            }
        }
        // A null title becomes empty, so the comparator and trim never see null.
        return title == null ? "" : title.toString();
    }

    // ---- phone and calendar

    /**
     * Calls the number (the caller holds the CALL_PHONE permission, asked for before). An empty
     * number does nothing.
     */
    public static void doCall(Object phoneNumber) {
        if (FNObjectUtil.isEmptyStr(phoneNumber)) {
            return;
        }
        Context context = currentContext();
        // The number is trimmed and placed after "tel:" as it is, with no formatting applied.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber.toString().trim()));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. That is
        // the case when currentContext fell back to the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Without the permission, ACTION_CALL throws SecurityException; without a dialer,
            // ActivityNotFoundException. The dialog gets the context only if it is an activity.
            // Otherwise showDialog looks up the current activity, which was just found to be null,
            // so no message appears.
            FNUIUtil.showDialog(context instanceof Activity ? context : null, com.android.foundation.R.string.callNotAvailable);
        }
    }

    /**
     * Adds an event from start to end with the given title. The caller holds the calendar
     * permission (asked for before): the event goes straight into the device's primary writable
     * calendar. Without such a calendar, the calendar app's "new event" screen opens prefilled.
     */
    public static void addCalendarEvent(Context context, FNTimestamp start, FNTimestamp end, String title) {
        // start and end must be non-null, because their getTime() values are used on both paths.
        Context ctx = context != null ? context : currentContext();
        // A direct insert is tried first. The intent path runs when no writable calendar is found,
        // when the insert returns null, or when it throws.
        long calendarId = writableCalendarId(ctx);
        if (calendarId >= 0) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DTSTART, start.getTime());
            values.put(CalendarContract.Events.DTEND, end.getTime());
            // The calendar provider refuses timed events without EVENT_TIMEZONE, so the device's
            // default zone is given.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            try {
                if (ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) != null) {
                    return;
                }
            } catch (RuntimeException e) {
                // A failed insert is only logged, then falls through to the insert screen below.
                e.printStackTrace();
            }
        }
        // The prefilled screen lets the user choose the calendar and confirm; the event is saved
        // only if the user does so.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime())
                .putExtra(CalendarContract.Events.TITLE, title);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a calendar app, nothing happens beyond the logged stack trace.
            e.printStackTrace();
        }
    }

    /** The id of the primary (else the first) visible calendar the app may write to; -1 when none. */
    private static long writableCalendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // IS_PRIMARY is read in column 1 so the primary calendar can be preferred.
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY};
        String selection = CalendarContract.Calendars.VISIBLE + " = ? AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
        String[] args = {"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        long found = -1;
        // try-with-resources closes the cursor on every return. A null cursor skips the loop and
        // gives -1.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The first matching row is remembered as the fallback, and a primary calendar
                // ends the scan at once.
                if (found < 0) {
                    found = id;
                }
                if (cursor.getInt(1) == 1) {
                    return id;
                }
            }
        } catch (RuntimeException e) {
            // No calendar provider or no permission: the insert screen is used instead.
            return -1;
        }
        return found;
    }

    // ---- device

    /** True when the device has a fingerprint sensor with at least one enrolled fingerprint. */
    @SuppressWarnings("deprecation")
    public static boolean hasEnrolledTouchID(Context context) {
        FingerprintManager manager = fingerprintManager(context);
        try {
            // The short-circuit order skips the enrolment check when there is no manager or no
            // hardware. Without the fingerprint permission these calls throw SecurityException,
            // which is reported as false.
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** True when the device has a fingerprint sensor, enrolled or not. */
    @SuppressWarnings("deprecation")
    public static boolean isBiometricSupport(Context context) {
        FingerprintManager manager = fingerprintManager(context);
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static FingerprintManager fingerprintManager(Context context) {
        Context ctx = context != null ? context : currentContext();
        // Checking the system feature first returns null on devices without a sensor, so both
        // callers answer false without querying the service.
        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return null;
        }
        return (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Forgets the login on this device: stops the clock, drops the logged-in user, the login
     * response, the saved login info, the last menu, the built menus and the session cookies,
     * then returns to the app's start (login) screen. On a login screen the user stays where he
     * is.
     */
    public static void resetDeviceData() {
        FNApplication application = FNApplicationHelper.application();
        // Each step from here clears one holder of login state. Together they leave no logged-in
        // user, stored login data, cached menus or session cookies.
        FNClockTask.getInstance().stopClock();
        application.lastClickedMenu = null;
        application.setLoggedInUser(null);
        FNUserFactory.factory().setLoginResponse(null);
        application.removeSharedPrefData();
        FNMenuFactory.factory().reset();
        CookieHandler cookieHandler = CookieHandler.getDefault();
        // Only a java.net.CookieManager installed as the default handler is cleared; any other
        // handler keeps its cookies.
        if (cookieHandler instanceof CookieManager) {
            ((CookieManager) cookieHandler).getCookieStore().removeAll();
        }

        Activity current = application.getActivity();
        // The data is already cleared at this point, so a login screen keeps showing without a
        // restart.
        if (current instanceof FNLoginActivity) {
            return;
        }
        // This is the package's launcher activity. It is null when the package declares none, and
        // then the data is cleared but the screen stays.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (intent == null) {
            return;
        }
        // Starting from the application context needs NEW_TASK. CLEAR_TASK removes the task's
        // existing activities, so Back cannot return to a screen of the logged-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
        if (current != null) {
            // The activity that was showing before the restart is finished as well.
            current.finish();
        }
    }

    /** The current activity of the application, or the application itself when there is none. */
    private static Context currentContext() {
        FNApplication application = FNApplicationHelper.application();
        Activity activity = application.getActivity();
        // Callers that start activities add FLAG_ACTIVITY_NEW_TASK whenever this returns the
        // application.
        return activity != null ? activity : application;
    }
}
