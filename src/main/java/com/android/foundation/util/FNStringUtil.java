/*
 * Looks up string resources by id or by resource name through the application context. A name
 * lookup falls back to the name itself.
 */
package com.android.foundation.util;

import android.content.Context;

import com.android.foundation.FNApplicationHelper;

/**
 * Reads the app's string resources through the application context.
 */
public final class FNStringUtil {

    private FNStringUtil() {
    }

    /**
     * The string resource resId; with format arguments it is formatted like
     * Context.getString(int, Object...).
     */
    public static String getStringForID(int resId, Object... formatArgs) {
        Context context = FNApplicationHelper.application();
        // A null or empty argument array reads the plain string, so any format specifiers in it
        // stay as written.
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getString(resId);
        }
        return context.getString(resId, formatArgs);
    }

    /**
     * The string resource with the given name. Names that are not string resources of the app
     * (for example reason texts sent by the server) are returned as they are; null stays null.
     */
    public static String getStringForName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        Context context = FNApplicationHelper.application();
        // getIdentifier returns 0 when the app has no string of that name, which selects the
        // fallback.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : name;
    }
}
