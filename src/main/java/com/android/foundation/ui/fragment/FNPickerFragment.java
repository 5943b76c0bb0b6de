/*
 * Keeps the picker state in the FNUIEntity objects themselves: their checked flag is both what
 * each row shows and what returnSelection gathers. getArgs, loadView, setAccessibility and
 * setClickListeners are FNFragment hooks, and the later two use the views that loadView looks up.
 * Rows are filled by createRow. A tap goes to onItemClick, which either ends the picker at once or
 * toggles the entry and redraws.
 */
package com.android.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.foundation.R;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen to pick items from a list. Arguments: "displayArrayList" (FNUIEntity rows, shown by
 * detail1, else title; the checked ones start checked), "isSingleSelection" (a tap picks the item
 * and returns; otherwise taps check and uncheck, and Done returns), "isSearchEnable" (a search
 * field filters the rows). The choice goes back to the screen that opened the picker (its
 * target fragment) through onActivityResult with Activity.RESULT_OK and an Intent whose extra
 * "eoPicker" is an EOPicker holding the checked rows; then the picker closes.
 */
public class FNPickerFragment extends FNFragment {

    private ArrayList<FNUIEntity> displayList;
    private boolean isSingleSelection;
    private boolean isSearchEnable;
    private FNListAdapter adapter;
    private FNEditText searchView;
    private View doneView;

    @Override
    protected void getArgs() {
        // A missing list becomes an empty one, so the screen still opens.
        displayList = getParcelableArrayList("displayArrayList");
        if (displayList == null) {
            displayList = new ArrayList<>();
        }
        // By default single selection is on and search is off.
        isSingleSelection = getArgsBoolean("isSingleSelection", true);
        isSearchEnable = getArgsBoolean("isSearchEnable", false);
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fn_ui_picker_fragment;
    }

    @Override
    protected void loadView() {
        searchView = findViewById(R.id.fn_ui_picker_search);
        doneView = findViewById(R.id.fn_ui_picker_done);
        // This fragment is passed as the row builder; createRow below fills each row of
        // fn_ui_picker_row.
        adapter = new FNListAdapter(getContext(), displayList, this, R.layout.fn_ui_picker_row);
        ((ListView) findViewById(R.id.fn_ui_picker_list)).setAdapter(adapter);
    }

    @Override
    protected void setAccessibility() {
        // The search field and the Done button are hidden, not removed, when not needed; Done
        // appears only for multiple selection.
        searchView.setVisibility(isSearchEnable ? View.VISIBLE : View.GONE);
        doneView.setVisibility(isSingleSelection ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setClickListeners() {
        doneView.setOnClickListener(this);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is left to the adapter's Filter; it does not touch the checked flags
                // on the entities, so rows hidden by a search keep their state.
                adapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public void createRow(View convertView, Object rowData, int position) {
        FNUIEntity entity = (FNUIEntity) rowData;
        // Falls back to the title only when detail1 is null.
        String text = entity.getDetail1() != null ? entity.getDetail1() : entity.getTitle();
        ((FNTextView) convertView.findViewById(R.id.fn_ui_picker_row_title)).setText(text);
        ((CheckBox) convertView.findViewById(R.id.fn_ui_picker_row_check)).setChecked(entity.isChecked());
        // The listener is set on every bind, replacing the one left from the entity this recycled
        // row showed before.
        convertView.setOnClickListener(v -> onItemClick(entity));
    }

    private void onItemClick(FNUIEntity entity) {
        // Compares by identity, so exactly the tapped object stays checked, even if another entry
        // is equal to it, and any starting checks are cleared.
        if (isSingleSelection) {
            for (FNUIEntity item : displayList) {
                item.setChecked(item == entity);
            }
            returnSelection();
        } else {
            entity.setChecked(!entity.isChecked());
            // Redraws so the check box reflects the toggled flag; returning the selection waits
            // for Done.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.fn_ui_picker_done) {
            returnSelection();
        }
    }

    @SuppressWarnings("deprecation")
    private void returnSelection() {
        // Walks displayList in order; with nothing checked, the result is an empty list.
        ArrayList<FNUIEntity> selected = new ArrayList<>();
        for (FNUIEntity item : displayList) {
            if (item.isChecked()) {
                selected.add(item);
            }
        }
        Intent data = new Intent();
        data.putExtra("eoPicker", new EOPicker(selected));
        // Delivers the result by calling the target's onActivityResult directly; with no target
        // fragment the result is dropped, and the picker still closes.
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        popBackStack();
    }

    /**
     * The result of a picker: the rows that were checked when it closed.
     */
    public static class EOPicker implements Parcelable {

        /**
         * The public constructor never leaves this null.
         */
        private final ArrayList<FNUIEntity> selectedList;

        public EOPicker(ArrayList<FNUIEntity> selectedList) {
            this.selectedList = selectedList != null ? selectedList : new ArrayList<>();
        }

        protected EOPicker(Parcel in) {
            // Reads back the list written by writeToParcel, rebuilding each entry through
            // FNUIEntity.CREATOR.
            selectedList = in.createTypedArrayList(FNUIEntity.CREATOR);
        }

        public List<FNUIEntity> getSelectedList() {
            return selectedList;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(selectedList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EOPicker> CREATOR = new Creator<EOPicker>() {
            @Override
            public EOPicker createFromParcel(Parcel in) {
                return new EOPicker(in);
            }

            @Override
            public EOPicker[] newArray(int size) {
                return new EOPicker[size];
            }
        };
    }
}
