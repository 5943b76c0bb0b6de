/*
 * Extends the platform AutoCompleteTextView without changing its behaviour, so layouts can use it
 * under the app's name.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The app's auto-complete input; the adapter that fills its drop-down is set by the screen.
 */
public class FNAutocompleteTextView extends AutoCompleteTextView {

    public FNAutocompleteTextView(Context context) {
        super(context);
    }

    /**
     * The constructor used when the view is inflated from XML.
     */
    public FNAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
