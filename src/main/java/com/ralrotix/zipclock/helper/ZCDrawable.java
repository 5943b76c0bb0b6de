/*
 * Static shortcuts that fetch the foundation library's button drawables through FNUIUtil by
 * resource id; the R here is com.android.foundation.R, not the app's own.
 */
package com.ralrotix.zipclock.helper;

import android.graphics.drawable.Drawable;

import com.android.foundation.R;
import com.android.foundation.util.FNUIUtil;

public class ZCDrawable {
    public static Drawable greyButton() {
        return FNUIUtil.getDrawable(R.drawable.button_grey);
    }

    public static Drawable orangeButton() {
        return FNUIUtil.getDrawable(R.drawable.button_orange);
    }

    public static Drawable redButton() {
        return FNUIUtil.getDrawable(R.drawable.button_red);
    }

    public static Drawable greenButton() {
        return FNUIUtil.getDrawable(R.drawable.button_green);
    }

    public static Drawable blueButton() {
        // The blue button resolves to the button_layout resource.
        return FNUIUtil.getDrawable(R.drawable.button_layout);
    }
}
