/*
 * Turns a click into either a direct execute call or a confirmation step. onClick asks
 * isConfirmationAction, and only when that returns true does it build an FNAlertDialog. The
 * dialog's onConfirmation dismisses it and then runs execute with the same view.
 */
package com.android.foundation.ui.listener;

import android.view.View;

import com.android.foundation.ui.component.FNAlertDialog;

/**
 * Click listener of the framework. Implementations put the action in execute(View). An action that
 * must be confirmed first returns true from isConfirmationAction(View): the click then shows an
 * OK/Cancel alert with confirmationMessage(View), and execute runs only on OK.
 */
@FunctionalInterface
public interface FNOnClickListener extends View.OnClickListener {

    void execute(View view);

    default boolean isConfirmationAction(View view) {
        return false;
    }

    /**
     * The text of the confirmation alert. Null means no text of its own; the alert then asks the
     * generic "are you sure" question.
     */
    default String confirmationMessage(View view) {
        return null;
    }

    @Override
    default void onClick(View view) {
        if (!isConfirmationAction(view)) {
            execute(view);
            return;
        }
        String message = confirmationMessage(view);
        // A fresh dialog is built on each click, using the clicked view's context.
        FNAlertDialog dialog = new FNAlertDialog(view.getContext(), true, false) {
            @Override
            public void onConfirmation() {
                dismiss();
                // Qualified: the dialog has an execute(View) of its own.
                FNOnClickListener.this.execute(view);
            }
        };
        // A null message selects the string resource fn_confirm_default instead.
        if (message != null) {
            dialog.show(message);
        } else {
            dialog.show(com.android.foundation.R.string.fn_confirm_default);
        }
    }
}
