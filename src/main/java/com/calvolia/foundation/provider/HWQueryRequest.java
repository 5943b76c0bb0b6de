/*
 * Carries one provider operation: the URIs it targets, its kind, a where clause with its arguments
 * and, for writes, the values.
 */
package com.calvolia.foundation.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

/**
 * One operation on the calvolia content providers at the given URIs. An insert or update takes
 * values with the row's "key" and "value".
 */
public class HWQueryRequest {

    public final ArrayList<Uri> uris;
    /**
     * Defaults to DB_QUERY, so a request built from URIs alone is a query.
     */
    public HWQueryEnum transactionType = HWQueryEnum.DB_QUERY;
    public String selection;
    /**
     * Fill the ? placeholders of selection in order, as ContentResolver selections do.
     */
    public String[] selectionArgs;
    public ContentValues values;

    public HWQueryRequest(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public HWQueryRequest(HWQueryEnum transactionType, ArrayList<Uri> uris, String selection, String[] selectionArgs) {
        this(uris);
        this.transactionType = transactionType;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
