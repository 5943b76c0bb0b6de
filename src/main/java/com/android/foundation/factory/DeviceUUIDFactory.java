package com.android.foundation.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id of this device: a UUID built from the Android id (a random one where the device has
 * none), kept in its own preferences so it survives the app's data resets.
 */
public class DeviceUUIDFactory {
    private static final String PREFS = "fn_device_id";
    private static final String KEY = "device_id";
    private static DeviceUUIDFactory factory;

    private String uuid;

    public static synchronized DeviceUUIDFactory factory() {
        if (factory == null) {
            factory = new DeviceUUIDFactory();
        }
        return factory;
    }

    public synchronized String getDeviceUniqueId() {
        if (uuid != null) {
            return uuid;
        }
        FNApplication application = FNApplicationHelper.application();
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = androidId != null && !androidId.isEmpty()
                    ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString()
                    : UUID.randomUUID().toString();
            prefs.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
