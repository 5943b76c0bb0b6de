/*
 * Single-choice dialog over an array of display strings, built on FNAlertDialog's header, body and
 * footer hooks. The constructor turns selectedValue into selectedIndex, and the list tap listener
 * then updates it. With the inherited isConfirmation flag on, the footer stays and its Done path
 * leads to onConfirmation. With the flag off, the footer is hidden and a tap calls onConfirmation
 * and then closes the dialog. Subclasses read the choice through getValue or getDisplayValue.
 */
package com.android.foundation.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.foundation.R;

/**
 * Single-choice list dialog over display strings. A tap marks a row; with confirmation, Done then
 * calls onConfirmation(), without it the tap calls onConfirmation() at once. There
 * getValue()/getDisplayValue() give the marked row. The default onConfirmation() only closes.
 */
public class FNOptionChooser extends FNAlertDialog {

    /**
     * Told of a chosen row: its index, its item and the dialog.
     */
    public interface OnItemSelectionChangeListener {
        void onItemChange(int position, Object item, Dialog dialog);
    }

    private final String[] values;
    private final String title;
    /**
     * -1 means no row is marked; the value is an index into values.
     */
    private int selectedIndex = -1;

    /**
     * @param selectedValue the row with this text starts marked; null for none
     */
    public FNOptionChooser(Context context, String[] values, String selectedValue, String title, boolean isConfirmation) {
        super(context, isConfirmation, false);
        this.values = values;
        this.title = title;
        for (int i = 0; i < values.length; i++) {
            // Exact match, and the first match wins when values hold duplicates; no match leaves
            // -1.
            if (values[i].equals(selectedValue)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.fn_option_chooser;
    }

    @Override
    protected void loadHeader() {
        FNTextView titleView = findViewById(R.id.fnChooserTitle);
        titleView.setText(title);
        // A null title removes the title row instead of leaving an empty strip.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void loadBody() {
        ListView listView = findViewById(R.id.fnChooserList);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, values));
        if (selectedIndex >= 0) {
            listView.setItemChecked(selectedIndex, true);
            // setSelection scrolls the pre-marked row into view when it lies below the first
            // screen.
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Saved before onConfirmation, so getValue already gives the tapped row when it runs.
            selectedIndex = position;
            if (!isConfirmation) {
                onConfirmation();
                // onConfirmation may already have dismissed the dialog; the check prevents closing
                // it twice.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Without confirmation there are no buttons: a tap chooses.
     */
    @Override
    protected void loadFooter() {
        // Runs the base footer setup before hiding the footer, so the base code still finds the
        // footer views.
        super.loadFooter();
        findViewById(R.id.pop_up_footer).setVisibility(isConfirmation ? View.VISIBLE : View.GONE);
    }

    /**
     * Index of the marked row, -1 when none.
     */
    public int getValue() {
        return selectedIndex;
    }

    /**
     * Text of the marked row, null when none.
     */
    public CharSequence getDisplayValue() {
        return selectedIndex >= 0 ? values[selectedIndex] : null;
    }
}
