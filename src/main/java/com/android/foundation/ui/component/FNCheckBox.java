/*
 * Extends the platform CheckBox without adding any behaviour.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's check box.
 */
public class FNCheckBox extends CheckBox {

    public FNCheckBox(Context context) {
        super(context);
    }

    /**
     * The constructor used when the check box is inflated from XML.
     */
    public FNCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
