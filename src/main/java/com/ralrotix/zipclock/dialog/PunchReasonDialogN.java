/*
 * Collects a comment and, when reasons are supplied, one reason picked from a radio list. The
 * constructor fixes the reason list, the starting comment and the reason key to preselect.
 * loadBody then sizes the comment box, picks the messages, preselects the entry whose primaryKey
 * equals that key and builds the list through the inner adapter. The adapter and onClick share
 * selectedObject: row clicks set it, and onClick checks it together with the comment before
 * passing both to submitTaskToServer, which does nothing here.
 */
package com.ralrotix.zipclock.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOAdjustPunch;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNRadioButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.List;

public class PunchReasonDialogN extends FNAlertDialog {

    /**
     * Backing list, shared by reference with the adapter; never null, because an input that
     * FNObjectUtil.isEmpty treats as empty is replaced with a new empty list.
     */
    private final List<EOAdjustPunch> listObjects;
    private final Context context;
    private final String comment;
    private final boolean isReasonSelectionEnabled;
    /**
     * primaryKey of the reason to preselect; a key that matches no entry leaves nothing selected.
     */
    private final long eoPunchReason;
    private ListView listView;
    /**
     * Reason picked by the user or preselected in loadBody; while it is null, onClick sends 0 as
     * the reason key.
     */
    private EOAdjustPunch selectedObject;
    private FNEditText commentMsg;
    /**
     * Error text shown when the list is empty and the comment is blank; chosen in loadBody.
     */
    private String warningMsg;


    /**
     * Passes hasPreviousComment as false, so reason selection stays enabled even when the list is
     * empty.
     */
    public PunchReasonDialogN(Context context, String currentComment, ArrayList<EOAdjustPunch> eoAdjustPunches, long eoPunchReason) {
        this(context, false, currentComment, eoAdjustPunches, eoPunchReason);
    }

    public PunchReasonDialogN(Context context, boolean hasPreviousComment, String currentComment, ArrayList<EOAdjustPunch> eoAdjustPunches, long eoPunchReason) {
        super(context, true, false);
        if (FNObjectUtil.isEmpty(eoAdjustPunches)) {
            eoAdjustPunches = new ArrayList<>();
        }

        this.listObjects = eoAdjustPunches;
        this.context = context;
        this.comment = currentComment;
        this.eoPunchReason = eoPunchReason;
        // Selection is only disabled when there are no reasons and a previous comment exists
        this.isReasonSelectionEnabled = !(FNObjectUtil.isEmpty(eoAdjustPunches) && hasPreviousComment);

    }

    @Override
    protected void loadHeader() {

        float round = getContext().getResources().getDimension(R.dimen._10dp);

        FNUIUtil.setBackgroundRect(findViewById(R.id.corrective_action_dialog), R.color.bg_color, round);
    }

    @Override
    protected void loadBody() {

        // Selection is disabled only when the list is empty, so this flag is true exactly when the
        // list has entries.
        boolean isReasonDetailVisible = isReasonSelectionEnabled && FNObjectUtil.isNonEmpty(listObjects);

        findViewById(R.id.warning_msg).setVisibility(isReasonDetailVisible ? View.VISIBLE : View.GONE);

        listView = findViewById(com.calvolia.foundation.R.id.popupList);
        commentMsg = findViewById(R.id.et_comment);
        commentMsg.setText(comment);
        // The comment box is fixed at 4 lines when the list shows and at 7 otherwise; the min and
        // max lines are equal in both cases.
        commentMsg.setMinLines(isReasonDetailVisible ? 4 : 7);
        commentMsg.setMaxLines(!isReasonDetailVisible ? 7 : 4);
        listView.setVisibility(!isReasonDetailVisible ? View.GONE : View.VISIBLE);

        warningMsg = FNStringUtil.getStringForID(isReasonDetailVisible ? R.string.enter_reason_delete_authorize_punch : R.string.enter_comment_delete_authorize_punch);
        ((FNTextView) findViewById(R.id.msgTitle)).setText(isReasonDetailVisible ? R.string.enter_reason_delete_authorize_punch_new : R.string.enter_comment_delete_authorize_punch);

        // Preselects the entry matching eoPunchReason so it renders checked; when nothing matches,
        // selectedObject keeps its value.
        EOAdjustPunch eoAdjustPunch = getSelectedObject();
        if (FNObjectUtil.isNonEmpty(eoAdjustPunch)) {
            selectedObject = eoAdjustPunch;
        }
        // Must run after selectedObject is set, because getView reads it to decide each radio
        // button's checked state.
        invalidateListView();
    }

    /**
     * Linear scan that returns the first entry whose primaryKey equals eoPunchReason, or null.
     */
    private EOAdjustPunch getSelectedObject() {
        for (EOAdjustPunch adjustPunch : listObjects) {
            if (adjustPunch.primaryKey == eoPunchReason) {
                return adjustPunch;
            }
        }
        return null;
    }

    @Override
    protected void loadFooter() {
        super.loadFooter();
        okButton.setText(com.calvolia.foundation.R.string.done);
        // With selection disabled, the cancel button reads skip and, in onClick, submits instead
        // of only closing.
        cancelButton.setText(isReasonSelectionEnabled ? R.string.cancel : com.calvolia.foundation.R.string.skip);
    }

    public void invalidateListView() {
        // A new adapter on each call, so its previousItem tracking starts empty.
        PopupAdapter popupadapter = new PopupAdapter(getContext(), R.layout.layout_puch_reason_adjust_row, listObjects);
        listView.setAdapter(popupadapter);
        listView.setDividerHeight(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitButton) {
            // A non-empty list needs a chosen reason, and the comment may stay blank; an empty
            // list needs a non-blank comment. Either failure shows an error and returns before
            // dismiss, so the dialog stays open.
            if (FNObjectUtil.isEmpty(selectedObject) && !FNObjectUtil.isEmpty(listObjects)) {
                FNUIUtil.showErrorIndicator(getContext(), FNStringUtil.getStringForID(R.string.select_reason_mgs));
                return;
            } else if (FNObjectUtil.isEmpty(listObjects) && FNObjectUtil.isEmptyView(commentMsg)) {
                FNUIUtil.showErrorIndicator(getContext(), warningMsg);
                return;
            }

            // 0 stands for no reason; for example, an empty list with a typed comment sends that
            // comment and 0.
            long reasonKey = !FNObjectUtil.isEmpty(selectedObject) ? selectedObject.primaryKey : 0;
            submitTaskToServer(FNObjectUtil.getTextFromView(commentMsg), reasonKey);

        } else if (view.getId() == R.id.cancelButton && !isReasonSelectionEnabled) {
            long reasonKey = !FNObjectUtil.isEmpty(selectedObject) ? selectedObject.primaryKey : 0;
            submitTaskToServer(FNObjectUtil.getTextFromView(commentMsg), reasonKey);
        }
        FNUIUtil.hideKeyBoard(context, commentMsg);
        dismiss();
    }

    /**
     * Does nothing here; an override receives the comment text and the reason key, which is 0 when
     * none is chosen.
     */
    public void submitTaskToServer(String comment, long punchRemovalReasonKey) {
    }

    @Override
    protected int layoutID() {
        return R.layout.layout_puch_reason_dialog_new;
    }


    /**
     * Renders each reason as a radio row and keeps a single selection by clearing the previously
     * clicked entry before toggling the new one.
     */
    private class PopupAdapter extends ArrayAdapter<EOAdjustPunch> {
        private final List<EOAdjustPunch> adjustPunches;
        private final int resourceId;
        /**
         * Last clicked entry and its radio button, cleared on the next click.
         */
        EOAdjustPunch previousItem;
        FNRadioButton PreviousChecked;

        public PopupAdapter(Context context, int resourceId, List<EOAdjustPunch> values) {
            super(context, resourceId, values);
            adjustPunches = values;
            this.resourceId = resourceId;
            notifyDataSetChanged();
        }

        @Override
        public EOAdjustPunch getItem(int position) {
            return adjustPunches.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EOAdjustPunch adjustPunch = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            }
            LinearLayout checkBoxRow = convertView.findViewById(R.id.checkbox_row);
            FNTextView textBody = convertView.findViewById(R.id.onDemandTxt);
            final FNRadioButton checkBox = convertView.findViewById(R.id.radioBtn);
            textBody.setText(adjustPunch.textDescription);
            checkBox.setTag(adjustPunch);
            // The checked state comes from selectedObject's primaryKey, not from the recycled
            // view, so reused rows show the right state.
            checkBox.setChecked(FNObjectUtil.isNonEmpty(selectedObject) && selectedObject.primaryKey == adjustPunch.primaryKey);
            // The whole row and the radio button both route to setCheckStatus.
            checkBoxRow.setOnClickListener((FNOnClickListener) v -> setCheckStatus(adjustPunch, checkBox, position));
            checkBox.setOnClickListener((FNOnClickListener) v -> setCheckStatus(adjustPunch, checkBox, position));

            return convertView;
        }


        /**
         * Flips the entity's checked flag, mirrors it on the button and makes the button's tagged
         * entity the selection; getView tagged the button with this same entity.
         */
        public void onItemClicked(EOAdjustPunch adjustPunch, FNRadioButton checkBox) {
            adjustPunch.setChecked(!adjustPunch.isChecked());
            checkBox.setChecked(adjustPunch.isChecked());
            selectedObject = (EOAdjustPunch) checkBox.getTag();
            selectedObject.setChecked(adjustPunch.isChecked());
        }

        /**
         * Example: clicking A and then B unchecks A, records B and checks B. Clicking A twice
         * first clears A, then the toggle sets it back to checked, so a second click never
         * deselects.
         */
        private void setCheckStatus(EOAdjustPunch adjustPunch, FNRadioButton checkBox, int position) {

            if (previousItem != null) {
                previousItem.setChecked(false);
                PreviousChecked.setChecked(false);
            }

            previousItem = getItem(position);
            PreviousChecked = checkBox;
            onItemClicked(adjustPunch, checkBox);
            // Refreshes the visible rows so getView redraws them from selectedObject.
            notifyDataSetChanged();
        }
    }
}
