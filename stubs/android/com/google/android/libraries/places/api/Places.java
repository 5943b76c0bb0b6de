// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Entry point of the places service. After initialize, createClient gives clients that answer from
 * the place list places.json beside this class (on the class path). The stand-in needs no API
 * key, so the key is not checked.
 */
public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new LocalPlacesClient();
    }
}
