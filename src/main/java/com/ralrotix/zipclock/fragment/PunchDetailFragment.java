/*
 * Shows one employee's punches for a single week as a list, with labor stats, a notes badge and
 * footers for mismatches or pending acknowledgements. It works in two modes. In own-clock mode the
 * data comes from the myClockData server call. In punch-management mode (isPunchMgmt) the employee
 * arrives through the fragment arguments. getArgs fills the fields, loadView builds the header,
 * stats and employee panel and then calls loadData, and each server response or week change runs
 * loadData again to rebuild permissions, badges, rows and footers. Edits and deletes return
 * through onActivityResult or updateFramentData, and in punch-management mode they set
 * willReloadOnBack so leaving the screen reloads the previous one.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.bean.BNEMyClock;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.entity.EOAdjustPunch;
import com.ralrotix.zipclock.entity.EOTdyEmpDetail;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.entity.EOTdyMain;
import com.ralrotix.zipclock.entity.EOTwkEmpDetail;
import com.ralrotix.zipclock.entity.EOTwkMain;
import com.android.foundation.FNDate;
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
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNENotesData;
import com.calvolia.foundation.bean.BNENotesDetail;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.fragment.AnnouncementFragment;

import java.util.ArrayList;

public class PunchDetailFragment extends HWFragment {

    private FNTextView jobCodeDesc;

    /**
     * Parsed lazily from appWeekStartDate by appCreatedDate(). Once non-null it is kept, so later
     * changes to appWeekStartDate are not parsed again.
     */
    private FNDate appCreatedDate;

    /**
     * Server result of myClockData. It stays null until a response arrives, which is why later
     * code guards it with isNonEmpty or isEmpty checks.
     */
    private BNEMyClock bneMyClock;

    private LinearLayout mismatchLayout;

    /**
     * Three-state cache for isMisMatchPunchExist: null means not computed yet. loadData resets it
     * to null so each newly shown week is scanned again.
     */
    private Boolean isMisMatchExistForWeek;

    private FNTextView lbrDollarView;

    private FNTextView lbrHoursView;

    private FNImageView callLayout;

    private FNTextView empName;

    private FNUserImage empImg;

    /**
     * True when the screen manages another employee's punches. It suppresses the page-load
     * request, shows the employee panel and the labor dollar stat, and switches the date type to
     * weekly.
     */
    private boolean isPunchMgmt;

    /**
     * Start date from the arguments, replaced by the server value in
     * onServerCommunicationComplete. appCreatedDate() parses it.
     */
    private String appWeekStartDate;

    private ZCEmpMain eoEmpMain;

    private EOTwkMain week;

    /**
     * Holds the number between callPhone and permissionGranted, because the permission result
     * arrives in a later callback.
     */
    private String selectedPhoneNumber;

    /**
     * Recomputed on every loadData. It gates the add button and is one of the conditions for the
     * per-row delete and edit buttons.
     */
    private boolean isAddEditAllowed = true;

    private boolean includeMgrPayRate = true;

    /**
     * Set when punches change in punch-management mode. onBackPressed then calls reloadBackScreen
     * instead of the default back handling.
     */
    private boolean willReloadOnBack;

    /**
     * Optional set of weeks passed in the arguments. When it is non-empty, loadView requests
     * server data, the week chooser is limited to these weeks, and the first match becomes the
     * shown week.
     */
    private ArrayList<EOTwkMain> eoTwkMainArrayList = new ArrayList<EOTwkMain>();

    /**
     * With no filter this returns every server week. Otherwise it keeps the server weeks whose
     * busiDate equals the busiDate of some filter week, in server order. For example, server weeks
     * A, B, C with filter C, A give A, C. A filter holding the same date twice adds that week
     * twice. bneMyClock must already be loaded.
     */
    private ArrayList<EOTwkMain> getEoTwkMainArray() {
        if (isEmpty(eoTwkMainArrayList)) {
            return bneMyClock.eoTwkMainArray;
        } else {
            ArrayList<EOTwkMain> eoTwkMainArray = new ArrayList<>();
            for (EOTwkMain eoTwkMain : bneMyClock.eoTwkMainArray) {
                for (EOTwkMain eoTwkMain2 : eoTwkMainArrayList) {
                    if (eoTwkMain2.busiDate.equals(eoTwkMain.busiDate)) {
                        eoTwkMainArray.add(eoTwkMain);
                    }
                }
            }

            return eoTwkMainArray;
        }
    }

    /**
     * Default true. Only loadData's own-clock loop over the week's days reassigns it.
     */
    private boolean isAddButtonVisible = true;

    private ArrayList<EOAdjustPunch> eoCustPunchReasonArray = new ArrayList<>();

    private ArrayList<EOEmpJobCode> eoCustJobTitleArray;

    private FNFontViewField addPunch;

    boolean isShowAdjPunchReason;

    /**
     * In punch-management mode this keeps the argument value, which defaults to true. Otherwise
     * loadData replaces it with the server's allowSupToEditPun flag.
     */
    boolean isAllowSupToEditPun;

    protected int fragmentLayout() {
        return com.ralrotix.zipclock.activities.R.layout.punch_detail;
    }

    /**
     * Missing arguments fall back to defaults: isPunchMgmt false, includeMgrPayRate true and
     * allowSupToEditPun true.
     */
    protected void getArgs() {
        isShowAdjPunchReason = getArgsBoolean("isShowAdjPunchReason");
        eoCustPunchReasonArray = getParcelableArrayList("eoCustPunchReasonArray");
        isPunchMgmt = getArgsBoolean("isPunchMgmt", false);
        eoEmpMain = getParcelable("eoEmpMain");
        appWeekStartDate = getArgsString("appWeekStartDate");
        includeMgrPayRate = getArgsBoolean("includeMgrPayRate", true);
        eoTwkMainArrayList = getParcelableArrayList("eoTwkMainArrayList");
        eoCustJobTitleArray = getParcelableArrayList("eoCustJobTitleArray");
        isAllowSupToEditPun = getArgsBoolean("allowSupToEditPun", true);
    }

    /**
     * The list starts from listObjects(null), which is empty while eoEmpMain or its week detail is
     * null. populateEmpDetail must run before loadData, because in punch-management mode loadData
     * writes to the views it looks up.
     */
    protected void loadView() {
        if (!isEmpty(eoTwkMainArrayList)) {
            makeServerCommunication(true);
        }
        loadAltaListView(com.ralrotix.zipclock.activities.R.layout.request_detail_row, listObjects(null), false, false);
        setListViewDivider(android.R.color.transparent, 0);
        populateHeader();
        loadStatsView();
        populateEmpDetail();
        loadData();
    }

    protected void setAccessibility() {

    }

    protected void setClickListeners() {
        addPunch.setOnClickListener(this);
    }

    /**
     * Returns null in punch-management mode, where the employee comes from the arguments.
     * Otherwise it builds a POST for myClockData whose result is parsed as BNEMyClock.
     */
    public FNHttpRequest getRequest() {
        if (isPunchMgmt) {
            return null;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBClockBean_myClockData", new FNView("PAGE_LOAD",
                "PAGE_LOAD"), application().actionURLs("RIBClockBean_myClockData"));
        request.setResultEntityType(BNEMyClock.class);
        return request;
    }

    /**
     * initMyPunches runs before anything reads the result. The shown week is the server's current
     * week unless a week filter was given in own-clock mode, in which case the first filtered week
     * is used. eoEmpMain is then replaced by the server's employee, its week detail is set for
     * that week's key, and the tip flags are copied onto the shared selected site.
     */
    public void onServerCommunicationComplete(FNHttpResponse response) {
        bneMyClock = response.resultObject();
        bneMyClock.initMyPunches();
        if (currentUser().isCrew()) {
            currentUser().numOfUnReadMsgs = bneMyClock.numOfUnReadMsgs;
            getHostActivity().headerFragment().updateNotificationCount();
        }
        week = (isPunchMgmt || isEmpty(eoTwkMainArrayList)) ? bneMyClock.currentWeek : getEoTwkMainArray().get(0);
        appWeekStartDate = bneMyClock.appWeekStartDate;
        this.eoEmpMain = bneMyClock.eoEmpMain();
        eoEmpMain.dayOffsetAfterPunchInForPunchMgmt = bneMyClock.dayOffsetAfterPunchInForPunchMgmt;
        eoEmpMain.activeEmpJobCodeArray = bneMyClock.eoEmpJobCodeArray;
        eoCustJobTitleArray = bneMyClock.eoCustJobTitleArray;
        this.selectedSite().enableTips = bneMyClock.enableTips;
        this.selectedSite().showTips = bneMyClock.showTips;
        this.selectedSite().showCCTips = bneMyClock.showCCTips;
        eoEmpMain.setEoTwkEmpDetail(bneMyClock.empWeekForEOTwkMain(week.primaryKey));
        includeMgrPayRate = bneMyClock.includeMgrPayRate;
        loadData();
    }

    /**
     * Only punch-management mode looks up empImg, empName, callLayout and jobCodeDesc. In
     * own-clock mode they stay null and the whole panel is hidden. loadData later decides
     * callLayout's visibility from cellNumber.
     */
    private void populateEmpDetail() {
        View empDetailView = findViewById(com.ralrotix.zipclock.activities.R.id.empDetailLayout);
        if (isPunchMgmt) {
            findViewById(com.ralrotix.zipclock.activities.R.id.headerContainer).setVisibility(View.GONE);
            findViewById(com.android.foundation.R.id.rowContainerView).setVisibility(View.INVISIBLE);
            empImg = findViewById(R.id.employeeImg);
            empName = findViewById(R.id.ContactPersonName);
            findViewById(R.id.ContactPerson).setVisibility(View.GONE);
            callLayout = findViewById(R.id.callLayout);
            if (this.eoEmpMain != null && !this.eoEmpMain.isActive()) {
                callLayout.setVisibility(View.GONE);
            }
            callLayout.setOnClickListener(this);

            jobCodeDesc = findViewById(R.id.infoView1);
            jobCodeDesc.setVisibility(View.VISIBLE);
            empDetailView.setVisibility(View.VISIBLE);
        } else {
            empDetailView.setVisibility(View.GONE);
        }

    }

    private void populateHeader() {
        addPunch = findViewById(com.ralrotix.zipclock.activities.R.id.addPunch);
        addDateRangeComp((LinearLayout) findViewById(com.ralrotix.zipclock.activities.R.id.dateContainer),
                FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.calendar), false, true,
                datePickerListener, !isPunchMgmt);
    }

    /**
     * The hours title reads as labor hours in punch-management mode and as weekly hours otherwise.
     * The dollar stat is only shown in punch-management mode.
     */
    private void loadStatsView() {
        mismatchLayout = findViewById(com.ralrotix.zipclock.activities.R.id.mismatchmsgfooterLayout);
        lbrHoursView = findViewById(com.ralrotix.zipclock.activities.R.id.labourHrsCount);
        lbrDollarView = findViewById(com.ralrotix.zipclock.activities.R.id.labourDollarCount);
        lbrHoursView.setTextDimen(com.ralrotix.zipclock.activities.R.dimen._20dp);
        lbrDollarView.setTextDimen(com.ralrotix.zipclock.activities.R.dimen._20dp);
        lbrDollarView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        FNTextView title1 = findViewById(com.ralrotix.zipclock.activities.R.id.labourHrsString);
        FNTextView title2 = findViewById(com.ralrotix.zipclock.activities.R.id.labourDollarString);
        title1.setMaxLines(2);
        title2.setMaxLines(2);
        title1.setTextDimen(com.ralrotix.zipclock.activities.R.dimen._12dp);
        title2.setTextDimen(com.ralrotix.zipclock.activities.R.dimen._12dp);
        title1.setText(isPunchMgmt ? com.ralrotix.zipclock.activities.R.string.laborHour
                : com.ralrotix.zipclock.activities.R.string.weeklyHour);
        title2.setText(com.ralrotix.zipclock.activities.R.string.laborDollar);
        findViewById(com.ralrotix.zipclock.activities.R.id.labourDollarLayout)
                .setVisibility(isPunchMgmt ? View.VISIBLE : View.GONE);
    }

    /**
     * Every condition must hold. The employee can add a punch on the selected date, a week detail
     * exists and is not published, and the week is not before the app's start week. After that,
     * punch-management mode needs eoEmpMain.canUpdate, while own-clock mode allows any non-crew
     * user and allows crew only when the server sets allowOwnPunchMgt. For example, a crew user
     * with allowOwnPunchMgt false gets false.
     */
    private boolean canUpdatePunch() {
        return eoEmpMain.canAddPunch(getSelectedDate()) && isNonEmpty(eoEmpMain.getEoTwkEmpDetail())
                && !eoEmpMain.getEoTwkEmpDetail().isPublished() && !isWeekBeforeAppBuy()
                && ((isPunchMgmt && eoEmpMain.canUpdate) || (!isPunchMgmt && (!currentUser().isCrew()
                || (isNonEmpty(bneMyClock) && bneMyClock.allowOwnPunchMgt))));
    }

    /**
     * Clearing the cache first makes addFooter and createRow scan the newly selected week for
     * mismatches.
     */
    private void loadData() {
        isMisMatchExistForWeek = null;
        if (eoEmpMain != null) {
            isAllowSupToEditPun = isPunchMgmt ? isAllowSupToEditPun :
                    isNonEmpty(bneMyClock) && bneMyClock.allowSupToEditPun;
            // Adding needs canUpdatePunch and at least one day offered by dayArrayForPunchAdd.
            // Supervisors also need isAllowSupToEditPun.
            isAddEditAllowed = canUpdatePunch() && eoEmpMain.dayArrayForPunchAdd(appCreatedDate()).size() > 0
                    && (FNEnum.SUPERVISOR != currentUser().empType() || isAllowSupToEditPun);
            if (!isPunchMgmt) {
                LinearLayout notesBroadcastContainer =
                        findViewById(com.ralrotix.zipclock.activities.R.id.notes_broadcastContainer);
                notesBroadcastContainer.setVisibility(View.GONE);
                FNTextView notesCount = findViewById(com.ralrotix.zipclock.activities.R.id.notesCount);
                FNTextView broadCastCount = findViewById(com.ralrotix.zipclock.activities.R.id.broadCastCount);
                FNImageView broadCastImg = findViewById(com.ralrotix.zipclock.activities.R.id.broadCastImg);
                int numOfManagerNotes = 0;
                int numOfBroadcastNotes = 0;
                // Totals manager and broadcast notes over the week's days. Days without dayNotes
                // are skipped.
                for (EOTdyMain tyMain : week.sortedEOTdyMainArray) {
                    BNENotesData dateNote = tyMain.getDayNotes();
                    if (dateNote.dayNotes == null) {
                        continue;
                    }
                    BNENotesData data = dateNote.dayNotes;
                    numOfManagerNotes += data.managerNotes.size();
                    numOfBroadcastNotes += data.broadcastNotes.size();
                }
                boolean hasManagerNotes = numOfManagerNotes > 0;
                boolean hasBroadcastNotes = numOfBroadcastNotes > 0;
                notesBroadcastContainer.setVisibility(View.GONE);
                // Crew and supervisors only get a badge for broadcast notes. Other roles pick an
                // icon by which kinds of notes exist.
                if (currentUser().isCrewOrSupervisor() && hasBroadcastNotes) {
                    broadCastImg.setImageDrawable(FNUIUtil.getDrawable(com.ralrotix.zipclock.activities.R.drawable.broadcast));
                    notesBroadcastContainer.setVisibility(View.VISIBLE);
                    notesBroadcastContainer.setOnClickListener(this);
                } else if (!currentUser().isCrewOrSupervisor() &&
                        (hasManagerNotes || hasBroadcastNotes)) {
                    int res;
                    if (hasManagerNotes && hasBroadcastNotes)
                        res = com.ralrotix.zipclock.activities.R.drawable.notes_broadcast_orange;
                    else if (hasManagerNotes) res = com.ralrotix.zipclock.activities.R.drawable.file;
                    else res = com.ralrotix.zipclock.activities.R.drawable.broadcast;
                    broadCastImg.setImageDrawable(FNUIUtil.getDrawable(res));
                    notesBroadcastContainer.setVisibility(View.VISIBLE);
                    notesBroadcastContainer.setOnClickListener(this);
                }

                findViewById(com.ralrotix.zipclock.activities.R.id.notesContainer).setVisibility(hasManagerNotes && !currentUser().isCrewOrSupervisor() ? View.VISIBLE : View.GONE);
                findViewById(com.ralrotix.zipclock.activities.R.id.broadcastContainer).setVisibility(hasBroadcastNotes ? View.VISIBLE : View.GONE);

                // Pads counts below ten to two digits: 7 becomes "07", and 12 stays "12".
                String numOfMN = String.valueOf(numOfManagerNotes < 10 ? "0" + numOfManagerNotes : numOfManagerNotes);
                String numOfBN = String.valueOf(numOfBroadcastNotes < 10 ? "0" + numOfBroadcastNotes : numOfBroadcastNotes);
                notesCount.setText(numOfMN);
                broadCastCount.setText(numOfBN);
                if (!isEmpty(bneMyClock)) {
                    // Days after the current date are skipped. Each remaining day overwrites
                    // isAddButtonVisible, so the last such day in sorted order decides. Non-crew
                    // users always get true.
                    for (EOTdyMain tyMain : week.sortedEOTdyMainArray) {
                        if (tyMain.fnBusiDate().after(currentDate()))
                            continue;
                        isAddButtonVisible = !currentUser().isCrew() ||
                                (!week.isPublished && bneMyClock.allowOwnPunchMgt && !isDisAllowEmpToAddEdit(tyMain));
                    }
                }
                setDateOnHdr(week.toString());
            } else {
                empName.setText(eoEmpMain.getTitle());
                empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
                jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
                if (isNonEmptyStr(eoEmpMain.cellNumber)) {
                    callLayout.setTag(eoEmpMain.cellNumber);
                    callLayout.setVisibility(View.VISIBLE);
                } else {
                    callLayout.setVisibility(View.GONE);
                }
            }
            // Rebuilds the rows, then the footer, then the add button, which needs both the
            // permission and the visibility flag.
            setListViewAdapter(com.ralrotix.zipclock.activities.R.layout.request_detail_row, listObjects(null));
            addFooter();
            addPunch.setVisibility(isAddEditAllowed && isAddButtonVisible ? View.VISIBLE : View.GONE);
            checkAccessDetail(addPunch, "EOTdyEmpPunDetail_updatePunch");
            loadStats();
        }
    }

    /**
     * A day is locked when it is closed, or, for crew, when it falls before today minus the
     * positive day offset. With an offset of 2 and today the 10th, the cutoff is the 8th, so the
     * 7th is locked and the 8th is not. An offset of 0 or less puts the cutoff at today.
     */
    private Boolean isDisAllowEmpToAddEdit(EOTdyMain tyMain) {
        return tyMain.isClosedDay || (currentUser().isCrew()
                && tyMain.fnBusiDate().before(currentDate().offSetDay(((eoEmpMain.dayOffsetAfterPunchInForPunchMgmt > 0) ? (eoEmpMain.dayOffsetAfterPunchInForPunchMgmt * -1) : 0))));
    }

    private void loadStats() {
        lbrHoursView.setText(eoEmpMain.lbrHours());
        lbrDollarView.setText(eoEmpMain.lbrDollars(includeMgrPayRate));
    }

    /**
     * Flattens the week's daily punches and leaves out the one whose primaryKey matches myPunchEO,
     * which drops a just-deleted punch. Shared punches are then appended without that filter, and
     * the list is sorted by fnStartDateTime. It returns an empty list when there is no employee or
     * week detail.
     */
    private ArrayList<EOTdyEmpPunDetail> listObjects(EOTdyEmpPunDetail myPunchEO) {
        ArrayList<EOTdyEmpPunDetail> appEOTdyEmpPunDetailArray = new ArrayList<EOTdyEmpPunDetail>();
        if (eoEmpMain != null && eoEmpMain.getEoTwkEmpDetail() != null) {
            for (EOTdyEmpDetail eoTdyEmpDetail : eoEmpMain.getEoTwkEmpDetail().sortedEOTdyEmpDetailArray()) {
                for (EOTdyEmpPunDetail eoTdyEmpPunDetail : eoTdyEmpDetail.sortedPunchArray()) {
                    if (myPunchEO == null || myPunchEO.primaryKey != eoTdyEmpPunDetail.primaryKey) {
                        appEOTdyEmpPunDetailArray.add(eoTdyEmpPunDetail);
                    }
                }
            }
            appEOTdyEmpPunDetailArray.addAll(eoEmpMain.getEoTwkEmpDetail().getSharedPunches());
            FNListSort.sort(appEOTdyEmpPunDetailArray, "-fnStartDateTime");
        }
        return appEOTdyEmpPunDetailArray;
    }

    /**
     * A mismatch message takes priority and its text depends on the role: crew, supervisor or
     * other. Without a mismatch, own-clock mode shows or hides the acknowledge footer.
     * Punch-management mode leaves that footer untouched.
     */
    private void addFooter() {
        mismatchLayout.setVisibility(View.GONE);
        if (isMisMatchPunchExist()) {
            mismatchLayout.setVisibility(View.VISIBLE);
            FNTextView mismatchFooter = findViewById(com.ralrotix.zipclock.activities.R.id.mismatchText);
            mismatchFooter.setVisibility(View.VISIBLE);
            mismatchFooter.setText(currentUser().isCrew() ? com.ralrotix.zipclock.activities.R.string.punchmismatchmessageCrew
                    : (currentUser().isSupervisor ? com.ralrotix.zipclock.activities.R.string.punchmismatchmsgsupervisor
                    : com.ralrotix.zipclock.activities.R.string.punchmismatchmessage));
        } else if (!isPunchMgmt) {
            if (willAcknowledgeVisible()) {
                findViewById(com.ralrotix.zipclock.activities.R.id.footerLayout).setVisibility(View.VISIBLE);
                FNButton acknowledgeWK = findViewById(com.ralrotix.zipclock.activities.R.id.submitButton);
                findViewById(com.ralrotix.zipclock.activities.R.id.cancelButton).setVisibility(View.GONE);
                acknowledgeWK.setOnClickListener(this);
                // The button text carries the number of unacknowledged weeks reported by the
                // server.
                acknowledgeWK.setText(FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.punches_need_ack,
                        Integer.valueOf(bneMyClock.unAckMap.unackWkCount)));
            } else {
                findViewById(com.ralrotix.zipclock.activities.R.id.footerLayout).setVisibility(View.GONE);
            }
        }
    }

    private boolean willAcknowledgeVisible() {
        return !isEmpty(bneMyClock) && !isEmpty(bneMyClock.unAckMap) && bneMyClock.unAckMap.showEmpAck
                && !isEmpty(bneMyClock.unAckMap.unAckWkList);
    }

    /**
     * Shared punches never count as mismatches. Caching the answer matters because createRow calls
     * this once per row.
     */
    private boolean isMisMatchPunchExist() {
        if (isMisMatchExistForWeek != null)
            return isMisMatchExistForWeek;
        isMisMatchExistForWeek = false;
        for (EOTdyEmpPunDetail eoTdyEmpPunDetail : listObjects(null)) {
            if (eoTdyEmpPunDetail.isMisMatch  && !eoTdyEmpPunDetail.isShared) {
                isMisMatchExistForWeek = true;
                break;
            }
        }
        return isMisMatchExistForWeek;
    }

    /**
     * Fills one punch row. It shows total hours with an unbalanced label, the timing HTML and the
     * overnight and job title markers, and it decides whether delete, edit, explore and row clicks
     * are offered.
     */
    public void createRow(View row, Object rowObject) {
        final EOTdyEmpPunDetail eoTdyEmpPunDetail = (EOTdyEmpPunDetail) rowObject;
        View rowContainerView = row.findViewById(com.android.foundation.R.id.rowContainerView);
        rowContainerView.setVisibility(View.GONE);
        row.findViewById(com.ralrotix.zipclock.activities.R.id.empImg).setVisibility(View.GONE);
        FNTextView empNameView = row.findViewById(com.ralrotix.zipclock.activities.R.id.empNameView);
        empNameView.setText(eoTdyEmpPunDetail.ttlHrs() + " "
                + (eoTdyEmpPunDetail.isUnbalancePunch() ? "(" + FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.unbalance)
                + ")" : ""));
        FNTextView displayString1 = row.findViewById(com.ralrotix.zipclock.activities.R.id.displayString1);
        FNTextView jobTitle = row.findViewById(com.android.foundation.R.id.displayString2);
        FNFontViewField overlapPunchIconView = row.findViewById(com.ralrotix.zipclock.activities.R.id.overlapPunchicon);
        FNFontViewField overNightView = row.findViewById(R.id.overnightShiftIcon);
        // The icon is visible on the row's own mismatch. It is INVISIBLE when other rows have one,
        // so every row keeps the same column space, and GONE when the week has no mismatch.
        overlapPunchIconView.setVisibility(eoTdyEmpPunDetail.isMisMatch && !eoTdyEmpPunDetail.isShared ?
                View.VISIBLE : (isMisMatchPunchExist() ? View.INVISIBLE : View.GONE));
        displayString1.setText(FNUIUtil.fromHtml(eoTdyEmpPunDetail.timing()));

        overNightView.setVisibility(eoTdyEmpPunDetail.isOverNight() ? View.VISIBLE : View.GONE);
        jobTitle.setVisibility(currentUser().showMultiJobCode ? View.VISIBLE : View.GONE);
        jobTitle.setText(eoTdyEmpPunDetail.jobTitle);
        // A punch without an end time is still open and is drawn in red.
        if (eoTdyEmpPunDetail.endTime == null) {
            displayString1.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
            empNameView.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
        } else {
            displayString1.setTextColor(FNConstants.lightBlackColor);
            empNameView.setTextColor(FNConstants.lightBlackColor);
        }
        FNFontViewField deleteButton = row.findViewById(com.android.foundation.R.id.actionBttn1);
        deleteButton.setText(com.android.foundation.R.string.icon_delete);
        deleteButton.setTextColor(FNUIUtil.getColor(com.ralrotix.zipclock.activities.R.color.red_color));
        final View deleteButtonLayout = row.findViewById(com.ralrotix.zipclock.activities.R.id.actionBttn1Layout), editButtonLayout = row.findViewById(com.ralrotix.zipclock.activities.R.id.actionBttn2Layout);
        final View exploreLayout = row.findViewById(com.android.foundation.R.id.exploreLayout);
        // Needs isAddEditAllowed. Past that, punch-management mode and non-crew users may always
        // delete, and crew may delete punches from today or not before the offset cutoff. With an
        // offset of 3 and today the 20th, the 17th is allowed and the 16th is not.
        final boolean isAllowPunchDelete = (isAddEditAllowed && (isPunchMgmt ||
                !currentUser().isCrew() || eoTdyEmpPunDetail.fnBusiDate().equals(currentDate()) ||
                ((!eoTdyEmpPunDetail.fnBusiDate().equals(currentDate()) && !eoTdyEmpPunDetail.fnBusiDate().before(currentDate().offSetDay((eoEmpMain.dayOffsetAfterPunchInForPunchMgmt > 0) ? (eoEmpMain.dayOffsetAfterPunchInForPunchMgmt * -1) : 0))))));
        // Shared and mismatched punches never get delete or edit, whatever the permission.
        if (isAllowPunchDelete && !eoTdyEmpPunDetail.isShared && !eoTdyEmpPunDetail.isMisMatch) {
            deleteButtonLayout.setVisibility(View.VISIBLE);
            editButtonLayout.setVisibility(View.VISIBLE);
            checkAccessDetail(deleteButtonLayout, "EOTdyEmpPunDetail_updatePunch");
            checkAccessDetail(editButtonLayout, "EOTdyEmpPunDetail_updatePunch");
            exploreLayout.setVisibility(View.GONE);
            editButtonLayout.setOnClickListener((FNOnClickListener) v -> openDetail(eoTdyEmpPunDetail, false, true));
            deleteButtonLayout.setOnClickListener((FNOnClickListener) v -> {
                // The list is refreshed only after the dialog closes on a successful delete. The
                // deleted key is read back from the request's objectHash and passed to
                // getPunchOnAction.
                eoTdyEmpPunDetail.actionOnPunch(new IHttpCallback() {
                    public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
                    }

                    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
                        if (!response.isError() && request.actionId()
                                .equals("EOTdyEmpDetail_deletePunch")) {
                            Long primaryKey = (Long) request
                                    .requestForKey("objectHash".concat("~").concat("primaryKey"));
                            getPunchOnAction(FNObjectUtil.longValue(primaryKey));
                        }
                    }
                }, false, deleteButtonLayout, FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.wantToDeletePunch),
                        eoCustPunchReasonArray, isEmpty(eoTdyEmpPunDetail.eoCustPunchReason)
                        ? 0L : eoTdyEmpPunDetail.eoCustPunchReason.primaryKey);
            });

            // If the access check hid both buttons, punch-management mode shows the explore arrow
            // instead.
            if (isPunchMgmt && deleteButtonLayout.getVisibility() == View.GONE
                    && editButtonLayout.getVisibility() == View.GONE) {
                exploreLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the button space so rows stay aligned.
            deleteButtonLayout.setVisibility(View.INVISIBLE);
            editButtonLayout.setVisibility(View.INVISIBLE);
            exploreLayout.setVisibility(View.GONE);
            if (!eoTdyEmpPunDetail.isShared && !eoTdyEmpPunDetail.isMisMatch )
                exploreLayout.setVisibility(View.VISIBLE);
        }
        // Rows open details only when the user can access the employee and the punch is not
        // shared. Bold marks rows that open and italic marks rows that do not.
        if (currentUser().canAccess(eoEmpMain) && !eoTdyEmpPunDetail.isShared) {
            empNameView.setTypeface(null, Typeface.BOLD);
            row.setOnClickListener((FNOnClickListener) v ->
                    openDetail(eoTdyEmpPunDetail, false, isAllowPunchDelete));
        } else {
            // In this branch the condition is false, so the arrow is hidden.
            exploreLayout.setVisibility((currentUser().canAccess(eoEmpMain) && !eoTdyEmpPunDetail.isShared) ? View.VISIBLE : View.GONE);
            row.setOnClickListener(null);
            empNameView.setTypeface(null, Typeface.ITALIC);
        }
    }

    private void openDetail(EOTdyEmpPunDetail eoTdyEmpPunDetail, boolean isAddEditAllowed) {
        openDetail(eoTdyEmpPunDetail, false, isAddEditAllowed);
    }

    /**
     * Mismatched punches never open. Add mode passes the days offered for adding, and both modes
     * forward the employee, job titles, reasons and the day offset to AddEditPunch.
     */
    private void openDetail(EOTdyEmpPunDetail eoTdyEmpPunDetail, boolean isAdd, boolean isAddEditAllowed) {
        if (eoTdyEmpPunDetail != null && eoTdyEmpPunDetail.isMisMatch) {
            return;
        }
        Bundle bundleData = new Bundle();
        bundleData.putString("headerTxt", isAdd ? FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.addpunch) :
                FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.editpunch));
        if (eoTdyEmpPunDetail != null)
            bundleData.putParcelable("eoTdyEmpPunDetail", eoTdyEmpPunDetail);
        if (isAdd)
            bundleData.putParcelableArrayList("eoTdyMainArray", eoEmpMain.dayArrayForPunchAdd(appCreatedDate()));
        bundleData.putBoolean("isAdd", isAdd);
        bundleData.putParcelable("eoEmpMain", eoEmpMain);
        bundleData.putParcelableArrayList("eoCustJobTitleArray", eoCustJobTitleArray);
        bundleData.putBoolean("isAddEditAllowed", isAddEditAllowed);
        bundleData.putInt("dayOffsetAfterPunchInForPunchMgmt", eoEmpMain.dayOffsetAfterPunchInForPunchMgmt);
        bundleData.putString("accessKey", "EOTdyEmpPunDetail_updatePunch");
        bundleData.putParcelableArrayList("eoCustPunchReasonArray", eoCustPunchReasonArray);
        bundleData.putBoolean("isShowAdjPunchReason", isShowAdjPunchReason);
        updateFragment(new AddEditPunch(), bundleData);
    }

    /**
     * Dispatches clicks by view id. The call button shows a dialog when no number is stored or the
     * device has no telephony service, and otherwise starts the call flow.
     */
    public void execute(View paramView) {
        if (paramView.getId() == R.id.callLayout) {
            if (paramView.getTag() == null || paramView.getTag().toString().length() <= 0) {
                FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(R.string.contactNotExist));
            } else {
                TelephonyManager systemService = (TelephonyManager) getHostActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE);

                if ((systemService == null) || (systemService.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
                    // Device has no telephony support
                    FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.callNotAvailable));
                } else {
                    callPhone(paramView.getTag().toString());
                }
            }
        } else if (paramView.getId() == com.ralrotix.zipclock.activities.R.id.addPunch) {
            openDetail(null, true, isAddEditAllowed);
        } else if (paramView.getId() == com.ralrotix.zipclock.activities.R.id.submitButton) {
            openPunchAckFragment();
        } else if (paramView.getId() == com.ralrotix.zipclock.activities.R.id.notes_broadcastContainer) {
            openAnnouncementFragment();
        }
    }


    /**
     * Passes the server's unacknowledged weeks to the acknowledgement screen.
     */
    private void openPunchAckFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.myPunches));
        bundle.putBoolean("willHideHeader", true);
        bundle.putParcelable("unAckWk", bneMyClock.unAckMap);
        updateFragment(new PendingPunchAckFragment(), bundle);
    }

    /**
     * Posts the acknowledgement for the current week detail's key, copies the returned
     * isAcknowledged flag onto it, and rebuilds the footer.
     */
    private void acknowledgePunch(View view) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOTwkEmpDetail_acknowledgeWK", new FNView(view),
                application().actionURLs("EOTwkEmpDetail_acknowledgeWK"));
        request.setResultEntityType(EOTwkEmpDetail.class);
        request.addToQueryParamHash("headerID", eoEmpMain.getEoTwkEmpDetail().primaryKey);
        startHttpWorker((request1, response) -> {
            EOTwkEmpDetail eoTwkEmpDetail = response.resultObject();
            eoEmpMain.getEoTwkEmpDetail().isAcknowledged = eoTwkEmpDetail.isAcknowledged;
            addFooter();
        }, request);
    }

    /**
     * Looks up the punch by key in the current list. Nothing happens if it is not found.
     */
    private void getPunchOnAction(long primaryKey) {
        for (EOTdyEmpPunDetail eoTdyEmpPunDetail : listObjects(null)) {
            if (eoTdyEmpPunDetail.primaryKey == primaryKey) {
                updateFramentData(eoTdyEmpPunDetail);
                break;
            }
        }
    }

    /**
     * Requests notes for seven days: the week's business date through six days later. A week
     * starting on the 1st asks for the 1st to the 7th.
     */
    private void openAnnouncementFragment() {
        FNHttpRequest requestToSend = FNHttpUtil.initPostRequest("EOSiteMain_notesBetweenDateRange", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOSiteMain_notesBetweenDateRange"));
        requestToSend.setResultEntityType(new TypeToken<ArrayList<BNENotesDetail>>() {
        }.getType());
        requestToSend.addToObjectHash("startDate", week.fnBusiDate().toServerFormat());
        requestToSend.addToObjectHash("endDate", week.fnBusiDate().offSetDay(6).toServerFormat());
        startHttpWorker((request, response) -> {
            updatedNoteData(response);
        }, requestToSend);
    }

    /**
     * Manager notes are kept only for roles other than crew or supervisor, and broadcast notes are
     * always kept. Crew receive the data wrapped in a one-item list under a separate key.
     */
    private void updatedNoteData(FNHttpResponse response) {
        Bundle bundle = new Bundle();
        ArrayList<BNENotesDetail> dateNotesDetails = response.resultObject();
        BNENotesData data = new BNENotesData();
        for (BNENotesDetail notesDetail : dateNotesDetails) {
            if (notesDetail.isManagerNote() && !currentUser().isCrewOrSupervisor())
                data.managerNotes.add(notesDetail);
            else if (!notesDetail.isManagerNote())
                data.broadcastNotes.add(notesDetail);
        }
        if (currentUser().isCrew()) {
            ArrayList<BNENotesData> notesData = new ArrayList<>();
            notesData.add(data);
            bundle.putParcelableArrayList("bneCrewNotesDataList", notesData);
        } else bundle.putParcelable("bneNotesData", data);
        bundle.putBoolean("isViewOnly", true);
        bundle.putBoolean("isDateHeaderReadOnly", true);
        bundle.putParcelable("busiDate", week.fnBusiDate());
        bundle.putString("headerTxt", FNStringUtil.getStringForID(currentUser().isCrewOrSupervisor() ? R.string.MENU_BROADCAST_CREW : R.string.MENU_BROADCAST));
        getHostActivity().updateFragment(new AnnouncementFragment(), bundle);
    }

    /**
     * The call itself waits for permissionGranted with the same request code, 508.
     */
    private void callPhone(String phone) {
        selectedPhoneNumber = phone;
        getHostActivity().requestPermission(508);
    }

    public void permissionGranted(int requestCode) {
        if (requestCode == 508)
            FNUtil.doCall(selectedPhoneNumber);
    }

    protected void dataToView() {

    }

    public int getListViewResId() {
        return com.ralrotix.zipclock.activities.R.id.punchList;
    }

    public void createHeader(View hdrView, Object object) {
    }

    /**
     * A week-detail result takes priority over a punch result. A week detail replaces the
     * employee's week, while a returned punch is removed from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Parcelable eoDetail = null;
        if (data != null) {
            if (data.getParcelableExtra("eoTwkEmpDetail") != null)
                eoDetail = data.getParcelableExtra("eoTwkEmpDetail");
            else if (data.getParcelableExtra("eoTdyEmpPunDetail") != null)
                eoDetail = data.getParcelableExtra("eoTdyEmpPunDetail");
        }
        if (eoDetail != null) {
            if (eoDetail instanceof EOTwkEmpDetail)
                this.eoEmpMain.setNewEOTwkEmpDetail((EOTwkEmpDetail) eoDetail);
            else if (eoDetail instanceof EOTdyEmpPunDetail)
                this.eoEmpMain.getEoTwkEmpDetail().removePunch((EOTdyEmpPunDetail) eoDetail, true);
            if (isPunchMgmt)
                willReloadOnBack = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (willReloadOnBack) {
            return reloadBackScreen();
        }
        return super.onBackPressed();
    }

    /**
     * Punch-management mode updates locally: it removes the punch, rebuilds the list excluding it,
     * refreshes the stats and flags a reload on back. Own-clock mode fetches everything from the
     * server again.
     */
    public void updateFramentData(Object dataObject) {
        if (isPunchMgmt) {
            EOTdyEmpPunDetail eoTdyEmpPunDetail = (EOTdyEmpPunDetail) dataObject;
            if (this.eoEmpMain.getEoTwkEmpDetail() != null)
                this.eoEmpMain.getEoTwkEmpDetail().removePunch(eoTdyEmpPunDetail, true);
            setListViewAdapter(com.ralrotix.zipclock.activities.R.layout.request_detail_row, listObjects(eoTdyEmpPunDetail));
            loadStats();
            willReloadOnBack = true;
        } else {
            makeServerCommunication(true);
        }
    }

    /**
     * Switching weeks looks up the employee's detail for the chosen week in bneMyClock and reloads
     * every section.
     */
    private final FNOptionChooser.OnItemSelectionChangeListener dateSelectionListener =
            (position, selectedItem, dialog) -> {
                week = (EOTwkMain) selectedItem;
                eoEmpMain.setEoTwkEmpDetail(bneMyClock.empWeekForEOTwkMain(week.primaryKey));
                loadData();
            };

    /**
     * Taps are ignored until server data with at least one week exists. The chooser preselects the
     * current week's index, which is -1 when it is not in the list.
     */
    private final FNOnClickListener datePickerListener = new FNOnClickListener() {
        @Override
        public void execute(View view) {
            if (bneMyClock == null || bneMyClock.eoTwkMainArray.size() == 0) return;
            showOptionChooser(getEoTwkMainArray(), dateSelectionListener,
                    FNStringUtil.getStringForID(R.string.selectDate),
                    getEoTwkMainArray().indexOf(week));
        }
    };

    @Override
    public FNEnum getDateTypeIID() {
        return isPunchMgmt ? FNEnum.WEEKLY : FNEnum.DAILY;
    }

    /**
     * Returns null when no start date string is available.
     */
    private FNDate appCreatedDate() {
        if (appCreatedDate == null && isNonEmptyStr(appWeekStartDate))
            appCreatedDate = FNDateUtil.getDate(appWeekStartDate);
        return appCreatedDate;
    }

    /**
     * Punch-management mode checks the header's selected date, while own-clock mode checks the
     * shown week's business date. Both are compared with the start of the week containing the
     * app's start date. With no start date, no week counts as earlier.
     */
    private boolean isWeekBeforeAppBuy() {
        FNDate selectedDate = isPunchMgmt ? getSelectedDate() : week.fnBusiDate();
        return appCreatedDate() != null && selectedDate.before(appCreatedDate().startOfWeek());
    }

    public String emptyPageText() {
        return FNStringUtil.getStringForID(com.ralrotix.zipclock.activities.R.string.noPunchFound);
    }
}
