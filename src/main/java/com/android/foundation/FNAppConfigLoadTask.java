/*
 * Reads the whole JSON asset on a background thread and hands the parsed list to the consumer
 * through a main-looper Handler, so the consumer always runs on the main thread. loadAppConfig
 * drives the flow, and readAppList does the reading. Any read or parse failure is logged and
 * reaches the consumer as null.
 */
package com.android.foundation;

import android.os.Handler;
import android.os.Looper;

import com.android.foundation.bean.BNEAppInfo;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNExceptionUtil;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Loads the server environments the app URL picker offers, from the asset "fn_app_urls.json" (a
 * JSON array of BNEAppInfo), off the main thread. The consumer gets the list on the main thread,
 * or null when the asset cannot be read.
 */
public class FNAppConfigLoadTask<T extends BNEAppInfo> {
    static final String ASSET_NAME = "fn_app_urls.json";

    /**
     * Receives the list or null exactly once for each loadAppConfig call.
     */
    private final Consumer<ArrayList<T>> consumer;

    public FNAppConfigLoadTask(Consumer<ArrayList<T>> consumer) {
        this.consumer = consumer;
    }

    public void loadAppConfig() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call gets its own single-thread executor. Calling shutdown() right after execute
        // still lets the queued read run, and then frees the thread, so repeated calls share no
        // executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ArrayList<T> appList = readAppList();
            mainHandler.post(() -> consumer.accept(appList));
        });
        executor.shutdown();
    }

    private ArrayList<T> readAppList() {
        // try-with-resources closes the asset stream on every path. A null application throws
        // inside the resource expression and ends as null, like a read error.
        try (InputStream stream = FNApplicationHelper.application().getAssets().open(ASSET_NAME)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Copies the asset in chunks of up to 4096 bytes until read returns -1. It then
            // decodes all the bytes as UTF-8 at once, so a multi-byte character split across two
            // chunks stays intact.
            byte[] chunk = new byte[4096];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return FNGson.store().fromJson(new TypeToken<ArrayList<BNEAppInfo>>() {
            }.getType(), new String(buffer.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            FNExceptionUtil.logException(e, false);
            return null;
        }
    }
}
