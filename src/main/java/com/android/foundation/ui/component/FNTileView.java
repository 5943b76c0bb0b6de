/*
 * Dashboard tile built entirely in code as a vertical stack. It holds a bold single-line title
 * bar, then a row with a fixed-size image and a large right-aligned count, then an explanation
 * line. All sizes are in dp and turned into pixels by dp(). Setters fill the parts in place and
 * take resource IDs, not strings or colour values, except setCount.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Dashboard tile: a title bar, then an image beside a count, then an explanation line.
 */
public class FNTileView extends LinearLayout {

    /**
     * Example: at density 3.0 the image box is 120 by 120 pixels.
     */
    private static final int IMAGE_SIZE_DP = 40;
    private static final int PADDING_DP = 8;

    private TextView titleView;
    private ImageView imageView;
    private TextView countView;
    private TextView explanationView;

    public FNTileView(Context context) {
        super(context);
        init();
    }

    public FNTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        int padding = dp(PADDING_DP);
        setOrientation(VERTICAL);
        // Clickable, so it receives presses and a click listener set by a screen.
        setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The white rounded background is replaced, not tinted, if a caller later calls
        // setBackground on the tile.
        background.setCornerRadius(dp(6));
        setBackground(background);

        titleView = new TextView(context);
        // Half the padding above and below keeps the title bar low compared with the body row.
        titleView.setPadding(padding, padding / 2, padding, padding / 2);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(HORIZONTAL);
        middle.setGravity(Gravity.CENTER_VERTICAL);
        middle.setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The box is fixed at IMAGE_SIZE_DP, and CENTER_INSIDE shrinks larger images to fit but
        // never enlarges smaller ones.
        middle.addView(imageView, new LayoutParams(dp(IMAGE_SIZE_DP), dp(IMAGE_SIZE_DP)));
        countView = new TextView(context);
        // Given in SP, so the count follows the user's font-size setting, unlike the DP layout
        // sizes.
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        countView.setTypeface(Typeface.DEFAULT_BOLD);
        countView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        countView.setText("0");
        // Width 0 with weight 1 gives the count all the room beside the image, and END gravity
        // keeps it against the right edge.
        middle.addView(countView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(middle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        explanationView = new TextView(context);
        // No top padding, because the body row's bottom padding already separates it from the line
        // above.
        explanationView.setPadding(padding, 0, padding, padding);
        addView(explanationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(int titleResId) {
        // Takes a string resource ID; the TextView resolves it.
        titleView.setText(titleResId);
    }

    public void setExplanation(int explanationResId) {
        explanationView.setText(explanationResId);
    }

    public void setImageResource(int drawableResId) {
        imageView.setImageResource(drawableResId);
    }

    public void setCount(int count) {
        // Any int, including negatives, is shown as its decimal text.
        countView.setText(String.valueOf(count));
    }

    /**
     * @param colorResId colour resource of the title text
     */
    public void setTitleColor(int colorResId) {
        titleView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * @param colorResId colour resource of the title bar
     */
    public void setTitleBgColor(int colorResId) {
        // Colours the title bar behind the text; setTitleColor colours the text itself.
        titleView.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * Puts the image on a light grey circle.
     */
    public void addImageCircle() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Fixed light grey, with no colour resource.
        circle.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        imageView.setBackground(circle);
        int inset = dp(6);
        // Padding inside the circle makes the image sit within it, smaller than its 40dp box.
        imageView.setPadding(inset, inset, inset, inset);
    }

    private int dp(int value) {
        // Truncates, so at density 1.5 a value of 6 gives 9px and a value of 1 gives 1px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
