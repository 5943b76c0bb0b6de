/*
 * Wraps one phone-type EditText in a horizontal row, where it takes the full width. The field can
 * switch between editable and read-only, and it remembers the input's own background so that
 * background can be restored.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Phone number field. Read-only, it shows the number as plain text that cannot be edited.
 */
public class FNCellNumberField extends LinearLayout {

    private EditText numberView;
    private Drawable inputBackground;

    public FNCellNumberField(Context context) {
        super(context);
        init();
    }

    public FNCellNumberField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        numberView = new EditText(getContext());
        numberView.setInputType(InputType.TYPE_CLASS_PHONE);
        numberView.setSingleLine(true);
        // Kept so that setReadOnly(false) can put back the background that read-only mode removed.
        inputBackground = numberView.getBackground();
        addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setReadOnly(boolean readOnly) {
        // TYPE_NULL opens no keyboard; together with no focus, no cursor and no long press, the
        // text can be neither changed nor selected.
        numberView.setInputType(readOnly ? InputType.TYPE_NULL : InputType.TYPE_CLASS_PHONE);
        numberView.setFocusable(!readOnly);
        numberView.setFocusableInTouchMode(!readOnly);
        numberView.setCursorVisible(!readOnly);
        numberView.setLongClickable(!readOnly);
        numberView.setBackground(readOnly ? null : inputBackground);
        // Taps on a read-only number reach this field's parent (e.g. the row that dials it).
        numberView.setClickable(!readOnly);
    }

    /**
     * @param number the number to show; null clears the field
     */
    public void setValue(Object number) {
        // Any object is shown through toString, so a Long 5551234 shows as "5551234".
        numberView.setText(number == null ? null : number.toString());
    }
}
