/*
 * Builds an alert dialog showing the invitation text given at construction, with the positive
 * button labelled for sharing; subclasses decide what confirming does.
 */
package com.calvolia.foundation.ui.dialog;

import android.content.Context;

import com.android.foundation.ui.component.FNAlertDialog;
import com.calvolia.foundation.R;

/**
 * Shows the employee invitation text the server prepared and asks whether to share it; sharing is
 * the caller's onConfirmation().
 */
public abstract class HWEmpInvitationDialog extends FNAlertDialog {

    private final String invitationMsg;
    private boolean messageSet;

    public HWEmpInvitationDialog(Context context, String invitationMsg) {
        super(context, true, false);
        this.invitationMsg = invitationMsg;
        setPositiveBtnTxt(context.getString(R.string.share));
    }

    @Override
    public abstract void onConfirmation();

    /**
     * Shows the invitation text; show(String) comes back here once the message is set.
     */
    @Override
    public void show() {
        // The flag is set first so the re-entry from show(String) falls through to super.show();
        // it is never cleared, so later calls skip setting the message.
        if (!messageSet) {
            messageSet = true;
            show(invitationMsg != null ? invitationMsg : "");
            return;
        }
        super.show();
    }
}
