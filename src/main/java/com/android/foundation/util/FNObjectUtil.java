/*
 * Gives null-tolerant answers for values of unknown type: emptiness tests, number parsing that
 * falls back to 0, type conversion for stored values, and keying of lists into sparse arrays by a
 * field read through reflection. The number converters build on one another, intValue on longValue
 * on doubleValue, so they share the same parsing and fallback rules.
 */
package com.android.foundation.util;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Null-safe checks and conversions of plain values, collections and views.
 */
public final class FNObjectUtil {

    private FNObjectUtil() {
    }

    /**
     * Null, a blank text, and an empty collection, map, array or sparse array are empty; any
     * other object is not.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        // Texts are trimmed, so "  " is empty. A Number is never empty, even 0.
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // getClass().isArray also covers primitive arrays, and Array.getLength reads their length
        // without a cast.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof SparseArray) {
            return ((SparseArray<?>) value).size() == 0;
        }
        if (value instanceof LongSparseArray) {
            return ((LongSparseArray<?>) value).size() == 0;
        }
        return false;
    }

    public static boolean isNonEmpty(Object value) {
        return !isEmpty(value);
    }

    /** Null or a text that is blank once trimmed. */
    public static boolean isEmptyStr(Object value) {
        // This works on any object's toString, so an empty list counts as non-empty here because
        // its text is "[]".
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNonEmptyStr(Object value) {
        return !isEmptyStr(value);
    }

    /** The view's text, trimmed; "" for a null view or text. */
    public static String getTextFromView(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        // Trimmed, so a view holding only spaces counts as empty in isEmptyView.
        return view.getText().toString().trim();
    }

    public static boolean isEmptyView(TextView view) {
        return getTextFromView(view).isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Numbers are converted, texts parsed; null, blank or unparsable values give 0. */
    public static int intValue(Object value) {
        // The cast keeps the low 32 bits, so a value outside the int range wraps rather than being
        // clamped.
        return (int) longValue(value);
    }

    /** Numbers are converted, texts parsed; null, blank or unparsable values give 0. */
    public static long longValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Text goes through double parsing and the cast drops the fraction: "12.9" gives 12,
        // "-12.9" gives -12 and "1e3" gives 1000.
        return (long) doubleValue(value == null ? null : value.toString());
    }

    /** The text parsed as a number; null, blank or unparsable text gives 0. */
    public static double doubleValue(String value) {
        if (isEmptyStr(value)) {
            return 0;
        }
        try {
            // Text is trimmed before parsing, so " 7 " reads as 7, while "abc" reaches the catch
            // and gives 0.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value's text, or null for null. */
    public static String stringValue(Object value) {
        return value == null ? null : value.toString();
    }

    /** The value with two decimals, e.g. 12.345 gives "12.35". */
    public static String to2Decimal(double value) {
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The value as an instance of cls. Instances of cls are returned as they are, numbers and
     * texts are converted to the boxed number types, String and Boolean, and anything else (such
     * as a map read back from stored JSON) is converted through JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> T castTo(Object value, Class<T> cls) {
        if (value == null) {
            return null;
        }
        // isInstance is false for primitive classes, so int.class and the like always go through
        // the conversions below.
        if (cls.isInstance(value)) {
            return (T) value;
        }
        if (cls == String.class) {
            // Any value becomes its toString text; a Double 5 gives "5.0".
            return (T) value.toString();
        }
        if (cls == Long.class || cls == long.class) {
            return (T) Long.valueOf(longValue(value));
        }
        if (cls == Integer.class || cls == int.class) {
            return (T) Integer.valueOf(intValue(value));
        }
        if (cls == Double.class || cls == double.class) {
            return (T) Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : doubleValue(value.toString()));
        }
        if (cls == Float.class || cls == float.class) {
            return (T) Float.valueOf((float) (value instanceof Number ? ((Number) value).doubleValue() : doubleValue(value.toString())));
        }
        if (cls == Boolean.class || cls == boolean.class) {
            // Boolean.valueOf is true only for "true" in any case, so "1" or "yes" gives false.
            return (T) Boolean.valueOf(value.toString().trim());
        }
        Gson gson = new Gson();
        // The round trip through JSON turns, for example, a map read back from stored JSON into an
        // instance of cls by matching keys to field names.
        return gson.fromJson(gson.toJson(value), cls);
    }

    /**
     * The list keyed by the long value of each element's field keyField. Null elements are left
     * out; a later element replaces an earlier one with the same key.
     */
    public static <T> LongSparseArray<T> arrayToLongSparseArray(List<T> list, String keyField) {
        LongSparseArray<T> result = new LongSparseArray<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (item != null) {
                // A null or unparsable field value gives key 0, so such elements share that key. A
                // missing field stops the loop with fieldValue's exception.
                result.put(longValue(fieldValue(item, keyField)), item);
            }
        }
        return result;
    }

    /**
     * The list keyed by the int value of each element's field keyField. Null elements are left
     * out; a later element replaces an earlier one with the same key.
     */
    public static <T> SparseArray<T> arrayToSparseArray(List<T> list, String keyField) {
        SparseArray<T> result = new SparseArray<>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (item != null) {
                // Keyed the same way as the long version but through intValue, so keys beyond the
                // int range wrap.
                result.put(intValue(fieldValue(item, keyField)), item);
            }
        }
        return result;
    }

    /**
     * The value of the named field of object, looked up in its class and superclasses (any
     * visibility). A missing field fails with IllegalArgumentException.
     */
    static Object fieldValue(Object object, String fieldName) {
        Class<?> cls = object.getClass();
        while (cls != null) {
            try {
                // getDeclaredField sees only the fields of that exact class, hence the walk up the
                // superclasses. A field in a subclass wins over a field of the same name further
                // up.
                Field field = cls.getDeclaredField(fieldName);
                // Lets private and protected fields be read as well.
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot read " + fieldName + " of " + object.getClass().getName(), e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
