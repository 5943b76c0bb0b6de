/*
 * Builds a no-title dialog 90% of the screen wide and sends its submit and cancel clicks to
 * overridable hooks, chosen by two flags that are fixed at construction. onCreate inflates
 * layoutID(), sizes the window, then fills the layout through loadHeader, loadBody and loadFooter.
 * The message and submit label given before the first show are held in fields and applied by those
 * steps; once the views exist they are written to directly. Every click ends in execute, which
 * picks the hook and then dismisses whatever the hook left open.
 */
package com.android.foundation.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.foundation.R;

/**
 * The app's message dialog, in three kinds:
 * - plain (neither flag): one OK button, which calls onDefault();
 * - warning: one OK button, which calls onWarningDismiss();
 * - confirmation: submit calls onConfirmation(), cancel calls onCancelConfirmation().
 * Each hook dismisses by default, and the dialog is dismissed after the hook in any case, so an
 * override only adds its action. Subclasses may give their own layout (layoutID()) with the
 * footer ids submitButton and cancelButton, and fill it in loadHeader/loadBody/loadFooter,
 * which run in that order from onCreate.
 */
public class FNAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Share of the screen width the dialog window takes; on a 1080-pixel-wide display the window
     * is 972 pixels wide.
     */
    private static final float WIDTH_FRACTION = 0.9f;

    /**
     * When both flags are true, the confirmation kind wins in the title, the button labels and the
     * submit hook.
     */
    protected final boolean isConfirmation;
    protected final boolean isWarning;
    /**
     * Null until loadFooter runs, and still null after it if the layout has no view with that id.
     */
    protected FNButton okButton;
    protected FNButton cancelButton;
    /**
     * Held here because show(String) usually runs before onCreate, when messageView is still null;
     * loadBody copies it into the view.
     */
    private String message;
    private String positiveBtnTxt;
    private FNTextView messageView;

    public FNAlertDialog(Context context) {
        this(context, false, false);
    }

    public FNAlertDialog(Context context, boolean isConfirmation, boolean isWarning) {
        super(context);
        this.isConfirmation = isConfirmation;
        this.isWarning = isWarning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform refuses a window feature request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutID());
        Window window = getWindow();
        if (window != null) {
            // Transparent so the rounded corners of the layout show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * WIDTH_FRACTION);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A touch outside does not close the dialog, so closing by touch always goes through the
        // button hooks.
        setCanceledOnTouchOutside(false);
        loadHeader();
        loadBody();
        loadFooter();
    }

    protected int layoutID() {
        return R.layout.fn_alert_dialog;
    }

    /**
     * The title of the default layout names the kind of dialog.
     */
    protected void loadHeader() {
        FNTextView titleView = findViewById(R.id.fnAlertTitle);
        if (titleView != null) {
            titleView.setText(isConfirmation ? R.string.fn_alert_title_confirm
                    : isWarning ? R.string.fn_alert_title_warning : R.string.fn_alert_title_info);
        }
    }

    /**
     * The default layout shows the message; its cancel button is shown only for a confirmation,
     * whose buttons read Yes / No.
     */
    protected void loadBody() {
        messageView = findViewById(R.id.fnAlertMessage);
        if (messageView != null) {
            messageView.setText(message);
        }
        // This label is overwritten in loadFooter when setPositiveBtnTxt gave one, because
        // loadFooter runs after this method.
        FNButton submit = findViewById(R.id.submitButton);
        if (submit != null) {
            submit.setText(isConfirmation ? R.string.fn_alert_yes : R.string.fn_alert_ok);
        }
    }

    /**
     * Finds the footer buttons, routes their clicks to this dialog, shows the cancel button of a
     * confirmation and applies the text given to setPositiveBtnTxt.
     */
    protected void loadFooter() {
        okButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
        if (okButton != null) {
            okButton.setOnClickListener(this);
            if (positiveBtnTxt != null) {
                okButton.setText(positiveBtnTxt);
            }
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
            // The cancel button and its wrapper are only made visible here; for the other kinds
            // they keep whatever visibility the layout gives them.
            if (isConfirmation) {
                View cancelLayout = findViewById(R.id.btn_cancel_layout);
                if (cancelLayout != null) {
                    cancelLayout.setVisibility(View.VISIBLE);
                }
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Label of the submit button; call before loadFooter runs (e.g. at the start of an
     * overriding loadFooter).
     */
    public void setPositiveBtnTxt(String text) {
        this.positiveBtnTxt = text;
        // Before onCreate the text is only stored; once loadFooter has found the button, the
        // change is applied at once.
        if (okButton != null) {
            okButton.setText(text);
        }
    }

    public void show(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
        // On the first call this triggers onCreate, which shows the stored message; on later calls
        // the view was already updated above.
        show();
    }

    public void show(int messageResId) {
        // Resolves the text now with the dialog's context and then follows the String path.
        show(getContext().getString(messageResId));
    }

    @Override
    public void onClick(View view) {
        execute(view);
    }

    /**
     * Calls the hook of the button pressed, then dismisses the dialog if the hook left it open.
     */
    public void execute(View view) {
        // A view other than the two footer buttons calls no hook but is still dismissed below.
        int id = view.getId();
        if (id == R.id.submitButton) {
            if (isConfirmation) {
                onConfirmation();
            } else if (isWarning) {
                onWarningDismiss();
            } else {
                onDefault();
            }
        } else if (id == R.id.cancelButton) {
            onCancelConfirmation();
        }
        // The default hooks have already dismissed, so this check avoids a second dismiss, while
        // an override that skips super is still closed here.
        if (isShowing()) {
            dismiss();
        }
    }

    public void onConfirmation() {
        dismiss();
    }

    public void onCancelConfirmation() {
        dismiss();
    }

    public void onDefault() {
        dismiss();
    }

    public void onWarningDismiss() {
        dismiss();
    }

    /**
     * Resources.getDimension gives the value in pixels for the current display, e.g. 16dp at
     * density 2 is 32.0.
     */
    public float getDimension(int dimenResId) {
        return getContext().getResources().getDimension(dimenResId);
    }
}
