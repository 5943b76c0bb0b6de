/*
 * Rounded label that shows single-line white text on a GradientDrawable background, grey by
 * default. Corner radius and padding are given in dp and turned into pixels once in init with the
 * display density. changeColor recolours the same drawable in place.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A small pill with a message in white on a coloured background.
 */
public class FNTag extends LinearLayout {

    private static final float CORNER_RADIUS_DP = 10f;
    private static final int PADDING_H_DP = 8;
    private static final int PADDING_V_DP = 2;

    /**
     * Kept as a field so changeColor can recolour the drawable that is already the background,
     * instead of replacing it.
     */
    private final GradientDrawable tagBackground = new GradientDrawable();
    private TextView messageView;

    public FNTag(Context context) {
        super(context);
        init();
    }

    public FNTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Example: at density 2.0 the radius becomes 20px, and the padding 16px horizontal and 4px
        // vertical.
        float density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        tagBackground.setCornerRadius(CORNER_RADIUS_DP * density);
        tagBackground.setColor(Color.GRAY);
        setBackground(tagBackground);
        // The int cast truncates, so at density 1.5 the vertical padding of 2dp gives 3px.
        setPadding((int) (PADDING_H_DP * density), (int) (PADDING_V_DP * density),
                (int) (PADDING_H_DP * density), (int) (PADDING_V_DP * density));
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setSingleLine(true);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * @param colorResId colour resource of the background
     */
    public void changeColor(int colorResId) {
        // Takes a colour resource ID, not a colour value; ContextCompat resolves it against the
        // current theme.
        tagBackground.setColor(ContextCompat.getColor(getContext(), colorResId));
        // Redraws the view so the drawable's new colour shows.
        invalidate();
    }
}
