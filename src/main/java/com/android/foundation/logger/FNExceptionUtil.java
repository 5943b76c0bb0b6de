/*
 * Writes caught exceptions to the device log under one tag, optionally followed by a JSON report
 * that the application builds.
 */
package com.android.foundation.logger;

import android.util.Log;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.json.FNGson;

/**
 * Logging of caught exceptions.
 */
public final class FNExceptionUtil {
    private static final String TAG = "FNException";

    private FNExceptionUtil() {
    }

    /**
     * The exception's message, or its class name when it has none.
     */
    public static String getExceptionMessage(Exception exception) {
        if (exception == null) {
            return null;
        }
        String message = exception.getMessage();
        // For example, new IllegalStateException("") gives "java.lang.IllegalStateException", and
        // a null exception gives null.
        return message != null && !message.isEmpty() ? message : exception.getClass().getName();
    }

    /**
     * Logs the exception with its stack trace. withContext adds the report context of the
     * application (customer, user, site, app and device, see BNEException) as JSON.
     */
    public static void logException(Exception exception, boolean withContext) {
        if (exception == null) {
            return;
        }
        // The exception itself is logged first, so a failure while building the context cannot
        // lose it.
        Log.e(TAG, getExceptionMessage(exception), exception);
        FNApplication application = FNApplicationHelper.application();
        if (withContext && application != null) {
            try {
                Log.e(TAG, FNGson.store().toJson(application.exceptionDetail(exception)));
            } catch (RuntimeException contextFailure) {
                Log.e(TAG, "No exception context: " + getExceptionMessage(contextFailure));
            }
        }
    }
}
