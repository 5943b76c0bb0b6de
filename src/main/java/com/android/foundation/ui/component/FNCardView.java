/*
 * Draws a frame as a card by replacing its background with one rounded GradientDrawable, then
 * adding elevation and clipping the children to the rounded outline. The drawable keeps the colour
 * of a plain colour background, and later colour changes are made on that same drawable.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A card: a frame with rounded corners, a fill colour and a small elevation. A plain colour set
 * as the background in the layout becomes the card colour; white otherwise.
 */
public class FNCardView extends FrameLayout {

    private static final float CORNER_RADIUS_DP = 8f;
    private static final float ELEVATION_DP = 2f;

    private final GradientDrawable cardBackground = new GradientDrawable();

    public FNCardView(Context context) {
        super(context);
        init();
    }

    public FNCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        Drawable background = getBackground();
        // The super constructor has already applied the layout's background attribute, so it can
        // be read here before being replaced; any drawable that is not a plain colour is dropped.
        int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE;
        cardBackground.setShape(GradientDrawable.RECTANGLE);
        // At density 3 the radius is 24 pixels and the elevation 6 pixels.
        cardBackground.setCornerRadius(CORNER_RADIUS_DP * density);
        cardBackground.setColor(color);
        setBackground(cardBackground);
        setElevation(ELEVATION_DP * density);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        // The one drawable is changed in place; invalidate makes the view redraw with it.
        cardBackground.setColor(color);
        invalidate();
    }
}
