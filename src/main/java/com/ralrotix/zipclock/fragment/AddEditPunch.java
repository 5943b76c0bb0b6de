/*
 * Lets a user add a new punch for an employee or edit an existing one. A punch has start and end
 * times, breaks, tips, job code, pay rate and a note. getArgs reads the arguments and clones the
 * incoming punch and its breaks into punch, so that edits leave origPunch as a baseline. For an
 * add, getArgs also narrows the list of selectable business days. loadView and dataToView then
 * wire the time pickers and fill the views. Break edits are tracked in three maps, keyed by
 * hashCode for new breaks and by primaryKey for existing ones, and setTotalHrs, the validators and
 * saveChanges all read them. saveChanges validates, builds one POST request with the punch fields
 * and the inserted, updated and deleted breaks, then sends it, asks for a reason first, or
 * resolves a mismatch; the callbacks pass results back to the previous screen.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.dialog.PunchReasonDialogN;
import com.ralrotix.zipclock.entity.EOAdjustPunch;
import com.ralrotix.zipclock.entity.EOPremiumPay;
import com.ralrotix.zipclock.entity.EOTdyEmpBrkDetail;
import com.ralrotix.zipclock.entity.EOTdyEmpPunDetail;
import com.ralrotix.zipclock.entity.EOTdyMain;
import com.ralrotix.zipclock.entity.EOTwkEmpDetail;
import com.ralrotix.zipclock.helper.ZCUIConstants;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTimePicker;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.FNPickerFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.factory.HWAjaxAccessDetailFactory;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddEditPunch extends HWFragment {

	/**
	 * Used only for crew users in isDisAllowEmpToAddEditPunch: a day stays selectable only if it
	 * is no earlier than today minus this many days. A value of zero or less keeps only today.
	 */
	private int dayOffsetAfterPunchInForPunchMgmt;
	private FNUserImage empImg;
	private FNTextView dateView, empName, jobCodeDesc, punchHours;
	private FNFontViewField addBreak;
	private FNDropDown jobCodeDropDown, adjustPunchReason;
	private FNButton deleteBtn,saveBtn;
	private FNTimePicker startTimeView,endTimeView;
	private FNCurrencyField cashTipView,creditTipView,payRate;
	private LinearLayout breakLayout,payRateLayout,jobCodeMainLayout,premiumPayViolationLayout,headerContainer;
	private EOTdyMain selectedDayMain;
	private FNImageView callLayout;
	private FNCellNumberField contactPerson;
	/**
	 * isAdd makes the screen build a fresh punch instead of editing one. The other three flags
	 * pick the save button label, whether the unauthorized-reason row shows, and which server
	 * action saveChanges calls.
	 */
	private boolean isAdd = false, isOpenPunch, isUnAuthPunches,isMisMatchPunches;
	/**
	 * When false, times, tips, job code, pay rate and notes are disabled and the save/delete
	 * footer is hidden.
	 */
	private boolean isAddEditAllowed = true;
	private ZCEmpMain eoEmpMain;
	private EOTwkEmpDetail eoTwkEmpDetail;
	private ArrayList<EOTdyMain> eoTdyMainArray;
	private String accessKey;
	private boolean isShowAdjPunchReason;
	private ArrayList<EOAdjustPunch> eoCustPunchReasonArray = new ArrayList<>();
	private ArrayList<EOTdyEmpPunDetail> empPunchArray;
	/**
	 * punch is the working copy that every picker and listener writes to; saveChanges reads its
	 * times.
	 */
	private EOTdyEmpPunDetail punch;
	/**
	 * The punch as it arrived. isPageDataChanged and isBreakDataUpdated compare against it to
	 * decide whether a reason must be asked for.
	 */
	private EOTdyEmpPunDetail origPunch;
	private View rowContainerView;
	private FNEditText unAuthPunchReason, notesEditText;
	/**
	 * Breaks created on this screen (primaryKey 0), keyed by hashCode because they have no key
	 * yet. Each becomes an insertedObject entry on save, and its meal minutes are subtracted in
	 * setTotalHrs.
	 */
	private final SparseArray<EOTdyEmpBrkDetail> insertedObjectHash = new SparseArray<>();
	/**
	 * Existing breaks the user removed, keyed by primaryKey. Their meal minutes are added back to
	 * the total, and overlap and open-break checks skip them.
	 */
	private final LongSparseArray<EOTdyEmpBrkDetail> deletedObjectHash = new LongSparseArray<>();
	/**
	 * Existing breaks whose time or type was changed, keyed by primaryKey. A repeated edit
	 * replaces the entry, so each break is sent once.
	 */
	private final LongSparseArray<EOTdyEmpBrkDetail> updatedObjectHash = new LongSparseArray<>();;
	/**
	 * The break most recently created with the add button. isOpenBreakViewExist checks it so that
	 * only one unfinished break can exist; deleting that row clears it.
	 */
	private EOTdyEmpBrkDetail lastInsertedBreak;
	/**
	 * List copies of pending new and deleted breaks, used to redraw break rows when the views are
	 * rebuilt; updatePageData resets both after a server success.
	 */
	private ArrayList<EOTdyEmpBrkDetail> insertedBrkArrayList = new ArrayList<EOTdyEmpBrkDetail>();
	private ArrayList<EOTdyEmpBrkDetail> deletedBrkArrayList = new ArrayList<EOTdyEmpBrkDetail>();
	/**
	 * Picker entity matching the punch's effective job title, found once in updatePayRate.
	 * isPageDataChanged compares its tag with selectedJobCode.
	 */
	private FNUIEntity selectedJobCodeEntity;
	private ArrayList<EOEmpJobCode> eoCustJobTitleArray;
	private EOEmpJobCode selectedJobCode;
	/**
	 * Set when the job code picker returns a code, so that onResume recomputes the pay rate for
	 * it; openJobCodeFragment clears it.
	 */
	private boolean isComingFromFilterPage;
	@Override
	protected void getArgs() {
		isShowAdjPunchReason = getArgsBoolean("isShowAdjPunchReason");
		eoCustPunchReasonArray = getParcelableArrayList("eoCustPunchReasonArray");
		accessKey = getArgsString("accessKey");
		isAdd = getArgsBoolean("isAdd", false);
		isAddEditAllowed = getArgsBoolean("isAddEditAllowed", true);
		isOpenPunch = getArgsBoolean("isOpenPunch", false);
		isUnAuthPunches = getArgsBoolean("isUnAuthPunches", false);
		isMisMatchPunches = getArgsBoolean("isMisMatchPunches", false);
		empPunchArray = getParcelableArrayList("punchesArray");;
		dayOffsetAfterPunchInForPunchMgmt = getArgsInt("dayOffsetAfterPunchInForPunchMgmt");
		eoCustJobTitleArray = getParcelableArrayList("eoCustJobTitleArray");
		origPunch = getParcelable("eoTdyEmpPunDetail");
		// The punch and each of its breaks are cloned, and the clone gets a new list of cloned
		// breaks, so edits here never reach origPunch or its break list. If cloning fails, the
		// trace is printed and punch is left without the clone.
		if (origPunch != null)
			try {
				punch =(EOTdyEmpPunDetail) origPunch.clone();
				punch.eoTdyEmpBrkDetailArray = new ArrayList<>();
				for(EOTdyEmpBrkDetail eoTdyEmpBrkDetail : origPunch.eoTdyEmpBrkDetailArray) {
					punch.eoTdyEmpBrkDetailArray.add((EOTdyEmpBrkDetail) eoTdyEmpBrkDetail.clone());
				} 
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

		// An add starts from a blank punch. The offered days drop closed days, future days and
		// days too old for a crew user. Today is preselected if it survives; otherwise the first
		// day left after sorting is used.
		if (isAdd) {
			punch = new EOTdyEmpPunDetail();
			eoTdyMainArray = getParcelableArrayList("eoTdyMainArray");
			FNListSort.sort(eoTdyMainArray, "-fnBusiDate");
			if (eoTdyMainArray != null) {
				Iterator<EOTdyMain> iterator = eoTdyMainArray.iterator();
				while (iterator.hasNext()) {
					EOTdyMain eoTdyMain = iterator.next();
					if (eoTdyMain.isClosedDay || eoTdyMain.fnBusiDate().after(currentDate()) || isDisAllowEmpToAddEditPunch(eoTdyMain))
						iterator.remove();
					else if (eoTdyMain.fnBusiDate().equals(currentDate()))
						selectedDayMain = eoTdyMain;
				}
				if (selectedDayMain == null)
					selectedDayMain = eoTdyMainArray.get(0);
				// The new punch takes the selected day's business date; dateSelectorListener can
				// change it later.
				punch.busiDate = selectedDayMain.busiDate;
			}
		}
		eoEmpMain = getParcelable("eoEmpMain");
	}

	/**
	 * Returns true only for crew users whose day falls before today shifted back by the offset.
	 * Example: with offset 2 and today the 10th, the 7th is disallowed and the 8th is allowed.
	 * With offset 0, every past day is disallowed.
	 */
	private Boolean isDisAllowEmpToAddEditPunch(EOTdyMain eoTdyMain) {
		boolean isDisAllow = false;
		if (currentUser().isCrew()) {
			FNDate punchBelongingDate = eoTdyMain.fnBusiDate();
			FNDate currentDate = currentDate();
			int dayOffset = dayOffsetAfterPunchInForPunchMgmt > 0 ? dayOffsetAfterPunchInForPunchMgmt*-1 : 0;
			if (punchBelongingDate.before(currentDate.offSetDay(dayOffset)))
				return true;
		}
		return isDisAllow;
	}

	@Override
	protected void loadView() {
		View punchTimeView = findViewById(R.id.punchTime);
		notesEditText = findViewById(R.id.notesEditText);
		breakLayout = findViewById(R.id.breakList);
		// The break rows are cleared and lastInsertedBreak is reset so that each build starts with
		// no rows; loadData adds them back from punch and the pending lists.
		breakLayout.removeAllViews();
		lastInsertedBreak = null;
		punchHours = findViewById(R.id.totalHours);
		startTimeView = punchTimeView.findViewById(com.android.foundation.R.id.startTimePicker);
		endTimeView = punchTimeView.findViewById(com.android.foundation.R.id.endTimePicker);
		addBreak = findViewById(R.id.addBreak);
		cashTipView = findViewById(R.id.cashTipView);
		creditTipView = findViewById(R.id.creditTipView);
		unAuthPunchReason = findViewById(R.id.reasonEditText);
		payRateLayout  = findViewById(R.id.payRateLayout);
		jobCodeDropDown = findViewById(R.id.jobCodeDropDown);
		payRate = findViewById(R.id.payRate);
		jobCodeMainLayout  = findViewById(R.id.jobCodeMainLayout);
		saveBtn = findViewById(R.id.submitButton);
		deleteBtn = findViewById(R.id.cancelButton);
		empImg =  findViewById(com.calvolia.foundation.R.id.employeeImg);
		empName = findViewById(com.calvolia.foundation.R.id.ContactPersonName);
		jobCodeDesc =  findViewById(com.calvolia.foundation.R.id.infoView1);
		dateView = findViewById(com.calvolia.foundation.R.id.dateView);
		adjustPunchReason = findViewById(R.id.Adjust_Punch_reason);
		premiumPayViolationLayout = findViewById(R.id.premiumPayViolationList);
		rowContainerView = findViewById(com.android.foundation.R.id.rowContainerView);
		headerContainer = findViewById(R.id.headerContainer);
		callLayout = findViewById(com.calvolia.foundation.R.id.callLayout);
		contactPerson = findViewById(com.calvolia.foundation.R.id.ContactPerson);

		cashTipView.setCurrencyFieldId(R.id.cashTipTxt); 
		creditTipView.setCurrencyFieldId(R.id.creditTipTxt);
		payRate.setCurrencyFieldId(R.id.payRateTxt); 
		setHint(startTimeView); setHint(endTimeView);
		cashTipView.setValue(punch.cashTips); 
		creditTipView.setValue(punch.ccTips);

		// The add-break area shows whenever editing is allowed. On a read-only screen it shows
		// only if there are breaks to display.
		boolean isBreakAdd = isAddEditAllowed ? true : punch.sortedBreakArray().size()>0;
		findViewById(R.id.addBreakLayout).setVisibility(isBreakAdd ? View.VISIBLE : View.GONE);

		int radius = getDimensionInt(R.dimen._5dp);
		FNUIUtil.setBackgroundRect(findViewById(R.id.addBreakLayout), com.android.foundation.R.color.header_gray, radius);
		FNUIUtil.setBackgroundRect(findViewById(R.id.totalHoursLayout), com.android.foundation.R.color.header_gray, radius);
		FNUIUtil.setBackgroundRect(findViewById(R.id.jobCodeLbl), com.android.foundation.R.color.header_gray, radius);
		FNUIUtil.setBackgroundRect(findViewById(R.id.reasonLbl), com.android.foundation.R.color.header_gray, radius);
		FNUIUtil.setBackgroundRect(findViewById(R.id.payRateLbl), com.android.foundation.R.color.header_gray, radius);
		if (isAddEditAllowed) {
			startTimeView.setClickEnable(true);
			jobCodeDropDown.setEnabled(true);
			payRate.setEnabled(true);

			// Times are minutes from midnight of the business date, and values of 1440 or more
			// fall on the next day. storeOpenIndex() counts 15-minute slots, so times before
			// index*15 are moved a day forward. Example: with index 24 (opening at minute 360),
			// picking 2:00 gives 120+1440 = 1560.
			startTimeView.setOnTimeSetListener( minute -> {
				// minutes before the store opens belong to the next day
				if (minute < hwApplication().storeOpenIndex() * 15)
					minute += 1440;
				int startTimeIndexof15Mins = minute;
				// The start picker is disabled while the punch is adjusted and enabled again at
				// the end of this handler.
				startTimeView.setEnabled(false);
				// An end time already pushed to the next day is moved back a day if it would still
				// fall after the new start. Example: with opening at 360, an end of 1920 and a new
				// start of 420 give 480 > 420, so the end becomes 480 and the next-day marker is
				// hidden below.
				if (punch.endTime != null && punch.endTime >= hwApplication().storeOpenIndex() * 15+1440) {
					int adjEndTime = punch.endTime - 1440;
					if (adjEndTime > startTimeIndexof15Mins)
						punch.endTime = adjEndTime;
				}
				// The marker shows when the end is not after the start or still lies past the next
				// opening. Only the not-after case moves the end forward a day, so the punch never
				// has a negative length.
				if (punch.endTime != null && (punch.endTime <= startTimeIndexof15Mins || punch.endTime >= hwApplication().storeOpenIndex() * 15+1440)) {
					endTimeView.showOneDayView();
					if(punch.endTime <= startTimeIndexof15Mins)
						punch.setEndTime(punch.endTime+1440);
				} else
					endTimeView.hideOneDayView();
				punch.setStartTime(startTimeIndexof15Mins);
				setTotalHrs();
				// The end picker stays blocked until a start exists; once a start is chosen it
				// becomes clickable.
				endTimeView.setClickEnable(true, null);
				startTimeView.setEnabled(true);
			});

			endTimeView.setClickEnable(punch.startTime != null, FNStringUtil.getStringForID(R.string.clockNotBlank));
			// The end uses the same before-opening shift, and then any end not after the start is
			// taken as next day. Example: start 600 and a picked 540 give 540+1440 = 1980, with
			// the marker. Example: start 1320 and a picked 60 give 60+1440 = 1500, which is after
			// 1320, so no marker.
			endTimeView.setOnTimeSetListener(minute -> {
				if (punch.startTime == null)
					return;
				startTimeView.setEnabled(false);
				int endTimeIndexof15Mins = minute;
				if (endTimeIndexof15Mins < hwApplication().storeOpenIndex() * 15)
					endTimeIndexof15Mins += 1440;
				if (punch.startTime >= endTimeIndexof15Mins) {
					endTimeView.showOneDayView();
					endTimeIndexof15Mins+=1440;
				} else
					endTimeView.hideOneDayView();
				punch.setEndTime(endTimeIndexof15Mins);
				setTotalHrs();
				startTimeView.setEnabled(true);
			});

			notesEditText.setEnabled(true);

		} else {
			startTimeView.setClickEnable(false); endTimeView.setClickEnable(false);
			notesEditText.setEnabled(false);
			jobCodeDropDown.setEnabled(false);
			payRate.setEnabled(false);
		}

		if (isAddEditAllowed) {
			cashTipView.setEnabled(true);
			creditTipView.setEnabled(true);
			// Mismatched punches keep the add-break control's space but hide it.
			addBreak.setVisibility(punch != null && punch.isMisMatch ? View.INVISIBLE : View.VISIBLE);
			addBreak.setOnClickListener(this);
		} else {
			creditTipView.setEnabled(false);
			cashTipView.setEnabled(false);
			addBreak.setVisibility(View.INVISIBLE);
		}


	}

	@Override
	protected void setClickListeners() {
		if (isAddEditAllowed) {
			saveBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
		}
		jobCodeDropDown.setOnClickListener(this);
		adjustPunchReason.setOnClickListener(this);
	}

	@Override
	protected void setAccessibility() {
		// The job code section follows the user's multi-job-code setting. Premium pay violations
		// show only when that feature is on and the punch has any.
		jobCodeMainLayout.setVisibility(currentUser().showMultiJobCode ? View.VISIBLE : View.GONE);
		premiumPayViolationLayout.setVisibility(currentUser().isPPay && isNonEmpty(punch.punViolPayArray) ? View.VISIBLE : View.GONE);
		// Adds skip the access check, so accessKey restrictions apply only when editing.
		if (isAdd)
			return;
		checkAccessDetail(addBreak, accessKey);
		// If an access detail exists for accessKey and is disabled, times and tips are locked;
		// having no detail leaves them as loadView set them.
		BNEAccessDetail accessDetail = HWAjaxAccessDetailFactory.factory().accessDetail(accessKey);
		if (accessDetail == null) return;
		if (!accessDetail.isEnable){
			startTimeView.setEnabled(false); endTimeView.setEnabled(false);
			cashTipView.setEnabled(false); creditTipView.setEnabled(false);
		}
	}

	@Override
	protected void dataToView() {
		populateEmpDetail();
		populateHeader();
		loadData();
		addFooter();
	}

	/**
	 * Hides the header container and the contact and call controls of the shared employee row,
	 * leaving the job description in gray.
	 */
	private void populateEmpDetail() {
		headerContainer.setVisibility(View.GONE);
		rowContainerView.setVisibility(View.INVISIBLE);
		contactPerson.setVisibility(View.GONE);
		callLayout.setVisibility(View.GONE);
		jobCodeDesc.setVisibility(View.VISIBLE);
		jobCodeDesc.setTextColor(FNUIUtil.getColor(getContext(), com.android.foundation.R.color.gray_default));
	}

	/**
	 * Only reachable for adds, since dateComp gets its click listener only then. The current day
	 * is preselected by its index in the filtered list.
	 */
	private void showDatePicker() {
		showOptionChooser(eoTdyMainArray, dateSelectorListener, FNStringUtil.getStringForID(com.calvolia.foundation.R.string.selectDate),
				eoTdyMainArray.indexOf(selectedDayMain));
	}

	/**
	 * Changing the day moves the punch and every pending break to that date, so that their
	 * date-times are computed from the new day before validation and save.
	 */
	private final FNOptionChooser.OnItemSelectionChangeListener dateSelectorListener = (selectedItemIndex, selectedDate, dialog) -> {
		selectedDayMain = (EOTdyMain) selectedDate;
		punch.setBusiDate(selectedDayMain.busiDate);
		updateBusiDateOfInsertedBreaks(selectedDayMain.busiDate);
		dateView.setText(selectedDayMain.fnBusiDate().toHeaderFormat());
	};

	/**
	 * Breaks hold minutes relative to busiDate, so new and edited breaks must follow the punch's
	 * date. Deleted breaks keep the date they were loaded with.
	 */
	private void updateBusiDateOfInsertedBreaks(String busiDate) {
		for (int i = 0; i < insertedObjectHash.size(); i++)
			insertedObjectHash.valueAt(i).setBusiDate(busiDate);
		for (int i = 0; i < updatedObjectHash.size(); i++)
			updatedObjectHash.valueAt(i).setBusiDate(busiDate);
	}

	private void populateHeader() {
		// Previous/next day arrows never show here. The dropdown icon and a tappable date appear
		// only when adding.
		findViewById(com.calvolia.foundation.R.id.dropDownIcon).setVisibility(isAdd ? View.VISIBLE : View.GONE);
		findViewById(com.calvolia.foundation.R.id.prevDateIcon).setVisibility(View.INVISIBLE);
		findViewById(com.calvolia.foundation.R.id.nextDateIcon).setVisibility(View.INVISIBLE);
		findViewById(com.calvolia.foundation.R.id.nextDateIconDevidor).setVisibility(View.INVISIBLE);
		findViewById(com.calvolia.foundation.R.id.prevDateIconDevidor).setVisibility(View.INVISIBLE);
		if (isAdd) {
			findViewById(R.id.dateComp).setOnClickListener(this);
			dateView.setText(selectedDayMain.fnBusiDate().toDateSelection());
		}
	}

	/**
	 * For adds, the job code defaults to the employee's noJobCode with the base pay rate. A job
	 * code already chosen adds its incrementedRate: base 1500 with increment 200 shows 1700. For
	 * edits, the note, reason, pay rate, breaks, violations and total hours are filled from the
	 * punch.
	 */
	private void loadData() {
		setEmployee();
		startTimeView.setTime(punch.startTime); endTimeView.setTime(punch.endTime, true);
		if (isAdd || punch == null) {
			if(!isEmpty(insertedBrkArrayList))
				populateBreaksWhileAdd();
			if (isEmpty(selectedJobCode)) {
				payRate.setValue(eoEmpMain.payRate);
				selectedJobCode = eoEmpMain.noJobCode(); 	
				jobCodeDropDown.setSelectedObject(selectedJobCode, selectedJobCode.jobTitle);
			} else {
				jobCodeDropDown.setSelectedObject(selectedJobCode, selectedJobCode.jobTitle);
				payRate.setValue(eoEmpMain.payRate+selectedJobCode.incrementedRate);
			}
			// Crew users never see pay rate. Others see it when there is no employee or the
			// employee allows extra pay updates.
			payRateLayout.setVisibility(!currentUser().isCrew() && (eoEmpMain == null || eoEmpMain.canUpdateExtraPay) ? View.VISIBLE : View.GONE);
		} else if (punch != null) {
			dateView.setText(punch.fnBusiDate().toDateSelection());
			notesEditText.setText(punch.punchNote);
			payRateLayout.setVisibility(punch.canUpdate && !currentUser().isCrew() ? View.VISIBLE : View.GONE);
			// The read-only reason row appears only on the unauthorized list, for an unapproved,
			// closed punch that has a status message.
			findViewById(R.id.reasonLayout).setVisibility(isUnAuthPunches && !punch.isApproved && punch.endTime != null && isNonEmptyStr(punch.statusMsg) ? View.VISIBLE : View.GONE);
			unAuthPunchReason.setEnabled(false);
			unAuthPunchReason.setText(punch.getStatusMsg());
			// updatePayRate selects the job code and writes base rate plus increment. The next
			// line then overwrites the field with the stored payRateCent, so an edit first shows
			// the saved rate.
			updatePayRate();
			payRate.setValue(punch.payRateCent);
			populateBreaks();
			if (currentUser().isPPay && isNonEmpty(punch.punViolPayArray)) addPremiumPayViolationList();
			setTotalHrs();
		}
		// The tip section is hidden for mismatched punches or when tips are not enabled. Within
		// it, cash and credit card fields follow their own site flags.
		findViewById(R.id.tipLayout).setVisibility((punch != null && punch.isMisMatch) || !enableTip() ? View.GONE : View.VISIBLE);
		findViewById(R.id.cashTipLayout).setVisibility(selectedSite().showTips ? View.VISIBLE : View.GONE);
		findViewById(R.id.creditTipLayout).setVisibility(selectedSite().showCCTips ? View.VISIBLE : View.GONE);
	}

	private boolean enableTip(){
		// Tips need an employee and at least one of the site's three tip flags.
		return eoEmpMain != null && (selectedSite().enableTips || selectedSite().showTips || selectedSite().showCCTips);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isComingFromFilterPage)
			updatePayRate();
	}

	/**
	 * The lookup by the punch's effectiveJobTitle runs only while no job code is chosen. If no
	 * entity matches, or the match has no tag, the employee's noJobCode is used.
	 */
	private void updatePayRate() {
		if(isEmpty(selectedJobCode)){ 
			selectedJobCodeEntity = getSelectedJobCode(punch.effectiveJobTitle);
			selectedJobCode = isEmpty(selectedJobCodeEntity) || isEmpty(selectedJobCodeEntity.tag) ? eoEmpMain.noJobCode() : (EOEmpJobCode) selectedJobCodeEntity.tag;	
		}    	
		payRate.setValue(eoEmpMain.payRate+selectedJobCode.incrementedRate);
		jobCodeDropDown.setSelectedObject(selectedJobCode, selectedJobCode.jobTitle);
	}

	/**
	 * An entity's key is its primaryKey, or its parentPK when primaryKey is not positive. The
	 * first entity whose key equals the requested key wins; null is returned if none matches.
	 */
	private FNUIEntity getSelectedJobCode(long selectedJobCode) {
		for(FNUIEntity jobCodeEntity : jobCodeArray(selectedJobCode))
			if((jobCodeEntity.getPrimaryKey() > 0 ? jobCodeEntity.getPrimaryKey() : jobCodeEntity.getParentPK()) == selectedJobCode)
				return jobCodeEntity;
		return null;
	}

	private void setEmployee() {
		// Without an employee, the photo, name and job description are left as they are.
		if(eoEmpMain != null){
			empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
			empName.setText(eoEmpMain.getTitle());
			jobCodeDesc.setText(eoEmpMain.jobCodeDescription);
		}
	}

	/**
	 * Minutes come from punch.ttlMnts(true), less meal minutes of new breaks, plus meal minutes of
	 * deleted breaks. Example: a 480-minute punch, a new 30-minute meal and a deleted 15-minute
	 * meal give 480 − 30 + 15 = 465 minutes.
	 */
	private void setTotalHrs() {
		long ttlPunchHours = 0, insertedBreakMins = 0, deletedBreakMins = 0;

		// only meal breaks (type 0) are deducted from the punch duration
		if (insertedObjectHash.size()>0)
			for(int i = 0; i< insertedObjectHash.size();i++){
				EOTdyEmpBrkDetail eoTdyEmpBrkDetail = insertedObjectHash.valueAt(i);
				insertedBreakMins += eoTdyEmpBrkDetail.brkType == ZCUIConstants.BREAK_TYPE_MEAL ? eoTdyEmpBrkDetail.ttlMnts() : 0;
			}
		if (deletedObjectHash.size()>0)
			for(int i = 0; i< deletedObjectHash.size();i++){
				EOTdyEmpBrkDetail eoTdyEmpBrkDetail = deletedObjectHash.valueAt(i);
				deletedBreakMins += eoTdyEmpBrkDetail.brkType == ZCUIConstants.BREAK_TYPE_MEAL ? eoTdyEmpBrkDetail.ttlMnts() : 0;
			}
		ttlPunchHours = punch.ttlMnts(true)- insertedBreakMins+deletedBreakMins;
		// A negative total or an open punch (no end) shows as zero, and the hours label is then
		// hidden.
		ttlPunchHours = ttlPunchHours < 0 || punch.endTime == null ? 0 : ttlPunchHours;
		punchHours.setText(FNTimeUtil.getDurationString(ttlPunchHours, true)+" "+FNStringUtil.getStringForID(com.calvolia.foundation.R.string.hours));
		punchHours.setVisibility(punch.endTime == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Existing breaks are drawn in sorted order, then pending new ones. Deleted breaks are
	 * filtered out only when every one of them is still in the sorted list.
	 */
	private void populateBreaks() {
		ArrayList<EOTdyEmpBrkDetail> eoTdyEmpBrkDetailArray = new ArrayList<>(punch.sortedBreakArray());
		if(!isEmpty(deletedBrkArrayList) && eoTdyEmpBrkDetailArray.containsAll(deletedBrkArrayList))
			eoTdyEmpBrkDetailArray.removeAll(deletedBrkArrayList);
		for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : eoTdyEmpBrkDetailArray)
			addBreakToView(eoTdyEmpBrkDetail.startTime, eoTdyEmpBrkDetail.endTime, eoTdyEmpBrkDetail);
		if (!isEmpty(insertedBrkArrayList))
			populateBreaksWhileAdd();
	}

	private void populateBreaksWhileAdd() {
		for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : insertedBrkArrayList)
			addBreakToView(eoTdyEmpBrkDetail.startTime, eoTdyEmpBrkDetail.endTime, eoTdyEmpBrkDetail);
	}

	/**
	 * The layout is emptied first so a repeat call does not duplicate rows. Each violation becomes
	 * one red italic line: its reason, then the premium message with payRate formatted as
	 * currency.
	 */
	private void addPremiumPayViolationList() {
		premiumPayViolationLayout.removeAllViews();
		for (EOPremiumPay eoPremiumPay : punch.punViolPayArray) {
			View row = LayoutInflater.from(getLifecycleActivity()).inflate(
					android.R.layout.test_list_item, premiumPayViolationLayout, false);
			TextView payViolationText = row.findViewById(android.R.id.text1);
			payViolationText.setText(eoPremiumPay.reason
					+ " "
					+ FNStringUtil.getStringForID(R.string.premiumPayAdded, FNUtil.formatCurrency(
							String.valueOf(eoPremiumPay.payRate), true, true)));
			payViolationText.setTextColor(FNUIUtil.getColor(R.color.red_color));
			payViolationText.setTextSize(FNUIUtil.getDimension(R.dimen._5dp));
			payViolationText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			premiumPayViolationLayout.addView(row);
		}
	}

	/**
	 * Inflates one break row and binds it to the break object through the view tag and the
	 * listener closures. The listeners change that object in place and record it in the insert or
	 * update map. A null break adds nothing.
	 */
	private void addBreakToView(Integer bStartTime, Integer bEndTime, EOTdyEmpBrkDetail eoTdyEmpBrkDetail) {
		if(eoTdyEmpBrkDetail == null)
			return;
		View breakView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.row_break, breakLayout, false);
		breakView.setTag(eoTdyEmpBrkDetail);
		// A new break takes the punch's date so that its minute values resolve against the same
		// day.
		if (eoTdyEmpBrkDetail.primaryKey == 0) eoTdyEmpBrkDetail.busiDate = punch.busiDate;
		FNTimePicker brkStartTimePicker = breakView.findViewById(com.android.foundation.R.id.startTimePicker);
		setHint(brkStartTimePicker);
		FNTimePicker brkEndTimePicker = breakView.findViewById(com.android.foundation.R.id.endTimePicker);
		setHint(brkEndTimePicker);
		FNDropDown brkTypeDD = breakView.findViewById(R.id.breakTypeDropDown);

		// The type dropdown shows when rest breaks are enabled, or when this break is already a
		// rest break. Otherwise only meal breaks exist and it is hidden.
		if (!currentUser().enableRestBrk && eoTdyEmpBrkDetail.brkType == ZCUIConstants.BREAK_TYPE_REST)
			brkTypeDD.setVisibility(View.VISIBLE);
		else if (currentUser().enableRestBrk)
			brkTypeDD.setVisibility(View.VISIBLE);
		else
			brkTypeDD.setVisibility(View.GONE);

		// The preselected entity's key is the break's brkType, the same keys breakEntities offers,
		// so the popup can tick the matching type.
		FNUIEntity breakSelectedObject = new FNUIEntity();
		breakSelectedObject.setDetail1(eoTdyEmpBrkDetail.breakType());
		breakSelectedObject.setPrimaryKey(eoTdyEmpBrkDetail.brkType);
		brkTypeDD.setSelectedObject(breakSelectedObject, breakSelectedObject.getDetail1());

		if (isAddEditAllowed) {
			// A rest break shown while rest breaks are disabled can be viewed but not changed.
			if (!currentUser().enableRestBrk && eoTdyEmpBrkDetail.brkType == ZCUIConstants.BREAK_TYPE_REST) {			   
				brkTypeDD.setEnabled(false); brkStartTimePicker.setClickEnable(false); brkEndTimePicker.setClickEnable(false);
			} else {
				brkStartTimePicker.setClickEnable(true);
				brkEndTimePicker.setClickEnable(eoTdyEmpBrkDetail.startTime != null, FNStringUtil.getStringForID(R.string.breakNotBlank));
			}

			brkTypeDD.setOnClickListener( (FNOnClickListener) v -> showBrkTypes(brkTypeDD, eoTdyEmpBrkDetail));

			// The break start uses the same before-opening shift as the punch. A result still
			// before the punch start is moved to the next day. Example: punch start 1320, with
			// opening at 360, pick 1200: 1200 < 1320 gives 2640 and the marker. Pick 30: 30+1440 =
			// 1470, which needs no more shifting.
			brkStartTimePicker.setOnTimeSetListener(minute ->{
				if(minute < hwApplication().storeOpenIndex()*15)
					minute +=1440;
				int startTimeIndexof15Mins = minute;
				if(startTimeIndexof15Mins < punch.startTime){
					startTimeIndexof15Mins += 1440;
					brkStartTimePicker.showOneDayView();
				} else
					brkStartTimePicker.hideOneDayView();
				// As with the punch, an existing end not after the new start moves forward a day,
				// and the marker also shows for an end past the next opening.
				if (eoTdyEmpBrkDetail.endTime != null && (eoTdyEmpBrkDetail.endTime <= startTimeIndexof15Mins || eoTdyEmpBrkDetail.endTime >= hwApplication().storeOpenIndex() * 15+1440)) {
					brkEndTimePicker.showOneDayView();
					if(eoTdyEmpBrkDetail.endTime <= startTimeIndexof15Mins)	eoTdyEmpBrkDetail.setEndTime(eoTdyEmpBrkDetail.endTime+1440);
				} else
					brkEndTimePicker.hideOneDayView();
				eoTdyEmpBrkDetail.setStartTime(startTimeIndexof15Mins);
				// New breaks are recorded by hashCode and listed once; existing ones go to
				// updatedObjectHash. put replaces any earlier entry for the same key.
				if(eoTdyEmpBrkDetail.primaryKey == 0){
					insertedObjectHash.put(eoTdyEmpBrkDetail.hashCode(), eoTdyEmpBrkDetail);
					if(!insertedBrkArrayList.contains(eoTdyEmpBrkDetail))
						insertedBrkArrayList.add(eoTdyEmpBrkDetail);
				}else
					updatedObjectHash.put(eoTdyEmpBrkDetail.primaryKey, eoTdyEmpBrkDetail);
				setTotalHrs();
				// A start now exists, so the end picker is unblocked.
				brkEndTimePicker.setClickEnable(true, null);

			});

			// If a break end is not after its start, it is taken as next day. If still short, the
			// start's whole days are added. Example: start 2700, pick 400. 400 ≥ 360, and 2700 ≥
			// 400, so 1840. 2700 > 1840, so 1840 + (2700/1440)*1440 = 3280.
			brkEndTimePicker.setOnTimeSetListener(minute ->{
				if(eoTdyEmpBrkDetail.startTime == null)
					return;
				int endTimeIndexof15Mins = minute;
				if(endTimeIndexof15Mins < hwApplication().storeOpenIndex()*15)
					endTimeIndexof15Mins +=1440;
				if(eoTdyEmpBrkDetail.startTime >= endTimeIndexof15Mins){
					brkEndTimePicker.showOneDayView();
					endTimeIndexof15Mins+=1440;
					if(eoTdyEmpBrkDetail.startTime > endTimeIndexof15Mins)
						endTimeIndexof15Mins += (eoTdyEmpBrkDetail.startTime/1440) * 1440;
				} else
					brkEndTimePicker.hideOneDayView();			    	 
				eoTdyEmpBrkDetail.setEndTime(endTimeIndexof15Mins);
				if(eoTdyEmpBrkDetail.primaryKey == 0){
					insertedObjectHash.put(eoTdyEmpBrkDetail.hashCode(), eoTdyEmpBrkDetail);
					if(!insertedBrkArrayList.contains(eoTdyEmpBrkDetail))
						insertedBrkArrayList.add(eoTdyEmpBrkDetail);
				}else
					updatedObjectHash.put(eoTdyEmpBrkDetail.primaryKey, eoTdyEmpBrkDetail);
				setTotalHrs();
			});
		} else {
			brkEndTimePicker.setClickEnable(false); brkStartTimePicker.setClickEnable(false);
			brkTypeDD.setEnabled(false);
		}

		// Saved times are shown only when present, so a new break's pickers start empty.
		if(bStartTime != null) brkStartTimePicker.setTime(bStartTime, true);
		if(bEndTime != null) brkEndTimePicker.setTime(bEndTime, true);

		FNFontViewField deleteBr = breakView.findViewById(com.android.foundation.R.id.actionBttn1);
		if (isAddEditAllowed) {
			deleteBr.setVisibility(View.VISIBLE);
			// Deleting asks for confirmation first, because isConfirmationAction always returns
			// true.
			deleteBr.setOnClickListener(new FNOnClickListener() {
				@Override
				public void execute(View v) {					
					// The row is removed before the maps are updated. Clearing lastInsertedBreak
					// lets the add button create a new break again.
					breakLayout.removeView(breakView);
					if(lastInsertedBreak != null && (eoTdyEmpBrkDetail.hashCode() == lastInsertedBreak.hashCode()))
						lastInsertedBreak = null;

					// Deletion depends on the break's state. An edited existing break moves from
					// updated to deleted, and an untouched one is marked deleted; both are hidden
					// from later redraws. A new break, recorded or not, is simply dropped.
					if(eoTdyEmpBrkDetail.primaryKey > 0 && updatedObjectHash.get(eoTdyEmpBrkDetail.primaryKey) != null){	
						updatedObjectHash.remove(eoTdyEmpBrkDetail.primaryKey);
						deletedObjectHash.put(eoTdyEmpBrkDetail.primaryKey, eoTdyEmpBrkDetail);
						deletedBrkArrayList.add(eoTdyEmpBrkDetail);
					}else if(eoTdyEmpBrkDetail.primaryKey == 0 && insertedObjectHash.get(eoTdyEmpBrkDetail.hashCode()) != null){	
						insertedObjectHash.remove(eoTdyEmpBrkDetail.hashCode());
						if(!isEmpty(insertedBrkArrayList))
							insertedBrkArrayList.remove(eoTdyEmpBrkDetail);
					}else if(eoTdyEmpBrkDetail.primaryKey == 0 && !isEmpty(insertedBrkArrayList) && insertedBrkArrayList.contains(eoTdyEmpBrkDetail)){
						insertedBrkArrayList.remove(eoTdyEmpBrkDetail);
					}else if(eoTdyEmpBrkDetail.primaryKey > 0){
						 deletedObjectHash.put(eoTdyEmpBrkDetail.primaryKey, eoTdyEmpBrkDetail);
						 deletedBrkArrayList.add(eoTdyEmpBrkDetail);
					}
					setTotalHrs();
				}

				@Override
				public String confirmationMessage(View v) {
					return FNStringUtil.getStringForID(com.calvolia.foundation.R.string.sureToDelete);
				}

				@Override
				public boolean isConfirmationAction(View view) {
					return true;
				}
			});		    	

			// When editing, the access detail can hide the delete control and lock the break's
			// pickers.
			if (!isAdd) {
				checkAccessDetail(deleteBr, accessKey);
				BNEAccessDetail accessDetail = HWAjaxAccessDetailFactory.factory().accessDetail(accessKey);
				if (accessDetail != null && !accessDetail.isEnable){
					brkStartTimePicker.setClickEnable(false);
					brkEndTimePicker.setClickEnable(false);
				}
			}
		} else
			deleteBr.setVisibility(View.GONE);

		// The new row is appended last, and the layout is asked to give it focus.
		breakLayout.addView(breakView);
		breakLayout.requestChildFocus(breakView, breakView);        
	}
	/**
	 * Returns the string resource of the first failed rule, or 0 if the break is valid. The checks
	 * cover a blank start or end, a start outside the punch or in the future, and an end past the
	 * punch end, not after the punch start, or in the future. Breaks under one minute fail too. A
	 * null list means the punch's sorted breaks.
	 */
	private int validateBreaks(EOTdyEmpBrkDetail eoTdyEmpBrkDetail,ArrayList<EOTdyEmpBrkDetail> eoTdyEmpBrkDetailArray) {

		if (eoTdyEmpBrkDetailArray == null)
			eoTdyEmpBrkDetailArray = punch.sortedBreakArray();

		if (eoTdyEmpBrkDetail.startTime == null)
			return R.string.breakNotBlank;
		else if (eoTdyEmpBrkDetail.endTime == null)
			return R.string.breakEndNotBlank;

		FNTimestamp breakStartDate = eoTdyEmpBrkDetail.fnStartDateTime();
		FNTimestamp breakEndDate = eoTdyEmpBrkDetail.endDateTime();

		if (breakStartDate.before(punch.fnStartDateTime()))
			return R.string.breakStartEarlierStart;
		else if (punch.endTime != null
				&& breakStartDate.after(punch.endDateTime()))
			return R.string.breakStartgreaterEnd;
		else if (breakStartDate.after(currentTime()))
			return R.string.breakStartgreterCurrent;
		else if (breakEndDate != null) {
			if (punch.endTime != null
					&& breakEndDate.after(punch.endDateTime()))
				return R.string.breakEndgreaterEnd;
			else if (!breakEndDate.after(punch.fnStartDateTime()))
				return R.string.breakEndEarlierStart;
			else if (breakEndDate.after(currentTime()))
				return R.string.breakEndgreterCurrent;
			else if (FNTimeUtil.minsFloorDifference(breakStartDate,	breakEndDate) == 0)
				return R.string.breakHrsZero;
		}

		// Overlap is checked against unsaved new breaks, skipping the break itself by hashCode,
		// and against the existing breaks not deleted, skipping it by primaryKey.
		for (int i = 0; i < insertedObjectHash.size(); i++){
			EOTdyEmpBrkDetail otherEoTdyEmpBrkDetail =  insertedObjectHash.valueAt(i);
			if(eoTdyEmpBrkDetail.hashCode() != otherEoTdyEmpBrkDetail.hashCode() && otherEoTdyEmpBrkDetail.isOverlapping(breakStartDate, breakEndDate))
				return R.string.overlapBreak;
		}
		for (EOTdyEmpBrkDetail otherEoTdyEmpBrkDetail : eoTdyEmpBrkDetailArray)
			if(eoTdyEmpBrkDetail.primaryKey != otherEoTdyEmpBrkDetail.primaryKey && deletedObjectHash.get(otherEoTdyEmpBrkDetail.primaryKey) == null && otherEoTdyEmpBrkDetail.isOverlapping(breakStartDate, breakEndDate))
				return R.string.overlapBreak;

		return 0;
	}

	/**
	 * Used only for mismatched punches. A missing start fails, and a missing end fails when the
	 * punch is unbalanced. Otherwise the punch is checked for overlap with each other punch in the
	 * list, matched by primaryKey; 0 means valid.
	 */
	private int validatePunch(EOTdyEmpPunDetail eoTdyEmpPunDetail, ArrayList<EOTdyEmpPunDetail> eoTdyEmpPunDetails){
		if(eoTdyEmpPunDetails == null) eoTdyEmpPunDetails = empPunchArray;
		if(eoTdyEmpPunDetail.startTime == null)
			return R.string.clockNotBlank;
		else if(eoTdyEmpPunDetail.endTime == null && eoTdyEmpPunDetail.isUnbalancePunch())
			return R.string.clock_out_notBlank;
		else{
			FNTimestamp punchStartDate = eoTdyEmpPunDetail.fnStartDateTime();
			FNTimestamp punchEndDate = eoTdyEmpPunDetail.endDateTime();

			for(EOTdyEmpPunDetail otherEoTdyEmpPunDetail : eoTdyEmpPunDetails){
				if(eoTdyEmpPunDetail.primaryKey == otherEoTdyEmpPunDetail.primaryKey)
					continue;
				if(otherEoTdyEmpPunDetail.isOverlapping(punchStartDate, punchEndDate))
					return R.string.overlapPunch;
			}
		}
		return 0;
	}

	/**
	 * Save reads authorize for unauthorized punches, update for open or mismatched ones, and save
	 * otherwise. Delete is hidden for adds. Both buttons pass through checkAccessDetail for
	 * accessKey.
	 */
	private void addFooter() {
		if (isAddEditAllowed) {
			findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.VISIBLE);
			checkAccessDetail(saveBtn, accessKey);

			saveBtn.setText(isUnAuthPunches? R.string.authorize : isOpenPunch || isMisMatchPunches? R.string.update : R.string.save);
			deleteBtn.setText(R.string.Delete);
			deleteBtn.setVisibility(isAdd?View.GONE:View.VISIBLE);
			checkAccessDetail(deleteBtn, accessKey);
			findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);

			if(!isAdd){
				checkAccessDetail(saveBtn, accessKey);
				checkAccessDetail(deleteBtn, accessKey);
			}
		}else
			findViewById(R.id.footerLayout).setVisibility(View.GONE);
	}	

	@Override
	public void saveChanges() {
		if (!isValidPunch())
			return;
		String actionId = "";
		if(isAdd)
			actionId = "RIBClockBean_manualPunch";
		else
			actionId = isMisMatchPunches ? "EOTdyEmpDetail_resolvePunchForMob" : "EOTdyEmpPunDetail_updatePunch";
		saveBtn.setTag(actionId);
		FNHttpRequest request = FNHttpUtil.initPostRequest(actionId, new FNView(saveBtn), application().actionURLs(actionId));
		// headerID is the employee's key for an add, the punch's eoTdyEmpDetail for a mismatch,
		// and the punch's own key otherwise.
		request.addToQueryParamHash("headerID", isAdd ? eoEmpMain.primaryKey :isMisMatchPunches ?  punch.eoTdyEmpDetail : punch.primaryKey);
		request.addToObjectHash("cashTips", cashTipView.getValue());
		request.addToObjectHash("ccTips", creditTipView.getValue());
		if(isAdd) {
			request.addToObjectHash("busiDate", punch.fnBusiDate().toServerFormat());
		}else 
			request.addToObjectHash("primaryKey", punch.primaryKey);
		request.addToObjectHash("punchNote", getTextFromView(notesEditText));
		request.addToObjectHash("startTime", punch.fnStartDateTime().toServerFormat());
		request.addToObjectHash("payRateCent", payRate.getValue());
		// A code with eoCustJobTitle > 0 sends its key as eoEmpJobCode; one with only primaryKey >
		// 0 sends it as eoCustJobTitle. Both zero sends 0 for both fields. With no code, the
		// punch's effectiveJobTitle is sent.
		if(!isEmpty(selectedJobCode) && (selectedJobCode.eoCustJobTitle > 0 || selectedJobCode.primaryKey > 0))
			request.addToObjectHash(selectedJobCode.eoCustJobTitle > 0 ? "eoEmpJobCode" : "eoCustJobTitle", selectedJobCode.primaryKey);
		else if (!isEmpty(selectedJobCode) && selectedJobCode.eoCustJobTitle == 0 && selectedJobCode.primaryKey == 0) {
			request.addToObjectHash("eoEmpJobCode", 0);
			request.addToObjectHash("eoCustJobTitle", 0);
		}
		else	
			request.addToObjectHash("eoEmpJobCode", punch.effectiveJobTitle);
		if(punch.endTime != null) 
			request.addToObjectHash("endTime", punch.endDateTime().toServerFormat());
		Map<String, Object> eoTdyEmpBrkDetailHash = new HashMap<>();		
		Map<String, Object> tempHash;
		ArrayList<Map<String, Object>> insertedEoTdyEmpBrkDetailArray = new ArrayList<>();
		ArrayList<Map<String, Object>> updatedEoTdyEmpBrkDetailArray = new ArrayList<>();
		ArrayList<Map<String, Object>> deletedEoTdyEmpBrkDetailArray = new ArrayList<>();		
		EOTdyEmpBrkDetail eoTdyEmpBrkDetail ; 

		// New breaks are re-dated to the punch before formatting. Each sends start, optional end
		// and type, with no key, so the server creates them.
		for(int i=0; i < insertedObjectHash.size(); i++) {
			eoTdyEmpBrkDetail = insertedObjectHash.valueAt(i);
			tempHash = new HashMap<>();	
			eoTdyEmpBrkDetail.busiDate = punch.busiDate;
			tempHash.put("startTime", eoTdyEmpBrkDetail.fnStartDateTime().toServerFormat());
			if(eoTdyEmpBrkDetail.endTime != null)
				tempHash.put("endTime", eoTdyEmpBrkDetail.endDateTime().toServerFormat());
			tempHash.put("brkType", eoTdyEmpBrkDetail.brkType);
			insertedEoTdyEmpBrkDetailArray.add(tempHash);
		}

		// Edited breaks send their key so the server updates them in place.
		for(int i=0; i < updatedObjectHash.size(); i++) {
			eoTdyEmpBrkDetail = updatedObjectHash.valueAt(i);
			tempHash = new HashMap<>();
			tempHash.put("startTime", eoTdyEmpBrkDetail.fnStartDateTime().toServerFormat());
			if(eoTdyEmpBrkDetail.endTime != null)
				tempHash.put("endTime", eoTdyEmpBrkDetail.endDateTime().toServerFormat());
			tempHash.put("primaryKey", eoTdyEmpBrkDetail.primaryKey);
			tempHash.put("brkType", eoTdyEmpBrkDetail.brkType);
			updatedEoTdyEmpBrkDetailArray.add(tempHash);
		}

		// Deleted breaks send key, start and end.
		for(int i=0; i < deletedObjectHash.size(); i++) {
			eoTdyEmpBrkDetail = deletedObjectHash.valueAt(i);
			tempHash = new HashMap<>();	
			tempHash.put("startTime", eoTdyEmpBrkDetail.fnStartDateTime().toServerFormat());
			tempHash.put("endTime", eoTdyEmpBrkDetail.endDateTime().toServerFormat());
			tempHash.put("primaryKey", eoTdyEmpBrkDetail.primaryKey);
			deletedEoTdyEmpBrkDetailArray.add(tempHash);
		}

		// All three lists are always sent, even when empty, nested under eoTdyEmpBrkDetailArray.
		eoTdyEmpBrkDetailHash.put("insertedObject", insertedEoTdyEmpBrkDetailArray);
		eoTdyEmpBrkDetailHash.put("updatedObject", updatedEoTdyEmpBrkDetailArray);
		eoTdyEmpBrkDetailHash.put("deletedObject", deletedEoTdyEmpBrkDetailArray);
		request.addToObjectHash("eoTdyEmpBrkDetailArray", eoTdyEmpBrkDetailHash);

		// A mismatch goes through the punch's resolve call with a confirmation prompt and a
		// BNEDatePunches result. An edit with no punch or break changes is sent without asking for
		// a reason, and so is any save when punch reasons are disabled. Adds always get the reason
		// dialog when reasons are enabled.
		if(isMisMatchPunches){
			request.setResultEntityType(BNEDatePunches.class);
			punch.resolveMisMatchPunch(punchActionsCallback, request, saveBtn, FNStringUtil.getStringForID(R.string.wantToUpdatePunch));
		}else if((!isAdd && !isBreakDataUpdated(updatedEoTdyEmpBrkDetailArray) && isEmpty(insertedEoTdyEmpBrkDetailArray) && isEmpty(deletedEoTdyEmpBrkDetailArray) && !isPageDataChanged())
				|| !currentUser().enablePunchReason){
			// unchanged punches, or no reason required: save without asking for a reason
			request.setResultEntityType(EOTwkEmpDetail.class);
			startHttpWorker(punchActionsCallback, request);
		}else
			openReasonDialog(request);
	}

	/**
	 * Rules run in this order and stop at the first failure, which is shown: start present, start
	 * and end not in the future, then new, edited and untouched existing breaks, the mismatch
	 * overlap check, and a non-empty pay rate when visible.
	 */
	private boolean isValidPunch() {
		if(punch.startTime == null) {
			showErrorIndicator(R.string.clockNotBlank);
			return false;
		} else if (punch.fnStartDateTime() != null && punch.fnStartDateTime().after(currentTime())) {
			showErrorIndicator(R.string.puntStartgreaterThenCurrent);
			return false;
		} else if (punch.endDateTime() != null && punch.endDateTime().after(currentTime())) {
			showErrorIndicator(R.string.punchEndgreterCurrent);
			return false;
		}

		for (int i = 0; i < insertedObjectHash.size(); i++) {
			int message = validateBreaks(insertedObjectHash.valueAt(i), null);
			if (message != 0) {
				showErrorIndicator(message);
				return false;				
			}
		}

		for (int i = 0; i < updatedObjectHash.size(); i++){
			int message = validateBreaks(updatedObjectHash.valueAt(i), null);
			if (message != 0) {
				showErrorIndicator(message);
				return false;				
			}
		}

		// Untouched existing breaks are checked too, because a changed punch start or end can
		// leave them outside the punch.
		ArrayList<EOTdyEmpBrkDetail> existedBreaks = punch.sortedBreakArray();
		for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : existedBreaks) {
			if (updatedObjectHash.get(eoTdyEmpBrkDetail.primaryKey) == null && deletedObjectHash.get(eoTdyEmpBrkDetail.primaryKey) == null) {
				int message = validateBreaks(eoTdyEmpBrkDetail, existedBreaks);
				if (message != 0) {
					showErrorIndicator(message);
					return false;								
				}
			}
		}
		if(isMisMatchPunches){
			int message = validatePunch(punch, empPunchArray);
			if(message != 0){
				showErrorIndicator(message);
				return false;
			}
		}
		if(payRateLayout.getVisibility() == View.VISIBLE && isEmptyStr(payRate.getValue().toString())){
			showErrorIndicator(R.string.pay_rate_error);
			return false;
		}		

		return true;
	}

	/**
	 * After a success, the pending break lists are reset and the response is kept for
	 * reloadPreviousPage.
	 */
	private void updatePageData(FNHttpResponse fnHttpResponse) {		
		insertedBrkArrayList = new ArrayList<>();
		deletedBrkArrayList = new ArrayList<>();
		eoTwkEmpDetail = fnHttpResponse.resultObject();
	}

	/**
	 * The result and the edited punch are returned only if a response arrived; either way the
	 * previous screen is reloaded.
	 */
	private void reloadPreviousPage() {
		Intent intent = new Intent();
		if(eoTwkEmpDetail != null){
			intent.putExtra("eoTwkEmpDetail", eoTwkEmpDetail);
			intent.putExtra("requestPunch", punch);
		}
		reloadBackScreen(intent);
	}

	@Override
	public void execute(View view) {
		int viewId = view.getId();
		if (viewId == R.id.addBreak) {
			// A new break is refused while any break lacks a start or end, or while the punch has
			// no start.
			if (isOpenBreakViewExist())
				showErrorIndicator(R.string.openBreakExist);
			else if (punch.startTime == null)
				showErrorIndicator(R.string.clockNotBlank);
			else{
				lastInsertedBreak = new EOTdyEmpBrkDetail();
				addBreakToView(null, null, lastInsertedBreak);
			}
		} else if(viewId == R.id.submitButton) {
			saveChanges();
		} else if (viewId == R.id.dateComp) {
			showDatePicker();
		} else if (viewId == R.id.cancelButton) {
			// Delete for a mismatch uses the resolve call and returns its result. Otherwise
			// actionOnPunch runs with the reason list and the punch's current reason key, or 0
			// when it has none.
			if(isMisMatchPunches)	
				punch.resolveMisMatchPunch((requester, fnHttpResponse) -> updateFramentData(fnHttpResponse.resultObject()),
						null, view, FNStringUtil.getStringForID(R.string.wantToDeletePunch));
			else
				punch.actionOnPunch(new IHttpCallback() {

					@Override
					public void onHttpSuccess(IHTTPReq requester, FNHttpResponse fnHttpResponse) {
						// The result is kept for any action except delete. On dismiss, a delete
						// returns the punch itself, and an update reloads the previous screen.
						if(!"EOTdyEmpDetail_deletePunch".equals(requester.actionId()))
							updatePageData(fnHttpResponse);
					}

					@Override
					public void onHttpMsgDlgDismiss(IHTTPReq requester, FNHttpResponse fnHttpResponse) {
						if(fnHttpResponse.isError()) return;
						switch (requester.actionId()) {
						case "EOTdyEmpDetail_deletePunch":
							updateFramentData(punch);
							break;

						case "EOTdyEmpPunDetail_updatePunch":
							reloadPreviousPage();
							break;
						}
					}
				}, false, view, FNStringUtil.getStringForID(R.string.wantToDeletePunch), eoCustPunchReasonArray, isEmpty(punch.eoCustPunchReason) ? 0 : punch.eoCustPunchReason.primaryKey);
		} else if (viewId == R.id.jobCodeDropDown) {
			openJobCodeFragment();
		}				
	}

	/**
	 * A break is open when it lacks a start or an end. The check covers, in order, the last added
	 * break, edited breaks, new breaks and the existing breaks not deleted.
	 */
	private boolean isOpenBreakViewExist() {

		if(lastInsertedBreak != null && (lastInsertedBreak.startTime == null || lastInsertedBreak.endTime == null))
			return true;
		else {
			for(int i=0; i < updatedObjectHash.size(); i++) {
				EOTdyEmpBrkDetail eoTdyEmpBrkDetail = updatedObjectHash.valueAt(i);
				if(eoTdyEmpBrkDetail.startTime == null || eoTdyEmpBrkDetail.endTime == null)
					return true;
			}			
			for(int i=0; i < insertedObjectHash.size(); i++) {
				EOTdyEmpBrkDetail eoTdyEmpBrkDetail = insertedObjectHash.valueAt(i);
				if(eoTdyEmpBrkDetail.startTime == null || eoTdyEmpBrkDetail.endTime == null)
					return true;
			}
			for(EOTdyEmpBrkDetail eoTdyEmpBrkDetail : punch.sortedBreakArray())
				if(deletedObjectHash.get(eoTdyEmpBrkDetail.primaryKey) == null && (eoTdyEmpBrkDetail.startTime == null || eoTdyEmpBrkDetail.endTime == null))
					return true;
		}	
		return false;
	}

	/**
	 * Shared by direct and reason-dialog saves. For the mismatch resolve action, success stores
	 * nothing, and dismissal passes the response object back. Otherwise the result is stored and
	 * the previous screen reloaded. An error response ends the dismiss handler.
	 */
	private final IHttpCallback punchActionsCallback = new IHttpCallback() {

		@Override
		public void onHttpSuccess(IHTTPReq requester, FNHttpResponse fnHttpResponse) {
			if(!isMisMatchPunches || !"EOTdyEmpDetail_resolvePunchForMob".equals(requester.actionId()))
				updatePageData(fnHttpResponse);
		}

		@Override
		public void onHttpMsgDlgDismiss(IHTTPReq requester, FNHttpResponse fnHttpResponse) {
			if(fnHttpResponse.isError()) return;
			if(isMisMatchPunches && "EOTdyEmpDetail_resolvePunchForMob".equals(requester.actionId()))
				updateFramentData(fnHttpResponse.resultObject());
			else
				reloadPreviousPage();
		}
	};
	
	@Override
	public void updateFramentData(Object data) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(data instanceof BNEDatePunches){
			bundle.putParcelable("bneDatePunches", (BNEDatePunches) data);
		}else{
			bundle.putParcelable("eoTdyEmpPunDetail", (EOTdyEmpPunDetail) data);
		}
		intent.putExtras(bundle);
		reloadBackScreen(intent);	
	}

	private void setHint(FNTimePicker timePicker) {
		// The hint follows the user's 24-hour or 12-hour time setting.
		timePicker.setHint(currentUser().isMillitaryTimeFormat() ? "hh:mm" : "hh:mm a");
	}

	/**
	 * The job code list is keyed by the chosen code's customer job title, or by its own key when
	 * it has none. selectedJobCode must already be set by loadData or updatePayRate. The flag is
	 * cleared so that leaving the picker without a choice does not recompute pay.
	 */
	private void openJobCodeFragment() {
		ArrayList<FNUIEntity> jobCodeArray = jobCodeArray(selectedJobCode.eoCustJobTitle == 0 ? selectedJobCode.primaryKey : selectedJobCode.eoCustJobTitle);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("displayArrayList", jobCodeArray);
		bundle.putBoolean("isSingleSelection", true);
		bundle.putBoolean("isExtraRowVisible", false);
		bundle.putBoolean("isSearchEnable", true);
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.select_job_code));
		FNPickerFragment fragment = new FNPickerFragment();
		fragment.setArguments(bundle);
		isComingFromFilterPage = false;
		this.updateFragment(fragment, bundle);
	}

	/**
	 * Only the first selected item counts. Picking the current code again changes nothing. A pick
	 * without a tag re-applies the current code and its rate.
	 */
	private void setSelectedJobCode(List<FNUIEntity> selectedList) {
		if(isEmpty(selectedList)) return;
		FNUIEntity selectedObject = selectedList.get(0);
		if(selectedObject.tag != null) {
			isComingFromFilterPage = true;
			EOEmpJobCode jobCode = (EOEmpJobCode) selectedObject.tag;
			if(selectedJobCode == null ? false : selectedJobCode.primaryKey == jobCode.primaryKey)
				return;
			selectedJobCode = jobCode;
		}
		jobCodeDropDown.setSelectedObject(selectedJobCode, selectedJobCode.jobTitle);
		payRate.setValue(eoEmpMain.payRate+selectedJobCode.incrementedRate);
	}

	private ArrayList<FNUIEntity> jobCodeArray(long selectedJobCodeKey) {
		// Without an employee, no job codes are offered.
		return !isEmpty(eoEmpMain) ? eoEmpMain.getActiveJobCodes(eoCustJobTitleArray, selectedJobCodeKey) : new ArrayList<FNUIEntity>();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == onBackPressed) 
			return;
		if(data.getParcelableExtra("eoPicker") != null){
			FNPickerFragment.EOPicker eoPicker = data.getParcelableExtra("eoPicker");
			setSelectedJobCode(eoPicker.getSelectedList());
		}
	}

	/**
	 * The popup lists both break types with the current one ticked. On dismiss, a changed choice
	 * updates the dropdown and the break. A new break is always recorded. An existing break goes
	 * to updatedObjectHash only when its type really differs. Totals are recomputed since only
	 * meal breaks are deducted.
	 */
	private void showBrkTypes(FNDropDown brkTypeDD, EOTdyEmpBrkDetail eoTdyEmpBrkDetail) {
		FNSelectionPopup selectionPopup = new FNSelectionPopup(getContext(), getUpdatedBreakObj(breakEntities(), brkTypeDD),  true, true) {
			@Override
			public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> uncheckedItems, List<FNUIEntity> unchangedItems) {
				if (isEmpty(brkTypeDD.getSelectedObject()) || !((FNUIEntity)brkTypeDD.getSelectedObject()).primaryKey.equals(checkedItems.get(0).primaryKey)){
					brkTypeDD.setSelectedObject(checkedItems.get(0), checkedItems.get(0).getDetail1());
					if(eoTdyEmpBrkDetail.primaryKey == 0){
						insertedObjectHash.put(eoTdyEmpBrkDetail.hashCode(), eoTdyEmpBrkDetail);
						eoTdyEmpBrkDetail.brkType = checkedItems.get(0).primaryKey;
						if(!insertedBrkArrayList.contains(eoTdyEmpBrkDetail))
							insertedBrkArrayList.add(eoTdyEmpBrkDetail);
					}else{
						if(!(checkedItems.get(0).primaryKey==(eoTdyEmpBrkDetail.brkType))){
							eoTdyEmpBrkDetail.brkType = checkedItems.get(0).primaryKey;
							updatedObjectHash.put(eoTdyEmpBrkDetail.primaryKey, eoTdyEmpBrkDetail);
						}
					}
					setTotalHrs();
				}
			}
		};
		selectionPopup.setHeaderTitle(FNStringUtil.getStringForID(R.string.select_break_type));
		selectionPopup.show();
	}

	/**
	 * Keys 0 and 1 are compared directly with brkType elsewhere, so they must match the break type
	 * values.
	 */
	private List<FNUIEntity> breakEntities() {
		FNUIEntity mealBreak = new FNUIEntity();
		mealBreak.setDetail1(FNStringUtil.getStringForID(R.string.meal_break));
		mealBreak.setPrimaryKey(0L);

		ArrayList<FNUIEntity> entities = new ArrayList<>();
		FNUIEntity restBreak = new FNUIEntity();
		restBreak.setDetail1(FNStringUtil.getStringForID(R.string.rest_break));
		restBreak.setPrimaryKey(1L);
		entities.add(mealBreak);
		entities.add(restBreak);
		return entities;
	}

	/**
	 * Fresh entities are built on each call so the ticked state comes only from the dropdown's
	 * current selection; an entity is ticked when its key equals that selection's key.
	 */
	private ArrayList<FNUIEntity> getUpdatedBreakObj(List<FNUIEntity> allEntities, FNDropDown brkTypeDD) {
		if (isEmpty(allEntities)) return new ArrayList<>();
		ArrayList<FNUIEntity> entities = new ArrayList<>();
		for (FNUIEntity uiEntity : allEntities) {
			FNUIEntity entity = new FNUIEntity();
			entity.setDetail1(uiEntity.getDetail1());
			entity.setPrimaryKey(uiEntity.getPrimaryKey());
			entity.setChecked(!isEmpty(brkTypeDD.getSelectedObject()) && ((FNUIEntity)brkTypeDD.getSelectedObject()).primaryKey.longValue() == uiEntity.getPrimaryKey());
			entities.add(entity);
		}
		return entities;
	}
	
	/**
	 * The dialog starts from the punch's reason and current reason key. The reason list is offered
	 * only when isShowAdjPunchReason is set. On submit, the reason and any positive reason id are
	 * added and the request is sent.
	 */
	private void openReasonDialog(final FNHttpRequest request) {
        PunchReasonDialogN reasonDialog = new PunchReasonDialogN(getContext(), punch.reason, isShowAdjPunchReason ? eoCustPunchReasonArray : new ArrayList<>(), isEmpty(punch.eoCustPunchReason) ? 0 : punch.eoCustPunchReason.primaryKey) {
            @Override
            public void submitTaskToServer(String reason, long reasonID) {
                request.addToObjectHash("reason", reason);
                if (reasonID > 0)
                    request.addToObjectHash("eoCustPunchReason", reasonID);
                request.setResultEntityType(EOTwkEmpDetail.class);
                startHttpWorker(punchActionsCallback, request);
            }
        };
        reasonDialog.show();
    }

	/**
	 * Compares pay rate, tips, start time, end time (null-safe) and job code with origPunch.
	 * Without a matched job code entity, a change means the chosen title differs from noJobCode's
	 * title; otherwise it means the entity's tag differs from selectedJobCode.
	 */
	private boolean isPageDataChanged() {
		return origPunch.payRateCent != payRate.getValue().intValue() || origPunch.cashTips != cashTipView.getValue().intValue() 
				|| !origPunch.fnStartDateTime().equals(punch.fnStartDateTime())
				|| (origPunch.endDateTime() == null ? punch.endDateTime() != null : !origPunch.endDateTime().equals(punch.endDateTime()))
				|| origPunch.cashTips != cashTipView.getValue().intValue() || origPunch.ccTips != creditTipView.getValue().intValue()
				|| (isEmpty(selectedJobCodeEntity) || isEmpty(selectedJobCodeEntity.tag) ? (!eoEmpMain.noJobCode().jobTitle.equals(selectedJobCode.jobTitle)) : (!selectedJobCodeEntity.tag.equals(selectedJobCode)));
	}

	/**
	 * Each sent update is matched to its original break by key. If type and start minute match and
	 * the original has an end, a change means the end minute differs. In every other case, a
	 * change means an end was sent. Example: original end 720, sent end minute 750 gives true.
	 */
	private boolean isBreakDataUpdated(ArrayList<Map<String, Object>> updatedEoTdyEmpBrkDetailArray) {
		for (Map<String, Object> updatedObject : updatedEoTdyEmpBrkDetailArray)
			for (EOTdyEmpBrkDetail eoTdyEmpBrkDetail : origPunch.eoTdyEmpBrkDetailArray) 
				if (FNObjectUtil.longValue(updatedObject.get("primaryKey")) == eoTdyEmpBrkDetail.primaryKey) {
					String updateStartTime = FNObjectUtil.stringValue(updatedObject.get("startTime"));
					String updatedEndTime = FNObjectUtil.stringValue(updatedObject.get("endTime"));
					FNTimestamp updateStartFNTimestamp = isNonEmptyStr(updateStartTime) ? FNTimeUtil.getTimestamp(updateStartTime) : null;
					FNTimestamp updatedEndFNTimestamp = isNonEmptyStr(updatedEndTime) ? FNTimeUtil.getTimestamp(updatedEndTime) : null;
					// any updated break that differs from its original decides the result
					if (FNObjectUtil.intValue(updatedObject.get("brkType")) == eoTdyEmpBrkDetail.brkType
							&& (updateStartFNTimestamp == null || updateStartFNTimestamp.getMinuteOfDay() == eoTdyEmpBrkDetail.startTime)
							&& eoTdyEmpBrkDetail.endTime != null
							? updatedEndFNTimestamp.getMinuteOfDay() != eoTdyEmpBrkDetail.endTime
							: updatedEndFNTimestamp != null)
						return true;
				}
		return false;
	}
	@Override
	protected int fragmentLayout() {
		return R.layout.add_edit_punch;
	}
}
