/*
 * Text view that draws one glyph in an icon font loaded from assets. The Typeface is loaded once
 * and shared by every instance through static state guarded by a synchronized method. When the
 * asset cannot be opened, the view keeps its default font.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows one glyph of the icon font: the screens set the glyph (an icon_* string) and its colour.
 * The font comes from assets/fonts/fn_icons.ttf; without that file the glyph text is drawn in the
 * default font.
 */
public class FNFontViewField extends TextView {

    static final String ICON_FONT_ASSET = "fonts/fn_icons.ttf";

    /**
     * Shared by all instances; null either before the first load or after a failed one.
     */
    private static Typeface iconTypeface;
    /**
     * Tells "not tried yet" apart from "tried and failed", since iconTypeface is null in both
     * cases.
     */
    private static boolean iconTypefaceLoaded;

    public FNFontViewField(Context context) {
        super(context);
        init();
    }

    public FNFontViewField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        Typeface typeface = iconTypeface(getContext());
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Loaded once per process. A missing asset is remembered as null.
     */
    private static synchronized Typeface iconTypeface(Context context) {
        if (!iconTypefaceLoaded) {
            // Set before the attempt, so a failure is not retried by later views.
            iconTypefaceLoaded = true;
            AssetManager assets = context.getAssets();
            try {
                // Opening and closing the asset first turns a missing file into an exception
                // caught below.
                assets.open(ICON_FONT_ASSET).close();
                iconTypeface = Typeface.createFromAsset(assets, ICON_FONT_ASSET);
            } catch (Exception e) {
                iconTypeface = null;
            }
        }
        return iconTypeface;
    }
}
