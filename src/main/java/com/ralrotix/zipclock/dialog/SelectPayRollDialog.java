/*
 * Asks the user to choose between two pay periods, each shown as a start-to-end date range on a
 * radio row. loadBody tags each button with its EOPayRollData. execute reads the tag of the
 * checked button and passes it to selectedPayPeriod, which does nothing here, before closing.
 */
package com.ralrotix.zipclock.dialog;

import android.content.Context;
import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOPayRollData;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNRadioButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

public class SelectPayRollDialog extends FNAlertDialog {

    /**
     * Only the first two entries are read; loadBody throws on a list with fewer than two.
     */
    private ArrayList<EOPayRollData> payRollData;
    private FNRadioButton radioButtonOne, radioButtonTwo;

    protected SelectPayRollDialog(Context context, ArrayList<EOPayRollData> payRollData) {
        super(context, true, false);
        this.payRollData = payRollData;
    }

    @Override
    protected void loadHeader() {
        float defaultCorner = getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRound(findViewById(R.id.mainContainer), android.R.color.white, new float[]{defaultCorner, defaultCorner, defaultCorner, defaultCorner, defaultCorner, defaultCorner, defaultCorner, defaultCorner});
        // The footer passes zero for the first four of its eight radii, which leaves those corners
        // square while the rest match the container's radius.
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer), android.R.color.white, new float[]{0, 0, 0, 0, defaultCorner, defaultCorner, defaultCorner, defaultCorner});
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
    }

    @Override
    protected void loadBody() {
        radioButtonOne = findViewById(R.id.row1CheckBox);
        radioButtonTwo = findViewById(R.id.row2CheckBox);
        FNTextView row1Text = findViewById(R.id.row1Text);
        FNTextView row2Text = findViewById(R.id.row2Text);
        // Index 0 fills row 1 and index 1 fills row 2; any later entries never appear.
        EOPayRollData data1 = payRollData.get(0);
        EOPayRollData data2 = payRollData.get(1);

        row1Text.setText(data1.getFnStartDate().toDateSelection() + " " + FNStringUtil.getStringForID(com.android.foundation.R.string.to) + " " + data1.getFnEndDate().toDateSelection());
        row2Text.setText(data2.getFnStartDate().toDateSelection() + " " + FNStringUtil.getStringForID(com.android.foundation.R.string.to) + " " + data2.getFnEndDate().toDateSelection());
        radioButtonOne.setTag(data1);
        radioButtonTwo.setTag(data2);

        // Each listener sets the other button to the opposite state, so checking one unchecks the
        // other and unchecking one checks the other.
        radioButtonOne.setOnCheckedChangeListener((buttonView, isChecked) -> radioButtonTwo.setChecked(!isChecked));
        radioButtonTwo.setOnCheckedChangeListener((buttonView, isChecked) -> radioButtonOne.setChecked(!isChecked));

    }

    @Override
    protected void loadFooter() {
        // The Continue label replaces the default positive text, and the submit drawable is
        // applied after super.loadFooter(), so it is the last background set on that button.
        setPositiveBtnTxt(FNStringUtil.getStringForID(R.string.continue_text));
        super.loadFooter();
        FNUIUtil.setBackground(FNUIUtil.getDrawable(com.android.foundation.R.drawable.submit_button), findViewById(R.id.submitButton));
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.submitButton) {
            // Neither button starts checked. Until the user picks one, the dialog stays open.
            EOPayRollData payRollData = null;

            if (radioButtonOne.isChecked()) {
                payRollData = (EOPayRollData) radioButtonOne.getTag();
            } else if (radioButtonTwo.isChecked()) {
                payRollData = (EOPayRollData) radioButtonTwo.getTag();
            } else {
                return;
            }

            // The hook receives the tagged period before the dialog closes.
            selectedPayPeriod(payRollData);
            dismiss();
        } else if (view.getId() == R.id.cancelButton) {
            // Cancel runs onCancelConfirmation and then closes; any other id does nothing.
            onCancelConfirmation();
            dismiss();
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.select_payroll_dialog;
    }


    /**
     * Does nothing here; an override receives the chosen period.
     */
    protected void selectedPayPeriod(EOPayRollData eoPayRollData) {
    }
}
