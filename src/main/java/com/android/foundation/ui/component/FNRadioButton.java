/*
 * Radio button that adds nothing to RadioButton beyond its own type name.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The app's radio button.
 */
public class FNRadioButton extends RadioButton {

    public FNRadioButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so it lets the view be declared in
     * XML.
     */
    public FNRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
