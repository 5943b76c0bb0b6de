/*
 * Gives dialogs the same FNOnClickListener entry point that activities and pages have, with a
 * default that closes the dialog. Subclasses override execute(View) for the views they handle.
 */
package com.android.foundation.ui.base;

import android.app.Activity;
import android.view.View;

import com.android.foundation.ui.listener.FNOnClickListener;

/**
 * Base dialog of the framework, owned by an activity. Views that have the dialog as listener go
 * to execute(View).
 */
public abstract class FNDialog extends android.app.Dialog implements FNOnClickListener {

    protected FNDialog(Activity activity) {
        super(activity);
    }

    /** A click the dialog does not handle closes it (the Cancel button, for example). */
    @Override
    public void execute(View view) {
        dismiss();
    }
}
