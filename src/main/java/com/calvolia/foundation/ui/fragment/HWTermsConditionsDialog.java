/*
 * Puts the terms title into the base alert's title view when the base calls loadHeader; the
 * message and buttons are left to FNAlertDialog.
 */
package com.calvolia.foundation.ui.fragment;

import android.content.Context;

import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNTextView;
import com.calvolia.foundation.R;

/**
 * Shows the signup terms and conditions text with a single OK button.
 */
public class HWTermsConditionsDialog extends FNAlertDialog {

    public HWTermsConditionsDialog(Context context) {
        super(context, false, false);
    }

    @Override
    protected void loadHeader() {
        FNTextView titleView = findViewById(R.id.fnAlertTitle);
        // If the layout has no title view, nothing is set and the dialog shows no title.
        if (titleView != null) {
            titleView.setText(R.string.hw_terms_title);
        }
    }
}
