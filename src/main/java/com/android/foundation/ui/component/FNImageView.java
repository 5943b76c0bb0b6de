/*
 * Image view that adds nothing to ImageView beyond its own type name.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view.
 */
public class FNImageView extends ImageView {

    public FNImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so it lets the view be declared in
     * XML.
     */
    public FNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
