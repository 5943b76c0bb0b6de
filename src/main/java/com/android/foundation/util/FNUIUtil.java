/*
 * Static view helpers that read colours, dimensions and drawables through the application context,
 * build rectangle GradientDrawable backgrounds, run a blinking alpha animation, show or hide the
 * soft keyboard and put up messages. When no context is passed, most methods fall back to the
 * application given by FNApplicationHelper, and a null view means there is nothing to do. The
 * background setters pass every colour through resolveColor, so one int may be either a colour
 * resource id or a ready colour value. They then hand the new drawable to setBackground, which
 * skips null views.
 */
package com.android.foundation.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNAlertDialog;

/**
 * View helpers: resources of the app, shaped backgrounds, the blinking status animation, the soft
 * keyboard and simple message dialogs.
 */
public final class FNUIUtil {

    /** Duration of one fade of the blinking animation. */
    private static final long BLINK_MILLIS = 600;

    /**
     * Private constructor: the class holds only static methods and is never instantiated.
     */
    private FNUIUtil() {
    }

    /**
     * Every resource read without an explicit context goes through here, so it uses the
     * application's resources and configuration.
     */
    private static Context appContext() {
        return FNApplicationHelper.application();
    }

    // ---- resources

    public static int getColor(int colorResId) {
        // Throws Resources.NotFoundException for an id that is not a colour resource; resolveColor
        // relies on that exception to tell ids apart from colour values.
        return ContextCompat.getColor(appContext(), colorResId);
    }

    /** The colour resource read through the given context, or the application when it is null. */
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context != null ? context : appContext(), colorResId);
    }

    /**
     * The value is in pixels as a float, scaled for the screen density but not rounded;
     * getDimensionInt gives the rounded form.
     */
    public static float getDimension(int dimenResId) {
        return appContext().getResources().getDimension(dimenResId);
    }

    /** The dimension in whole pixels (rounded, at least 1 for a non-zero size). */
    public static int getDimensionInt(int dimenResId) {
        return appContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static Drawable getDrawable(int drawableResId) {
        return ContextCompat.getDrawable(appContext(), drawableResId);
    }

    /** The text with its HTML markup (font colours, bold...) turned into spans. */
    public static CharSequence fromHtml(String html) {
        // A null text becomes an empty string, so Html.fromHtml never receives null.
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    // ---- shaped backgrounds

    /** A rectangle filled with the colour value, corners rounded by radius pixels. */
    public static GradientDrawable getRectShape(int color, int radius) {
        // Each call builds a new drawable, so a caller may change it, as the stroked overload
        // does, without affecting any other view.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A rectangle filled with fillColor and outlined strokeWidth pixels wide in strokeColor (colour values). */
    public static GradientDrawable getRectShape(int fillColor, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = getRectShape(fillColor, radius);
        // The stroke is added on top of the filled, rounded shape built by the two-argument
        // overload.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A null view is skipped; a null drawable clears the view's background.
     */
    public static void setBackground(Drawable drawable, View view) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Gives the view a rounded rectangle background. color is a colour resource id or a colour
     * value (callers pass both); radius is in pixels.
     */
    public static void setBackgroundRect(View view, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A colour resource id resolves to its colour. An opaque colour value is not a resource
        // id, so the lookup fails and the value is used as it is.
        drawable.setColor(resolveColor(view, color));
        drawable.setCornerRadius(radius);
        setBackground(drawable, view);
    }

    /**
     * Like setBackgroundRect(View, int, float) with an outline strokeWidth pixels wide in
     * strokeColor (a colour resource id or colour value).
     */
    public static void setBackgroundRect(View view, int color, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(resolveColor(view, color));
        // The stroke colour goes through the same resolution as the fill, so the two may be given
        // in different forms.
        drawable.setStroke(strokeWidth, resolveColor(view, strokeColor));
        drawable.setCornerRadius(radius);
        setBackground(drawable, view);
    }

    /**
     * Gives the view a rectangle background with one radius per corner: radii holds eight values,
     * an x/y pair for top-left, top-right, bottom-right and bottom-left. color is a colour
     * resource id or a colour value.
     */
    public static void setBackgroundRound(View view, int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(resolveColor(view, color));
        // radii must hold at least eight values, one x/y pair per corner, in the order given
        // above.
        drawable.setCornerRadii(radii);
        setBackground(drawable, view);
    }

    /** Like setBackgroundRound(View, int, float[]) with an outline strokeWidth pixels wide. */
    public static void setBackgroundRound(View view, int color, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(resolveColor(view, color));
        drawable.setStroke(strokeWidth, resolveColor(view, strokeColor));
        drawable.setCornerRadii(radii);
        setBackground(drawable, view);
    }

    /**
     * A colour resource id is read from the resources; any other int is taken as the colour
     * value itself.
     */
    private static int resolveColor(View view, int colorOrResId) {
        // The view's own context is preferred, so the colour follows that screen's theme; with no
        // view, the application context is used.
        Context context = view != null ? view.getContext() : appContext();
        try {
            // A missing resource throws Resources.NotFoundException, and that exception is what
            // tells a colour value apart from a resource id.
            return ContextCompat.getColor(context, colorOrResId);
        } catch (Resources.NotFoundException e) {
            return colorOrResId;
        }
    }

    // ---- blinking status

    /** Starts a repeating fade out and in on the view (the warning blink of status icons). */
    public static void startAnimation(View view) {
        if (view == null) {
            return;
        }
        // Alpha runs from full opacity down to 0.2, so the view never fully disappears. REVERSE
        // with INFINITE repeats fades it back in, giving a 1.2 second cycle (600 ms out, 600 ms
        // in) that lasts until cancelAnimation.
        Animation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(BLINK_MILLIS);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }

    public static void cancelAnimation(View view) {
        if (view != null) {
            // clearAnimation stops the blink started by startAnimation. The view shows its own
            // alpha again, because the AlphaAnimation never changed the view's alpha property.
            view.clearAnimation();
        }
    }

    // ---- soft keyboard

    /** Hides the soft keyboard opened for the view; a null view does nothing. */
    public static void hideKeyBoard(Context context, View view) {
        if (view == null) {
            return;
        }
        // The input method service is looked up through the given context, else through the
        // view's. The view's window token tells the service which window's keyboard to close, and
        // flag 0 hides it whether it was opened explicitly or implicitly.
        InputMethodManager imm = (InputMethodManager) (context != null ? context : view.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard of the activity's focused view (or its window); null does nothing. */
    public static void hideSoftKeyboard(Activity activity) {
        // Without a window there is no keyboard to hide from, so nothing is done.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view still carries the window token, which is all
            // hideKeyBoard needs.
            view = activity.getWindow().getDecorView();
        }
        hideKeyBoard(activity, view);
    }

    /**
     * Another name for hideSoftKeyboard; both behave the same.
     */
    public static void hideKeyboard(Activity activity) {
        hideSoftKeyboard(activity);
    }

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showKeyBoard(Context context, View view) {
        if (view == null) {
            return;
        }
        // The view takes focus first because the input method opens only for the focused view.
        // With SHOW_IMPLICIT, the system may decline to show the keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) (context != null ? context : view.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- messages

    /**
     * Shows the message in an alert with a single OK button. Without a context the current
     * activity of the application is used.
     */
    public static void showDialog(Context context, String message) {
        Context dialogContext = context;
        if (dialogContext == null) {
            // A dialog needs an activity. When neither the caller nor the application supplies
            // one, the message is dropped without notice.
            dialogContext = FNApplicationHelper.application().getActivity();
        }
        if (dialogContext == null) {
            return;
        }
        new FNAlertDialog(dialogContext).show(message);
    }

    public static void showDialog(Context context, int messageResId) {
        // The resource id is turned into text by FNStringUtil.getStringForID, then shown through
        // the String overload.
        showDialog(context, FNStringUtil.getStringForID(messageResId));
    }

    /** Shows a short validation message over the current screen without blocking it. */
    public static void showErrorIndicator(Context context, String message) {
        // A toast can use the application context, so unlike showDialog it is shown even when no
        // activity is known.
        Toast.makeText(context != null ? context : appContext(), message, Toast.LENGTH_SHORT).show();
    }
}
