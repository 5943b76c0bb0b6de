/*
 * Text input that adds nothing to EditText beyond its own type name.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text input.
 */
public class FNEditText extends EditText {

    public FNEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so it lets the view be declared in
     * XML.
     */
    public FNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
