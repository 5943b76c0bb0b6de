/*
 * Shows the server's downtime notice as a dialog on the current activity and routes the choice:
 * confirming dismisses it and calls onProceed(), cancelling dismisses it and resets device data.
 */
package com.calvolia.foundation.ui.dialog;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;

/**
 * Downtime notice shown during login when the customer's app instance announces one. Proceed
 * continues the login (onProceed); cancel drops it and returns to the login screen.
 */
public abstract class HWDownTimeDialog {

    protected abstract void onProceed();

    /**
     * Shows the notice (HTML text from the server) on the current activity.
     */
    public void show(String notifTemplate) {
        FNActivity activity = FNApplicationHelper.application().getActivity();
        // With no activity to host the dialog, the notice is skipped and the flow continues as if
        // the user had confirmed.
        if (activity == null) {
            onProceed();
            return;
        }
        FNAlertDialog dialog = new FNAlertDialog(activity, true, false) {
            @Override
            public void onConfirmation() {
                dismiss();
                onProceed();
            }

            @Override
            public void onCancelConfirmation() {
                dismiss();
                FNUtil.resetDeviceData();
            }
        };
        dialog.setPositiveBtnTxt(activity.getString(R.string.hw_proceed));
        // The HTML is flattened to plain text by toString(), so styling is lost; a null template
        // uses the bundled default text.
        dialog.show(notifTemplate != null ? FNUIUtil.fromHtml(notifTemplate).toString() : activity.getString(R.string.hw_downtime_default));
    }
}
