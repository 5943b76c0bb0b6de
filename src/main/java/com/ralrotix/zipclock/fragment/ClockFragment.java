/*
 * Drives the employee clock screen: it loads the day's clock data from the server, shows either
 * the clock-in controls or a running timer with break and clock-out actions, and posts punch,
 * break and clock-out requests. getRequest builds the page-load request, and
 * onServerCommunicationComplete stores the returned BNEMyClock and its currentPunchDetail, which
 * every later step reads. loadData then asks for location permission, builds the job-code tiles
 * and calls setClockStatus, which picks the layout by whether a punch is open and whether that
 * punch has an open break. doBackgroundTask ticks the timer text and the seconds ring through the
 * shared counter. Every punch or break action goes through doAjax, which marks the request
 * approved or not from the map distance and then either opens MgrAuthFragment or reloads the page.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEClockInPunch;
import com.ralrotix.zipclock.bean.BNEClockOut;
import com.ralrotix.zipclock.bean.BNEMyClock;
import com.ralrotix.zipclock.dialog.ClockInDialog;
import com.ralrotix.zipclock.dialog.ClockOutDialog;
import com.ralrotix.zipclock.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.helper.LoadMapTask;
import com.ralrotix.zipclock.helper.ZCUIConstants;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.ui.base.HWFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClockFragment extends HWFragment implements View.OnTouchListener, ZCMapFragment.FNLocationListener {

    private FNCardView clockInView;
    /**
     * The open punch for today, copied from bneMyClock after each load. Null means the user is not
     * clocked in, which switches the screen to the clock-in layout and shows 00:00 on the timer.
     */
    private EOTdyEmpPunDetail currentPunchDetail;
    private FNButton clockOutView;
    private FNTextView clockInTimerView, clockInTimeView, ttlHoursView, clockInTimeStringView, ttlHoursViewString;
    /**
     * Replaced on every page load and null when the response carried no result; most methods read
     * its flags and job-code list directly.
     */
    private BNEMyClock bneMyClock;
    private FNTextView clockInTtlHoursView, clockInTtlHoursViewString;
    private RelativeLayout breakViewLayout, disableMapLayout;
    private FrameLayout mapLayout;
    private ProgressBar progressBar;
    private FNTextView breakText;
    private LinearLayout timerContainer;
    private FNTextView disableLocationTxt;
    /**
     * Set only when LoadMapTask finishes and cleared in onDestroyView, so it can be null at any
     * time; doAjax treats a missing map as out of range for non-managers.
     */
    private ZCMapFragment mapFragment;
    /**
     * Touch targets handled in onTouch: mHelperView controls scroll interception, helperView
     * decides whether a touch is consumed.
     */
    private View helperView, mHelperView;
    private ScrollView scrollView;
    private LinearLayout clockActionLayout;
    private FNTextView noRecord;
    private FNImageView onClockIcon, onBreakIcon, clockUserIcon;
    private View clockSummaryLayout;
    private FNTextView startMealBrkText, startRestBrkText;
    private LinearLayout restMealBrkLayout;
    private LinearLayout mainContainer, timeContainer, jobCodeContainer;
    /**
     * Second within the current minute that drives the progress ring; seeded from the wall clock
     * on load and resume, and advanced by one on each doBackgroundTask call.
     */
    private int counter = 0;
    /**
     * Set when a clock-in is posted so the reload that follows can show the notes dialog; cleared
     * only when that dialog is confirmed.
     */
    private boolean showClockInDialog = false;

    @Override
    protected int fragmentLayout() {
        return R.layout.myclock;
    }

    @Override
    protected void loadView() {
        FNUIUtil.hideSoftKeyboard(application().getActivity());
        clockInView = findViewById(R.id.clock_in_btn);
        clockOutView = findViewById(R.id.clock_out_btn);
        clockInTimerView = findViewById(R.id.clockintimertext);
        clockUserIcon = findViewById(R.id.clock_user);
        breakViewLayout = findViewById(R.id.breakViewLayout);
        mapLayout = findViewById(R.id.clockMapLayout);
        progressBar = findViewById(R.id.progressbarwith_timer);
        breakText = findViewById(R.id.breakText);
        timerContainer = findViewById(R.id.timerView);
        disableMapLayout = findViewById(R.id.disableMapLayout);
        disableLocationTxt = findViewById(R.id.disable_location_text);
        helperView = findViewById(R.id.helperView);
        mHelperView = findViewById(R.id.mHelperView);
        scrollView = findViewById(R.id.mainScroller);
        clockActionLayout = findViewById(R.id.clockActionLayout);
        noRecord = findViewById(com.calvolia.foundation.R.id.noRecord);
        onClockIcon = findViewById(R.id.onClockIcon);
        onBreakIcon = findViewById(R.id.onBreakIcon);
        clockSummaryLayout = findViewById(R.id.clockSummaryLayout);
        // These four views are looked up inside the summary card rather than the whole layout.
        clockInTimeView = clockSummaryLayout.findViewById(R.id.onClockCount);
        ttlHoursView = clockSummaryLayout.findViewById(R.id.onBreakCount);
        clockInTimeStringView = clockSummaryLayout.findViewById(R.id.onClockString);
        ttlHoursViewString = clockSummaryLayout.findViewById(R.id.OnBreakString);
        clockInTtlHoursView = findViewById(R.id.ttlHoursView);
        clockInTtlHoursViewString = findViewById(R.id.ttlHoursString);
        startMealBrkText = findViewById(R.id.startMealBrkText);
        startRestBrkText = findViewById(R.id.startRestBrkText);
        restMealBrkLayout = findViewById(R.id.restMealBrkLayout);
        mainContainer = findViewById(R.id.clockIn_layoutView);
        timeContainer = findViewById(R.id.clock_in_ttlHoursView);
        jobCodeContainer = findViewById(R.id.jobCodeContainer);
        // Called after every view is bound, since doBackgroundTask writes to clockInTimerView and
        // progressBar.
        initBackgroundTask();
    }

    @Override
    protected void dataToView() {
        clockInTimeView.setTextDimen(com.calvolia.foundation.R.dimen._14dp);
        ttlHoursView.setTextDimen(com.calvolia.foundation.R.dimen._14dp);
        clockInTimeView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        ttlHoursView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        clockInTimeStringView.setSingleLine(false);
        ttlHoursViewString.setSingleLine(false);
        clockInTimeStringView.setMaxLines(2);
        ttlHoursViewString.setMaxLines(2);
        clockInTimeStringView.setTextDimen(R.dimen._12dp);
        ttlHoursViewString.setTextDimen(R.dimen._12dp);
        clockInTimeStringView.setTextColor(FNUIUtil.getColor(android.R.color.white));
        ttlHoursViewString.setTextColor(FNUIUtil.getColor(android.R.color.white));
        // Before the first response bneMyClock is null, so this pass only sets the clock status
        // from whatever state is present.
        loadData();
    }

    /**
     * Rebuilds the clock-in area. With multiple job codes enabled and more than one code, codes
     * are laid out two per inflated row and each tile clocks in with its own key; otherwise one
     * clock-in button is shown. The container is emptied first so repeated loads do not stack
     * rows, and the area is resized at the end even when no data has loaded.
     */
    private void loadJobCodeData() {
        jobCodeContainer.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (bneMyClock != null) {
            int eoEmpJobCodeSize = bneMyClock.eoEmpJobCodeArray.size();
            if (currentUser().showMultiJobCode && eoEmpJobCodeSize > 1) {
                // Each pass uses two codes: the header's i++ plus the ++i below. With five codes
                // the rows hold (0,1), (2,3) and (4); on the last row ++i reaches 5 and the loop
                // breaks before the second tile is filled.
                for (int i = 0; i < eoEmpJobCodeSize; i++) {
                    View myClockView = layoutInflater.inflate(R.layout.myclock_layout, jobCodeContainer, false);
                    EOEmpJobCode eoEmpJobCode = bneMyClock.eoEmpJobCodeArray.get(i);
                    LinearLayout tile1 = myClockView.findViewById(R.id.tile1);
                    FNTextView titleTxt = tile1.findViewById(R.id.textView_1);
                    FNUIUtil.setBackgroundRect(tile1.findViewById(R.id.iconView_1), com.android.foundation.R.color.disableSubmitButtonColor, R.color.new_green_color, FNUIUtil.getDimensionInt(R.dimen._2dp), FNUIUtil.getDimensionInt(R.dimen._100dp));
                    titleTxt.setText(eoEmpJobCode.jobTitle);
                    // Each listener captures its own job code, so tapping a tile clocks in with
                    // that code's key.
                    tile1.setOnClickListener((FNOnClickListener) v -> clockIn(eoEmpJobCode.primaryKey));
                    jobCodeContainer.addView(myClockView);
                    if (++i == eoEmpJobCodeSize) {
                        break;
                    }
                    EOEmpJobCode secondeoEmpJobCode = bneMyClock.eoEmpJobCodeArray.get(i);
                    LinearLayout tile2 = myClockView.findViewById(R.id.tile2);
                    FNTextView titleTxt2 = tile2.findViewById(R.id.textView_2);
                    FNUIUtil.setBackgroundRect(tile2.findViewById(R.id.iconView_2), com.android.foundation.R.color.disableSubmitButtonColor, R.color.new_green_color, FNUIUtil.getDimensionInt(R.dimen._2dp), FNUIUtil.getDimensionInt(R.dimen._100dp));
                    tile2.setVisibility(View.VISIBLE);
                    titleTxt2.setText(secondeoEmpJobCode.jobTitle);
                    tile2.setOnClickListener((FNOnClickListener) v -> clockIn(secondeoEmpJobCode.primaryKey));
                }
            } else {
                View myClockView = layoutInflater.inflate(R.layout.myclock_layout, jobCodeContainer, false);
                myClockView.findViewById(R.id.tile1).setVisibility(View.GONE);
                myClockView.findViewById(R.id.tile2).setVisibility(View.GONE);
                FNButton clockInBtn = myClockView.findViewById(R.id.clock_inBtn);
                // A single code under the multi-code setting still sends its key; every other case
                // passes 0, which clockIn leaves out of the request.
                long jobPk = (currentUser().showMultiJobCode && eoEmpJobCodeSize == 1) ? bneMyClock.eoEmpJobCodeArray.get(0).primaryKey : 0;
                clockInBtn.setVisibility(View.VISIBLE);
                // The standalone clockInView is hidden so only the inflated button is shown.
                clockInView.setVisibility(View.GONE);
                clockInBtn.setOnClickListener((FNOnClickListener) v -> clockIn(jobPk));
                jobCodeContainer.addView(myClockView);
            }
        }
        // Screen height in pixels minus an 80dp allowance and the weekly-hours row. For example,
        // 640dp at a density of 2 gives 1280px, minus 160px and a 100px row leaves 1020px. Before
        // layout timeContainer.getHeight() is 0, so the area takes the whole remainder.
        int height = FNUtil.getPixelFromDip(getHostActivity(), getResources().getConfiguration().screenHeightDp) - getDimensionInt(com.android.foundation.R.dimen._80dp) - timeContainer.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mainContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void setClickListeners() {
        helperView.setOnTouchListener(this);
        mHelperView.setOnTouchListener(this);
    }

    @Override
    protected void setAccessibility() {
        // Called after every load, so these icons stay hidden whatever the layout sets.
        onClockIcon.setVisibility(View.GONE);
        onBreakIcon.setVisibility(View.GONE);
    }

    @Override
    public FNHttpRequest getRequest() {
        // With mobile punching off, no request is built and swiping is enabled.
        if (!currentUser().enableMobilePunch) {
            enableSwaping(true);
            return null;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBClockBean_myClockData", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("RIBClockBean_myClockData"));
        // The response body is mapped to BNEMyClock, which onServerCommunicationComplete reads as
        // the result object.
        request.setResultEntityType(BNEMyClock.class);
        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        // A missing result leaves bneMyClock null while currentPunchDetail keeps its previous
        // value.
        bneMyClock = response.resultObject();
        if (bneMyClock != null) {
            // init runs before any field is read, so the punch detail and counts below come from
            // the prepared object.
            bneMyClock.init();
            currentPunchDetail = bneMyClock.currentPunchDetail;
            currentUser().numOfUnReadMsgs = bneMyClock.numOfUnReadMsgs;
            getHostActivity().headerFragment().updateNotificationCount();
        }
        // Re-syncs the ring to the wall clock; 30 seconds past the minute starts the ring at 30 *
        // 100 / 60 = 50.
        counter = FNTimeUtil.currentTime().getSecondOfMinute();
        loadData();
        setAccessibility();
        // An existing map gets its site marker redrawn from the new data.
        if (!isEmpty(mapFragment)) {
            mapFragment.clearSiteLocation();
            mapFragment.setSiteLocation();
        }
        // The notes dialog shows only after a clock-in posted here, only when the server asks for
        // notes on punch-in, and only when there is a shift note or a manager note. Without notes
        // the flag stays set for later reloads.
        if (showClockInDialog && bneMyClock != null) {
            if (bneMyClock.showNotesOnPunchIn) {
                if (isNonEmptyStr(bneMyClock.shiftNote) || bneMyClock.dayNotesArray.managerNotes.size() > 0) {
                    new ClockInDialog(hwApplication().getActivity(), bneMyClock) {
                        @Override
                        public void onConfirm() {
                            showClockInDialog = false;
                        }
                    }.show();
                }
            }
        }
    }

    private void checkMapAccess() {
        // Permission is requested under code 504, and permissionGranted reacts only to that code,
        // so loadMap runs only once it is granted.
        getHostActivity().requestPermission(504, this);
    }

    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case 504:
                loadMap();
                break;
        }
    }

    /**
     * Starts building the map only when none is present. LoadMapTask finishes later, so on the
     * first call the checks below still see no map, and a missing map counts as showable.
     */
    private void loadMap() {
        if (mapFragment == null || mapFragment.isEmpty()) {
            new LoadMapTask() {
                @Override
                protected void onPostExecute(ZCMapFragment mapFragment) {
                    super.onPostExecute(mapFragment);
                    ClockFragment.this.mapFragment = mapFragment;
                    // Registers this fragment for location callbacks as soon as the map exists.
                    ClockFragment.this.mapFragment.fnLocationListener = ClockFragment.this;
                    ClockFragment.this.mapLayout.setVisibility(View.VISIBLE);
                }
            }.execute(getHostActivity(), new WeakReference(ClockFragment.this));
        }
        // canShowMap is false only when a map exists with its location service off. The overlay
        // hides only when the admin enabled geolocation and canShowMap holds; its text names the
        // admin when canShowMap is true and the user otherwise.
        boolean canShowMap = isEmpty(mapFragment) || mapFragment.isLocationServiceEnabled();
        disableMapLayout.setVisibility((bneMyClock.isGeoLocEnableForMob && canShowMap) ? View.GONE : View.VISIBLE);
        disableLocationTxt.setText(FNStringUtil.getStringForID(canShowMap ? R.string.location_disable_by_admin : R.string.location_disable_by_user));
    }

    /**
     * Without mobile punching, every punch area is hidden and the empty-state view is shown.
     * Otherwise the map and job codes are built only when the page is visible and data has loaded,
     * and the clock status is refreshed in every case.
     */
    private void loadData() {
        if (!currentUser().enableMobilePunch) {
            clockActionLayout.setVisibility(View.GONE);
            breakViewLayout.setVisibility(View.GONE);
            clockSummaryLayout.setVisibility(View.GONE);
            noRecord.setVisibility(View.VISIBLE);
            restMealBrkLayout.setVisibility(View.GONE);
            return;
        }
        if (((getUserVisibleHint()) && (!isEmpty(bneMyClock)))) {
            checkMapAccess();
            loadJobCodeData();
        }
        setClockStatus();
    }

    /**
     * First resets every break control to its idle look, then applies the clocked-in, clocked-out
     * and on-break states in turn, so each call reflects currentPunchDetail without depending on
     * what was shown before.
     */
    private void setClockStatus() {
        // The clock-out listener is removed during the rebuild and attached again at the end.
        clockOutView.setOnClickListener(null);

        final int radius = (int) getDimension(R.dimen._2dp);
        float height = getDimension(R.dimen._50dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.breakText), com.android.foundation.R.color.blue3, com.android.foundation.R.color.blue3, radius, height);
        FNUIUtil.setBackgroundRect(findViewById(R.id.startRestBrkText), R.color.new_green_color, R.color.new_green_color, radius, (float) radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.startMealBrkText), com.android.foundation.R.color.blue3, com.android.foundation.R.color.blue3, radius, (float) radius);
        breakViewLayout.setVisibility(View.GONE);
        restMealBrkLayout.setVisibility(View.GONE);
        breakText.setText(R.string.startBreak);
        startRestBrkText.setText(R.string.start_rest_brk);
        startMealBrkText.setText(R.string.start_meal_brk);
        clockInTimerView.setText("00:00");
        EOTdyEmpBrkDetail openBreak = null;
        if (currentPunchDetail != null) {
            findViewById(R.id.clockIn_layoutView).setVisibility(View.GONE);
            findViewById(R.id.clockInJobCodeView).setVisibility(View.GONE);
            findViewById(R.id.clock_out_view).setVisibility(View.VISIBLE);
            // With rest breaks enabled, separate rest and meal buttons show; otherwise the single
            // break toggle does. Both stay hidden when the server turns breaks off.
            restMealBrkLayout.setVisibility(bneMyClock.showBreak && currentUser().enableRestBrk ? View.VISIBLE : View.GONE);
            breakViewLayout.setVisibility(bneMyClock.showBreak && !currentUser().enableRestBrk ? View.VISIBLE : View.GONE);
            openBreak = currentPunchDetail.openBreak();
            loadJobCodeSwitchRow(openBreak);
            progressBar.setProgressDrawable(FNUIUtil.getDrawable(R.drawable.circularprogressbar_states));
            // Progress is the share of the current minute elapsed; 45 seconds gives 45 * 100 / 60
            // = 75.
            progressBar.setProgress((FNTimeUtil.currentTime().getSecondOfMinute() * 100) / 60);
            breakText.setOnClickListener(this);
            startRestBrkText.setOnClickListener(this);
            startMealBrkText.setOnClickListener(this);
            addTimerCircle();
        } else {
            findViewById(R.id.clock_out_view).setVisibility(View.GONE);
            findViewById(R.id.clockInJobCodeView).setVisibility(View.VISIBLE);
            findViewById(R.id.clockIn_layoutView).setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
        // An open break overrides the clocked-in look: orange styling, only the end-break toggle,
        // and clock-out disabled until the break ends.
        if (openBreak != null) {
            FNUIUtil.setBackgroundRect(findViewById(R.id.breakText), R.color.orange_color, R.color.orange_color, radius, height);
            progressBar.setProgressDrawable(FNUIUtil.getDrawable(R.drawable.orangecircularprogressbar_states));
            clockUserIcon.setVisibility(View.VISIBLE);
            restMealBrkLayout.setVisibility(View.GONE);
            breakViewLayout.setVisibility(View.VISIBLE);
            // The label names the break type only when rest breaks are enabled; otherwise an empty
            // string is filled in.
            breakText.setText(FNStringUtil.getStringForID(R.string.endBrk, currentUser().enableRestBrk ? FNStringUtil.getStringForID(openBreak.brkType == ZCUIConstants.BREAK_TYPE_REST ? R.string.rest : R.string.meal) : ""));
            progressBar.setProgress((FNTimeUtil.currentTime().getSecondOfMinute() * 100) / 60);
            clockOutView.setEnabled(false);
        } else {
            clockUserIcon.setVisibility(View.GONE);
            clockOutView.setEnabled(true);
        }
        clockOutView.setOnClickListener(this);
        populateDayDetail();
    }

    /**
     * With multi job codes, the switch row shows when there are several codes, or one code that is
     * unmatched or equals the punch's effective job. The switch button is hidden during an open
     * break, and the label prefers the punch's own job title, then the matched code's title.
     */
    private void loadJobCodeSwitchRow(EOTdyEmpBrkDetail openBreak) {
        EOEmpJobCode selectedEmpJobCode = getSelectedJobCode();
        if (currentUser().showMultiJobCode && !isEmpty(bneMyClock.eoEmpJobCodeArray)) {
            if (bneMyClock.eoEmpJobCodeArray.size() == 1 && selectedEmpJobCode == null) {
                findViewById(R.id.switchJobCodeRow).setVisibility(View.VISIBLE);
            } else if (bneMyClock.eoEmpJobCodeArray.size() > 1) {
                findViewById(R.id.switchJobCodeRow).setVisibility(View.VISIBLE);
            } else if (bneMyClock.eoEmpJobCodeArray.size() == 1 && selectedEmpJobCode.primaryKey == currentPunchDetail.effectiveJobTitle) {
                findViewById(R.id.switchJobCodeRow).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.switchJobCodeRow).setVisibility(View.GONE);
                return;
            }
            FNTextView selectedJobCodeTxt = findViewById(R.id.currentJobCode);
            FNTextView switchJobCodeTxt = findViewById(R.id.switchJobCodeView);
            FNUIUtil.setBackgroundRect(switchJobCodeTxt, com.android.foundation.R.color.disableSubmitButtonColor, R.color.new_green_color, getDimensionInt(R.dimen._2dp), getDimensionInt(R.dimen._50dp));
            switchJobCodeTxt.setVisibility(isEmpty(openBreak) ? View.VISIBLE : View.GONE);
            selectedJobCodeTxt.setText(isNonEmptyStr(currentPunchDetail.jobTitle) ? currentPunchDetail.jobTitle : ((selectedEmpJobCode != null) ? selectedEmpJobCode.jobTitle : null));
            switchJobCodeTxt.setOnClickListener(this);
        } else {
            findViewById(R.id.switchJobCodeRow).setVisibility(View.GONE);
        }
    }

    /**
     * Posted so it runs after layout, when the container has a measured size. The corner radius is
     * half the larger side plus 15dp, which rounds the background; a 300px by 280px container gets
     * 150px plus 15dp.
     */
    public void addTimerCircle() {
        timerContainer.post(() -> {
            int height = timerContainer.getWidth() > timerContainer.getHeight() ? timerContainer.getWidth() : timerContainer.getHeight();
            FNUIUtil.setBackgroundRect(timerContainer, com.calvolia.foundation.R.color.silver2, (height / 2) + getDimension(R.dimen._15dp));
        });
    }

    /**
     * Clocked in: the summary card shows the punch start time and this week's hours. Clocked out:
     * the card hides and the week's hours go to the row under the clock-in area. Both fall back to
     * 00:00 when no data is loaded.
     */
    private void populateDayDetail() {
        findViewById(R.id.lbrPercentLayout).setVisibility(View.GONE);
        String ttlHours = "00:00";
        if (currentPunchDetail != null) {
            findViewById(R.id.clockSummaryLayout).setVisibility(View.VISIBLE);
            FNCardView onClockLayout = findViewById(R.id.onClockLayout);
            FNCardView onBreakLayout = findViewById(R.id.onBreakLayout);
            FNCardView mainContainer = findViewById(R.id.clockSummaryMainContainer);
            mainContainer.setCardBackgroundColor(FNUIUtil.getColor(R.color.bg_color));
            onClockLayout.setCardBackgroundColor(FNUIUtil.getColor(com.android.foundation.R.color.blue3));
            onBreakLayout.setCardBackgroundColor(FNUIUtil.getColor(com.android.foundation.R.color.blue3));
            clockInTimeView.setText(currentPunchDetail.fnStartDateTime().timeString());
            clockInTimeStringView.setText(R.string.clockInTime);
            ttlHoursView.setText(bneMyClock != null ? bneMyClock.currentWeekHours() : ttlHours);
            clockInTimeView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            ttlHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            ttlHoursViewString.setText(R.string.houresForWeek);
        } else {
            findViewById(R.id.clockSummaryLayout).setVisibility(View.GONE);
            clockInTtlHoursView.setText(bneMyClock != null ? bneMyClock.currentWeekHours() : ttlHours);
            clockInTtlHoursView.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
            clockInTtlHoursViewString.setText(R.string.houresForWeek);
        }
    }

    @Override
    public void setLocationOnView(double latitude, double longitude) {
    }

    @Override
    public void setPointingLocation(String Location) {
    }

    /**
     * While clocked in, shows the elapsed time of the open break if there is one, else of the
     * punch, and moves the ring forward by one second.
     */
    @Override
    public void doBackgroundTask() {
        if (currentPunchDetail != null) {
            EOTdyEmpBrkDetail openBreak = currentPunchDetail.openBreak();
            if (clockInTimerView != null)
                clockInTimerView.setText(openBreak == null ? currentPunchDetail.ttlHrs(false) : openBreak.ttlHrs(false));
            // At 60 the counter is re-read from the clock instead of set to 0, so 59 becomes 60
            // and then the real current second, which corrects drift once a minute.
            if (++counter >= 60) {
                counter = FNTimeUtil.currentTime().getSecondOfMinute();
            }
            progressBar.setProgress((counter * 100) / 60);
        } else {
            clockInTimerView.setText("00:00");
        }
    }

    /**
     * Routes clicks from views that registered this fragment as their listener. The single break
     * toggle starts a break when none is open, sent as a meal break if rest types are enabled, and
     * otherwise ends the open break.
     */
    @Override
    public void execute(View v) {
        if (v.getId() == R.id.breakText) {
            if (currentPunchDetail.openBreak() == null) {
                startBreak(v, false);
            } else {
                endBreak(v);
            }
        } else if (v.getId() == R.id.switchJobCodeView) {
            openSwitchJobCodeFragment();
        } else if (v.getId() == R.id.clock_out_btn) {
            clockOut();
        } else if (v.getId() == R.id.startRestBrkText) {
            startBreak(v, true);
        } else if (v.getId() == R.id.startMealBrkText) {
            startBreak(v, false);
        }
    }

    /**
     * Hands the job codes, the matched current code, the open punch and the tip flag to
     * SwitchJobCodeFragment.
     */
    private void openSwitchJobCodeFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("jobCodeArray", bneMyClock.eoEmpJobCodeArray);
        bundle.putParcelable("selectedJobCode", getSelectedJobCode());
        bundle.putParcelable("currentPunch", currentPunchDetail);
        bundle.putBoolean("enableTip", enableTip());
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.switch_job_code));
        updateFragment(new SwitchJobCodeFragment(), bundle);
    }

    /**
     * With multi job codes and a matched code, tips need both the employee setting and that code's
     * flag; otherwise the employee setting alone decides. Returns false before data has loaded.
     */
    private boolean enableTip() {
        if (isEmpty(bneMyClock)) return false;
        EOEmpJobCode selectedEmpJobCode = getSelectedJobCode();
        if (currentUser().showMultiJobCode && selectedEmpJobCode != null) {
            if (bneMyClock.enableTipsForEmp() && selectedEmpJobCode.enableTip) {
                return true;
            }
            return false;
        } else {
            return bneMyClock.enableTipsForEmp();
        }
    }

    /**
     * Finds the job code for the punch's effectiveJobTitle. Codes with a positive eoCustJobTitle
     * match on that value and the rest match on primaryKey. The first match wins, and the result
     * is null when clocked out or when nothing matches.
     */
    private EOEmpJobCode getSelectedJobCode() {
        if (isEmpty(currentPunchDetail)) return null;
        long effectiveJobKey = currentPunchDetail.effectiveJobTitle;
        List<EOEmpJobCode> jobCodeList = bneMyClock.getEoEmpJobCodeArray();
        for (EOEmpJobCode jobCode : jobCodeList) {
            if (jobCode.eoCustJobTitle > 0) {
                if (jobCode.eoCustJobTitle == effectiveJobKey) return jobCode;
            } else {
                if (jobCode.primaryKey == effectiveJobKey) return jobCode;
            }
        }
        return null;
    }

    /**
     * Posts a punch-in and adds the job code key only when it is positive, so 0 means no specific
     * code. The dialog flag is set before sending so the reload after success can show the notes.
     */
    private void clockIn(long jobPK) {
        if (bneMyClock == null) return;
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBClockBean_punchIn", new FNView(clockInView), application().actionURLs("RIBClockBean_punchIn"));
        if (jobPK > 0)
            httpRequest.addToObjectHash("eoEmpJobCodePK", jobPK);
        showClockInDialog = true;
        doAjax(httpRequest);
    }

    private void startBreak(View view, boolean isRestBreak) {
        if (currentPunchDetail == null) return;
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOTdyEmpPunDetail_startBreak", new FNView(view), application().actionURLs("EOTdyEmpPunDetail_startBreak"));
        httpRequest.addToQueryParamHash("headerID", currentPunchDetail.primaryKey);
        // The break type is sent only when rest breaks are enabled; otherwise the server gets only
        // the punch id.
        if (currentUser().enableRestBrk)
            httpRequest.addToObjectHash("brkType", isRestBreak ? ZCUIConstants.BREAK_TYPE_REST : ZCUIConstants.BREAK_TYPE_MEAL);
        doAjax(httpRequest);
    }

    private void endBreak(View view) {
        if (currentPunchDetail == null) return;
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOTdyEmpPunDetail_endBreak", new FNView(view), application().actionURLs("EOTdyEmpPunDetail_endBreak"));
        // Ends whatever break is open on this punch; only the punch id is sent.
        httpRequest.addToQueryParamHash("headerID", currentPunchDetail.primaryKey);
        doAjax(httpRequest);
    }

    /**
     * Second step of clock-out. The dialog shows the upcoming shift and punch from the first step,
     * either of which may be null, and on confirm posts the punch-out with the note and tips
     * through doAjax.
     */
    private void clockOut(BNEClockOut bneClockOut) {
        if (currentPunchDetail == null) return;
        new ClockOutDialog(getContext(), bneClockOut != null ? bneClockOut.upcomingShift : null, bneClockOut != null ? bneClockOut.punchObj : null, bneMyClock.showNotesOnPunchOut, enableTip()) {
            @Override
            public void onConfirm(String note) {
                FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOTdyEmpPunDetail_punchOut", new FNView(clockOutView), application().actionURLs("EOTdyEmpPunDetail_punchOut"));
                httpRequest.addToQueryParamHash("headerID", currentPunchDetail.primaryKey);
                httpRequest.addToObjectHash("punchNote", note);
                httpRequest.addToObjectHash("cashTips", getCashTip());
                httpRequest.addToObjectHash("ccTips", getCreditTip());
                doAjax(httpRequest);
            }
        }.show();
    }

    /**
     * First step of clock-out: fetches the upcoming shift for the open punch, then opens the
     * dialog with whatever came back, including a null result.
     */
    private void clockOut() {
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOTdyEmpPunDetail_upcomingShiftForEmp", new FNView(clockOutView), application().actionURLs("EOTdyEmpPunDetail_upcomingShiftForEmp"));
        httpRequest.addToQueryParamHash("headerID", currentPunchDetail.primaryKey);
        httpRequest.setResultEntityType(BNEClockOut.class);
        startHttpWorker((req, res) -> {
            clockOut((BNEClockOut) res.resultObject());
        }, httpRequest);
    }


    /**
     * Common sender for punch and break actions, so all of them share the approval rule and the
     * reload or manager-auth handling.
     */
    private void doAjax(FNHttpRequest httpRequest) {
        // managers are always approved; others only when the punch is within the site's range
        if (!currentUser().isManager() && (!bneMyClock.isGeoLocEnableForMob || isEmpty(mapFragment) || mapFragment.distance() == -1
                || !(mapFragment.distance() <= selectedSite().rangeRadius))) {
            // Non-managers are unapproved when geolocation is off, there is no map, the distance
            // is unknown (-1) or it is beyond the site's radius. The status tells whether
            // geolocation was off or the location was wrong.
            httpRequest.addToObjectHash("isApproved", false);
            httpRequest.addToObjectHash("statusIID", bneMyClock.isGeoLocEnableForMob ? "INCORRECT_GEO_LOGIN" : "GEO_LOCATION_NT_CONFIGURED");
        } else {
            httpRequest.addToObjectHash("isApproved", true);
        }
        httpRequest.setResultEntityType(BNEClockInPunch.class);
        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse res) {
                BNEClockInPunch bneClockInPunch = res.resultObject();
                // When the server requires manager authorization, the response goes to
                // MgrAuthFragment instead of a reload.
                if ((bneClockInPunch != null) && (bneClockInPunch.isMgrAuthr)) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bneClockInPunch", bneClockInPunch);
                    bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.alert));
                    getHostActivity().updateFragment(new MgrAuthFragment(), bundle);
                } else {
                    reloadPage();
                }
            }

            @Override
            public void onHttpFailure(IHTTPReq req, FNHttpResponse response) {
                // A failure reloads only when it has no message text; a failure with a message
                // leaves the screen as it is.
                if (isEmptyStr(response.message()))
                    reloadPage();
            }
        }, httpRequest);
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the task to the background instead of leaving this screen.
        moveTaskToBack();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so loadMap builds a new map for the next view.
        mapFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the ring after a pause so it does not resume from a stale second.
        if (currentPunchDetail != null)
            counter = FNTimeUtil.currentTime().getSecondOfMinute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // mHelperView stops the scroll view from taking down and move events so the gesture
        // reaches the map, and returns false so the touch keeps going; on up, the scroll view may
        // intercept again. Other views, here helperView, consume the touch only when a map and its
        // Google map both exist.
        int action = event.getAction();
        switch (v.getId()) {
            case R.id.mHelperView:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:

                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
            default:
                return !isEmpty(mapFragment) && (!isEmpty(mapFragment.googleMap));
        }
        return true;
    }
}
