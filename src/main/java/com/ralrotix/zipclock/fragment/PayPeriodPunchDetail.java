/*
 * Shows one employee's punches for a group of dates as a list, with buttons on each row to act on
 * a punch and a tap that opens AddEditPunch. The arguments fill bneDatePunches and three mode
 * flags. loadView feeds listObjects() into the list, and createRow draws each punch according to
 * those flags. Server actions and results sent back from AddEditPunch remove or replace punches
 * through listObjects(punch), which also rewrites bneDatePunches.sortedPunches, so each refresh
 * starts from that shared list. An empty list calls reloadBackScreen. The last changed punch is
 * kept in updatedPunch and returned when the user presses back.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.entity.EOTdyEmpDetail;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.entity.EOTwkEmpDetail;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PayPeriodPunchDetail extends HWFragment {

    private String headerString;
    private BNEDatePunches bneDatePunches;
    private View
            headerContainer,
            rowContainer;

    private FNImageView callLayout;
    private LinearLayout
            actionHdrLayout;
    private FNTextView
            empName,
            jobCodeDesc;

    private FNUserImage empImg;
    private FNCellNumberField ContactPerson;
    /**
     * Mode flags from the arguments, each false when absent. isUnAuthPunches sets the row layout
     * and buttons, and isMisMatchPunches sends button 3 to the resolve call. isOpenPunches is only
     * passed on to AddEditPunch.
     */
    private boolean
            isOpenPunches,
            isUnAuthPunches,
            isMisMatchPunches;
    private LinearLayout workSummarLayout;
    /**
     * Set only by updatePunch; when non-null, onBackPressed returns it to the previous screen
     * under "updatedPunch".
     */
    private EOTdyEmpPunDetail updatedPunch;
    private ArrayList<EOEmpJobCode> eoCustJobTitleArray;

    @Override
    protected void getArgs() {
        bneDatePunches = getParcelable("punchesObj");
        headerString = getArgsString("headerTxt");
        isUnAuthPunches = getArgsBoolean("isUnAuthPunches", false);
        isMisMatchPunches = getArgsBoolean("isMisMatchPunches", false);
        isOpenPunches = getArgsBoolean("isOpenPunches", false);
        eoCustJobTitleArray = getParcelableArrayList("eoCustJobTitleArray");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.punch_detail;
    }

    @Override
    protected void loadView() {
        addDateRangeComp((LinearLayout) findViewById(R.id.dateContainer), FNStringUtil.getStringForID(R.string.calendar), false, true, null, false);
        headerContainer = findViewById(R.id.headerContainer);
        rowContainer = findViewById(com.android.foundation.R.id.rowContainerView);
        empImg = findViewById(com.calvolia.foundation.R.id.employeeImg);
        empName = findViewById(com.calvolia.foundation.R.id.ContactPersonName);
        callLayout = findViewById(com.calvolia.foundation.R.id.callLayout);
        jobCodeDesc = findViewById(com.calvolia.foundation.R.id.infoView1);
        actionHdrLayout = findViewById(com.android.foundation.R.id.actionHdrLayout);
        ContactPerson = findViewById(com.calvolia.foundation.R.id.ContactPerson);
        workSummarLayout = findViewById(R.id.workSummarLayout);

        // The list starts from the sorted punches of bneDatePunches, or from an empty list when
        // that object is empty, and each row is drawn by createRow.
        loadAltaListView(R.layout.request_detail_row, listObjects(), false, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    private ArrayList<EOTdyEmpPunDetail> listObjects() {
        // Has no side effects, unlike listObjects(punch), which also writes the result back into
        // bneDatePunches.sortedPunches.
        return !isEmpty(bneDatePunches) ? bneDatePunches.getSortedPunchesArray() : new ArrayList<>();
    }

    @Override
    protected void setAccessibility() {
        callLayout.setVisibility(View.GONE);
        headerContainer.setVisibility(View.GONE);
        // INVISIBLE keeps the row container's space in the layout, unlike the GONE views around
        // it.
        rowContainer.setVisibility(View.INVISIBLE);
        jobCodeDesc.setVisibility(View.VISIBLE);
        ContactPerson.setVisibility(View.GONE);
        workSummarLayout.setVisibility(View.GONE);
        actionHdrLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        empName.setText(bneDatePunches.title);
        empImg.setURL(bneDatePunches.objUrl, bneDatePunches.title);
        jobCodeDesc.setText(bneDatePunches.roleDescription);
        jobCodeDesc.setTextColor(FNUIUtil.getColor(getContext(), com.android.foundation.R.color.gray_default));

        // A screen opened with no punches left goes straight back instead of showing an empty
        // list.
        if (isEmpty(listObjects())) {
            reloadBackScreen();
        }
    }

    @Override
    public void execute(View v) {
    }

    @Override
    public void updateFramentData(Object paramObject) {
        if (paramObject != null) {
            ArrayList<EOTdyEmpPunDetail> arrayList = new ArrayList<>();
            if (paramObject instanceof EOTdyEmpPunDetail) {
                arrayList = listObjects((EOTdyEmpPunDetail) paramObject);
            } else if (paramObject instanceof BNEDatePunches) {
                bneDatePunches = (BNEDatePunches) paramObject;
                arrayList = bneDatePunches.getSortedPunchesArray();
            }
            setListViewAdapter(R.layout.request_detail_row, arrayList);

            if (isEmpty(arrayList)) {
                reloadBackScreen();
            }
        }
    }

    @Override
    public void createRow(View parentView, Object object) {
        final EOTdyEmpPunDetail eoTdyEmpPunDetail = (EOTdyEmpPunDetail) object;

        parentView.findViewById(com.android.foundation.R.id.rowContainerView).setVisibility(View.GONE);
        parentView.findViewById(R.id.empImg).setVisibility(View.GONE);
        final FNTextView punchDuration = parentView.findViewById(R.id.empNameView);
        // The duration line shows the total hours, with the unbalance text in brackets added only
        // when the punch is unbalanced.
        punchDuration.setText(eoTdyEmpPunDetail.ttlHrs() + " " + (eoTdyEmpPunDetail.isUnbalancePunch() ? "(" + FNStringUtil.getStringForID(R.string.unbalance) + ")" : ""));

        FNTextView displayTxtView1 = parentView.findViewById(R.id.displayString1);
        FNTextView displayTxtView2 = parentView.findViewById(com.android.foundation.R.id.displayString2);
        FNTextView jobTitleTxtView = parentView.findViewById(R.id.displayString5);
        FNFontViewField overnightShiftTxtView = parentView.findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);

        // In unauthorised mode the row shows separate clock-in and clock-out lines. Otherwise it
        // shows one HTML timing line and hides the second view.
        displayTxtView1.setText(isUnAuthPunches ? FNStringUtil.getStringForID(R.string.clockIn, eoTdyEmpPunDetail.startDateTimeString()) : FNUIUtil.fromHtml(eoTdyEmpPunDetail.timing()));
        displayTxtView2.setVisibility(isUnAuthPunches ? View.VISIBLE : View.GONE);
        displayTxtView2.setText(FNStringUtil.getStringForID(R.string.clockOut, eoTdyEmpPunDetail.endDateTimeString()));
        overnightShiftTxtView.setVisibility(eoTdyEmpPunDetail.isOverNight() ? View.VISIBLE : View.GONE);

        jobTitleTxtView.setText(eoTdyEmpPunDetail.jobTitle);
        // The job title shows only when the current user's showMultiJobCode is set and the punch
        // has a non-empty title.
        jobTitleTxtView.setVisibility(currentUser().showMultiJobCode && isNonEmptyStr(eoTdyEmpPunDetail.jobTitle) ? View.VISIBLE : View.GONE);

        // open punches (no end time) are highlighted in red
        if (eoTdyEmpPunDetail.endTime == null) {
            displayTxtView1.setTextColor(FNUIUtil.getColor(R.color.red_color));
            punchDuration.setTextColor(FNUIUtil.getColor(R.color.red_color));
        } else {
            displayTxtView1.setTextColor(FNConstants.lightBlackColor);
            punchDuration.setTextColor(FNConstants.lightBlackColor);
        }

        FNFontViewField actionBttn1 = parentView.findViewById(com.android.foundation.R.id.actionBttn1);
        actionBttn1.setText(com.android.foundation.R.string.icon_thumbs_up);
        actionBttn1.setTextColor(FNUIUtil.getColor(R.color.new_green_color));

        View actionBttn1Layout = parentView.findViewById(R.id.actionBttn1Layout);
        View actionBttn2Layout = parentView.findViewById(R.id.actionBttn2Layout);
        View actionBttn3Layout = parentView.findViewById(R.id.actionBttn3Layout);

        // With access, unauthorised mode shows buttons 1 and 2, and every other mode shows buttons
        // 2 and 3. Without access all three are hidden and the row itself is not clickable.
        actionBttn1Layout.setVisibility(isUnAuthPunches && eoTdyEmpPunDetail.canAccess ? View.VISIBLE : View.GONE);
        actionBttn2Layout.setVisibility(eoTdyEmpPunDetail.canAccess ? View.VISIBLE : View.GONE);
        actionBttn3Layout.setVisibility(eoTdyEmpPunDetail.canAccess && !isUnAuthPunches ? View.VISIBLE : View.GONE);

        parentView.setOnClickListener(eoTdyEmpPunDetail.canAccess ? v -> {
            openDetail(eoTdyEmpPunDetail);
        } : null);
        actionBttn1Layout.setOnClickListener((FNOnClickListener) v -> {
            // Passing true together with the approve confirmation text marks this as the approve
            // path. The result arrives in httpCallback, which removes the punch from the list.
            eoTdyEmpPunDetail.actionOnPunch(httpCallback, true, actionBttn1Layout, FNStringUtil.getStringForID(R.string.are_you_sure_to_approve_punch), new ArrayList<>(), 0L);
        });
        actionBttn3Layout.setOnClickListener((FNOnClickListener) v -> {
            if (isMisMatchPunches) {
                // In mismatch mode the callback's result object goes straight to
                // updateFramentData, so it may either remove a single punch or replace the whole
                // group.
                eoTdyEmpPunDetail.resolveMisMatchPunch((request, response) -> {
                    if (isMisMatchPunches) {
                        updateFramentData(response.resultObject());
                    }
                }, null, v, FNStringUtil.getStringForID(R.string.wantToDeletePunch));
            } else {
                // Passing false here, as opposed to true for button 1, selects the delete path,
                // with its own confirmation text. The same httpCallback handles the result.
                eoTdyEmpPunDetail.actionOnPunch(httpCallback, false, actionBttn3Layout, FNStringUtil.getStringForID(R.string.wantToDeletePunch), new ArrayList<>(), 0L);
            }
        });
    }

    private void openDetail(EOTdyEmpPunDetail eoTdyEmpPunDetail) {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", headerString);
        if (eoTdyEmpPunDetail != null) {
            bundle.putParcelable("eoTdyEmpPunDetail", eoTdyEmpPunDetail);
            // Employee details are built from this punch, with fallbacks taken from the group, so
            // AddEditPunch needs no extra lookup.
            bundle.putParcelable("eoEmpMain", eoEmpMain(eoTdyEmpPunDetail));
            bundle.putBoolean("isAddEditAllowed", eoTdyEmpPunDetail.canAccess);
        }
        bundle.putBoolean("isOpenPunch", isOpenPunches);
        bundle.putBoolean("isUnAuthPunches", isUnAuthPunches);
        bundle.putBoolean("isMisMatchPunches", isMisMatchPunches);
        bundle.putParcelableArrayList("eoCustJobTitleArray", eoCustJobTitleArray);
        // Only mismatch mode sends the full sorted list of the group, alongside the single punch.
        if (isMisMatchPunches) {
            bundle.putParcelableArrayList("punchesArray", bneDatePunches.getSortedPunchesArray());
        }

        this.updateFragment(new AddEditPunch(), bundle);
    }

    public ZCEmpMain eoEmpMain(EOTdyEmpPunDetail eoTdyEmpPunDetail) {
        ZCEmpMain eoEmpMain = new ZCEmpMain();
        // Each of title, image URL and job description takes the punch's own value when non-empty,
        // and falls back to the group's value otherwise. Job-code arrays and pay rate always come
        // from the group.
        eoEmpMain.title = isNonEmptyStr(eoTdyEmpPunDetail.eoEmpMain_title) ? eoTdyEmpPunDetail.eoEmpMain_title : bneDatePunches.title;
        eoEmpMain.objUrl = isNonEmptyStr(eoTdyEmpPunDetail.eoEmpMain_objUrl) ? eoTdyEmpPunDetail.eoEmpMain_objUrl : bneDatePunches.objUrl;
        eoEmpMain.jobCodeDescription = isNonEmptyStr(eoTdyEmpPunDetail.eoEmpMain_jobCodeDescription) ? eoTdyEmpPunDetail.eoEmpMain_jobCodeDescription : bneDatePunches.roleDescription;
        eoEmpMain.isCrew = eoTdyEmpPunDetail.eoEmpMain_isCrew;
        eoEmpMain.activeEmpJobCodeArray = bneDatePunches.eoEmpJobCodeArray;
        eoEmpMain.allEmpJobCodeArray = bneDatePunches.allEmpJobCodeArray;
        eoEmpMain.payRate = bneDatePunches.payRate;
        eoEmpMain.primaryKey = eoTdyEmpPunDetail.eoEmpMain;
        eoEmpMain.canUpdateExtraPay = eoTdyEmpPunDetail.canUpdate;
        eoEmpMain.cellNumber = eoTdyEmpPunDetail.eoEmpMain_cellNumber;
        return eoEmpMain;
    }

    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    private final IHttpCallback httpCallback = new IHttpCallback() {
        @Override
        public void onHttpSuccess(IHTTPReq req, FNHttpResponse hwHttpResponse) {
        }

        @Override
        public void onHttpMsgDlgDismiss(IHTTPReq iReq, FNHttpResponse response) {
            // Acts only when the message dialog closes without an error; onHttpSuccess does
            // nothing. The request's "objectHash~primaryKey" value names the punch that was acted
            // on, and getPunchOnAction removes it from the list.
            if (!response.isError()) {
                String approvePrimaryKey = "objectHash".concat("~").concat("primaryKey");
                Long punchKey = (Long) iReq.requestForKey(approvePrimaryKey);
                PayPeriodPunchDetail.this.getPunchOnAction(FNObjectUtil.longValue(punchKey));
            }
        }
    };

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
        super.onActivityResult(iRequestCode, iResultCode, data);
        // A back-press result returns before the reload flag is set. Every other result sets it,
        // even when data is null.
        if (iResultCode == onBackPressed) {
            return;
        } else if (data != null) {
            if (data.getParcelableExtra("eoTwkEmpDetail") != null) {
                EOTwkEmpDetail twkEmpDetail = data.getParcelableExtra("eoTwkEmpDetail");
                EOTdyEmpPunDetail requestPunch = data.getParcelableExtra("requestPunch");
                // findUpdatedPunch returns null when no active punch in the week detail has the
                // requested key. The requested punch is then removed and not re-added.
                EOTdyEmpPunDetail updatedPunch = findUpdatedPunch(twkEmpDetail, requestPunch);
                updatePunch(updatedPunch != null ? updatedPunch : requestPunch, updatedPunch == null);
            } else if (data.getParcelableExtra("eoTdyEmpPunDetail") != null) {
                EOTdyEmpPunDetail eoTdyEmpPunDetail = data.getParcelableExtra("eoTdyEmpPunDetail");
                updatePunch(eoTdyEmpPunDetail, true);
            } else if (data.getParcelableExtra("bneDatePunches") != null) {
                // A returned group replaces bneDatePunches, but the list adapter is not reset
                // here.
                bneDatePunches = data.getParcelableExtra("bneDatePunches");
            }
        }
        willReloadBackScreen = true;
    }

    private EOTdyEmpPunDetail findUpdatedPunch(EOTwkEmpDetail twkEmpDetail, EOTdyEmpPunDetail requestPunch) {
        // Searches the active punches of each day in the week detail and returns the first whose
        // primaryKey equals the requested one.
        for (EOTdyEmpDetail eoTdyEmpDetail : twkEmpDetail.eoTdyEmpDetailArray) {
            for (EOTdyEmpPunDetail eoTdyEmpPunDetail : eoTdyEmpDetail.activePunches) {
                if (eoTdyEmpPunDetail.primaryKey == requestPunch.primaryKey) {
                    return eoTdyEmpPunDetail;
                }
            }
        }
        return null;
    }

    /**
     * First removes any punch with the same key and re-sorts the list. The punch is added back
     * only when it still has no end time and isEndTimeUpdated is false. For example, a punch found
     * in the week detail that is still open stays listed, while one that now has an end time drops
     * out. The adapter is not reset here, but the change is recorded for onBackPressed.
     */
    private void updatePunch(EOTdyEmpPunDetail updatedPunch, boolean isEndTimeUpdated) {
        ArrayList<EOTdyEmpPunDetail> listObjects = listObjects(updatedPunch);
        if (updatedPunch.endTime == null && !isEndTimeUpdated) {
            listObjects.add(updatedPunch);
        }
        this.updatedPunch = updatedPunch;
        // Repeats the write already done inside listObjects(punch) so that a punch re-added above
        // is also stored.
        bneDatePunches.sortedPunches = listObjects;
        if (isEmpty(listObjects)) {
            reloadBackScreen();
        }
    }

    /**
     * Keeps every punch whose primaryKey differs from the given one, or keeps them all when given
     * null. It then sorts them with the "-fnStartDateTime" key and stores the result in
     * bneDatePunches.sortedPunches. Unlike listObjects(), it dereferences bneDatePunches directly.
     */
    private ArrayList<EOTdyEmpPunDetail> listObjects(EOTdyEmpPunDetail eoTdyEmpPunDetail) {
        ArrayList<EOTdyEmpPunDetail> objects = new ArrayList<>();
        for (EOTdyEmpPunDetail punch : listObjects()) {
            if (eoTdyEmpPunDetail == null || eoTdyEmpPunDetail.primaryKey != punch.primaryKey) {
                objects.add(punch);
            }
        }
        FNListSort.sort(objects, "-fnStartDateTime");
        bneDatePunches.sortedPunches = objects;
        return objects;
    }

    private void getPunchOnAction(long requestPrimaryKey) {
        // Passing null only re-sorts the current list. The punch with the matching key is then
        // handed to updateFramentData, which removes it, and the loop stops at the first match. An
        // unmatched key changes nothing.
        for (EOTdyEmpPunDetail eoTdyEmpPunDetail : listObjects(null)) {
            if (eoTdyEmpPunDetail.primaryKey == requestPrimaryKey) {
                updateFramentData(eoTdyEmpPunDetail);
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent;
        // Only a screen where updatePunch ran sends a result back. Otherwise the base back
        // handling runs.
        if (!isEmpty(updatedPunch)) {
            intent = new Intent();
            intent.putExtra("updatedPunch", updatedPunch);
            return reloadBackScreen(intent);
        }
        return super.onBackPressed();
    }
}
