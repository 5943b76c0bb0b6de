/*
 * Shows a bottom-anchored panel of actions for one shift: assign to another employee, unassign,
 * and delete, plus a cancel button. onCreate builds the whole view and fills in the shift's detail
 * and time when a shift was given. It sends clicks on the three action cards and on cancel to this
 * dialog's own click listener.
 */
package com.ralrotix.zipclock.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;

public class ShiftActionDialog extends FNDialog {
    /**
     * Null when built with the first constructor; each use in onCreate checks for that.
     */
    private EOEmpShift eoEmpShift;

    /**
     * Leaves eoEmpShift null: onCreate then shows no shift details.
     */
    protected ShiftActionDialog(Activity parent) {
        super(parent);
    }

    protected ShiftActionDialog(Activity parent, EOEmpShift eoEmpShift) {
        super(parent);
        this.eoEmpShift = eoEmpShift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            // A transparent window background lets the rounded corners drawn on dialog_container
            // show.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.shift_action_dialog);
        FNCardView assignToOCard = findViewById(R.id.assignToOView);
        FNCardView unassignToOCard = findViewById(R.id.unassignToOView);
        FNCardView deleteShiftCard = findViewById(R.id.deleteShift);
        FNTextView assignText = findViewById(R.id.assignView);
        FNTextView offerShiftText = findViewById(R.id.offerShiftView);
        FNTextView shiftDetailText = findViewById(R.id.shiftDetail);
        FNTextView shiftTimeText = findViewById(R.id.shiftTime);
        FNFontViewField shiftIcon = findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);
        if (eoEmpShift != null) {
            shiftDetailText.setText(eoEmpShift.upcomingShiftDetail());
            shiftTimeText.setText(eoEmpShift.shiftTiming());
        }
        // The overnight icon shows only for a non-null shift flagged as overnight.
        shiftIcon.setVisibility(eoEmpShift != null && eoEmpShift.isOvernight() ? View.VISIBLE : View.GONE);
        // Only the cancel button's layout shows; the ok layout is hidden.
        findViewById(R.id.btn_cancel_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_ok_layout).setVisibility(View.GONE);
        FNButton cancelBtn = findViewById(R.id.cancelButton);
        float radius = getContext().getResources().getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRound(findViewById(R.id.dialog_container), R.color.bg_color, new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        // The footer keeps its first four radii at zero, so those corners stay square while the
        // rest use the container radius.
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer), android.R.color.white, new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
        cancelBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        assignText.setText(R.string.assign_to_other_emp);
        offerShiftText.setText(com.calvolia.foundation.R.string.unassgnOtherEmp);
        assignToOCard.setOnClickListener(this);
        unassignToOCard.setOnClickListener(this);
        deleteShiftCard.setOnClickListener(this);
        // Delete is hidden only for a shared shift; with no shift it stays visible.
        deleteShiftCard.setVisibility(eoEmpShift != null && eoEmpShift.isSharedShift ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog directly.
        dismiss();
    }

    /**
     * Returns true here; an override can change it.
     */
    protected boolean checkAccessDetails() {
        return true;
    }


}
