/*
 * Shows one employee's extra-pay entries for a date range as a list under an employee header, and
 * lets the user delete an entry or open it for editing. getArgs reads the arguments, loadView
 * binds the views and fills the list from bneDatePunches, and createRow builds each row, with
 * actions shown or hidden by isPayRollFinalized and an access check. A delete posts to the server
 * and, on success, filters the entry out of bneDatePunches. Edits returned through
 * onActivityResult replace the matching entry by primaryKey. The last edited entry is kept in
 * updatedPay and passed back when the user leaves with back.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.ralrotix.zipclock.bean.BNEExtraPay;
import com.ralrotix.zipclock.entity.EOEmpExtraPay;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class ExtraPayDetailList extends HWFragment {

    /**
     * Fragment-level views bound in loadView; this rowContainer is the screen's own, separate from
     * the per-row local of the same name in createRow.
     */
    View empDetailLayout, headerContainer, rowContainer;
    FNDate startDate;
    FNDate endDate;

    private LinearLayout actionHdrLayout;

    private FNImageView callLayout;
    private FNUserImage empImg;
    private FNTextView empName;
    private FNTextView jobCodeDesc;
    private LinearLayout workSummarLayout;
    private FNCellNumberField ContactPerson;

    /**
     * bneExtraPay is only forwarded to the edit screen, while bneDatePunches holds the entries the
     * list shows and is rewritten on every edit or delete.
     */
    BNEExtraPay bneExtraPay;
    boolean isPayRollFinalized;
    BNEDatePunches bneDatePunches;
    /**
     * Stays null until an edited entry comes back from the edit screen, and onBackPressed checks
     * it to decide what to return.
     */
    EOEmpExtraPay updatedPay;

    @Override
    public int getListViewResId() {
        return R.id.punchList;
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.punch_detail;
    }

    @Override
    protected void getArgs() {
        // These keys match the ones openDetailFragment puts in its bundle, so both screens read
        // and write the same argument names.
        bneExtraPay = getParcelable("bneExtraData");
        bneDatePunches = getParcelable("bneDatePunches");
        isPayRollFinalized = getArgsBoolean("isPayRollFinalized");
        startDate = getParcelable("startDate");
        endDate = getParcelable("endDate");
    }

    @Override
    protected void setClickListeners() {

    }
    @Override
    protected void loadView() {
        addDateRangeComp((LinearLayout) findViewById(R.id.dateContainer), FNStringUtil.getStringForID(R.string.calendar), false, true, null, false);
        empDetailLayout = findViewById(R.id.empDetailLayout);
        headerContainer = findViewById(R.id.headerContainer);
        rowContainer = findViewById(com.android.foundation.R.id.rowContainerView);
        empImg = findViewById(com.calvolia.foundation.R.id.employeeImg);
        empName = findViewById(com.calvolia.foundation.R.id.ContactPersonName);
        callLayout = findViewById(com.calvolia.foundation.R.id.callLayout);
        workSummarLayout = findViewById(R.id.workSummarLayout);
        callLayout.setOnClickListener(this);
        jobCodeDesc = findViewById(com.calvolia.foundation.R.id.infoView1);
        ContactPerson = findViewById(com.calvolia.foundation.R.id.ContactPerson);
        actionHdrLayout = findViewById(com.android.foundation.R.id.actionHdrLayout);

        jobCodeDesc.setVisibility(View.VISIBLE);


        // The list is filled once here; later deletes rebind it through setListViewAdapter with a
        // freshly filtered list.
        loadAltaListView(R.layout.request_detail_row, listObjects(), false, false);
        setListViewDivider(android.R.color.transparent, 0);
    }

    private ArrayList<EOEmpExtraPay> listObjects() {
        // A missing bneDatePunches yields an empty list, so binding and filtering never iterate
        // over null.
        return !isEmpty(bneDatePunches) ?  bneDatePunches.getEoEmpExtraPayArray() : new ArrayList<>();
    }

    /**
     * Hides the call button, header, contact field, work summary and action header, leaving only
     * the employee name, image and role line visible.
     */
    @Override
    protected void setAccessibility() {
        //hide the call feature
            callLayout.setVisibility(View.GONE);

        headerContainer.setVisibility(View.GONE);
        rowContainer.setVisibility(View.INVISIBLE);
        ContactPerson.setVisibility(View.GONE);
        workSummarLayout.setVisibility(View.GONE);
        actionHdrLayout.setVisibility(View.GONE);
    }



    @Override
    public FNEnum getDateTypeIID() {
        return FNEnum.WEEKLY;
    }

    @Override
    protected void dataToView() {
        // Fills the header from bneDatePunches; the role line was made visible in loadView and is
        // drawn in the default gray.
        empName.setText(bneDatePunches.title);
        empImg.setURL(bneDatePunches.objUrl, bneDatePunches.title);
        jobCodeDesc.setText(bneDatePunches.roleDescription);
        jobCodeDesc.setTextColor(FNUIUtil.getColor(getContext(), com.android.foundation.R.color.gray_default));
    }



    @Override
    public void createRow(View v, Object subObject) {
        EOEmpExtraPay eoEmpExtraPay = (EOEmpExtraPay) subObject;

        View rowContainer = v.findViewById(com.android.foundation.R.id.rowContainerView);
        rowContainer.setVisibility(View.GONE);

        // Rows reuse a shared layout, so parts that do not apply to extra pay (image, row
        // container, overnight icon) are hidden.
        v.findViewById(R.id.empImg).setVisibility(View.GONE);

        FNTextView employeeName = v.findViewById(R.id.empNameView);
        employeeName.setText(eoEmpExtraPay.reason);

        FNTextView duration = v.findViewById(R.id.displayString1);
        FNFontViewField overnightIcon = v.findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);

        String amountHtml = "<font color=#54A2F2><b>" + hwApplication().currencyCode() + "</b></font> ";
        // A zero amount is shown as plain "0" and skips formatting; any other amount is formatted
        // without a symbol, and the currency code is put in front in bold blue, e.g. amount 0
        // gives the code followed by " 0".
        String amount = eoEmpExtraPay.amount == 0 ? "0" : FNUtil.formatCurrencyWithoutSymbol(String.valueOf(eoEmpExtraPay.amount), true);
        amountHtml = amountHtml + amount;
        duration.setText(FNUIUtil.fromHtml(amountHtml));
        overnightIcon.setVisibility(View.GONE);

        FNFontViewField delete = v.findViewById(com.android.foundation.R.id.actionBttn1);
        delete.setText(com.android.foundation.R.string.icon_delete);
        delete.setTextColor(FNUIUtil.getColor(R.color.red_color));
        // Once payroll is finalized the delete icon, both action layouts and the explore layout
        // are hidden and the row is disabled, so entries become read-only.
        delete.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);

        boolean isActive = eoEmpExtraPay.isActive;
        View  warningIcon = v.findViewById(R.id.waringIconLayout);
        // The warning icon appears only for inactive entries.
        warningIcon.setVisibility(isActive ? View.GONE : View.VISIBLE);


        View actionBttn1Layout = v.findViewById(R.id.actionBttn1Layout);
        View actionBttn2Layout = v.findViewById(R.id.actionBttn2Layout);

        View exploreLayout = v.findViewById(com.android.foundation.R.id.exploreLayout);

        actionBttn1Layout.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);
        actionBttn2Layout.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);
        exploreLayout.setVisibility(isPayRollFinalized ? View.GONE : View.VISIBLE);
        v.setEnabled(!isPayRollFinalized);

        // When payroll is open, the "HIDE_EMP_EXTRA_PAY" access check can hide or disable the
        // action layouts. The row is then enabled only if the first action layout is still visible
        // and enabled, and it is drawn at half opacity when that layout is disabled.
        if (!isPayRollFinalized) {
            checkAccessDetail(actionBttn1Layout, "HIDE_EMP_EXTRA_PAY");
            checkAccessDetail(actionBttn2Layout, "HIDE_EMP_EXTRA_PAY");
            v.setEnabled(actionBttn1Layout.getVisibility() == View.VISIBLE && actionBttn1Layout.isEnabled());
            v.setAlpha(actionBttn1Layout.isEnabled() ? 1f : 0.5f);
        }
        // Tapping the row opens the editor; a disabled row does not receive the click.
        v.setOnClickListener((FNOnClickListener) v1 -> openDetailFragment(eoEmpExtraPay));

        // Returning true from isConfirmationAction makes the listener show the sureToDelete
        // message before execute runs deleteObj.
        actionBttn1Layout.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                deleteObj(eoEmpExtraPay, v);
            }

            @Override
            public String confirmationMessage(View view) {
                return FNStringUtil.getStringForID(com.calvolia.foundation.R.string.sureToDelete);
            }

            @Override
            public boolean isConfirmationAction(View v) {
                return true;
            }
        });

    }

    private void deleteObj(EOEmpExtraPay eoEmpExtraPay, View v) {
        // Posts the delete with the entry's primaryKey as headerID; the clicked view goes into the
        // request through FNView.
        FNHttpRequest deleteRequest = FNHttpUtil.initPostRequest("EOEmpExtraPay_deleteObject", new FNView(v), application().actionURLs("EOEmpExtraPay_deleteObject"));
        deleteRequest.addToQueryParamHash("headerID", eoEmpExtraPay.primaryKey);
        deleteRequest.setResultEntityType(EOEmpExtraPay.class);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq receiver, FNHttpResponse oFNHttpResponse) {
                // The entry is removed only after the message dialog closes on a non-error
                // response, so a failed delete leaves the list unchanged; onHttpSuccess does
                // nothing.
                if (!oFNHttpResponse.isError()) {
                    removeDeletedObj(eoEmpExtraPay, true);
                }
            }

            @Override
            public void onHttpSuccess(IHTTPReq receiver, FNHttpResponse oFNHttpResponse) {

            }
        }, deleteRequest);
    }

    /**
     * Builds a new list without any entry whose primaryKey matches deletedObj. A null deletedObj
     * removes nothing. The filtered list is written back to bneDatePunches only when
     * updateDataSource is true. Once the list becomes empty, nothing is left to show, so the
     * previous screen is reloaded instead.
     */
    private void removeDeletedObj(EOEmpExtraPay deletedObj, boolean updateDataSource) {
        // Example: with keys 1, 2, 3 and deletedObj key 2, the new list holds 1 and 3 in their
        // original order.
        ArrayList<EOEmpExtraPay> list = new ArrayList<>();
        for (EOEmpExtraPay ex : listObjects()) {
            if (deletedObj != null && deletedObj.primaryKey == ex.primaryKey) {
                continue;
            }
            list.add(ex);
        }

        if (updateDataSource) {
            bneDatePunches.eoEmpExtraPayArray = list;
        }

        if (!isEmpty(list)) {
            setListViewAdapter(R.layout.request_detail_row, list);
        } else {
            reloadBackScreen();
        }
    }

    /**
     * Passes the tapped entry together with the same range, payroll state and bneExtraPay this
     * screen received, and shows AddEditExtraPay with the extra pay title.
     */
    private void openDetailFragment(EOEmpExtraPay eoEmpExtraPay) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("eoEmpExtraPay", eoEmpExtraPay);
        bundle.putParcelable("bneExtraData", this.bneExtraPay);
        bundle.putBoolean("isPayRollFinalized", isPayRollFinalized);
        bundle.putParcelable("startDate", startDate);
        bundle.putParcelable("endDate", endDate);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.extra_pay));
        updateFragment(new AddEditExtraPay(), bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result equal to onBackPressed means the edit screen was left without a change, so the
        // list is left untouched.
        if (resultCode == onBackPressed) {
            return;
        }
        // The update is applied before the delete when both extras are present, and
        // willReloadBackScreen is set whenever data arrives.
        if (data != null) {
            if (data.getParcelableExtra("eoEmpExtraPay") != null) {
                updateEmpExtraPay(data.getParcelableExtra("eoEmpExtraPay"));
            }
            if (data.getParcelableExtra("extraPayToDeleteObj") != null) {
                EOEmpExtraPay eoEmpExtraPayToDeleteObj = data.getParcelableExtra("extraPayToDeleteObj");
                removeDeletedObj(eoEmpExtraPayToDeleteObj, true);
            }
            willReloadBackScreen = true;
        }
    }

    /**
     * A null or empty entry is ignored. Otherwise any entry with the same primaryKey is dropped
     * and the updated one is appended, so the edited entry moves to the end: keys 1, 2, 3 with an
     * edit of 2 give 1, 3, 2. The adapter is not rebound here.
     */
    private void updateEmpExtraPay(EOEmpExtraPay updatedObj) {
        if (isEmpty(updatedObj)) {
            return;
        }
        ArrayList<EOEmpExtraPay> list = new ArrayList<>();
        for (EOEmpExtraPay ex : listObjects()) {
            if (ex.primaryKey == updatedObj.primaryKey) {
                continue;
            }
            list.add(ex);
        }
        // Remembered so that onBackPressed can send the last edit to the previous screen.
        updatedPay = updatedObj;
        list.add(updatedObj);
        bneDatePunches.eoEmpExtraPayArray = list;
    }


    @Override
    public void execute(View v) {

    }

    @Override
    public boolean onBackPressed() {
        // If an edit came back, the previous screen is reloaded with the edited entry under
        // "updatedPunch". Otherwise the default back handling runs.
        if (!isEmpty(updatedPay)) {
            Intent intent = new Intent();
            intent.putExtra("updatedPunch", updatedPay);
            return reloadBackScreen(intent);
        }
        return super.onBackPressed();
    }

}
