/*
 * Lists one pay period's punches for the selected site in one of three modes: unauthorized,
 * mismatch, or open (the default when neither flag is set). The mode flags read in getArgs choose
 * the server action, the header text, the row buttons and the timing text. On load, a POST built
 * by getRequest returns a BNEPunchesData whose groups are sorted by busiDate and flattened into
 * header entries and per-employee rows. Row taps open PayPeriodPunchDetail. Approve, delete and
 * authorize-all actions post to the server and then reload this page or the previous screen.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.ralrotix.zipclock.bean.BNEPunchesData;
import com.ralrotix.zipclock.entity.BNEDetailPunches;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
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
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayPeriodPunchesFragment extends HWFragment {

    private LinearLayout footerLayout;
    private FNButton cancelButton, authorizeAll;
    private FNDate startDate, endDate;
    /**
     * Starts empty and is replaced only by a server response, so the list has rows only after a
     * load has completed.
     */
    private ArrayList<BNEDetailPunches> bneDetailPunches = new ArrayList<>();
    private long payPeriodPK;
    private boolean isUnAuthPunches, isOpenPunches, isMisMatchPunches;

    /**
     * The last server response, kept so the detail page can receive its eoCustJobTitleArray.
     */
    private BNEPunchesData bnePunchesData;
    /**
     * A punch returned by a child screen through onActivityResult; when set, onBackPressed passes
     * it back to the previous screen.
     */
    private EOTdyEmpPunDetail updatedPunch;

    @Override
    protected void getArgs() {
        // The pay period key goes in the request body. startDate and endDate only set the header
        // range.
        payPeriodPK = getArgsLong("primaryKey");
        isUnAuthPunches = getArgsBoolean("isUnAuthPunches", false);
        isMisMatchPunches = getArgsBoolean("isMisMatchPunches", false);
        isOpenPunches = getArgsBoolean("isOpenPunches", false);
        startDate = getParcelable("startDate");
        endDate = getParcelable("endDate");
    }

    @Override
    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // The fetch runs only while no punches are held, so a view rebuilt with data already
        // loaded does not ask the server again.
        if (isEmpty(bneDetailPunches)) {
            makeServerCommunication(true);
        }
        addDateRangeComp(((LinearLayout) findViewById(R.id.dateCompContainer)), FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.calendar), false,true,null,false);
        // Headers and employee rows share the schedule_row layout; createHeader and createRow
        // toggle its containers to tell them apart.
        loadAltaListView(com.ralrotix.zipclock.activities.R.layout.schedule_row, getOpenPunchesArray(), true, true);
        setListViewDivider(android.R.color.transparent, 0);

        footerLayout = findViewById(com.ralrotix.zipclock.activities.R.id.footerLayout);
        authorizeAll = findViewById(com.ralrotix.zipclock.activities.R.id.submitButton);
        cancelButton = findViewById(com.ralrotix.zipclock.activities.R.id.cancelButton);
    }

    @Override
    protected void setDateOnHdr() {
        // The range text is written only when the base class has created the date text view.
        if (selectedDateTextView!=null) {
            setSelectedDate(startDate);
            setSelectedEndDate(endDate);

            selectedDateTextView.setText(dateRange(startDate, endDate));
        }
    }

    /**
     * Joins both dates' selection strings with " - ".
     */
    public String dateRange(FNDate startDate,FNDate endDate){
        return startDate.toDateSelection()+" - "+endDate.toDateSelection();
    }

    @Override
    protected void setClickListeners() {
        authorizeAll.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        // The authorize-all footer shows only in unauthorized mode and only when at least one
        // group has rows. It is called again after each response, because the list is empty before
        // data arrives.
        footerLayout.setVisibility(isUnAuthPunches && !isEmpty(getOpenPunchesArray()) ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility((View.GONE));
    }

    @Override
    protected void dataToView() {
        authorizeAll.setText(com.ralrotix.zipclock.activities.R.string.authorize_all);
        setListViewAdapter(com.ralrotix.zipclock.activities.R.layout.schedule_row, getOpenPunchesArray());
    }

    @Override
    public FNHttpRequest getRequest() {
        // Arguments are read again unless the key is nonzero, both the mismatch and unauthorized
        // flags are set, and a start date exists. In any other combination getArgs runs before the
        // request is built.
        if (payPeriodPK == 0 || !isMisMatchPunches || !isUnAuthPunches || isEmpty(startDate)) {
            getArgs();
        }
        String actionId = actionID();
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(actionId, new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs(actionId));
        // headerID carries the selected site's key, and the body's primaryKey carries the pay
        // period key.
        httpRequest.addToQueryParamHash("headerID", selectedSite().primaryKey);
        httpRequest.setResultEntityType(BNEPunchesData.class);
        httpRequest.setResultKey("result");
        httpRequest.addToObjectHash("primaryKey", payPeriodPK);
        return httpRequest;
    }

    private String actionID() {
        // Unauthorized wins over mismatch. When neither flag is set, the open-punches action is
        // used, whatever isOpenPunches holds.
        return isUnAuthPunches ? "EOSiteMain_unAuthorizedPunchesForMob" : isMisMatchPunches ? "EOSiteMain_misMatchPunchesForMob" : "EOSiteMain_openPunchesForMob";
    }

    private String getHeaderString() {
        return isUnAuthPunches ? FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.unauthorized_punches) : isMisMatchPunches ? FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.mismatch_punches) : FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.open_punches);
    }


    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResp) {
        // Groups are sorted by busiDate before they are stored, so getOpenPunchesArray emits
        // headers in date order. dataToView then rebinds the adapter and setAccessibility
        // recomputes footer visibility.
        bnePunchesData = httpResp.resultObject();
        FNListSort.sort(bnePunchesData.data,"busiDate");
        this.bneDetailPunches = bnePunchesData.data;
        dataToView();
        setAccessibility();
    }

    @Override
    public void createHeader(View baseLayout, Object data) {
        FNUIEntityHeader header = (FNUIEntityHeader) data;
        LinearLayout headerContainer = baseLayout.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer);

        // A header with empty text hides all three containers, so the entry takes no visible
        // space.
        if (isEmptyStr(header.getDetail1())) {
            baseLayout.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.GONE);
            headerContainer.setVisibility(View.GONE);
            baseLayout.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);
            return;
        } else {
            // The row part is hidden here because the shared layout may have been shown last as an
            // employee row.
            baseLayout.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.GONE);
            headerContainer.setVisibility(View.VISIBLE);

            FNTextView dateTxView = baseLayout.findViewById(com.ralrotix.zipclock.activities.R.id.dateHeaderView);
            dateTxView.setText(header.getDetail1());

            float rad = getDimension(com.ralrotix.zipclock.activities.R.dimen._5dp);

            FNUIUtil.setBackgroundRound(headerContainer, R.color.header_gray, new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
        }
    }

    @Override
    public void updateFramentData(Object data) {
        // Any non-null argument marks the previous screen for reload and refetches this page.
        // getPunchOnAction passes the matching group here.
        if (data!=null) {
            willReloadBackScreen = true;
            reloadPage();
        }
    }

    @Override
    public void createRow(View rowDetailView, Object data) {
        // The three containers are reset on each bind, because a recycled view may have last shown
        // a header.
        rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.rowContainer).setVisibility(View.VISIBLE);
        rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
        rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.noRecordView).setVisibility(View.GONE);

        BNEDatePunches punches = (BNEDatePunches) data;

        FNTextView nameView = rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.employeeName);
        FNUserImage circleImgView = rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.employeeImageView);

        nameView.setText(punches.title);
        circleImgView.setURL(punches.objUrl,punches.title);

        View firstShift = rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.firstShiftContainer);
        View shiftView = null, prevDevider = null;
        View secondShiftView = rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.secondShiftContainer);

        FNFontViewField deleteShiftField = rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.deleteShift);
        deleteShiftField.setVisibility(View.GONE);
        secondShiftView.setVisibility(View.GONE);

        // In open and unauthorized modes each row draws its sorted punches into at most two shift
        // containers. In mismatch mode it draws no punches and shows a delete-all control instead.
        if (!isMisMatchPunches) {
            int index = 0;
            for (EOTdyEmpPunDetail eoTdyEmpPunDetail : punches.getSortedPunchesArray()) {

                // A null entry ends the loop, so later punches are not drawn.
                if (eoTdyEmpPunDetail == null) {
                    break;
                }
                if (index == 1) {
                    secondShiftView.setVisibility(View.VISIBLE);
                }
                // Index 0 uses the first container and hides its divider. Index 1 shows the second
                // container and turns on the first container's divider through prevDevider.
                shiftView = index == 0 ? firstShift : secondShiftView;
                if (index == 0) {
                    shiftView.findViewById(com.ralrotix.zipclock.activities.R.id.devider).setVisibility(View.GONE);
                } else if (prevDevider != null) {
                    prevDevider.setVisibility(View.VISIBLE);
                }
                // This check runs after the divider step, so at index 2 the second container's
                // divider is shown before the loop stops. No more than two punches are ever drawn.
                if (index > 1) break;
                addPunchRow(shiftView, eoTdyEmpPunDetail);
                prevDevider = shiftView.findViewById(com.ralrotix.zipclock.activities.R.id.devider);

                index++;
            }

        } else {
            rowDetailView.findViewById(com.ralrotix.zipclock.activities.R.id.firstShiftContainer).setVisibility(View.GONE);
            // The delete-all control shows only when the row has punches and its first punch has
            // canAccess. Access on the other punches is not checked.
            deleteShiftField.setVisibility(isNonEmpty(punches.punches) ? punches.punches.get(0).canAccess ? View.VISIBLE : View.GONE : View.GONE);
            deleteShiftField.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View view) {
                    deleteAllMisMatchPunches(punches,view);
                }

                @Override
                public String confirmationMessage(View view) {
                    return FNStringUtil.getStringForID(com.calvolia.foundation.R.string.sureToDelete);
                }

                @Override
                public boolean isConfirmationAction(View v) {
                    // Returning true makes the listener ask for the sureToDelete confirmation
                    // before execute runs.
                    return true;
                }
            });
        }
        // Tapping anywhere on an employee row opens the detail page for that row's date punches.
        rowDetailView.setOnClickListener((FNOnClickListener) view -> openPunchDetailPage((BNEDatePunches)data));
    }

    private void deleteAllMisMatchPunches(BNEDatePunches punches,View view) {
        // headerID is the row's eoTdyEmpDetail. deletedObject is a list of single-entry maps, one
        // { primaryKey: pk } per sorted punch; for two punches it holds two maps. The callback
        // reloads the page.
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOTdyEmpDetail_resolvePunchesForMob",new FNView(view),application().actionURLs("EOTdyEmpDetail_resolvePunchesForMob"));
        httpRequest.addToQueryParamHash("headerID",punches.eoTdyEmpDetail);
        ArrayList<Map<String, Object>> dataArray = new ArrayList<>();
        for (Long l : getAllMisMatchPunchesPK(punches)) {
            Map<String, Object> pk = new HashMap<>();
            pk.put("primaryKey", l);
            dataArray.add(pk);
        }

        httpRequest.addToObjectHash("deletedObject",dataArray);
        httpRequest.setResultEntityType(BNEDatePunches.class);
        startHttpWorker((action, response) -> reloadPage(), httpRequest);
    }

    private void openPunchDetailPage(BNEDatePunches punches) {
        Bundle bundle = new Bundle();
        // The detail page receives this row's punches, all three mode flags, the job title list
        // from the last response and the header text for the current mode.
        bundle.putParcelable("punchesObj", punches);
        bundle.putBoolean("isUnAuthPunches", isUnAuthPunches);
        bundle.putBoolean("isMisMatchPunches", isMisMatchPunches);
        bundle.putBoolean("isOpenPunches", isOpenPunches);
        bundle.putParcelableArrayList("eoCustJobTitleArray", bnePunchesData.eoCustJobTitleArray);
        bundle.putString("headerTxt", getHeaderString());
        updateFragment(new PayPeriodPunchDetail(), bundle);
    }


    private void addPunchRow(View rowView, EOTdyEmpPunDetail punchObj) {
        LinearLayout shiftRowContainer = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.shiftRowContainer);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int verticalGap = getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp);
        int gap = getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._10dp);
        // The shift box gets a 10dp start margin, a 5dp margin above and below, and no end margin.
        layoutParams.setMargins(gap, verticalGap, 0, verticalGap);
        shiftRowContainer.setLayoutParams(layoutParams);

        FNUIUtil.setBackground(FNUIUtil.getRectShape(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.appTheamColor),
                getDimensionInt(com.ralrotix.zipclock.activities.R.dimen._5dp)), rowView.findViewById(com.ralrotix.zipclock.activities.R.id.rowColor));

        rowView.findViewById(com.ralrotix.zipclock.activities.R.id.breakRow).setVisibility(View.GONE);
        rowView.findViewById(com.ralrotix.zipclock.activities.R.id.durationRow).setVisibility(View.GONE);

        FNTextView timingView = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftTiming);

        timingView.setText(getPunchTimingString(punchObj.startTime, punchObj.endTime));

        FNTextView jobCodeTxview = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.openShiftPosition);
        FNFontViewField jobIcon = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.jobCodeIcon);
        jobCodeTxview.setText(punchObj.jobTitle );

        jobIcon.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.appTheamColor));
        // The job title and its icon show only when the current user has showMultiJobCode set.
        jobCodeTxview.setVisibility(currentUser().showMultiJobCode ? View.VISIBLE : View.GONE);
        jobIcon.setVisibility(currentUser().showMultiJobCode ? View.VISIBLE : View.GONE);

        LinearLayout deleteBttnLayout = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.deleteBttnLayout);
        FNFontViewField deleteBttn = rowView.findViewById(com.ralrotix.zipclock.activities.R.id.deleteShift);

        // In unauthorized mode the button approves the punch (green thumbs up). In the other modes
        // it deletes it (red delete icon). It is hidden for punches without canAccess.
        deleteBttn.setText(isUnAuthPunches ? R.string.icon_thumbs_up :  R.string.icon_delete);
        deleteBttn.setTextColor(isUnAuthPunches ? FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.new_green_color) : FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
        deleteBttnLayout.setVisibility(!punchObj.canAccess ? View.GONE : View.VISIBLE);
        deleteBttnLayout.setOnClickListener((FNOnClickListener) view -> {
            punchObj.actionOnPunch(new IHttpCallback() {
                @Override
                public void onHttpSuccess(IHTTPReq httpClient, FNHttpResponse httpRespObject) {

                }

                @Override
                public void onHttpMsgDlgDismiss(IHTTPReq httpClient, FNHttpResponse httpRespObject) {
                    // Work is done only when the message dialog closes without an error. A delete
                    // reloads the whole page; any other action reads the punch key back from the
                    // request's objectHash and refreshes through the group that holds it.
                    if (!httpRespObject.isError()) {
                        if ("EOTdyEmpDetail_deletePunch".equals(httpClient.actionId())) {
                            reloadPage();
                        } else {
                            Long pk = (Long) httpClient.requestForKey("objectHash".concat("~").concat("primaryKey"));
                            getPunchOnAction(FNObjectUtil.longValue(pk));
                        }
                    }
                }
            }, isUnAuthPunches, deleteBttnLayout, FNStringUtil.getStringForID(isUnAuthPunches ? com.ralrotix.zipclock.activities.R.string.are_you_sure_to_approve_punch : com.calvolia.foundation.R.string.sureToDelete), new ArrayList<>(),0L);
        });
    }

    private String getPunchTimingString(Integer startTime, Integer endTime) {
        // Returns an empty string when startTime is null. The end part shows the end time only in
        // unauthorized mode, or in mismatch mode when endTime is set; otherwise it shows the
        // literal "hh:mm". For example, with start 540 and end 1020 in unauthorized mode, both
        // become time strings via getTimeStrFromMnts, and in open mode the result is the 540
        // string followed by " - hh:mm".
        return startTime != null ? FNTimeUtil.getTimeStrFromMnts(startTime) + " - " + (!isUnAuthPunches && !(isMisMatchPunches && endTime != null) ? "hh:mm" : FNTimeUtil.getTimeStrFromMnts(endTime)) : "";
    }

    private ArrayList<BNEDetailPunches> getBneDetailPunches() {
        // Stands in an empty list for an empty one, so callers can loop without a check.
        return !isEmpty(bneDetailPunches) ? bneDetailPunches : new ArrayList<>();
    }

    private ArrayList<Object> getOpenPunchesArray() {
        // Each group with rows adds one header entry followed by its date punches. Groups without
        // rows add nothing, not even a header. For example, groups of 3 and 0 rows give 4 entries:
        // one header and three rows.
        if (isEmpty(getBneDetailPunches())) return new ArrayList<>();
        ArrayList<Object> arrayList = new ArrayList<>();
        for (BNEDetailPunches bneDetailPunches : getBneDetailPunches()) {
            if (!isEmpty(bneDetailPunches.empDatePunches)) {
                FNUIEntityHeader uiEntityHeader = new FNUIEntityHeader();
                uiEntityHeader.setDetail1(bneDetailPunches.headerTitle());
                arrayList.add(uiEntityHeader);
                arrayList.addAll(bneDetailPunches.empDatePunches);
            }
        }
        return arrayList;
    }


    @Override
    public void execute(View view) {
        // Only the authorize-all button is routed here; setClickListeners registers no other view
        // with this fragment.
        if (view.getId() == com.ralrotix.zipclock.activities.R.id.submitButton) {
            authorizeAllPunches(view);
        }
    }

    private void authorizeAllPunches(View view) {
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOSiteMain_authorizeAllPunches",new FNView(view),application().actionURLs("EOSiteMain_authorizeAllPunches"));
        httpRequest.addToQueryParamHash("headerID",selectedSite().primaryKey);
        // punchPkArray holds the key of every punch in every group, taken from each row's sorted
        // punch list. On success the previous screen is reloaded, not this page.
        httpRequest.addToObjectHash("punchPkArray", getAllUnAuthPunchesPK());
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq httpClient, FNHttpResponse httpRespObject) {
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq httpClient, FNHttpResponse httpRespObject) {
                if (!httpRespObject.isError())
                reloadBackScreen();
            }
        }, httpRequest);
    }

    private ArrayList<Long> getAllUnAuthPunchesPK() {
        ArrayList<Long> punchesPk = new ArrayList<>();
        for (BNEDetailPunches bneDetailPunches : getBneDetailPunches()) {
            for (BNEDatePunches datePunches : bneDetailPunches.empDatePunches) {
                for (EOTdyEmpPunDetail punDetail : datePunches.getSortedPunchesArray()) {
                    punchesPk.add(punDetail.primaryKey);
                }
            }
        }
        return punchesPk;
    }

    private ArrayList<Long> getAllMisMatchPunchesPK(BNEDatePunches empPunches) {
        ArrayList<Long> punchesPk = new ArrayList<>();
        for (EOTdyEmpPunDetail punDetail : empPunches.getSortedPunchesArray()) {
            punchesPk.add(punDetail.primaryKey);
        }
        return punchesPk;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result code of 102 marks the previous screen for reload without storing a punch.
        if (resultCode == 102){
            willReloadBackScreen = true;
        }
        // A returned updatedPunch is kept for onBackPressed and also marks the previous screen for
        // reload.
        if (data != null && data.getParcelableExtra("updatedPunch") != null) {
            updatedPunch = data.getParcelableExtra("updatedPunch");
            willReloadBackScreen = true;
        }
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public FNEnum getDateTypeIID() {
        // The date range component is set to weekly selection.
        return FNEnum.WEEKLY;
    }

    private void getPunchOnAction(long actionPunchPk) {
        for (BNEDetailPunches bneDetailPunches : getBneDetailPunches()) {
            for (BNEDatePunches datePunches : bneDetailPunches.empDatePunches) {
                for (EOTdyEmpPunDetail punDetail : datePunches.getSortedPunchesArray()) {
                    // The break leaves only the innermost loop, so the scan goes on through the
                    // remaining rows and groups. If no punch matches, nothing is refreshed.
                    if (punDetail.primaryKey == actionPunchPk) {
                        updateFramentData(bneDetailPunches);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // With an updated punch, the back press hands it to the previous screen in an Intent and
        // returns that call's result; otherwise the default back handling applies.
        if (!isEmpty(updatedPunch)) {
            Intent updatedPunchIntent = new Intent();
            updatedPunchIntent.putExtra("updatedPunch", updatedPunch);
            return reloadBackScreen(updatedPunchIntent);
        } else {
            return super.onBackPressed();
        }
    }
}
