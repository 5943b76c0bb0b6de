/*
 * Builds a Spinner over FNUIEntity items, labelled by each item's detail1, with a prompt row at
 * index 0 that stands for no selection. The prompt comes from android:hint or a string resource
 * and must be set before setItems runs, since every label list starts with it. Item i sits at
 * spinner position i + 1, and getSelectedItem undoes that shift. The spinner's own selection
 * callback goes through getSelectedItem, so the SpinnerListener hears only real items, never the
 * prompt.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.foundation.R;
import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner over FNUIEntity items (detail1 shown). The first row is a prompt (the layout's
 * android:hint, else "Select") that stands for no selection. Choosing an item calls the
 * SpinnerListener with it.
 */
public class FNDropDownG extends LinearLayout {

    public interface SpinnerListener {
        void onItemSelected(FNUIEntity item);
    }

    private Spinner spinner;
    private String prompt;
    /**
     * A private copy of the caller's list, so later changes to the caller's list do not move items
     * under the spinner's positions.
     */
    private final List<FNUIEntity> items = new ArrayList<>();
    private SpinnerListener spinnerListener;

    public FNDropDownG(Context context) {
        super(context);
        init(null);
    }

    public FNDropDownG(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        CharSequence hint = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            hint = a.getText(0);
            a.recycle();
        }
        // Computed before setItems at the end of init, which puts it in front of every label list.
        prompt = hint != null ? hint.toString() : getContext().getString(R.string.fn_select_hint);
        spinner = new Spinner(getContext());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read back through getSelectedItem so the prompt row at position 0 gives null and
                // is not reported.
                FNUIEntity item = getSelectedItem();
                if (item != null && spinnerListener != null) {
                    spinnerListener.onItemSelected(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Installs a prompt-only adapter, so the spinner shows the prompt before any items arrive.
        setItems(new ArrayList<>());
    }

    /**
     * Replaces the items; the selection goes back to the prompt.
     */
    public void setItems(List<FNUIEntity> newItems) {
        items.clear();
        items.addAll(newItems);
        List<String> labels = new ArrayList<>();
        labels.add(prompt);
        for (FNUIEntity item : items) {
            Object detail = item.getDetail1();
            // A null detail1 becomes an empty row, which keeps labels in step with items.
            labels.add(detail == null ? "" : detail.toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Goes back to the prompt on every call; the listener's null check then keeps that
        // selection from being reported.
        spinner.setSelection(0);
    }

    /**
     * The chosen item, null while the prompt is showing.
     */
    public FNUIEntity getSelectedItem() {
        int position = spinner.getSelectedItemPosition();
        // Example: with items [X, Y], position 2 gives items.get(1), which is Y; position 0 is the
        // prompt and gives null.
        return position > 0 ? items.get(position - 1) : null;
    }

    public void setSpinnerListener(SpinnerListener listener) {
        this.spinnerListener = listener;
    }
}
