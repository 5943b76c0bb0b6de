/*
 * Combines a process-wide flag, set from outside, with the device's active network state.
 * isNetworkAvailable answers false as soon as either one reports no connection.
 */
package com.android.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.foundation.FNApplicationHelper;

/**
 * Network state: the device's connectivity together with the outcome of the latest HTTP call
 * (FNHttpClient clears the flag when a host cannot be resolved and sets it again on the next
 * call).
 */
public final class FNNetworkUtil {

    /**
     * Starts true, so until setInternetAvailable(false) is called only connectivity decides.
     * volatile makes a write from one thread visible to reads on others.
     */
    private static volatile boolean internetAvailable = true;

    private FNNetworkUtil() {
    }

    public static void setInternetAvailable(boolean available) {
        internetAvailable = available;
    }

    /**
     * True when the device has a connected network and the latest HTTP call did not fail for want
     * of a network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        // Checked first, so a cleared flag answers without asking the system service.
        if (!internetAvailable) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) FNApplicationHelper.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
