package com.android.foundation.entity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;

/**
 * Names what started a request: the view (its id name) and the screen (class name). Requests send
 * it as their metaDataHash (FNMetaData).
 */
public class FNView {
    private final String viewID;
    private final String screenName;

    public FNView(String viewID, String screenName) {
        this.viewID = viewID;
        this.screenName = screenName;
    }

    /**
     * Takes the view's id name ("loginButton") and the class of the activity holding it.
     */
    public FNView(View view) {
        this(idName(view), screenName(view));
    }

    private static String idName(View view) {
        if (view == null) {
            return null;
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // generated id: fall back to the view class
            }
        }
        return view.getClass().getSimpleName();
    }

    private static String screenName(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof android.app.Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        return context != null ? context.getClass().getSimpleName() : null;
    }

    public String viewID() {
        return viewID;
    }

    public String screenName() {
        return screenName;
    }
}
