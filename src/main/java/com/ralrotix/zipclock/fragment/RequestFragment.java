/*
 * Shows a dashboard of six count tiles in a "needing action" group and an "awaiting action" group,
 * filled from the result of the request that getRequest builds. loadView binds the views, sets the
 * fixed tile labels and tags, and wires the footer. When the response arrives,
 * onServerCommunicationComplete stores it as bneClockDashBoard and then calls setAccessibility and
 * dataToView to update visibility and counts. execute reads that stored result and the cached
 * unAcknowledgePunchesCount to send a tile click to PendingPunchAckFragment, to
 * RequestDetailFragment, or to the request's own click action. Before any result is stored, tile
 * clicks only show the "no request found" indicator.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEClockDashBoard;
import com.ralrotix.zipclock.helper.ClockSummaryActionListener;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.entity.EORequests;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.dialog.HWEmpInvitationDialog;

import java.util.ArrayList;

public class RequestFragment extends HWFragment {

    /**
     * Each tile's tag holds a ZCPunchStatus string, set in setTileValue; execute uses that tag to
     * decide where a click on the tile goes.
     */
    private FNTileView tile1, tile2, tile3, tile4, tile5, tile6;
    /**
     * Latest dashboard result. It is empty until a response is stored, and every count, visibility
     * and click path checks it before use.
     */
    private BNEClockDashBoard bneClockDashBoard;
    private LinearLayout needingExtraContainer, awaitingExtraContainer;
    private LinearLayout actionHeader1, actionHeader2;
    private RelativeLayout inviteEmpView;
    /**
     * Cached in dataToView from empAckWKMap so execute can reject tile6 clicks when the count is
     * 0.
     */
    private int unAcknowledgePunchesCount;

    @Override
    protected void loadView() {
        // Views are bound before init and the populate methods run, because those methods
        // dereference inviteEmpView and the tiles.
        needingExtraContainer = findViewById(R.id.needingExtraContainer);
        awaitingExtraContainer = findViewById(R.id.awaitingExtraContainer);
        tile1 = findViewById(R.id.tile1);
        tile2 = findViewById(R.id.tile2);
        tile3 = findViewById(R.id.tile3);
        tile4 = findViewById(R.id.tile4);
        tile5 = findViewById(R.id.tile5);
        tile6 = findViewById(R.id.tile6);
        actionHeader1 = findViewById(R.id.action_header1);
        actionHeader2 = findViewById(R.id.action_header2);
        inviteEmpView = findViewById(R.id.inviteEmpView);

        enablePullToRefresh();
        init();
        // Labels, icons and tags are fixed, so they are set once here; the counts are set later by
        // dataToView.
        populateTile1();
        populateTile2();
        populateTile3();
        populateTile4();
        populateTile5();
        populateTile6();
        populateFooter();
    }

    @Override
    protected void setClickListeners() {
        tile1.setOnClickListener(this);
        tile2.setOnClickListener(this);
        tile3.setOnClickListener(this);
        tile4.setOnClickListener(this);
        tile5.setOnClickListener(this);
        tile6.setOnClickListener(this);
        inviteEmpView.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        actionHeader1.setVisibility(View.VISIBLE);
        actionHeader2.setVisibility(View.VISIBLE);
        tile1.setVisibility(View.VISIBLE);
        tile2.setVisibility(View.VISIBLE);
        tile3.setVisibility(View.VISIBLE);
        tile4.setVisibility(View.VISIBLE);
        tile5.setVisibility(View.VISIBLE);
        tile6.setVisibility(View.VISIBLE);
        // With no dashboard, only the headers and tiles are forced visible. The extra containers
        // and image circles are left unchanged until a result exists.
        if (!isEmpty(bneClockDashBoard)) {
            tile5.addImageCircle();
            tile6.addImageCircle();
            needingExtraContainer.setVisibility(isNeedingEnableEmpAcknowledge() ? View.VISIBLE : View.GONE);
            awaitingExtraContainer.setVisibility(isAwaitingEnableEmpAcknowledge() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires both the dashboard flag and an existing selected-user employee on the selected
     * site. For example, with enableEmpAck true and isSelectedUserEmpExist false, only the
     * awaiting container shows.
     */
    private boolean isNeedingEnableEmpAcknowledge() {
        return bneClockDashBoard != null
                && bneClockDashBoard.enableEmpAck
                && currentUser().selectedSite().isSelectedUserEmpExist;
    }

    private boolean isAwaitingEnableEmpAcknowledge() {
        return bneClockDashBoard != null
                && bneClockDashBoard.enableEmpAck;
    }

    @Override
    protected void dataToView() {
        // Every count falls back to 0 when the dashboard is empty. Tiles 5 and 6 also fall back to
        // 0 when their own map is empty.
        int numberOfModifiedPunches = !isEmpty(bneClockDashBoard) ? bneClockDashBoard.modifiedPunchesArray.size() : 0,
                numberOfUnableToBalancePunches = !isEmpty(bneClockDashBoard) ? bneClockDashBoard.stalePunchesArray.size() : 0,
                numberOfBreakSuggestions = !isEmpty(bneClockDashBoard) ? bneClockDashBoard.pendingBrkSuggestion.size() : 0,
                numberOfClockOutSuggestions = !isEmpty(bneClockDashBoard) ? bneClockDashBoard.pendingClockOutSuggestion.size() : 0,
                punchesToAcknoweledgeCount = !isEmpty(bneClockDashBoard) && !isEmpty(bneClockDashBoard.unAckMap)
                        ? bneClockDashBoard.unAckMap.unackWkCount : 0;
        unAcknowledgePunchesCount = !isEmpty(bneClockDashBoard) && !isEmpty(bneClockDashBoard.empAckWKMap)
                ? bneClockDashBoard.empAckWKMap.unAckEmpCount : 0;
        tile1.setCount(numberOfModifiedPunches);
        tile2.setCount(numberOfUnableToBalancePunches);
        tile3.setCount(numberOfBreakSuggestions);
        tile4.setCount(numberOfClockOutSuggestions);
        tile5.setCount(punchesToAcknoweledgeCount);
        tile6.setCount(unAcknowledgePunchesCount);

        // The invite view shows only for a non-crew user with a dashboard whose selected site has
        // fewer than 5 active employees. For example, a count of 4 shows it and a count of 5 hides
        // it.
        inviteEmpView.setVisibility(currentUser() == null || currentUser().isCrew() || isEmpty(bneClockDashBoard)
                || (bneClockDashBoard.activeEmpCountForSelectedSite >= 5) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponse) {

        // The result's type comes from setResultEntityType in getRequest. The result may be empty; then the
        // tiles still show, all counts fall back to 0, and the invite view is hidden.
        bneClockDashBoard = httpResponse.resultObject();
        if (!isEmpty(bneClockDashBoard)) {
            // init runs on the new result before any of its counts are read.
            bneClockDashBoard.init();
            // The unread count is copied to the current user before the header is asked to update
            // its notification count.
            currentUser().numOfUnReadMsgs = bneClockDashBoard.numOfUnReadMsgs;
            getHostActivity().headerFragment().updateNotificationCount();
        }
        setAccessibility();
        dataToView();
    }

    @Override
    public FNHttpRequest getRequest() {
        // The same key names the request and looks up its action URL. The view is tagged PAGE_LOAD
        // for both values.
        FNHttpRequest fnHttpRequest = FNHttpUtil.initPostRequest("EOCustUser_clockDashboardData",
                new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOCustUser_clockDashboardData"));

        fnHttpRequest.setResultEntityType(BNEClockDashBoard.class);

        return fnHttpRequest;
    }

    /**
     * Both action groups use the same header layout, so each is looked up inside its own
     * container, given a transparent card and labelled.
     */
    public void init() {
        LinearLayout needingActionContainer = findViewById(R.id.needingActionContainer);
        LinearLayout awaitActionContainer = findViewById(R.id.awaitActionContainer);

        FNCardView needingActionCardView = needingActionContainer.findViewById(com.android.foundation.R.id.actionNameContainer);
        FNCardView awaitCardView = awaitActionContainer.findViewById(com.android.foundation.R.id.actionNameContainer);
        needingActionCardView.setCardBackgroundColor(
                FNUIUtil.getColor(android.R.color.transparent));
        awaitCardView.setCardBackgroundColor(
                FNUIUtil.getColor(android.R.color.transparent));

        FNTextView needingActionTextView = needingActionContainer.findViewById(com.android.foundation.R.id.actionName);
        needingActionTextView.setText(com.calvolia.foundation.R.string.needing_action);
        needingActionTextView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        FNTextView awaitActionTextView = awaitActionContainer.findViewById(com.android.foundation.R.id.actionName);
        awaitActionTextView.setText(com.calvolia.foundation.R.string.awaiting_action);
        awaitActionTextView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

        // Uses inviteEmpView, so it must run after loadView has bound that view.
        FNUIUtil.setBackgroundRect(inviteEmpView, R.color.appTheamColor, getDimension(R.dimen._50dp));
    }

    /**
     * The last argument becomes the tile tag. execute turns it back into a status with
     * ZCPunchStatus.fromID.
     */
    private void populateTile1() {
        setTileValue(tile1, R.string.punchApprove, R.string.punchToApprove,
                R.drawable.punch_approval, ZCPunchStatus.N_PUNCH_APPROVAL.toString());
    }

    private void populateTile2() {
        setTileValue(tile2, R.string.unbalancePunch, R.string.punchesToBalance,
                R.drawable.punch_unapproved, ZCPunchStatus.N_UNBAL_PUNCHES.toString());
    }

    private void populateTile3() {
        setTileValue(tile3, R.string.suggesBreak, R.string.empTakeBreak,
                R.drawable.suggest_break, ZCPunchStatus.A_SUGGESTED_BREAK.toString());
    }

    private void populateTile4() {
        setTileValue(tile4, R.string.suggesClkOut, R.string.empClockOut,
                R.drawable.suggest_clock_out, ZCPunchStatus.A_SUGGESTED_CLOCKOUT.toString());
    }

    private void populateTile5() {
        setTileValue(tile5, R.string.acknowledge_punch, R.string.punchToAcknowledge,
               R.drawable.ack_punch, ZCPunchStatus.N_ACK_PUNCHES.toString());
    }
    private void populateTile6() {
        setTileValue(tile6, R.string.need_acknowledge, R.string.punchToPendAcknowledge
                , R.drawable.needing_ack_punch, ZCPunchStatus.A_NEED_ACK.toString());
    }

    /**
     * Every tile gets the same white title on the app theme colour; only the text, image and tag
     * differ.
     */
    private void setTileValue(FNTileView tile, int title, int explanation, int imgID, String requestID) {
        tile.setTitle(title);
        tile.setImageResource(imgID);
        tile.setExplanation(explanation);
        tile.setTag(requestID);
        tile.setTitleColor(android.R.color.white);
        tile.setTitleBgColor(R.color.appTheamColor);
    }

    private void populateFooter() {
        // The three footer layouts share one ClockSummaryActionListener. Their clicks are handled
        // there, not by execute.
        ClockSummaryActionListener clickListener = new ClockSummaryActionListener(this);
        View onClockLayout = findViewById(R.id.onClockLayout);
        View onBreakLayout = findViewById(R.id.onBreakLayout);
        View lbrPercentLayout = findViewById(R.id.lbrPercentLayout);
        onClockLayout.setOnClickListener(clickListener);
        onBreakLayout.setOnClickListener(clickListener);
        lbrPercentLayout.setOnClickListener(clickListener);
    }

    @Override
    public void execute(View v) {
        // The invite view is checked first because it needs no dashboard and has no status tag.
        if (v.getId() == R.id.inviteEmpView) {
            inviteEmployee(v);
            return;
        }
        // Any tile clicked before a dashboard arrives, or a view without a tag, ends here.
        if (isEmpty(bneClockDashBoard) || isEmpty(v.getTag())) {
            showErrorIndicator(R.string.noRequestFound);
            return;
        }

        String reqIID = v.getTag().toString();
        // Tile6 is handled before requestObjectForType. It relies on the cached count and passes
        // empAckWKMap on to the acknowledgement screen.
        boolean isPendingAcknowledge = ZCPunchStatus.fromID(reqIID) == ZCPunchStatus.A_NEED_ACK;
        if (isPendingAcknowledge) {
            if (unAcknowledgePunchesCount == 0) {
                showErrorIndicator(R.string.noRequestFound);
                return;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", hwApplication().appName());
                bundle.putParcelable("empAckWK", bneClockDashBoard.empAckWKMap);
                updateFragment(new PendingPunchAckFragment(), bundle);
                return;
            }
        }

        // The tag selects the object to open. The checks below handle it as either a list or an
        // EORequests.
        Object requestObject = bneClockDashBoard.requestObjectForType(reqIID);
        if (isEmpty(requestObject)) {
            showErrorIndicator(R.string.noRequestFound);
            return;
        }

        boolean isArrayList = requestObject instanceof ArrayList, isEORequests = requestObject instanceof EORequests;
        boolean isAcknowledgePunch = ZCPunchStatus.fromID(reqIID) == ZCPunchStatus.N_ACK_PUNCHES;
         // An empty list, or an EORequests whose primaryKey is 0, counts as no request. Objects of
         // any other type pass through this check.
         if ((isArrayList && ((ArrayList) requestObject).size() == 0) || (isEORequests && ((EORequests) requestObject).primaryKey == 0)) {
            showErrorIndicator(R.string.noRequestFound);
            return;
        }

        // An EORequests handles its own click, given the host's page fragment, the status string
        // and the "Availability" label.
        if (isEORequests) {
            ((EORequests) requestObject).onClickAction(getHostActivity().getPageFragment(), reqIID, "Availability");
        } else if (isAcknowledgePunch){
            // The acknowledge tile checks unackWkCount again here, even though
            // requestObjectForType already returned something.
            if(bneClockDashBoard.unAckMap.unackWkCount==0){
                showErrorIndicator(R.string.noRequestFound);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", hwApplication().appName());
            bundle.putParcelable("unAckWk", bneClockDashBoard.unAckMap);
            updateFragment(new PendingPunchAckFragment(), bundle);

        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("eoCustJobTitleArray", bneClockDashBoard.eoCustJobTitleArray);
            bundle.putParcelableArrayList("eoCustPunchReasonArray", bneClockDashBoard.eoCustPunchReasonArray);
            bundle.putBoolean("isShowAdjPunchReason", bneClockDashBoard.isShowAdjPunchReason);
            // Only a list is passed as requestObject; any other non-EORequests object reaches the
            // detail screen without it.
            if (isArrayList) {
                bundle.putParcelableArrayList("requestObject", (ArrayList) requestObject);
            }
            // Non-supervisors always get true, while supervisors get the dashboard flag. For
            // example, a supervisor with allowSupToEditPun false gets false.
            bundle.putBoolean("allowSupToEditPun", (!currentUser().isSupervisor || bneClockDashBoard.allowSupToEditPun));
            bundle.putString("requestIID", reqIID);
            bundle.putString("headerTxt", hwApplication().appName());
            updateFragment(new RequestDetailFragment(), bundle);
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.dashboard_main;
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of leaving this screen, and returns
        // false.
        moveTaskToBack();
        return false;
    }

    @Override
    protected int swipeRefreshLayoutID() {
        return R.id.swipeRefreshLayout;
    }

    private void inviteEmployee(View view) {
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOCustUser_empInviteLink", new FNView(view), application().actionURLs("EOCustUser_empInviteLink"));
        // inviteAll asks for a link covering all employees, not a chosen subset.
        httpRequest.addToObjectHash("inviteAll", true);

        startHttpWorker((request1, response) -> {
            // The response's "data" entry, turned into a string, becomes both the dialog text and
            // the text that is shared.
            String invitationMsg = FNObjectUtil.stringValue(response.responseResult.result.get("data"));
            HWEmpInvitationDialog invitationDialog = new HWEmpInvitationDialog(getContext(), invitationMsg) {
                @Override
                public void onConfirmation() {
                    // On confirmation, the invitation is sent as plain text through a system
                    // chooser titled with the share string.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, invitationMsg);
                    sendIntent.setType("text/plain");
                    RequestFragment.this.startActivity(Intent.createChooser(sendIntent, FNStringUtil.getStringForID(R.string.share)));
                }
            };
            invitationDialog.show();
        }, httpRequest);
    }
}
