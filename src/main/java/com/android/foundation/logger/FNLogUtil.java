/*
 * Sends plain messages to the info level and detail messages to the debug level of the device log;
 * null messages are dropped.
 */
package com.android.foundation.logger;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;

/**
 * Writes the app's trace to the device log. Detail messages (request and response payloads) are
 * written only by debuggable builds.
 */
public final class FNLogUtil {
    private static final String TAG = "FNLog";

    private FNLogUtil() {
    }

    public static void sendToLogger(String message) {
        sendToLogger(message, false);
    }

    public static void sendToLogger(String message, boolean isDetail) {
        if (message == null) {
            return;
        }
        if (isDetail) {
            if (isDebuggable()) {
                Log.d(TAG, message);
            }
        } else {
            Log.i(TAG, message);
        }
    }

    private static boolean isDebuggable() {
        FNApplication application = FNApplicationHelper.application();
        // With no application yet, details count as debuggable and are logged. Otherwise the
        // manifest's debuggable flag decides.
        return application == null
                || (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
