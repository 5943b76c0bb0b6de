/*
 * Shows the signed-in user's schedule for a two-week range as one sectioned list: a header for
 * each day, followed by that day's shifts, time-offs or a no-shift row, plus a broadcast banner
 * above the list. getRequest asks the server for the range around the selected date.
 * onServerCommunicationComplete stores the schedules and notes, rebuilds the banner through
 * dataToView and the rows through displayMySchListNew, then scrolls to the first day that is not
 * before today. createHeader and createRow bind each list item by its type. Adding a shift to the
 * calendar takes two steps: a tap stores selectedShift and requests permission 502, then
 * permissionGranted or permissionDenied uses it and clears it.
 */
package com.ralrotix.zipclock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEMySchedule;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.entity.EOEmpTimeOff;
import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.bean.BNENotesData;
import com.calvolia.foundation.bean.BNENotesDetail;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.fragment.AnnouncementFragment;

import java.util.ArrayList;

public class MyScheduleFragment extends HWFragment {
	/**
	 * Row index of the first day header dated today or later; -1 means none found yet.
	 * displayMySchListNew sets it only while it is negative, so it must be reset to -1 before each
	 * rebuild.
	 */
	private  int  selectedIndex = -1;
	private LinearLayout broadcastView;
	/**
	 * Broadcast notes from every entry of bneNotesDataArray, flattened into one list by dataToView
	 * and passed to the broadcast detail screen.
	 */
	private ArrayList<BNENotesDetail> bneNotesDataList ;
	private ArrayList<BNENotesData> bneNotesDataArray;
	private ArrayList<BNEMySchedule> shiftArray;
	/**
	 * Shift waiting for the calendar-permission result; it bridges the tap and the asynchronous
	 * permission callback.
	 */
	private EOEmpShift selectedShift = null;

	@Override
	protected void loadView() {
		LinearLayout dateCompContainer = findViewById(com.android.foundation.R.id.dateCompContainer);
		addDateRangeComp(dateCompContainer,FNStringUtil.getStringForID(R.string.calendar));

		broadcastView = findViewById(com.android.foundation.R.id.extraComp);
	
		// No response has arrived yet, so shiftArray is null and the list starts empty, with
		// selectedIndex still -1.
		loadAltaListView(R.layout.my_sch_row, displayMySchListNew(), true, false);
		this.setListItemPosition(selectedIndex);
		setListViewDivider(android.R.color.transparent, 0);
	}


	@Override
	protected void setClickListeners() {
		// A tap on the banner reaches execute, which opens the broadcast detail screen.
		broadcastView.setOnClickListener(this);

	} 

	@Override
	protected void dataToView() {
		// Only crew users get the broadcast banner. The previous load's banner and notes are
		// cleared first, so a range without notes shows none.
		bneNotesDataList = new ArrayList<>() ;
		broadcastView.removeAllViews();
		if(isEmpty(bneNotesDataArray) || !currentUser().isCrew())
			return;
		// Counts notes across all entries; for example, entries with 3 and 9 notes give 12.
		int size = 0 ;
		for (BNENotesData data: bneNotesDataArray) {
			if(isEmpty(data.broadcastNotes)) continue;
			bneNotesDataList.addAll(data.broadcastNotes);
			size += data.broadcastNotes.size();
		}
		if(size > 0) {
			broadcastView.setVisibility(View.VISIBLE);
			broadcastView.setBackgroundColor(FNUIUtil.getColor(android.R.color.transparent));
			LinearLayout view = (LinearLayout) LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.emp_broadcast_view, broadcastView, false);
			FNTextView txtView = view.findViewById(R.id.broadcastRowMsg);
			txtView.setVisibility(View.VISIBLE);
			View detailView = view.findViewById(R.id.broadcastDetailView);
			detailView.setVisibility(View.GONE);
			// Pads single digits to two places: 7 becomes "07", while 12 stays "12".
			String sizeStr = (size < 10) ? "0" + size : String.valueOf(size);
			txtView.setText(sizeStr +FNStringUtil.getStringForID(R.string.broadcast_message_s));
			txtView.setTextColor(FNUIUtil.getColor(R.color.text_color));
			broadcastView.addView(view);
		}
	}

	@Override
	public FNHttpRequest getRequest() 
	{
		// Sends a POST for the selected date in server format. The result type is set to a list of
		// BNEMySchedule, so resultObject returns that list.
		FNHttpRequest req = FNHttpUtil.initPostRequest("RIBSchBean_sessionUserScheduleData",new FNView("PAGE_LOAD","PAGE_LOAD") , application().actionURLs("RIBSchBean_sessionUserScheduleData"));
		String selectedDate = getSelectedDate().toServerFormat();
		req.addToQueryParamHash("busiDate", selectedDate);
		req.setResultEntityType(new TypeToken<ArrayList<BNEMySchedule>>() {}.getType());
		return req;

	}

	@Override
	public void onServerCommunicationComplete(FNHttpResponse response) 
	{
		// Resets before the rebuild so the scroll target is recomputed from the new data.
		selectedIndex = -1;
		shiftArray = response.resultObject();
		// The notes for the banner and the day headers come from the "notesArray" extra of the
		// same response.
		bneNotesDataArray = (ArrayList<BNENotesData>) response.extraObjectForKey(new TypeToken<ArrayList<BNENotesData>>() {}.getType(),"notesArray");
		dataToView();
		setListViewAdapter(R.layout.my_sch_row, displayMySchListNew());
		// If every day is before today, selectedIndex stays -1 and the list is shown from the top.
		this.setListItemPosition(Math.max(selectedIndex, 0));
	}

	@Override
	public void createHeader(View moreView, Object rowObject)
	{

		// Headers and rows share one layout. Each binding therefore hides the other section, or a
		// reused view could show both.
		moreView.findViewById(R.id.dataContainer).setVisibility(View.GONE);
		moreView.findViewById(com.calvolia.foundation.R.id.headerLayout).setVisibility(View.VISIBLE);

		FNTextView listSectionHeader = moreView.findViewById(com.calvolia.foundation.R.id.listSectionHeader);
		listSectionHeader.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);

		FNImageView iconView = moreView.findViewById(com.android.foundation.R.id.headerInfoIcon);
		iconView.setVisibility(View.INVISIBLE);

		FNUIEntityHeader headerEntity = (FNUIEntityHeader) rowObject;
		BNEMySchedule sch = (BNEMySchedule) headerEntity.tag;
		listSectionHeader.setText(sch.headerTitle());
		FNDate date = sch.fnBusiDate();
		BNENotesData bneNotesData = sch.bneNotesData;
	
		// The icon is hidden for crew users. Its listener is cleared first so a reused view keeps
		// no handler from another day. It is set again only when the schedule's notes pin is
		// clickable.
		iconView.setVisibility(currentUser().isCrew()?View.GONE:View.VISIBLE);
		iconView.setImageResource(sch.announcementImageId());
		iconView.setOnClickListener(null);
		// Closed days get a light red header; all eight corner radii are 5dp.
		int colorId = sch.isClosedDay ? com.android.foundation.R.color.lighter_red : com.android.foundation.R.color.header_gray; 
		float round = getDimension(R.dimen._5dp);
		FNUIUtil.setBackgroundRound(moreView.findViewById(com.calvolia.foundation.R.id.headerLayout), colorId, new float[]{round, round, round, round, round, round, round, round});
		if(sch.isNotesPinClickable()) 
			iconView.setOnClickListener((FNOnClickListener) v -> openAnnouncementFragment(bneNotesData, date));
	}

	@Override
	public void createRow(View view, Object rowObject)
	{
		view.findViewById(R.id.dataContainer).setVisibility(View.VISIBLE);
		view.findViewById(com.calvolia.foundation.R.id.headerLayout).setVisibility(View.GONE);

		FNTextView noRecordView = view.findViewById(R.id.noRecordView);
		LinearLayout rowDataContainer = view.findViewById(R.id.rowDataContainer);
		LinearLayout timeOffContainer = view.findViewById(R.id.timeOffContainer);

		// All three containers are hidden, then one is shown by row type. A row of any other type
		// shows nothing.
		noRecordView.setVisibility(View.GONE);
		rowDataContainer.setVisibility(View.GONE);
		timeOffContainer.setVisibility(View.GONE);

		if (rowObject instanceof FNUIEntity) {
			noRecordView.setVisibility(View.VISIBLE);
			noRecordView.setText(((FNUIEntity) rowObject).getTitle());
		}else if (rowObject instanceof EOEmpShift) {
			rowDataContainer.setVisibility(View.VISIBLE);
			showShiftRecord(view, (EOEmpShift) rowObject);
		}else if (rowObject instanceof EOEmpTimeOff) {
			timeOffContainer.setVisibility(View.VISIBLE);
			showTimeOFFRecord(view, (EOEmpTimeOff) rowObject);
		}
	}

	private void showShiftRecord(View view, EOEmpShift  shift) {
		// A shift is past when its business date is before today. Past shifts are shown in grey,
		// cannot be clicked and have no calendar button.
		boolean isPastShift = shift.schDayFnBusiDate().before(currentDate());
		FNTextView openShiftTimingView = view.findViewById(R.id.openShiftTiming);
		FNTextView openShiftPositionView = view.findViewById(R.id.openShiftPosition);
		FNTextView siteView = view.findViewById(R.id.site);
		FNFontViewField jobCodeIconView = view.findViewById(R.id.jobCodeIcon);
		FNTextView offerStatusView = view.findViewById(R.id.offerStatus);
		View rowColorView = view.findViewById(R.id.rowColor);

		String status = shift.offserStatus(false);
		// The offer status shows only when zip schedules are enabled and the status text is not
		// empty.
		if (hwApplication().isZipSchedules() && !isEmptyStr(status)) {
			offerStatusView.setVisibility(View.VISIBLE);
			offerStatusView.setText(status);
		} else
			offerStatusView.setVisibility(View.GONE);

		jobCodeIconView.setTextColor(shift.getPositionColor());
		rowColorView.setBackgroundColor(shift.getPositionColor());
		FNFontViewField overnightView = view.findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);

		FNImageView addToCalenderView = view.findViewById(R.id.addToCalender);

		openShiftTimingView.setText(shift.shiftTiming());
		openShiftPositionView.setText(shift.getPositionTitle());
		siteView.setText(shift.siteName);
		overnightView.setVisibility(shift.isOvernight()? View.VISIBLE :View.GONE);
		addToCalenderView.setVisibility(isPastShift? View.GONE :View.VISIBLE);

		if (!isPastShift){
			view.findViewById(R.id.shiftRowParent).setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), android.R.color.white));
			view.findViewById(R.id.shiftRowContainer).setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), android.R.color.white));
			view.setClickable(true);
			view.setOnClickListener((FNOnClickListener) v -> openDetailPage(shift));
		}else {

			view.findViewById(R.id.shiftRowParent).setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), R.color.lighterGrey));
			view.findViewById(R.id.shiftRowContainer).setBackgroundColor(FNUIUtil.getColor(getLifecycleActivity(), R.color.lighterGrey));
			view.setClickable(false);
		}
		// The button is hidden for past shifts, so a tap can only come from a current or future
		// shift. The shift is kept until the result of permission request 502 arrives.
		addToCalenderView.setOnClickListener((FNOnClickListener) v -> {
			selectedShift = shift;
			// calendar permission request code
			getHostActivity().requestPermission(502);
		});
	}

	private void showTimeOFFRecord(View view, EOEmpTimeOff  timeOff) {
		FNTextView timeOffView = view.findViewById(R.id.timeOffTextView);
		timeOffView.setText(FNStringUtil.getStringForID(R.string.timeOFF) + " : "+ (timeOff.isAllDayTimeOff() ? FNStringUtil.getStringForID(R.string.all_day) : timeOff.timingRangeString()));
	}

	@Override
	public void permissionGranted(int permissionConst) {
		// Acts only on request 502 when a shift is pending. It adds an event from the shift's
		// start to its end, titled with the schedule menu name, and clears the pending shift so it
		// cannot be added twice.
		if(permissionConst == 502 && selectedShift != null) {
			FNUtil.addCalendarEvent(getLifecycleActivity(), selectedShift.startTime(), selectedShift.endTime(), FNStringUtil.getStringForID(R.string.MENU_MYSCH));
			selectedShift = null;
		}
	}

	@Override
	public void permissionDenied(int permissionConst) {
		// A denial for any request drops the pending shift.
		selectedShift = null;
	}

	private void openAnnouncementFragment(BNENotesData bneNotesData, FNDate fnBusiDate) {
		// Nothing opens for a day without broadcast notes.
		if(bneNotesData.broadcastNotes.size() == 0) return;
		Bundle args = new Bundle();
		args.putParcelable("bneNotesData",bneNotesData);
		args.putParcelable("busiDate",fnBusiDate);
		args.putBoolean("isDateHeaderReadOnly",true);
		args.putString("headerTxt",FNStringUtil.getStringForID(com.calvolia.foundation.R.string.MENU_BROADCAST_CREW));
		args.putBoolean("isViewOnly",true);
		args.putBoolean("isSiteVisible",true);
		// Opens that day's notes read-only, with the date header fixed.
		updateFragment(new AnnouncementFragment(),args);
	}

	/**
	 * Builds a flat row list from the schedules. Example: Monday (past, one shift) and Tuesday
	 * (today, nothing scheduled) give [Mon header, shift, Tue header, no-record]. selectedIndex
	 * becomes 2, since the row list held two rows when Tuesday's header was added.
	 */
	public ArrayList<Object> displayMySchListNew() {
		ArrayList<Object> rowList = new ArrayList<>();
		if (shiftArray == null)
			return rowList;
		for (BNEMySchedule sch : shiftArray) {
			if (selectedIndex < 0&& !sch.fnBusiDate().before(currentDate()))
				selectedIndex = rowList.size();

			FNUIEntityHeader headerEntity = new FNUIEntityHeader();
			headerEntity.tag = sch;
			rowList.add(headerEntity);
			// A day with no shifts and no time-off gets one placeholder row, which createRow shows
			// as no-record text. Otherwise shifts come first, then time-offs.
			if(sch.eoEmpShiftArray.size() == 0 && sch.eoEmpTimeOffArray.size() ==0 ) {
				FNUIEntity noRecord = new FNUIEntity();
				noRecord.tag = sch;
				noRecord.setTitle(FNStringUtil.getStringForID(R.string.no_shift_for_day));
				rowList.add(noRecord);
			}else {
				rowList.addAll(sch.eoEmpShiftArray);
				rowList.addAll(sch.eoEmpTimeOffArray);
			}
		}
		return rowList;
	}

	@Override
	public void execute(View view) {
		// Only taps on the broadcast banner are handled here.
		if(view.getId() ==broadcastView.getId() )
			openBroadcastDetailFragment();
	}
	
	private void openBroadcastDetailFragment() {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("broadcastList",bneNotesDataList);
		bundle.putString("headerTxt",FNStringUtil.getStringForID(com.calvolia.foundation.R.string.MENU_BROADCAST_CREW));
		updateFragment(new BroadcastDetailFragment(),bundle);
	}
	
	@Override
	public boolean onBackPressed() {
		// When the primary menu item was clicked, back sends the app to the background instead of
		// leaving this screen.
		if(application().isClickedMenuIsPrimary()) {
			moveTaskToBack();
			return false;
		}else
			return super.onBackPressed();
	}

	@Override
	public FNEnum getDateTypeIID() {
		// Makes the date range component cover two weeks.
		return FNEnum.TWO_WEEK;
	}
	
	@Override
	protected int fragmentLayout() {
		return R.layout.fnlistview_layout;
	}
	
	@Override
	protected void setAccessibility() {
	
		
	}

	private void openDetailPage( EOEmpShift eoEmpShift) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("eoEmpShift", eoEmpShift);
		bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.MENU_MYSCH));
		// Opens the detail screen for a current or future shift that was tapped.
		updateFragment(new MySchDetailFragment(),bundle);
	}
}
