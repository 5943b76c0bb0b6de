/*
 * Shows server-fetched employee alerts for one punch status, with a missing-employee card above
 * the list and an on-clock/on-break summary footer. The status comes from setExtraParam and falls
 * back to approaching alerts. It picks the server action id, the empty-page text and which footer
 * card is highlighted. loadView binds the list and caches the card and footer views, then
 * getRequest posts a page-load request. onServerCommunicationComplete stores the BNEClockAlert
 * result, rebinds the list and calls dataToView to fill the card and footer. Taps on a row or on
 * the missing-employee strip go through execute, which opens a detail fragment.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEAlertObject;
import com.ralrotix.zipclock.bean.BNEClockAlert;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.helper.ClockSummaryActionListener;
import com.ralrotix.zipclock.helper.ViolationObj;
import com.ralrotix.zipclock.helper.ZCDrawable;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTag;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * Shows the list of employee alerts for the selected punch status.
 */
public class AlertsFragment extends HWFragment {
    /**
     * Latest server result; null until the first non-null response, and dataToView and
     * doBackgroundTask return early while it is null.
     */
    private BNEClockAlert bneClockAlert;
    private LinearLayout clockSummaryLayout;
    private FNTextView onClockCount, onBreakCount, lbrPercent, alertView3;
    private FNTextView onClockString, onBreakString, nameView;
    private FNImageView onClockIcon, onBreakIcon, userIcon;
    private FNCardView onClockCard, onBreakCard, empRow;
    private View rowContainerView;
    private FNUserImage imageView;
    private LinearLayout missingEmpLayout;
    private FNTextView missingEmp1, missingEmp2;
    /**
     * Punch status requested by the caller, read only through alertType and set back to null after
     * each handled response.
     */
    private ZCPunchStatus extraParam;
    /**
     * Sorted missing-employee list built in fillMissingEmpView and handed to MissingEmpFragment
     * when the strip is tapped; null until data has been shown once.
     */
    private ArrayList<EOEmpShift> missingEmployes;

    @Override
    protected int fragmentLayout() {
        return R.layout.alert_list;
    }

    @Override
    public int getListViewResId() {
        return R.id.alertList;
    }

    @Override
    protected void loadView() {
        // Binds the list before any response arrives; with no result yet it is given a null list,
        // so it starts empty.
        loadAltaListView(R.layout.alert_row, bneClockAlert != null ? bneClockAlert.alertViolList : null, true, false);
        setListViewDivider(android.R.color.transparent, 0);
        clockSummaryLayout = findViewById(R.id.clockSummaryLayout);
        onClockCount = findViewById(R.id.onClockCount);
        onBreakCount = findViewById(R.id.onBreakCount);
        lbrPercent = findViewById(R.id.lbrPercent);
        onClockString = findViewById(R.id.onClockString);
        onBreakString = findViewById(R.id.OnBreakString);
        onClockIcon = findViewById(R.id.onClockIcon);
        onBreakIcon = findViewById(R.id.onBreakIcon);
        onClockCard = findViewById(R.id.onClockLayout);
        onBreakCard = findViewById(R.id.onBreakLayout);
        // These ids are also looked up inside each alert row in createRow; here they are found
        // without a row view and drive the missing-employee card.
        empRow = findViewById(com.calvolia.foundation.R.id.empRow);
        rowContainerView = findViewById(com.android.foundation.R.id.rowContainerView);
        nameView = findViewById(R.id.empNameView);
        imageView = findViewById(com.calvolia.foundation.R.id.imageView);
        missingEmp1 = findViewById(R.id.missingEmp1);
        missingEmp2 = findViewById(R.id.missingEmp2);
        alertView3 = findViewById(R.id.alertView3);
        userIcon = findViewById(R.id.mising_employee_icon);
        missingEmpLayout = findViewById(R.id.missingEmpLayout);
        // Starts the background task whose doBackgroundTask callback redraws the rows.
        initBackgroundTask();
    }

    @Override
    protected void setAccessibility() {
    }
    @Override
    protected void setClickListeners() {
    }

    @Override
    protected void dataToView() {
        if (bneClockAlert == null) {
            return;
        }
        // The missing-employee card is filled first, then the footer; the footer reads alertType
        // before onServerCommunicationComplete clears extraParam.
        fillMissingEmpView();
        addFooter();
    }

    @Override
    public FNHttpRequest getRequest() {
        String actionId = actionId();
        // The same action id picks the URL from the application's action map and names the
        // request.
        FNHttpRequest request = FNHttpUtil.initPostRequest(actionId, new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs(actionId));
        request.setResultEntityType(BNEClockAlert.class);
        return request;
    }

    /**
     * Maps the alert type to a server action: ON_BREAK_ALERTS and ALL_EMP_ALERTS have their own
     * actions, and any other type, including CLOCK_IN_ALERTS and the APPROACHING_ALERTS default,
     * uses the clock-in SOS action.
     */
    private String actionId() {
        ZCPunchStatus type = alertType();
        String actionId;
        switch(type) {
            case ON_BREAK_ALERTS:
                actionId = "EOSiteMain_empOnBreakAlerts";
                break;
            case ALL_EMP_ALERTS:
                actionId = "EOSiteMain_allEmployeeAlerts";
                break;
            default:
                actionId = "EOSiteMain_clockInSosAlerts";
        }
        return actionId;
    }

    private ZCPunchStatus alertType() {
        // With no status set, the fragment treats the screen as approaching alerts.
        return extraParam == null ? ZCPunchStatus.APPROACHING_ALERTS : extraParam;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        // The result type was set to BNEClockAlert in getRequest, so the response object is read
        // as that bean.
        bneClockAlert = response.resultObject();
        if (bneClockAlert == null) {
            return;
        }
        // The bean is initialised with the current alert type before its alertViolList is bound to
        // the list.
        bneClockAlert.init(alertType());
        // Copies the unread message count to the current user and refreshes the header badge from
        // it.
        currentUser().numOfUnReadMsgs = bneClockAlert.numOfUnReadMsgs;
        getHostActivity().headerFragment().updateNotificationCount();
        loadAltaListView(R.layout.alert_row, bneClockAlert.alertViolList);
        dataToView();
        // Clearing the status after the data is shown means a later request without a new
        // setExtraParam call falls back to APPROACHING_ALERTS.
        extraParam = null;
    }

    @Override
    public void doBackgroundTask() {
        if (bneClockAlert == null) {
            return;
        }
        // Asks the list to redraw, which runs createRow again and recomputes break durations and
        // violation counters from the same data.
        notifyListItemDateSetChanged();
    }

    @Override
    public void createRow(View view, Object obj) {
        BNEAlertObject rowObj = (BNEAlertObject) obj;
        view.setTag(rowObj);
        FNUserImage imgView = view.findViewById(com.calvolia.foundation.R.id.imageView);
        FNTextView name = view.findViewById(R.id.empNameView);
        imgView.setURL(rowObj.objUrl, rowObj.title);
        name.setText(rowObj.title);
        FNTag alertView1 = view.findViewById(R.id.alertView1);
        FNTag alertView2 = view.findViewById(R.id.alertView2);
        FNTextView alertView3 = view.findViewById(R.id.alertView3);
        // Every optional alert view is hidden first, so each row shows only what its own object
        // needs.
        alertView1.setVisibility(View.GONE);
        alertView2.setVisibility(View.GONE);
        alertView3.setVisibility(View.GONE);
        FNImageView alertIcon = view.findViewById(R.id.alertIcon);
        alertIcon.setVisibility(View.GONE);
        LinearLayout alertStatusLayout = view.findViewById(R.id.alertStatusLayout);
        FNTextView alertStatus = view.findViewById(com.calvolia.foundation.R.id.alertStatus);
        FNFontViewField alertStatusFrame = view.findViewById(com.calvolia.foundation.R.id.alertStatusFrame);

        int alertCnt = rowObj.alertsCount();
        // An open break takes precedence over violations: the row shows the running break length
        // in cyan with an animation and the alert icon, and no violation tags.
        if(rowObj.openBreak != null) {
            int cyan = FNUIUtil.getColor(getContext(), com.android.foundation.R.color.cyan);
            alertStatus.setText(FNTimeUtil.getDurationString(rowObj.openBreak.ttlMnts(false), true));
            alertStatus.setTextColor(cyan);
            FNUIUtil.startAnimation(alertStatus);
            alertStatusLayout.setVisibility(View.VISIBLE);
            alertView1.setVisibility(View.GONE);
            alertIcon.setVisibility(View.VISIBLE);
        } else if (alertCnt > 0) {
            ViolationObj vio1 = rowObj.violationObjectForIndex(0);
            alertView1.setMessage(rowObj.violTypeString(vio1.violationType));
            alertView1.changeColor(rowObj.violTypeViewBgColor(vio1.violationType));

            // The status counter and frame reflect only the first violation's type.
            rowObj.setCounter(alertStatus, vio1.violationType);
            rowObj.setStatusFrameView(getLifecycleActivity(), alertStatusFrame, vio1.violationType);

            alertView1.setVisibility(View.VISIBLE);
            alertStatusLayout.setVisibility(View.VISIBLE);

            if (alertCnt > 1) {
                ViolationObj vio2 = rowObj.violationObjectForIndex(1);
                alertView2.setVisibility(View.VISIBLE);
                alertView2.setMessage(rowObj.violTypeString(vio2.violationType));
                alertView2.changeColor(rowObj.violTypeViewBgColor(vio2.violationType));
                if (alertCnt > 2) {
                    alertView3.setVisibility(View.VISIBLE);
                    alertView3.setText("+" + (alertCnt - 2));
                    alertView3.setTextColor(FNUIUtil.getColor(getContext(), R.color.red_color));
                } else {
                    alertView3.setVisibility(View.GONE);
                }
            } else {
                alertView2.setVisibility(View.GONE);
                alertView3.setVisibility(View.GONE);
            }
        } else {
            alertView1.setVisibility(View.GONE);
            alertStatusLayout.setVisibility(View.GONE);
        }

        // The suggestion mark appears when either a punch-out or a break-out is suggested for this
        // employee.
        if (rowObj.isPunchOutSuggested || rowObj.isBrkOutSuggested) {
            view.findViewById(R.id.suggestionMark).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.suggestionMark).setVisibility(View.GONE);
        }
        // The row's tag, set above, carries its BNEAlertObject to execute when the row is tapped.
        view.setOnClickListener(this);
    }

    private void fillMissingEmpView() {
        missingEmployes = bneClockAlert.getSortedMissingEmployee();
        empRow.setCardBackgroundColor(FNUIUtil.getColor(com.android.foundation.R.color.lighter_red));
        rowContainerView.setBackgroundColor(FNUIUtil.getColor(R.color.red_color));
        // The count text is set even when the list is empty, giving "0" plus the label, while the
        // names strip stays hidden.
        nameView.setText(missingEmployes.size() + " " + FNStringUtil.getStringForID(R.string.missingEmp));
        imageView.setVisibility(View.GONE);
        missingEmpLayout.setVisibility(View.GONE);
        userIcon.setVisibility(View.VISIBLE);
        // With no missing employees the method stops here, so no names are shown and no click
        // listener is set on the strip.
        if (isEmpty(missingEmployes)) return;

        missingEmpLayout.setVisibility(View.VISIBLE);
        missingEmp1.setVisibility(View.VISIBLE);
        EOEmpShift emp1 = missingEmployes.get(0);
        missingEmp1.setText(emp1.eoEmpMain_title);
        FNUIUtil.setBackground(ZCDrawable.greyButton(), missingEmp1);
        missingEmp2.setVisibility(View.GONE);

        // A second name is shown only when at least two employees are missing.
        if (missingEmployes.size() > 1) {
            missingEmp2.setVisibility(View.VISIBLE);
            EOEmpShift emp2 = missingEmployes.get(1);
            missingEmp2.setText(emp2.eoEmpMain_title);
            FNUIUtil.setBackground(ZCDrawable.greyButton(), missingEmp2);
        }

        // Uses the card's own alertView3 field, not a row's; with four missing employees two names
        // are shown, then "+2".
        alertView3.setVisibility(View.GONE);
        if (missingEmployes.size() > 2) {
            alertView3.setVisibility(View.VISIBLE);
            alertView3.setText("+" + (missingEmployes.size() - 2));
            alertView3.setTextColor(FNUIUtil.getColor(getContext(), R.color.text_color));
        }

        // Tapping the strip opens MissingEmpFragment with the full sorted list through execute.
        missingEmpLayout.setOnClickListener(this);
    }

    private void addFooter() {
        clockSummaryLayout.setVisibility(View.VISIBLE);
        onClockCount.setText(String.valueOf(bneClockAlert.clockedInEmpCount));
        onBreakCount.setText(String.valueOf(bneClockAlert.empOnBreakCount));
        // The labor percent is shown to two decimals only when positive; zero or a negative value
        // shows 0.
        lbrPercent.setText(FNStringUtil.getStringForID(R.string.value_percent,
                bneClockAlert.actLaborPercent > 0 ? FNObjectUtil.to2Decimal(bneClockAlert.actLaborPercent) : 0));

        ClockSummaryActionListener listener = new ClockSummaryActionListener(this);
        onClockCard.setOnClickListener(listener);
        onBreakCard.setOnClickListener(listener);
        int white = FNUIUtil.getColor(android.R.color.white);
        int theme = FNUIUtil.getColor(R.color.appTheamColor);
        // At most one card is highlighted, with white text, a gray background and the alternate
        // icon; approaching and all-employee alerts highlight neither.
        boolean onClockSelected = alertType() == ZCPunchStatus.CLOCK_IN_ALERTS;
        boolean onBreakSelected = alertType() == ZCPunchStatus.ON_BREAK_ALERTS;
        onClockCount.setTextColor(onClockSelected ? white : theme);
        onClockString.setTextColor(onClockSelected ? white : theme);
        onClockIcon.setImageDrawable(FNUIUtil.getDrawable(onClockSelected ? R.drawable.clockicon : R.drawable.suggest_clock_out));
        onClockCard.setCardBackgroundColor(FNUIUtil.getColor(onClockSelected ? R.color.gray : com.android.foundation.R.color.header_gray));

        onBreakCount.setTextColor(onBreakSelected ? white : theme);
        onBreakString.setTextColor(onBreakSelected ? white : theme);
        onBreakIcon.setImageDrawable(FNUIUtil.getDrawable(onBreakSelected ? R.drawable.breakicon : R.drawable.suggest_break));
        onBreakCard.setCardBackgroundColor(FNUIUtil.getColor(onBreakSelected ? R.color.gray : com.android.foundation.R.color.header_gray));
    }

    @Override
    public void createHeader(View view, Object obj) {
    }

    @Override
    public void execute(View view) {
        Bundle bundle = new Bundle();
        // The missing-employee strip and alert rows each open their own detail fragment with a
        // header title; other ids are ignored.
        if (view.getId() == R.id.missingEmpLayout) {
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.missingEmp));
            bundle.putParcelableArrayList("missingEmpPunches", missingEmployes);
            getHostActivity().updateFragment(new MissingEmpFragment(), bundle);
        } else if (view.getId() == R.id.alertRowLayout) {
            bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.alert));
            bundle.putParcelable("alertObject", (BNEAlertObject)view.getTag());
            getHostActivity().updateFragment(new AlertDetailFragment(), bundle);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of popping this fragment, and the
        // method returns false.
        moveTaskToBack();
        return false;
    }

    @Override
    public void setExtraParam(Object param) {
        // Only String params are converted to a status; any other type leaves the previous value
        // in place.
        if (param instanceof String) {
            extraParam = ZCPunchStatus.fromID(param.toString());
        }
    }

    @Override
    public String emptyPageText() {
        // The empty-list message follows the same alert type as the request, with current-day
        // alerts as the fallback text.
        ZCPunchStatus type = alertType();
        switch (type) {
            case ON_BREAK_ALERTS:
                return FNStringUtil.getStringForID(R.string.noEmpOnBreak);
            case ALL_EMP_ALERTS:
                return FNStringUtil.getStringForID(R.string.noEmployee);
            case CLOCK_IN_ALERTS:
                return FNStringUtil.getStringForID(R.string.noEmpClockOn);
            default:
                return FNStringUtil.getStringForID(R.string.noCurrDayAlrt);
        }
    }
}
