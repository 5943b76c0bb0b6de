/*
 * Extends the platform Button without adding any behaviour.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class FNButton extends Button {

    public FNButton(Context context) {
        super(context);
    }

    /**
     * The constructor used when the button is inflated from XML.
     */
    public FNButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
