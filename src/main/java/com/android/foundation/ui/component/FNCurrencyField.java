/*
 * Shows the default locale's currency symbol beside a decimal input. It converts between the typed
 * whole-unit amount and cents with BigDecimal, rounding half up in both directions. setValue
 * formats cents into the field, and getValue parses the field back, reading empty or unparsable
 * text as zero.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * Money input: the currency symbol, then the amount in whole units with two decimals ("12.50").
 * Values go in and out in cents: setValue(1250) shows 12.50 and getValue() gives 1250.
 */
public class FNCurrencyField extends LinearLayout {

    private TextView symbolView;
    private EditText amountView;

    public FNCurrencyField(Context context) {
        super(context);
        init();
    }

    public FNCurrencyField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        symbolView = new TextView(getContext());
        symbolView.setText(currencySymbol());
        addView(symbolView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        amountView = new EditText(getContext());
        amountView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountView.setSingleLine(true);
        amountView.setHint("0.00");
        addView(amountView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private static String currencySymbol() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            // Currency.getInstance throws IllegalArgumentException for a locale whose country has
            // no ISO currency, such as one with no country; the dollar sign is shown instead.
            return "$";
        }
    }

    /**
     * Gives the inner input its own id, so several fields on one screen keep their own state.
     */
    public void setCurrencyFieldId(int id) {
        amountView.setId(id);
    }

    public void setTextChangeListener(TextWatcher watcher) {
        amountView.addTextChangedListener(watcher);
    }

    /**
     * @param cents amount in cents (fractions of a cent are rounded); null clears the field
     */
    public void setValue(Number cents) {
        if (cents == null) {
            amountView.setText(null);
            return;
        }
        // Going through the text form keeps a Double's decimal digits exact: 1250.6 rounds to 1251
        // and moves two places to 12.51, and 5 becomes 0.05.
        BigDecimal units = new BigDecimal(cents.toString()).setScale(0, RoundingMode.HALF_UP)
                .movePointLeft(2);
        amountView.setText(units.toPlainString());
    }

    /**
     * The amount in cents (a Long); 0 for an empty or unreadable field.
     */
    public Number getValue() {
        return getValue(true);
    }

    /**
     * @param inCents true for a Long in cents, false for a Double in whole units
     */
    public Number getValue(boolean inCents) {
        BigDecimal units = units();
        if (inCents) {
            // "12.505" gives 1250.5, which rounds to 1251; "12.5" gives 1250.
            return units.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        }
        return units.doubleValue();
    }

    private BigDecimal units() {
        String text = amountView.getText() == null ? "" : amountView.getText().toString().trim();
        try {
            // Text such as "1,50" or "abc" throws NumberFormatException and reads as zero.
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner input has its own enabled state, so it must be switched too for the field to
        // stop taking input.
        amountView.setEnabled(enabled);
    }
}
