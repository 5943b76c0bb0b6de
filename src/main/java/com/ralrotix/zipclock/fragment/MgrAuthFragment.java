/*
 * Shows a clock-in punch's violations and collects a manager PIN to authorize it. getArgs reads
 * the punch bean, and dataToView fills in the employee, the shift and clock-in times and the first
 * violation messages. The button labelled manager_auth (cancelButton) then switches to PIN entry
 * through changeView, and the submit button or the keyboard done action sends the PIN with the
 * punch to the server. The back key or another changeView call switches back, and the dialog field
 * keeps the last alert shown so that a screen timeout can close it before leaving.
 */
package com.ralrotix.zipclock.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEClockInPunch;
import com.ralrotix.zipclock.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclock.helper.ZCVioMsg;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.Map;

public class MgrAuthFragment extends HWFragment {

    /**
     * Punch passed in as the "bneClockInPunch" parcelable; the display steps read it and
     * doManagerAuth copies it into the request.
     */
    private BNEClockInPunch bneClockInPunch;
    private FNTextView employeeName, schedule_time, clockInTimeView, auth_msg;
    private FNUserImage employeeImg;
    private LinearLayout employee_authContainer, warningMsgContainer;
    private FNEditText empPinView;
    private FNButton saveButton, cancelButton;
    /**
     * Last alert shown, from validation or a server warning; kept so onScreenTimedOut can dismiss
     * it.
     */
    private FNAlertDialog dialog;

    @Override
    protected void getArgs() {
        bneClockInPunch = getParcelable("bneClockInPunch");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.manager_auth_fragment;
    }

    @Override
    protected void loadView() {
        employeeName = findViewById(R.id.employeeName);
        schedule_time = findViewById(R.id.schedule_time);
        clockInTimeView = findViewById(R.id.clock_in_time);
        employeeImg = findViewById(R.id.empImg);
        auth_msg = findViewById(R.id.auth_msg);
        employee_authContainer = findViewById(R.id.employee_authContainer);
        empPinView = findViewById(R.id.empPinView);
        saveButton = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
        warningMsgContainer = findViewById(R.id.warningMsgContainer);
        FNUIUtil.setBackgroundRect(findViewById(R.id.warningContainer), com.android.foundation.R.color.header_gray, 10.0F);
    }

    @Override
    protected void setClickListeners() {
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The keyboard done/enter action submits like the submit button; returning false leaves
        // the event to the view's default handling.
        empPinView.setOnEditorActionListener((v, actionId, event) -> {
            if (isDoneOnEnter(event, actionId)) doManagerAuth(v);
            return false;
        });
    }

    @Override
    public void execute(View v) {
        if (v.getId() == R.id.submitButton) doManagerAuth(v);
        else if (v.getId() == R.id.cancelButton) changeView();
    }

    /**
     * Toggles between the violation summary and the PIN panel. The visibility of
     * employee_authContainer is both the state and the switch: it is flipped first, and both
     * buttons are then set from the new value. With the panel now shown, the manager_auth button
     * is hidden and the submit button appears; on the way back the reverse happens.
     */
    private void changeView() {
        auth_msg.setText(bneClockInPunch.isBrk ? R.string.brk_violationinfo_manager : R.string.violation_info_manager);
        // For a break punch, the single line2 row added by dataToView is replaced by one row per
        // known violation ID. Non-break punches keep the rows built in dataToView.
        if (bneClockInPunch.isBrk) {
            // The container is cleared once, then holds one row per recognised violation.
            warningMsgContainer.removeAllViews();
            for (String vioID : bneClockInPunch.violationArray) {
                // Empty IDs and IDs that ZCVioMsg.fromID returns null for are skipped, so an array
                // holding one known ID, an empty string and an unknown ID yields one row.
                if (!isEmpty(vioID) && ZCVioMsg.fromID(vioID) != null) {
                    ZCVioMsg violationMsg = ZCVioMsg.fromID(vioID);
                    LinearLayout msgRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.voilation_msg_row, warningMsgContainer, false);
                    ((FNTextView) msgRow.findViewById(R.id.violationMsg)).setText(violationMsg.getMessage());
                    warningMsgContainer.addView(msgRow);
                }
            }
        }
        employee_authContainer.setVisibility(isShowEmployeePinView() ? View.INVISIBLE : View.VISIBLE);
        cancelButton.setVisibility(isShowEmployeePinView() ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(!isShowEmployeePinView() ? View.GONE : View.VISIBLE);
        saveButton.setText(R.string.authorize);
    }

    /**
     * The panel's visibility is the only record of the current mode; INVISIBLE counts as hidden.
     */
    private boolean isShowEmployeePinView() {
        return employee_authContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void setAccessibility() {
        // Starting state: only the manager_auth button is offered, and submit appears once
        // changeView opens the PIN panel.
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dataToView() {
        float radius = getHostActivity().getResources().getDimension(R.dimen._50dp);
        FNUIUtil.setBackgroundRect(saveButton, R.color.status_submitted, radius);
        employeeName.setText(currentUser().getTitle());
        // With no current shift the schedule line is hidden and its text left empty; otherwise it
        // reads the schedule label, a space and shiftTiming().
        schedule_time.setVisibility(!isEmpty(bneClockInPunch.currentShift) ? View.VISIBLE : View.GONE);
        schedule_time.setText(!isEmpty(bneClockInPunch.currentShift) ? FNStringUtil.getStringForID(com.calvolia.foundation.R.string.schedule).concat(" " + bneClockInPunch.currentShift.shiftTiming()) : "");
        schedule_time.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        employeeImg.setURL(currentUser().objUrl, currentUser().getTitle());
        clockInTimeView.setText(FNStringUtil.getStringForID(R.string.clockInTime).concat(" " + bneClockInPunch.punchDetails.startTimeString()));
        clockInTimeView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        auth_msg.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        LinearLayout msgRow;
        // Break punches get a message built from the break type and rule minutes plus one undotted
        // row with the second line. Other punches get one dotted row per recognised violation ID.
        if (bneClockInPunch.isBrk) {
            EOTdyEmpBrkDetail eoTdyEmpBrkDetail = bneClockInPunch.punchDetails.brkDetails;
            auth_msg.setText(FNStringUtil.getStringForID(R.string.brk_violationinfo_manager_line1, eoTdyEmpBrkDetail.breakType(), eoTdyEmpBrkDetail.brkRuleMins));
            msgRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.voilation_msg_row, warningMsgContainer, false);
            msgRow.findViewById(R.id.dot_icon).setVisibility(View.GONE);
            ((FNTextView) msgRow.findViewById(R.id.violationMsg)).setText(R.string.brk_violationinfo_manager_line2);
            warningMsgContainer.addView(msgRow);
        } else {
            auth_msg.setText(R.string.violation_info_manager);
            for (String vioID : bneClockInPunch.violationArray) {
                if (!isEmpty(vioID) && ZCVioMsg.fromID(vioID) != null) {
                    ZCVioMsg violationMsg = ZCVioMsg.fromID(vioID);
                    msgRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.voilation_msg_row, warningMsgContainer, false);
                    ((FNTextView) msgRow.findViewById(R.id.violationMsg)).setText(violationMsg.getMessage());
                    warningMsgContainer.addView(msgRow);
                }
            }
        }
        cancelButton.setText(R.string.manager_auth);
    }

    /**
     * Returns at once when the PIN is empty. Otherwise it posts the PIN, the chosen punchDetails
     * fields plus punchPK, the violation IDs, isBrk and, only when it is not null, isClkOut. A
     * warning response is shown in a dialog and the screen stays; any other response passed to the
     * callback calls reloadBackScreen.
     */
    private void doManagerAuth(View v) {
        if (!isValidAuth()) return;
        String servicesName = "EOSiteMain_mgrPinAuthorization";
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(servicesName, new FNView(v), application().actionURLs(servicesName));
        httpRequest.addToObjectHash("mgrPin", getTextFromView(empPinView));
        // The tilde-separated key list picks the punch fields to send; punchPK is added afterwards
        // as its own entry.
        Map<String, Object> punchObjectHash = bneClockInPunch.punchDetails.objectMapForKeys("busiDate~startTime~isApproved~empTitle~empPayRate~empPK~eoEmpJobCodePK~brkDetails");
        punchObjectHash.put("punchPK", bneClockInPunch.punchDetails.punchPK);
        httpRequest.addToObjectHash("punchDetails", punchObjectHash);
        httpRequest.addToObjectHash("violationArray", bneClockInPunch.violationArray);
        httpRequest.addToObjectHash("isBrk", bneClockInPunch.isBrk);
        if (bneClockInPunch.isClkOut != null)
            httpRequest.addToObjectHash("isClkOut", bneClockInPunch.isClkOut);
        httpRequest.setShowError(true);
        httpRequest.setShowInfo(false);
        startHttpWorker((tag, httpResponse) -> {
            if (httpResponse.isWarning()) {
                dialog = new FNAlertDialog(getLifecycleActivity(), false, true);
                dialog.show(httpResponse.message());
            } else reloadBackScreen();
        }, httpRequest);
    }

    /**
     * Checks only that the PIN field is not empty; an empty field shows the invalid_emppin message
     * and returns false.
     */
    private boolean isValidAuth() {
        String errorMsg = !isEmptyView(empPinView) ? null : FNStringUtil.getStringForID(R.string.invalid_emppin);
        if (isNonEmptyStr(errorMsg)) {
            dialog = new FNAlertDialog(getLifecycleActivity()) {
            };
            dialog.show(errorMsg);
        } else return true;
        return false;
    }

    /**
     * While the PIN panel is shown, back closes it through changeView, clears the typed PIN and
     * returns false; with the panel hidden it returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (isShowEmployeePinView()) {
            changeView();
            empPinView.setText(null);
            return false;
        }
        return true;
    }

    @Override
    public boolean isTimedOutScreen() {
        return true;
    }

    @Override
    public void onScreenTimedOut() {
        FNUIUtil.hideKeyboard(getLifecycleActivity());
        // Closing the alert first keeps it from outliving the popped screen.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        popBackStack();
    }
}
