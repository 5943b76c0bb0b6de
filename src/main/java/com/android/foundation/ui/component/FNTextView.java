/*
 * Text view that adds setters for a font weight through FNFontUtil and for a text size taken from
 * a dimension resource.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.foundation.util.FNFontUtil;

/**
 * The app's text view. Adds the font weight and dimension-resource text size setters.
 */
public class FNTextView extends TextView {

    public FNTextView(Context context) {
        super(context);
    }

    public FNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeFace(FNFontUtil.FontType fontType) {
        setTypeface(FNFontUtil.getTypeface(getContext(), fontType));
    }

    /**
     * Sets the text size from a dimension resource, taken as pixels.
     */
    public void setTextDimen(int dimenResId) {
        // getDimension already returns pixels scaled for density and font scale, so they go in as
        // PX to avoid scaling twice. Example: a 14sp dimension at scale 2 gives 28px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
    }
}
