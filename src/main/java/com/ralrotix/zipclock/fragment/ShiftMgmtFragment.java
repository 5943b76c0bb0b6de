/*
 * Shows a shift-management dashboard of four count tiles and a footer with on-clock, on-break and
 * labor-percent figures, all loaded from the EOSiteMain_shiftMgmtData request built in getRequest.
 * When the response arrives, onServerCommunicationComplete keeps the BNEShiftMgmt result, rebinds
 * the views through loadView and then fills them in dataToView, so the tile fields are always
 * bound before any count is written. Each tile's count is also stored as its view tag. On a click,
 * execute reads that tag to decide whether to open the matching detail fragment or show a
 * no-result message.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEShiftMgmt;
import com.ralrotix.zipclock.helper.ClockSummaryActionListener;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.ui.base.HWFragment;

public class ShiftMgmtFragment extends HWFragment {

	/**
	 * Last server result, null until the first response; every read in dataToView is guarded with
	 * isEmpty for that reason.
	 */
	private BNEShiftMgmt bneShiftMgmt;
	private FNTextView onClockCount,onBreakCount,lbrPercent;
	/**
	 * Field names do not always match layout ids: without a zip schedule, tile3 holds the
	 * R.id.tile4 view and tile4 holds the R.id.tile3 view, as set in hideOrShowComp.
	 */
	private FNTileView tile1,tile2,tile3,tile4;

	@Override
	protected void loadView() {
		enablePullToRefresh();
		hideOrShowComp();
		loadTiles();
		populateFooter();
	}

	@Override
	protected void setClickListeners() {
		// Relies on hideOrShowComp having assigned all four tile fields; a tile that is still null
		// here would throw.
		tile1.setOnClickListener(this);
		tile2.setOnClickListener(this);
		tile3.setOnClickListener(this);
		tile4.setOnClickListener(this);
	}

	@Override
	protected void dataToView() {
		// With no result loaded yet, every count falls back to 0, which later makes execute show
		// the no-result message.
		int breakSuggCount = isEmpty(bneShiftMgmt) ? 0:bneShiftMgmt.brkOutSuggestionList.size();
		int clockSuggCount = isEmpty(bneShiftMgmt) ? 0:bneShiftMgmt.punchOutSuggestionList.size();
		int empNoShow = isEmpty(bneShiftMgmt) ? 0:bneShiftMgmt.getSortedMissingEmployee().size();
		int empToFill = isEmpty(bneShiftMgmt) ? 0:bneShiftMgmt.callEmployeeList.size();
		int onClockFooter= isEmpty(bneShiftMgmt) ? 0:bneShiftMgmt.empOnClockCount;
		int onBreakFooter= isEmpty(bneShiftMgmt) ? 0:bneShiftMgmt.empOnBreakCount;
		// A labor percent of zero or below shows as "0"; a positive value is formatted by
		// FNObjectUtil.to2Decimal and then placed into the value_percent string.
		String labourPercentFooter= isEmpty(bneShiftMgmt) ? "0" : bneShiftMgmt.actLaborPercent>0 ? FNObjectUtil.to2Decimal(bneShiftMgmt.actLaborPercent):"0";

		tile1.setCount(breakSuggCount);
		tile2.setCount(clockSuggCount);
		tile4.setCount(empToFill);

		// The tag passes the count to execute; setTag boxes the int as an Integer, so the (int)
		// cast there works.
		tile1.setTag(breakSuggCount);
		tile2.setTag(clockSuggCount);
		tile4.setTag(empToFill);

		// Without a zip schedule, tile3 is the invisible R.id.tile4 view, so it gets neither a
		// count nor a tag.
		if(currentUser().isZipSchExist()) {
			tile3.setCount(empNoShow);
			tile3.setTag(empNoShow);
		}
		onClockCount.setText(String.valueOf(onClockFooter));
		onBreakCount.setText(String.valueOf(onBreakFooter));
		lbrPercent.setText(FNStringUtil.getStringForID(R.string.value_percent,labourPercentFooter));
	}

	@Override
	public void onServerCommunicationComplete(FNHttpResponse httpResponse) {
		bneShiftMgmt = httpResponse.resultObject();

		// An empty response leaves the views as they were, although bneShiftMgmt has already been
		// replaced by the empty result.
		if(isEmpty(bneShiftMgmt)) {
			return;
		}
		bneShiftMgmt.init();
		// Views are rebound on every response, so the tile mapping follows the current user's
		// zip-schedule setting each time.
		loadView();
		// The unread count is copied to the current user before the header's
		// updateNotificationCount is called.
		currentUser().numOfUnReadMsgs = bneShiftMgmt.numOfUnReadMsgs;
		getHostActivity().headerFragment().updateNotificationCount();
		dataToView();
	}

	private void hideOrShowComp() {
		tile1 = findViewById(R.id.tile1);
		tile2 = findViewById(R.id.tile2);
		tile1.setVisibility(View.VISIBLE);
		tile2.setVisibility(View.VISIBLE);

		// With a zip schedule the fields map straight to their ids and all four tiles show.
		// Without one they are swapped: the R.id.tile3 view becomes tile4 and carries the
		// call-employee tile, while the R.id.tile4 view becomes tile3 and is made invisible,
		// keeping its space.
		if(currentUser() != null && currentUser().isZipSchExist()){
			tile3 = findViewById(R.id.tile3);
			tile4 = findViewById(R.id.tile4);
			tile3.setVisibility(View.VISIBLE);
		}else {
			tile3 = findViewById(R.id.tile4);
			tile4 = findViewById(R.id.tile3);
			tile3.setVisibility(View.INVISIBLE);
		}
		tile4.setVisibility(View.VISIBLE);
		findViewById(R.id.footer).setVisibility(View.VISIBLE);
		// The action headers of the shared layout are the requests page's; they stay empty here.
		findViewById(R.id.needingActionContainer).setVisibility(View.GONE);
		findViewById(R.id.awaitActionContainer).setVisibility(View.GONE);

	}

	private void loadTiles() {
		loadTile1();
		loadTile2();
		if(currentUser().isZipSchExist()){
			loadTile3();
		}
		loadTile4();
	}

	private void loadTile1() {
		setTileValue(tile1,R.string.suggesBreak,R.string.needsBreak,R.drawable.suggest_break);
	}

	private void loadTile2() {
		setTileValue(tile2,R.string.suggesClkOut,R.string.needsClkOut,R.drawable.suggest_clock_out);
	}

	private void loadTile3() {
		setTileValue(tile3,R.string.missingEmp,R.string.empNoShowup,R.drawable.missing_emp);
	}

	private void loadTile4() {
		setTileValue(tile4,R.string.callEmp,R.string.empToFill,R.drawable.call_employee);
	}

	/**
	 * Every tile gets the same styling, a white title on the app theme color; only the title,
	 * explanation and image differ.
	 */
	private void setTileValue(FNTileView fnTileView, int title, int explanation, int res_id) {
		fnTileView.setTitle(title);
		fnTileView.setImageResource(res_id);
		fnTileView.setExplanation(explanation);
		fnTileView.setTitleColor(android.R.color.white);
		fnTileView.setTitleBgColor(R.color.appTheamColor);
	}

	private void populateFooter() {
		onClockCount = findViewById(R.id.onClockCount);
		onBreakCount = findViewById(R.id.onBreakCount);
		lbrPercent = findViewById(R.id.lbrPercent);

		// One ClockSummaryActionListener instance is shared by all three footer areas.
		ClockSummaryActionListener listener = new ClockSummaryActionListener(this);
		View onClockLayout = findViewById(R.id.onClockLayout);
		View onBreakLayout = findViewById(R.id.onBreakLayout);
		View lbrPercentLayout = findViewById(R.id.lbrPercentLayout);

		onClockLayout.setOnClickListener(listener);
		onBreakLayout.setOnClickListener(listener);
		lbrPercentLayout.setOnClickListener(listener);
	}

	@Override
	public FNHttpRequest getRequest() {
		FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("EOSiteMain_shiftMgmtData",
				new FNView("PAGE_LOAD","PAGE_LOAD"),
				application().actionURLs("EOSiteMain_shiftMgmtData"));

		// The response is parsed as a BNEShiftMgmt and delivered to onServerCommunicationComplete.
		httpRequest.setResultEntityType(BNEShiftMgmt.class);
		return httpRequest;
	}

	@Override
	public void execute(View view) {
		// A tile whose tag was never set counts as 0. Example: with no break suggestions, tile1's
		// tag is 0, so tapping it shows noResult instead of opening an empty list.
		int count = isEmpty(view.getTag()) ? 0 : (int)view.getTag();
		if(count == 0){
			showErrorIndicator(R.string.noResult);
			return;
		}
		
		Bundle bundle = new Bundle();
		if(view.getId() == R.id.tile1) {
			bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.app_name));
			bundle.putString("pageHeader", FNStringUtil.getStringForID(R.string.suggesBreak));
			bundle.putParcelableArrayList("suggestionList", bneShiftMgmt.brkOutSuggestionList);
			// Only the break list sets isBreakSuggestion; the clock-out branch leaves it unset.
			bundle.putBoolean("isBreakSuggestion", true);
			updateFragment(new SuggestionFragment(), bundle);

		}else if(view.getId() == R.id.tile2) {
			bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.app_name));
			bundle.putString("pageHeader", FNStringUtil.getStringForID(R.string.suggesClkOut));
			bundle.putParcelableArrayList("suggestionList", bneShiftMgmt.punchOutSuggestionList);
			updateFragment(new SuggestionFragment(),bundle);

		}else if(view.getId() == R.id.tile3) {
			// A click on the R.id.tile3 view means missing employees only when a zip schedule
			// exists; otherwise that view is the call-employee tile, per the swap in
			// hideOrShowComp.
			if(currentUser().isZipSchExist()){
				openMissingEmpFrag();
			}else {
				openCallEmpFrag();
			}

		}else if(view.getId() == R.id.tile4) {
			openCallEmpFrag();
		}
	}

	private void openMissingEmpFrag() {
		Bundle bundle = new Bundle();
		bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.app_name));
		bundle.putString("pageHeader",FNStringUtil.getStringForID(R.string.missingEmp));
		bundle.putParcelableArrayList("missingEmpPunches",bneShiftMgmt.getSortedMissingEmployee());
		getHostActivity().updateFragment(new MissingEmpFragment(), bundle);
	}

	private void openCallEmpFrag() {
		Bundle bundle = new Bundle();
		bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.app_name));
		bundle.putParcelableArrayList("callEmployeeList",bneShiftMgmt.callEmployeeList);
		getHostActivity().updateFragment(new CallEmpFragment(),bundle);
	}

	@Override
	public boolean onBackPressed() {
		// Back on this screen sends the task to the background rather than leaving the fragment.
		moveTaskToBack();
		return false;
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.dashboard_main;
	}
	
	@Override
	protected int swipeRefreshLayoutID() {
		return R.id.swipeRefreshLayout;
	}

	@Override
	protected void setAccessibility() {

	}
}
