/*
 * Checklist dialog over FNUIEntity rows that writes the user's taps straight into each row's
 * checked flag. The constructor snapshots the starting flags into initiallyChecked and registers a
 * dismiss listener. Because of that listener, every way of closing, whether Done, back, a touch
 * outside or a dismissOnSelect tap, ends in reportDismiss. That method compares current flags
 * against the snapshot and hands three lists to the overridable onDismiss. The caller's list is
 * used directly, not copied, so the changed flags are also visible to the caller afterwards.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.foundation.R;
import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * List of FNUIEntity rows (detail1 shown) to check, in single or multiple selection. The rows'
 * own checked flags give the start state and are updated as the user taps. When the popup
 * closes, by Done, by a single-selection tap with dismissOnSelect, or by back, onDismiss gets the
 * rows split three ways: checked now, checked before but not now, and checked neither before nor
 * now.
 */
public class FNSelectionPopup extends FNAlertDialog {

    /**
     * Shared with the caller; its order and size must stay as they were at construction, since
     * initiallyChecked is matched to it by index.
     */
    private final List<FNUIEntity> items;
    private final boolean isSingleSelection;
    private final boolean dismissOnSelect;
    /**
     * Snapshot of each row's flag at construction, one entry per index of items.
     */
    private final boolean[] initiallyChecked;
    private String headerTitle;

    public FNSelectionPopup(Context context, List<FNUIEntity> items, boolean isSingleSelection, boolean dismissOnSelect) {
        super(context, false, false);
        this.items = items;
        this.isSingleSelection = isSingleSelection;
        this.dismissOnSelect = dismissOnSelect;
        this.initiallyChecked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            initiallyChecked[i] = items.get(i).isChecked();
        }
        // Uses the dialog's single dismiss listener; a later setOnDismissListener call would
        // replace it and stop reportDismiss.
        setOnDismissListener(dialog -> reportDismiss());
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
        // The lookup may find no title view yet; the stored headerTitle is what loadHeader later
        // reads, so the null check just skips the early update.
        FNTextView titleView = findViewById(R.id.fnChooserTitle);
        if (titleView != null) {
            titleView.setText(headerTitle);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.fn_option_chooser;
    }

    @Override
    protected void loadHeader() {
        FNTextView titleView = findViewById(R.id.fnChooserTitle);
        titleView.setText(headerTitle);
        titleView.setVisibility(headerTitle == null ? View.GONE : View.VISIBLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void loadBody() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object detail = items.get(i).getDetail1();
            // A null detail1 becomes an empty row, which keeps labels in step with items by index.
            labels[i] = detail == null ? "" : detail.toString();
        }
        ListView listView = findViewById(R.id.fnChooserList);
        listView.setChoiceMode(isSingleSelection ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), isSingleSelection
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < items.size(); i++) {
            // The list's check marks start from the rows' flags, so a row checked earlier shows as
            // checked.
            listView.setItemChecked(i, items.get(i).isChecked());
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (isSingleSelection) {
                for (int i = 0; i < items.size(); i++) {
                    // Single selection is enforced on the model: the tapped row is set true and
                    // every other row false.
                    items.get(i).setChecked(i == position);
                }
                if (dismissOnSelect) {
                    dismiss();
                }
            } else {
                // The ListView has already toggled the row before this listener runs, so the flag
                // copies the new state.
                items.get(position).setChecked(listView.isItemChecked(position));
            }
        });
    }

    /**
     * Done only; it is hidden when a single-selection tap closes the popup itself.
     */
    @Override
    protected void loadFooter() {
        super.loadFooter();
        // The cancel button is always hidden; back or a touch outside still close the popup, and
        // that also reports through reportDismiss.
        findViewById(R.id.btn_cancel_layout).setVisibility(View.GONE);
        // The footer is hidden only when a single-selection tap both chooses and closes; in every
        // other mode Done is needed to finish.
        findViewById(R.id.pop_up_footer).setVisibility(isSingleSelection && dismissOnSelect ? View.GONE : View.VISIBLE);
    }

    private void reportDismiss() {
        List<FNUIEntity> checkedItems = new ArrayList<>();
        List<FNUIEntity> uncheckedItems = new ArrayList<>();
        List<FNUIEntity> unchangedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            FNUIEntity item = items.get(i);
            // A row checked now counts as checked whatever it was before. Example: with A and C
            // checked at start, if the user unchecks A and checks B, the result is checked [B, C],
            // unchecked [A], unchanged [].
            if (item.isChecked()) {
                checkedItems.add(item);
            } else if (initiallyChecked[i]) {
                uncheckedItems.add(item);
            } else {
                // Only rows unchecked both before and now end up here; rows checked both times go
                // to checkedItems.
                unchangedItems.add(item);
            }
        }
        onDismiss(checkedItems, uncheckedItems, unchangedItems);
    }

    /**
     * Hook: the popup has closed.
     */
    public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> uncheckedItems, List<FNUIEntity> unchangedItems) {
    }
}
