/*
 * Wraps an FNAlertDialog whose answers are routed by isStopPrevVersion. The confirm and
 * warning-dismiss paths open the store through the application, and the cancel path calls the
 * subclass's onSkip. Subclasses supply only onSkip and then call show().
 */
package com.calvolia.foundation.ui.activities;

import android.app.Activity;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNAlertDialog;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;

/**
 * Tells the user that a newer app version exists. Update opens the app's store page. When the
 * running version is still allowed (not isStopPrevVersion) the user may skip, which calls
 * onSkip(); when it is stopped, the only way on is the update.
 */
public abstract class HWAppUgradeDlgActivity {

    private final Activity activity;
    private final boolean isStopPrevVersion;

    public HWAppUgradeDlgActivity(Activity activity, boolean isStopPrevVersion) {
        this.activity = activity;
        this.isStopPrevVersion = isStopPrevVersion;
    }

    public abstract void onSkip();

    public void show() {
        // A missing or finishing activity gets no dialog and no callback, so onSkip is not called
        // either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both dialog flags come from isStopPrevVersion, one negated, so exactly one of them is
        // true.
        FNAlertDialog dialog = new FNAlertDialog(activity, !isStopPrevVersion, isStopPrevVersion) {
            @Override
            public void onConfirmation() {
                dismiss();
                openStore();
            }

            @Override
            public void onCancelConfirmation() {
                dismiss();
                onSkip();
            }

            // Dismissing the warning still opens the store, so it does not count as a skip.
            @Override
            public void onWarningDismiss() {
                dismiss();
                openStore();
            }
        };
        dialog.setPositiveBtnTxt(activity.getString(R.string.hw_update));
        dialog.show(activity.getString(isStopPrevVersion ? R.string.hw_update_required : R.string.hw_update_available));
    }

    private void openStore() {
        FNApplicationHelper.application(HWApplication.class).rateAppOnStore();
    }
}
