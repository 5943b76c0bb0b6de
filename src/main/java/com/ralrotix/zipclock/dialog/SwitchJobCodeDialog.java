/*
 * Confirms a switch from one job code to another. It shows a live message with the current time
 * and, when site tips are enabled, cash and credit tip fields. loadBody wires a running
 * Chronometer whose tick handler rewrites its own text, and dismiss stops it and hides the
 * keyboard. On confirmation, onConfirm, which is empty here, receives a flag, and getCashTip and
 * getCreditTip read the tip fields.
 */
package com.ralrotix.zipclock.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Chronometer;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.entity.EOEmpJobCode;

public class SwitchJobCodeDialog extends FNAlertDialog {

    /**
     * May be null and is then shown as the no-job-code text; selectedJobCode is dereferenced
     * without a check and must be non-null.
     */
    private EOEmpJobCode previousJobCode;
    private EOEmpJobCode selectedJobCode;
    private FNCurrencyField cashTipView, creditTipView;
    private Chronometer digitalClock;

    private EOTdyEmpPunDetail currentPunch;
    private boolean isSiteTipEnable;

    protected SwitchJobCodeDialog(Context context, EOEmpJobCode previousJobCode, EOEmpJobCode selectedJobCode, EOTdyEmpPunDetail punch, boolean isSiteTipEnable) {
        super(context, true, false);
        this.previousJobCode = previousJobCode;
        this.selectedJobCode = selectedJobCode;
        this.currentPunch = punch;
        this.isSiteTipEnable = isSiteTipEnable;
    }

    @Override
    protected void loadHeader() {
        float radius = FNUIUtil.getDimension(R.dimen._10dp);
        FNUIUtil.setBackgroundRound(findViewById(R.id.DialogNLayout), R.color.bg_color, new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        FNUIUtil.setBackgroundRound(findViewById(R.id.pop_up_footer), android.R.color.white, new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
    }

    @Override
    protected void loadBody() {
        digitalClock = findViewById(R.id.clockOutTimeMSgTxt);
        cashTipView = findViewById(R.id.cashTipView);
        creditTipView = findViewById(R.id.creditTipView);
        // The tip fields show only when site tips are on; they are prefilled from the punch when
        // one is given and otherwise keep their defaults.
        if (isSiteTipEnable) {
            findViewById(R.id.tipLayout).setVisibility(View.VISIBLE);
            if (currentPunch != null) {
                cashTipView.setValue(currentPunch.cashTips);
                creditTipView.setValue(currentPunch.ccTips);
            }
        } else {
            findViewById(R.id.tipLayout).setVisibility(View.GONE);
        }

        // Each tick replaces the chronometer's text with the whole message, so the "at" time
        // follows the current clock while the dialog stays open, instead of showing elapsed time.
        digitalClock.setOnChronometerTickListener(chronometer -> chronometer.setText(FNUIUtil.fromHtml("<font color='#737680'>You are switching from </font>" + "<font color='#54A2F2'>" + (!FNObjectUtil.isEmpty(previousJobCode) ? previousJobCode.jobTitle : FNStringUtil.getStringForID(R.string.no_job_code)) + "</font> <font color='#737680'> to </font>" + "<font color='#54A2F2'>" + selectedJobCode.jobTitle + "</font>" + "<font color='#737680'> at </font><font color='#5cc890'>" + FNTimeUtil.currentTime().timeString() + "</font>")));
        digitalClock.start();
    }

    @Override
    protected void loadFooter() {
        // The label is save_n_switch when tips are shown and switch_txt otherwise.
        setPositiveBtnTxt(FNStringUtil.getStringForID(isSiteTipEnable ? R.string.save_n_switch : R.string.switch_txt));
        super.loadFooter();
        FNUIUtil.setBackground(FNUIUtil.getDrawable(com.android.foundation.R.drawable.submit_button), okButton);
    }

    /**
     * Reads the field through longValue(), so if the field holds a fractional amount such as
     * 12.75, the result would be 12. Call this only after loadBody has found the views.
     */
    public long getCashTip() {
        return cashTipView.getValue().longValue();
    }

    public long getCreditTip() {
        return creditTipView.getValue().longValue();
    }

    public void onConfirm(boolean shouldShowTip) {

    }

    @Override
    public void onConfirmation() {

        // The flag is true when the target job code allows tips or there is no previous code, so
        // switching from none to a code without tips still passes true.
        onConfirm(selectedJobCode.enableTip || FNObjectUtil.isEmpty(previousJobCode));

        dismiss();
    }

    @Override
    public void dismiss() {
        // Relies on loadBody having run, since the tip views and the clock are dereferenced here.
        FNUIUtil.hideKeyBoard(FNApplicationHelper.application().getContext(), cashTipView.getFocusedChild());
        FNUIUtil.hideKeyBoard(FNApplicationHelper.application().getContext(), creditTipView.getFocusedChild());
        // Stops the ticking started in loadBody before the base dismiss runs.
        digitalClock.stop();
        super.dismiss();
    }

    @Override
    protected int layoutID() {
        return R.layout.switch_jobcode_dialog;
    }
}
