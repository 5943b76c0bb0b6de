/*
 * Shows the extra-pay entries of one pay period, requested from the server by the header ID passed
 * in the arguments. getRequest builds the POST, onServerCommunicationComplete stores the
 * BNEExtraPay result, and dataToView rebuilds the list from it. The list holds date header items,
 * each followed by its employee rows; createHeader and createRow bind them. Each row shows up to
 * two extra pays, each with a delete button that sends a delete request and calls reloadPage after
 * an error-free response. A finalized payroll hides the footer and every delete button.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.ralrotix.zipclock.bean.BNEExtraPay;
import com.ralrotix.zipclock.entity.BNEDetailPunches;
import com.ralrotix.zipclock.entity.EOEmpExtraPay;
import com.android.foundation.FNDate;
import com.android.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PayPeriodExtraPayFragment extends HWFragment {
    /**
     * Primary key of the pay period header; 0 means the arguments have not been read yet, which
     * getRequest checks.
     */
    private long headerID;
    private FNButton addExtraPay;
    private FNButton cancelButton;
    private BNEExtraPay bneExtraPay;
    private LinearLayout footerLayout;
    private FNDate startDate;
    private FNDate endDate;
    /**
     * When true, the footer holding the add button and every per-entry delete button are hidden.
     */
    private boolean isPayRollFinalized;

    @Override
    protected void getArgs() {
        // These argument keys are the same ones this fragment passes on to the detail and add
        // screens.
        headerID = getArgsLong("primaryKey");
        startDate = getParcelable("startDate");
        endDate = getParcelable("endDate");
        isPayRollFinalized = getArgsBoolean("isPayRollFinalized");
    }

    @Override
    protected void loadView() {
        reloadPage();
        LinearLayout selectFilter = findViewById(R.id.dateCompContainer);
        addDateRangeComp(selectFilter, FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.calendar), false, true, null, false);
        addExtraPay = findViewById(com.ralrotix.zipclock.activities.R.id.submitButton);

        cancelButton = findViewById(com.ralrotix.zipclock.activities.R.id.cancelButton);

        footerLayout = findViewById(com.ralrotix.zipclock.activities.R.id.footerLayout);
        // The list is loaded with whatever getExtraPayPunchesArray returns now; while bneExtraPay
        // is empty that is an empty list, and dataToView fills it once the response arrives.
        loadAltaListView(com.ralrotix.zipclock.activities.R.layout.schedule_row, getExtraPayPunchesArray(), true, true);
        setListViewDivider(android.R.color.transparent, 0);
    }

    @Override
    protected void setDateOnHdr() {
        // The header view may not exist, so the range text is only set when it does.
        if (selectedDateTextView != null)
            selectedDateTextView.setText(dateRange(startDate, endDate));
    }

    public String dateRange(FNDate date1, FNDate date2) {
        // Joins the two formatted dates with a spaced hyphen, giving "start - end".
        return date1.toDateSelection() + " - " + date2.toDateSelection();
    }


    @Override
    protected void setClickListeners() {
        addExtraPay.setOnClickListener(this);

    }

    @Override
    protected void setAccessibility() {
        // The cancel button is always hidden, the footer follows the finalized flag, and the add
        // button is then passed through the HIDE_EMP_EXTRA_PAY access check.
        cancelButton.setVisibility(View.GONE);
        footerLayout.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);
        checkAccessDetail(addExtraPay, "HIDE_EMP_EXTRA_PAY");
    }

    @Override
    public FNHttpRequest getRequest() {
        // If the request is built before getArgs has run, headerID is still 0, so the arguments
        // are read here to send the real key.
        if (headerID == 0) {
            getArgs();
        }
        FNHttpRequest fnHttpRequest = FNHttpUtil.initPostRequest("EOPayPeriod_eoEmpExtrPayForMob", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOPayPeriod_eoEmpExtrPayForMob"));
        fnHttpRequest.addToQueryParamHash("headerID", headerID);
        // The response is parsed as BNEExtraPay, which onServerCommunicationComplete stores as
        // bneExtraPay.
        fnHttpRequest.setResultEntityType(BNEExtraPay.class);
        return fnHttpRequest;
    }


    @Override
    protected void dataToView() {
        // With no data the list is left as it is rather than being rebuilt.
        if (isEmpty(bneExtraPay)) {
            return;
        }
        addExtraPay.setText(R.string.add);
        setListViewAdapter(com.ralrotix.zipclock.activities.R.layout.schedule_row, getExtraPayPunchesArray());
    }

    @Override
    public void createHeader(View view, Object object) {
        FNUIEntityHeader uiCardHeader = (FNUIEntityHeader) object;
        LinearLayout headerContainer = view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer);
        // A header with no title text hides all three sections of the item, so it takes up no
        // visible space.
        if (isEmptyStr(uiCardHeader.getDetail1())) {
            view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.GONE);
            headerContainer.setVisibility(View.GONE);
            view.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);
            return;
        }
        // Header items use the same schedule_row layout as employee rows, so the row part is
        // hidden and the header part shown.
        view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.GONE);
        headerContainer.setVisibility(View.VISIBLE);

        FNTextView dateHeaderView = view.findViewById(com.ralrotix.zipclock.activities.R.id.dateHeaderView);
        dateHeaderView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        dateHeaderView.setText(uiCardHeader.getDetail1());
        float cornerRadius = getDimension(com.ralrotix.zipclock.activities.R.dimen._5dp);
        // Eight radii are two values for each of the four corners, so every corner is rounded by
        // the same 5dp.
        FNUIUtil.setBackgroundRound(headerContainer, R.color.header_gray, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
    }

    @Override
    public void createRow(View view, Object object) {
        // Because the layout is shared with header items, the row part is shown and the header and
        // no-record parts hidden on every bind.
        view.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.VISIBLE);
        view.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
        view.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);

        BNEDatePunches bneDatePunches = (BNEDatePunches) object;
        FNTextView employeeName = view.findViewById(com.ralrotix.zipclock.activities.R.id.employeeName);
        FNImageView warningIcon = view.findViewById(com.ralrotix.zipclock.activities.R.id.warning_icon);
        FNUserImage employeeImageView = view.findViewById(com.ralrotix.zipclock.activities.R.id.employeeImageView);
        employeeName.setText(bneDatePunches.title);
        employeeImageView.setURL(bneDatePunches.objUrl, bneDatePunches.title);

        View secondShiftContainer = view.findViewById(com.ralrotix.zipclock.activities.R.id.secondShiftContainer);
        secondShiftContainer.setVisibility(View.GONE);
        View devider = null;
        int i = 0;
        // Starts true and turns false at the first inactive extra pay among those shown; the
        // warning icon appears only in that case.
        boolean isActive = true;
        // At most two extra pays are shown per row
        for (EOEmpExtraPay eoEmpExtraPay : bneDatePunches.getEoEmpExtraPayArray()) {
            // A null entry ends the loop, so later entries are not shown.
            if (eoEmpExtraPay == null) {
                break;
            }

            // The second container starts hidden and is shown only when a second extra pay exists.
            if (i == 1)
                secondShiftContainer.setVisibility(View.VISIBLE);
            View shiftContainer = i == 0 ? view.findViewById(com.ralrotix.zipclock.activities.R.id.firstShiftContainer) : secondShiftContainer;

            // The divider of the first container is hidden; on the second pass the divider saved
            // from the first container is made visible. With one extra pay no divider shows; with
            // two, one divider separates them.
            if (i == 0) {
                shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.devider).setVisibility(View.GONE);
            } else if (i == 1) {
                if (devider != null) {
                    devider.setVisibility(View.VISIBLE);
                }
            }
            // A third entry (i == 2) ends the loop before it is bound, so only two extra pays per
            // row are drawn.
            if (i > 1) {
                break;
            }
            // Once false, isActive is never set back to true by later entries.
            if (isActive)
                isActive = eoEmpExtraPay.isActive;
            addExtraPayRow(shiftContainer, eoEmpExtraPay);
            devider = shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.devider);
            i++;
        }
        warningIcon.setVisibility(isActive ? View.GONE : View.VISIBLE);
        // Tapping anywhere on the row opens the detail list for that employee and date.
        view.setOnClickListener((FNOnClickListener) view1 -> {
            openPunchDetailPage(bneDatePunches);
        });
    }

    /**
     * Passes the same argument keys this fragment reads, plus the whole result and the tapped row,
     * so the detail screen has the same context.
     */
    private void openPunchDetailPage(BNEDatePunches bneDatePunches) {
        Bundle bundle = new Bundle();
        bundle.putLong("primaryKey", headerID);
        bundle.putParcelable("bneExtraData", bneExtraPay);
        bundle.putParcelable("bneDatePunches", bneDatePunches);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putBoolean("isPayRollFinalized", isPayRollFinalized);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.extra_pay));
        updateFragment(new ExtraPayDetailList(), bundle);
    }

    private void addExtraPayRow(View shiftContainer, EOEmpExtraPay eoEmpExtraPay) {
        LinearLayout shiftRowContainer = shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.shiftRowContainer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin5DP = getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp);
        int margin10dp = getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._10dp);
        // Indents the row 10dp on the left, with 5dp above and below.
        params.setMargins(margin10dp, margin5DP, 0, margin5DP);
        shiftRowContainer.setLayoutParams(params);
        FNUIUtil.setBackground(FNUIUtil.getRectShape(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.appTheamColor), getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp)),
                shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.rowColor));
        // Break and duration rows belong to the shared shift layout and do not apply to extra
        // pays.
        shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.breakRow).setVisibility(View.GONE);
        shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.durationRow).setVisibility(View.GONE);

        FNFontViewField fnFontViewField = shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.icon_clock);
        fnFontViewField.setText(FNStringUtil.getStringForID(R.string.icon_info_sign));
        fnFontViewField.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.appTheamColor));

        FNTextView shiftTiming = shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftTiming);
        // The reason goes into the view that shows shift timing in the shared layout.
        shiftTiming.setText(eoEmpExtraPay.reason);
        FNTextView openShiftPosition = shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftPosition);
        shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.jobCodeIcon).setVisibility(View.GONE);
        // The currency code is shown bold and colored before the amount; an amount of exactly 0
        // shows as "0" instead of going through the currency formatter.
        openShiftPosition.setText(FNUIUtil.fromHtml("<font color=#54A2F2><b>" + hwApplication().currencyCode() + "</b></font> " + (eoEmpExtraPay.amount == 0 ? "0" : FNUtil.formatCurrencyWithoutSymbol(String.valueOf(eoEmpExtraPay.amount),
                true))));

        LinearLayout deleteBttnLayout = shiftContainer.findViewById(com.ralrotix.zipclock.activities.R.id.deleteBttnLayout);
        // When not finalized, the access check may disable the delete button, and a disabled
        // button is dimmed to half opacity.
        deleteBttnLayout.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);
        if (!isPayRollFinalized) {
            checkAccessDetail(deleteBttnLayout, "HIDE_EMP_EXTRA_PAY");
            deleteBttnLayout.setAlpha(deleteBttnLayout.isEnabled() ? 1f : 0.5f);
        }

        // isConfirmationAction returns true and confirmationMessage supplies the sureToDelete
        // text, and execute is where deleteExtraPay is called.
        deleteBttnLayout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                deleteExtraPay(eoEmpExtraPay, v);
            }

            @Override
            public String confirmationMessage(View v) {
                return FNStringUtil.getStringForID(com.calvolia.foundation.R.string.sureToDelete);
            }

            @Override
            public boolean isConfirmationAction(View v) {
                return true;
            }
        });
    }

    private void deleteExtraPay(EOEmpExtraPay eoEmpExtraPay, View v) {
        // The extra pay's own primary key is sent under the parameter name headerID.
        FNHttpRequest httpReq = FNHttpUtil.initPostRequest("EOEmpExtraPay_deleteObject", new FNView(v), application().actionURLs("EOEmpExtraPay_deleteObject"));
        httpReq.addToQueryParamHash("headerID", eoEmpExtraPay.primaryKey);
        httpReq.setResultEntityType(EOEmpExtraPay.class);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
                // onHttpSuccess does nothing; reloadPage is called only when the message dialog is
                // dismissed and the response has no error.
                if (!fnHttpResponse.isError()) {
                    reloadPage();
                }
            }
        }, httpReq);
    }

    private ArrayList<BNEDetailPunches> getBneDetailPunches() {
        ArrayList<BNEDetailPunches> eoEmpExtrPayList;
        // Falls back to an empty list when there is no result, so the loop in
        // getExtraPayPunchesArray runs zero times.
        if (!isEmpty(bneExtraPay))
            eoEmpExtrPayList = bneExtraPay.eoEmpExtrPayList;
        else
            eoEmpExtrPayList = new ArrayList<>();
        // Date groups are ordered by their busiDate field before the list is flattened.
        FNListSort.sort(eoEmpExtrPayList, "busiDate");
        return eoEmpExtrPayList;
    }

    private ArrayList<Object> getExtraPayPunchesArray() {
        // Flattens groups into one list, e.g. two dates with three and one rows give six items:
        // header, three rows, header, one row.
        ArrayList<Object> rowList = new ArrayList<>();

        for (BNEDetailPunches bneDetailPunches : getBneDetailPunches()) {
            FNUIEntityHeader fnUiEntityHeader = new FNUIEntityHeader();
            fnUiEntityHeader.setDetail1(bneDetailPunches.headerTitle());
            rowList.add(fnUiEntityHeader);
            rowList.addAll(bneDetailPunches.empExtraPayDate);
        }
        return rowList;
    }


    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        // Stores the result first, because dataToView reads bneExtraPay.
        bneExtraPay = response.resultObject();
        dataToView();
    }

    @Override
    public void execute(View view) {
        // Only the submit button, used here as the add button, is handled.
        if (com.ralrotix.zipclock.activities.R.id.submitButton == view.getId()) {
            openAddExtraPayRateFragment();
        }
    }

    private void openAddExtraPayRateFragment() {
        Bundle bundle = new Bundle();
        bundle.putLong("primaryKey", headerID);
        // isAdd marks add mode for the next screen; unlike the detail screen, the finalized flag
        // is not passed.
        bundle.putBoolean("isAdd", true);
        bundle.putParcelable("bneExtraData", bneExtraPay);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.extra_pay));
        updateFragment(new AddEditExtraPay(), bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 102, or any result carrying an updatedPunch extra, sets
        // willReloadBackScreen.
        if (resultCode == 102 || (data != null && data.getParcelableExtra("updatedPunch") != null)) {
            willReloadBackScreen = true;
        }
    }

    @Override
    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;
    }

    @Override
    public FNEnum getDateTypeIID() {
        // The date component of this screen uses the weekly date type.
        return FNEnum.WEEKLY;
    }
}
