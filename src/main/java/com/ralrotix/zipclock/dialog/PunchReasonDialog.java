/*
 * A dialog that asks for a free-text punch reason. Save is accepted only when the reason field is
 * non-empty; otherwise an error indicator is shown and the dialog stays open. The cancel button is
 * relabeled to skip; it hides the keyboard, dismisses and calls onCancelConfirmation. Callers read
 * the text through getReason, and a touch outside the dialog closes it.
 */
package com.ralrotix.zipclock.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class PunchReasonDialog extends FNAlertDialog {
    private FNButton cancelBtn, saveBtn;
    private FNEditText reasonEditText;
    private final Context context;

    /*Instantiates new PunchReasonDialog dialog */
    protected PunchReasonDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int layoutID() {
        return R.layout.punch_reason_dialog;
    }


    /**
     * Left empty, so no header styling is applied.
     */
    @Override
    protected void loadHeader() {
    }

    @Override
    protected void loadBody() {
        // The buttons are found here because loadFooter uses both saveBtn and cancelBtn, which it
        // can do only after the body has loaded.
        saveBtn = findViewById(R.id.submitButton);
        cancelBtn = findViewById(R.id.cancelButton);
        float radius = getContext().getResources().getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRect((findViewById(R.id.dialogContainer)),R.color.bg_color,radius);
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer),android.R.color.white,new float[]{0,0,0,0,radius,radius,radius,radius});
        float btnRadius = getDimension(R.dimen._50dp);
        FNUIUtil.setBackgroundRect((saveBtn),R.color.new_green_color,btnRadius);
        findViewById(R.id.btn_cancel_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
        reasonEditText=findViewById(R.id.reason_edit_text);
    }

    @Override
    protected void loadFooter(){
        super.loadFooter();
        // The green pill background is set again after the base footer setup, so it is the last
        // background applied to the save button.
        FNUIUtil.setBackgroundRect((saveBtn),R.color.new_green_color,getDimension(R.dimen._50dp));
        cancelBtn.setText(com.calvolia.foundation.R.string.skip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void execute(View view) {
        // Clicks are routed by view id; any id other than submit or cancel is ignored.
        if(view.getId() == R.id.submitButton)
        {
            if(FNObjectUtil.isEmptyView(reasonEditText))
                FNUIUtil.showErrorIndicator(getContext(),FNStringUtil.getStringForID(R.string.plz_enter_comment));
            else {
                // onConfirmation runs before dismiss, so getReason can still read the field inside
                // the hook.
                onConfirmation();
                dismiss();
            }
        } else if (view.getId() == R.id.cancelButton)
        {
            // The keyboard is hidden before dismissing so it does not stay on screen after the
            // dialog closes.
            FNUIUtil.hideKeyBoard(context,view);
            dismiss();
            onCancelConfirmation();
        }
    }

    public String getReason(){
        return FNObjectUtil.getTextFromView(reasonEditText);
   }

}
