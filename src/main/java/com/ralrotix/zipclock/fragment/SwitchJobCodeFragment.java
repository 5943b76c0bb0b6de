/*
 * Shows the employee's other job codes as a grid and switches the current punch to the one tapped.
 * getArgs reads the current job code, the code list, the punch and the tip flag. loadView fills
 * the grid with every code except the current one. Tapping a tile prepares a switch request for
 * the punch and opens SwitchJobCodeDialog. Its onConfirm always sends the request, adding tip
 * amounts only when isConfirmed is true. The previous screen is reloaded after a success, or after
 * an error message has been dismissed.
 */
package com.ralrotix.zipclock.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.dialog.SwitchJobCodeDialog;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class SwitchJobCodeFragment extends HWFragment {

    GridView gridView;
    /**
     * The job code the punch uses now. It is left out of the grid and passed to the dialog.
     */
    EOEmpJobCode currentJobCode;
    EOTdyEmpPunDetail currentPunch;
    ArrayList<EOEmpJobCode> empJobCodeArrayList = new ArrayList<>();
    /**
     * From the "enableTip" argument and passed unchanged to SwitchJobCodeDialog.
     */
    boolean enableTip;

    @Override
    protected void getArgs() {
        currentJobCode = getParcelable("selectedJobCode");
        empJobCodeArrayList = getParcelableArrayList("jobCodeArray");
        currentPunch = getParcelable("currentPunch");
        enableTip = getArgsBoolean("enableTip");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.switch_jobcode_fragment;
    }

    @Override
    protected void loadView() {
        gridView = findViewById(R.id.gridview);
        // Each grid tile is a myclock_layout bound through createRow.
        gridView.setAdapter(setListAdapter(getJobcodeArrayList(), R.layout.myclock_layout));
    }

    @Override
    protected void dataToView() {
    }

    @Override
    public void createRow(View baseView, Object dataObject) {
        final EOEmpJobCode jobCode = (EOEmpJobCode) dataObject;
        // Only the first of the layout's two tiles is used for a job code.
        baseView.findViewById(R.id.tile2).setVisibility(View.GONE);
        LinearLayout lytTile = baseView.findViewById(R.id.tile1);
        FNTextView jobCodeTitle = lytTile.findViewById(R.id.textView_1);
        View iconView = lytTile.findViewById(R.id.iconView_1);
        FNUIUtil.setBackgroundRect(iconView,  com.android.foundation.R.color.disableSubmitButtonColor, R.color.new_green_color,FNUIUtil.getDimensionInt(R.dimen._2dp),FNUIUtil.getDimensionInt(R.dimen._100dp));
        jobCodeTitle.setText(jobCode.jobTitle);
        baseView.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                switchJob(jobCode, view);
            }
        });
    }

    private void switchJob(EOEmpJobCode jobCode, View view) {
        // The request is built before the dialog opens, so onConfirm can add the tip fields to the
        // same object. headerID identifies the punch being changed.
        final FNHttpRequest request = FNHttpUtil.initPostRequest("EOTdyEmpPunDetail_switchJobCode",
                new FNView(view),
                application().actionURLs("EOTdyEmpPunDetail_switchJobCode"));
        request.addToQueryParamHash("headerID", currentPunch.primaryKey);
        // No info message appears on success, but errors are shown.
        request.setShowInfo(false);
        request.setShowError(true);
        request.addToObjectHash("swJobPK",jobCode.primaryKey);
        request.addToObjectHash("isApproved",currentPunch.isApproved);
        request.addToObjectHash("statusIID",currentPunch.statusIID);

        new SwitchJobCodeDialog(getContext(), currentJobCode, jobCode,currentPunch,enableTip) {
            @Override
            public void onConfirm(boolean isConfirmed) {
                if (isConfirmed) {
                    // Tip amounts come from the dialog and are attached only on confirmation.
                    request.addToObjectHash("cashTips", getCashTip());
                    request.addToObjectHash("ccTips", getCreditTip());
                }
                SwitchJobCodeFragment.this.startHttpWorker(new IHttpCallback() {
                    @Override
                    public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse response) {
                        // The flag is set before reloadBackScreen is called.
                        SwitchJobCodeFragment.this.willReloadBackScreen = true;
                        SwitchJobCodeFragment.this.reloadBackScreen();
                    }

                    @Override
                    public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
                        // An error also reloads the previous screen once its message is dismissed.
                        if (httpResponse.isError()) {
                            SwitchJobCodeFragment.this.willReloadBackScreen = true;
                            SwitchJobCodeFragment.this.reloadBackScreen();
                        }
                    }
                }, request
                );
            }
        }.show();
    }

    @Override
    public void execute(View view) {

    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void setClickListeners() {
    }

    /**
     * Filters by primaryKey. Codes A, B and C with current code B give A and C. When
     * currentJobCode is empty, every code is kept.
     */
    private ArrayList<EOEmpJobCode> getJobcodeArrayList(){
        ArrayList<EOEmpJobCode> jobCodeArrayList = new ArrayList<>();
        for (EOEmpJobCode jobCode : empJobCodeArrayList) {
            if (isEmpty(currentJobCode) || jobCode.primaryKey != currentJobCode.primaryKey) {
                jobCodeArrayList.add(jobCode);
            }
        }
        return jobCodeArrayList;
    }
}
