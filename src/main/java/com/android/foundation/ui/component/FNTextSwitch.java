/*
 * Row layout with a label that takes the free width, followed by a Switch. The label text comes
 * from the layout's android:text. Every checked-state change of the inner Switch, whether the user
 * flips it or code calls setChecked, goes to one optional OnSwitchChangeListener, which may be set
 * at any time.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A label (android:text of the layout) followed by an on/off switch. Every change of the state,
 * by the user or by setChecked, goes to the OnSwitchChangeListener.
 */
public class FNTextSwitch extends LinearLayout {

    public interface OnSwitchChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private TextView labelView;
    private Switch switchView;
    private OnSwitchChangeListener onSwitchChangeListener;

    public FNTextSwitch(Context context) {
        super(context);
        init(null);
    }

    public FNTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(getContext());
        if (attrs != null) {
            // Only android:text is read from the layout; a view built in code starts with an empty
            // label.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            labelView.setText(a.getText(0));
            a.recycle();
        }
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        switchView = new Switch(getContext());
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener may still be null, since it is registered after construction.
            if (onSwitchChangeListener != null) {
                onSwitchChangeListener.onCheckedChanged(isChecked);
            }
        });
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.onSwitchChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        // Goes through the Switch, so the listener fires here as well, but only when the state
        // actually changes.
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }
}
