/*
 * Custom drop-down look-alike that shows a chosen object's text, or the layout's hint while
 * nothing is chosen, beside a fixed arrow. The view never opens a chooser itself. The screen
 * reacts to its click and passes the result back through setSelectedObject, which stores the
 * object and the shown text together. resetDropDown clears both so the hint returns.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A drop-down look-alike: the text of the selected object (or the layout's android:hint while
 * none is selected) and an arrow. The screen opens its own chooser from the click listener and
 * hands the choice back with setSelectedObject.
 */
public class FNDropDown extends LinearLayout {

    /**
     * Drawn by arrowView as plain text, so its colour and enabled look follow that TextView.
     */
    private static final String ARROW = "\u25BE";

    private TextView textView;
    private TextView arrowView;
    /**
     * Kept apart from the shown text, so the text can differ from the object's own toString().
     */
    private Object selectedObject;

    public FNDropDown(Context context) {
        super(context);
        init(null);
    }

    public FNDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView = new TextView(getContext());
        textView.setSingleLine(true);
        if (attrs != null) {
            // Only android:hint is read from the layout; a view built in code gets no hint until
            // one is set on textView.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            textView.setHint(a.getText(0));
            a.recycle();
        }
        // Width 0 with weight 1 gives the text all the room the arrow leaves, so a long text is
        // cut instead of pushing the arrow out.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        arrowView = new TextView(getContext());
        arrowView.setText(ARROW);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param displayText the text shown for it (a CharSequence as is, anything else by toString())
     */
    public void setSelectedObject(Object object, Object displayText) {
        this.selectedObject = object;
        // A null displayText clears the text, which brings the hint back while the object stays
        // set.
        textView.setText(displayText instanceof CharSequence || displayText == null
                ? (CharSequence) displayText : displayText.toString());
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * The selected object as the given type; null when none is selected.
     */
    public <T> T getSelectedObject(Class<T> type) {
        // Class.cast passes null through and throws ClassCastException when the stored object is
        // not of the given type.
        return type.cast(selectedObject);
    }

    /**
     * Back to no selection: the hint shows again.
     */
    public void resetDropDown() {
        selectedObject = null;
        textView.setText(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passed on to both children by hand, because they keep their own enabled state and would
        // otherwise still look active.
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        arrowView.setEnabled(enabled);
    }
}
