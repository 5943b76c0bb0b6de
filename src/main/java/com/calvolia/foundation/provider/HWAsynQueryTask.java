/*
 * Bridges callers to content providers without blocking the UI: start optionally shows a busy
 * dialog, queues the work on one shared background thread, and posts the result back to the main
 * looper. execute walks the request's URIs in order; a query stops at the first provider with a
 * usable value, while writes go to every URI and OR their results. Exceptions from a provider are
 * logged and the loop moves on, so one failing provider does not stop the rest.
 */
package com.calvolia.foundation.provider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNLogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Runs an HWQueryRequest on a background thread against every provider URI of the request, then
 * hands the outcome to the callback on the main thread. A provider that fails is logged and
 * skipped.
 */
public class HWAsynQueryTask {

    /**
     * A single thread, so requests run strictly in submission order and never overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Outcome of a request. A query succeeds when a provider has a row with a non-empty value,
     * which dataObject() returns parsed from its JSON. An insert succeeds when a provider stored
     * the row, an update or delete when a provider changed a row.
     */
    public static class Response<T> {
        /**
         * Stays false when every provider failed or had nothing to give.
         */
        public boolean success;
        private T dataObject;

        public T dataObject() {
            return dataObject;
        }
    }

    public static <T> void start(HWQueryRequest request, Class<T> valueClass, Consumer<Response<T>> callback) {
        start(request, valueClass, false, callback);
    }

    /**
     * With showBusy, a progress dialog covers the current activity until the callback runs.
     */
    public static <T> void start(HWQueryRequest request, Class<T> valueClass, boolean showBusy, Consumer<Response<T>> callback) {
        // The dialog is built before the work is queued, on the caller's thread, and may be null.
        ProgressDialog busyDialog = showBusy ? showBusyDialog() : null;
        EXECUTOR.execute(() -> {
            Response<T> response = execute(request, valueClass);
            // Posting to the main looper makes the dismiss and the callback run on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                // The dialog may already be gone if its activity closed meanwhile.
                if (busyDialog != null && busyDialog.isShowing()) {
                    busyDialog.dismiss();
                }
                callback.accept(response);
            });
        });
    }

    private static ProgressDialog showBusyDialog() {
        Activity activity = FNApplicationHelper.application().getActivity();
        // No dialog without a live activity; the request still runs.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static <T> Response<T> execute(HWQueryRequest request, Class<T> valueClass) {
        Response<T> response = new Response<>();
        ContentResolver resolver = FNApplicationHelper.application().getContentResolver();
        // The order of request.uris decides which provider answers a query first.
        for (Uri uri : request.uris) {
            try {
                switch (request.transactionType) {
                    case DB_QUERY:
                        // The first provider with a value wins; later URIs are not queried.
                        if (query(resolver, uri, request, valueClass, response)) {
                            return response;
                        }
                        break;
                    case DB_INSERT:
                        // The |= keeps success once any provider accepted, e.g. two URIs where
                        // only the second stores the row still give true.
                        response.success |= resolver.insert(uri, request.values) != null;
                        break;
                    case DB_UPDATE:
                        response.success |= update(resolver, uri, request) > 0;
                        break;
                    case DB_DELETE:
                        response.success |= resolver.delete(uri, request.selection, request.selectionArgs) > 0;
                        break;
                }
            } catch (Exception ex) {
                // The URI goes into the log with the message, so the failing provider can be told
                // apart.
                FNLogUtil.sendToLogger(uri + ": " + ex.getMessage());
            }
        }
        return response;
    }

    private static <T> boolean query(ContentResolver resolver, Uri uri, HWQueryRequest request, Class<T> valueClass, Response<T> response) {
        // try-with-resources closes the cursor on every path, including the early returns.
        try (Cursor cursor = resolver.query(uri, null, request.selection, request.selectionArgs, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            // Only the first row's value column is read; a missing column throws and is logged by
            // execute's catch.
            String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
            // Parsed from JSON by the shared FNGson store; the cast checks the result against
            // valueClass.
            response.dataObject = valueClass.cast(FNGson.store().fromJson(valueClass, value));
            response.success = true;
            return true;
        }
    }

    /**
     * Without a selection, the row named by the values' key is updated.
     */
    private static int update(ContentResolver resolver, Uri uri, HWQueryRequest request) {
        if (request.selection != null) {
            return resolver.update(uri, request.values, request.selection, request.selectionArgs);
        }
        // e.g. values whose key is "device" update only the row whose key is "device".
        return resolver.update(uri, request.values, "key = ?", new String[]{request.values.getAsString("key")});
    }
}
