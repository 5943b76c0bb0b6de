/*
 * A clock-out dialog that shows the next shift when scheduling exists, a live clock of the current
 * time, an optional notes field and, for crew with tips enabled, cash and credit tip fields.
 * loadBody finds the views, starts the clock and prefills any tips already recorded today.
 * Confirming passes the notes text to onConfirm and then dismisses. dismiss hides the keyboard for
 * both tip fields and stops the clock. Callers read the tips through getCashTip and getCreditTip,
 * which depend on the fields found in loadBody.
 */
package com.ralrotix.zipclock.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.entity.EOCurrentUser;

public class ClockOutDialog extends FNAlertDialog {

    private FNCurrencyField cashTipView, creditTipView;
    private FNEditText notes;
    private Chronometer digitalClock;
    private EOCurrentUser currentUser;
    private EOEmpShift upcomingShift;
    private boolean isShowNotes, enableTips;
    private EOTdyEmpPunDetail eoTdyEmpPunDetail;
    /*Instantiates new ClockOutDialog dialog */
    protected ClockOutDialog(Context context, EOEmpShift upcomingShift, EOTdyEmpPunDetail eoEmpPunDetail, boolean isShowNotes, boolean enableTips) {
        super(context,true, false);
        this.upcomingShift = upcomingShift;
        this.isShowNotes = isShowNotes;
        this.enableTips = enableTips;
        this.eoTdyEmpPunDetail = eoEmpPunDetail;
        currentUser = FNApplicationHelper.application(HWApplication.class).getLoggedInUser();
    }

    @Override
    protected int layoutID() {
        return R.layout.clockout_dialog;
    }


    @Override
    protected void loadHeader() {
        float radius = getContext().getResources().getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRound(findViewById(R.id.DialogNLayout),R.color.bg_color,new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer),android.R.color.white,new float[]{0,0,0,0,radius,radius,radius,radius});
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
    }

    @Override
    protected void loadBody() {
        // show upcoming shift
        if (currentUser.isZipSchExist()) {
            findViewById(R.id.upcomingShiftLayout).setVisibility(View.VISIBLE);
            if (upcomingShift != null) {
                // This local variable hides the field of the same name, so the field is reached
                // through this.upcomingShift on the next line.
                FNTextView upcomingShift = findViewById(R.id.upcomingShift);
                upcomingShift.setText(this.upcomingShift.upcomingShiftString());
            } else {
                FNTextView upcomingShift = findViewById(R.id.upcomingShift);
                upcomingShift.setText(R.string.noUpcomingSch);
            }
        }
        cashTipView = findViewById(R.id.cashTipView);
        creditTipView = findViewById(R.id.creditTipView);
        digitalClock = findViewById(R.id.clockOutTimeMSgTxt);
        notes = findViewById(com.calvolia.foundation.R.id.notes);
        LinearLayout tipLayout = findViewById(R.id.tipLayout);
        // On each tick the listener overwrites the chronometer's elapsed-time text with the
        // current time of day, so the view works as a clock, not a timer.
        digitalClock.setOnChronometerTickListener(chronometer -> chronometer.setText(FNTimeUtil.currentTime().timeString()));
        digitalClock.start();
        if(isShowNotes) {
            notes.setVisibility(View.VISIBLE);
        } else {
            notes.setVisibility(View.GONE);
            // When hidden, the notes field is also disabled so it cannot take input.
            notes.setEnabled(false);
        }
        // Tips are shown only when both the enableTips flag is on and the user is crew; in any
        // other case the whole tip layout is gone.
        if(enableTips && currentUser.isCrew())
        {
            tipLayout.setVisibility(View.VISIBLE);
            // Without a punch detail, the tip fields keep their layout defaults; otherwise they
            // are prefilled from today's recorded cash and card tips.
            if(eoTdyEmpPunDetail != null)
            {
                cashTipView.setValue(Integer.valueOf(eoTdyEmpPunDetail.cashTips));
                creditTipView.setValue(Integer.valueOf(eoTdyEmpPunDetail.ccTips));
            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadFooter(){
        // The positive button is relabeled to the clock-out text before the base footer is built.
        setPositiveBtnTxt(FNStringUtil.getStringForID(R.string.clock_Out));
        super.loadFooter();
        FNUIUtil.setBackground(FNUIUtil.getDrawable(com.android.foundation.R.drawable.submit_button),findViewById(R.id.submitButton));
    }

    public long getCashTip(){
       // Reads the field's current value as a Number and narrows it to long; cashTipView is found
       // in loadBody, so call this only after the body has loaded.
       return cashTipView.getValue().longValue();
    }

    public long getCreditTip(){
        return creditTipView.getValue().longValue();

    }

    @Override
    public void onConfirmation() {
        // The notes text is read before dismiss, which stops the clock and closes the dialog.
        onConfirm(FNObjectUtil.getTextFromView(notes));
        dismiss();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden for whichever child of each tip field has focus, and the
        // chronometer is stopped so it no longer ticks after the dialog closes.
        FNUIUtil.hideKeyBoard(FNApplicationHelper.application().getContext(), cashTipView.getFocusedChild());
        FNUIUtil.hideKeyBoard(FNApplicationHelper.application().getContext(), creditTipView.getFocusedChild());
        digitalClock.stop();
        super.dismiss();
    }

    /*hook for subclasses, called when confirmation action is performed */
    public void onConfirm(String notes){

    }

}
