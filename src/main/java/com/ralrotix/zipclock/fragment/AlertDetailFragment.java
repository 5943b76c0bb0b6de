/*
 * Shows one alert, received as the "alertObject" argument, as a list. The list holds the alert's
 * remaining violations, a weekly-hours summary row, an optional section header and the current
 * week's shifts. loadView builds that list, then fills the employee header and the footer buttons,
 * so getArgs must already have set alertObject. createRow picks a row layout from the class of
 * each list object. execute routes every click: placing a call after a permission request, posting
 * clock-out or break suggestions, or opening a shift menu. The shift menu can fetch eligible
 * employees to assign or offer a shift, or delete it. A successful suggestion or delete reloads
 * the previous screen once its message dialog is dismissed.
 */
package com.ralrotix.zipclock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEAlertObject;
import com.ralrotix.zipclock.dialog.ShiftActionDialog;
import com.ralrotix.zipclock.entity.EOEligibleEmpOffer;
import com.ralrotix.zipclock.entity.EOEmpShift;
import com.ralrotix.zipclock.helper.ViolationObj;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class AlertDetailFragment extends HWFragment{
	// Request code for the phone call permission
	private static final int REQUEST_PHONE_CALL = 508;

	/**
	 * Every list builder and row binder reads this object, and nothing here checks it for null
	 * after getArgs.
	 */
	private BNEAlertObject alertObject;
	private FNTextView scheduleInfo, contactNameView;
	private FNUserImage empImg;
	private FNCellNumberField ContactPerson;
	private FNImageView callLayout;
	private LinearLayout headerContainer;
    private View rowContainerView;
    @Override
    protected void getArgs() {
        // Reads the argument only while the field is still null, so an instance that already holds
        // an alert keeps it.
        if(alertObject == null) {
            alertObject = getParcelable("alertObject");
        }
    }

    @Override
    protected void loadView() {
        // The list contents are computed once here, in row order: violations, the alert summary
        // row, an optional header, then the shifts.
        loadAltaListView(R.layout.alert_detail, listObjectArray(),false, false);
        setListViewDivider(android.R.color.transparent, 0);

        rowContainerView = findViewById(com.android.foundation.R.id.rowContainerView);

        headerContainer = findViewById(R.id.headerContainer);
        contactNameView = findViewById(com.calvolia.foundation.R.id.ContactPersonName);
        empImg = findViewById(com.calvolia.foundation.R.id.employeeImg);
        ContactPerson = findViewById(com.calvolia.foundation.R.id.ContactPerson);
        callLayout = findViewById(com.calvolia.foundation.R.id.callLayout);
        scheduleInfo = findViewById(com.calvolia.foundation.R.id.infoView1);
        overnightShiftIcon = findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);
        breakButton = findViewById(R.id.submitButton);
        clockOutButton = findViewById(R.id.cancelButton);
        // The background task only re-notifies the list adapter; any exception from that refresh
        // is caught and dropped.
        initBackgroundTask();
        // Both calls below dereference the views looked up above, so they must run after the
        // findViewById calls.
        populateEmpDetail();
        addFooter();
    }
    @Override
    public void doBackgroundTask() {
        try {
            notifyListItemDateSetChanged();
        }catch (Exception e){

        }
    }

    /**
     * Returns an empty list when no alert is set. For violations [ON_BREAK, X, START_TIME], only X
     * is kept. A violation whose violationType is null throws a NullPointerException at the equals
     * call.
     */
    private ArrayList<Object> listObjectArray(){
        ArrayList<Object> objectArrayList = new ArrayList<>();
        if(alertObject == null)
            return objectArrayList;

        for(ViolationObj obj : alertObject.alertViolList){
            if(!obj.violationType.equals(ZCPunchStatus.ON_BREAK.toString()) && !obj.violationType.equals(ZCPunchStatus.START_TIME.toString()))
                objectArrayList.add(obj);
        }

        // The alert object becomes its own row, which createRow binds through populateWorkDetail.
        objectArrayList.add(alertObject);
        // The header row is added only when the week has shifts, so an empty week shows no orphan
        // heading.
        if(alertObject.currentWeekShiftArray().size()>0) {
            FNUIEntity uiEntity = new FNUIEntity();
            uiEntity.setTitle(FNStringUtil.getStringForID(R.string.swapDelShift));
            objectArrayList.add(uiEntity);
        }
        objectArrayList.addAll(alertObject.currentWeekShiftArray());

        return objectArrayList;
    }

	/**
	 * Hides the list header and the contact number field, then shows the employee image and name.
	 * The call button gets a click listener every time, but it carries a tag only when a cell
	 * number exists. With no tag, execute shows the contactNotExist dialog instead of dialing.
	 */
	private void populateEmpDetail() {
        headerContainer.setVisibility(View.GONE);
        rowContainerView.setVisibility(View.GONE);
		empImg.setURL(alertObject.objUrl, alertObject.title);
		contactNameView.setText(alertObject.title);
		ContactPerson.setVisibility(View.GONE);
		callLayout.setOnClickListener(this);
		if(isNonEmptyStr(alertObject.cellNumber))
		    callLayout.setTag(alertObject.cellNumber);

        if(alertObject.currentShiftArray.size()>0) {
            String shiftTime = "";
            // Joins the shift timings with ", ". For example, timings "9-5" and "6-10" give "9-5,
            // 6-10". Each pass overwrites the overnight icon's visibility, so only the last shift
            // decides it.
            for (EOEmpShift empShift : alertObject.currentShiftArray) {
                if(isNonEmptyStr(shiftTime))
                    shiftTime = shiftTime+", ";

                shiftTime = shiftTime+empShift.shiftTiming();
                overnightShiftIcon.setVisibility(empShift.isOvernight()?View.VISIBLE:View.GONE);
            }

            scheduleInfo.setText(FNStringUtil.getStringForID(com.calvolia.foundation.R.string.schedule).concat(" ").concat(shiftTime));
            scheduleInfo.setVisibility(View.VISIBLE);
        } else
            scheduleInfo.setVisibility(View.GONE);
		        
	}

	/**
	 * These fields are assigned in loadView and used by populateEmpDetail, addFooter and
	 * createShiftRow.
	 */
	private FNFontViewField overnightShiftIcon;
	private FNButton breakButton, clockOutButton;

	private void addFooter(){
        // Each tag is a service name. doSuggestion uses it both as the request name and as the key
        // for the action URL.
        clockOutButton.setTag("EOSiteMain_suggestToClockOut");
        breakButton.setTag("EOSiteMain_suggestToBreakOut");

        clockOutButton.setText(R.string.sugges_CLOCK_OUT);
        breakButton.setText(R.string.sugges_BREAK);

        // Without a start date-time, neither suggestion can be offered, so both buttons are
        // hidden.
        if(alertObject.fnStartDateTime() == null){
            breakButton.setVisibility(View.GONE);
            clockOutButton.setVisibility(View.GONE);
        } else {
            breakButton.setVisibility(View.VISIBLE);
            clockOutButton.setVisibility(View.VISIBLE);
        }

		// A disabled button gets no click listener. Only a suggestion that has not been made yet
		// can be sent.
		if(alertObject.isPunchOutSuggested){
			clockOutButton.setEnabled(false);
		} else {
			clockOutButton.setEnabled(true);
			clockOutButton.setOnClickListener(this);
		}

        // Break is also blocked while an open break exists, not only after a break suggestion was
        // already sent.
        if(alertObject.isBrkOutSuggested || alertObject.openBreak!=null){
            breakButton.setEnabled(false);
        } else {
            breakButton.setEnabled(true);
            breakButton.setOnClickListener(this);
        }

        // The access checks run after the visibility and enabled state above have been set.
        checkAccessDetail(breakButton,"EOSiteMain_suggestToBreakOut");
        checkAccessDetail(clockOutButton,"EOSiteMain_suggestToClockOut");


	}

	@Override
	public void createRow(View rowView, Object object) {
		// All four sections are hidden first, so only the one matching this object's class becomes
		// visible. An object of any other class leaves the row empty.
		rowView.findViewById(R.id.alertRowContainerLayout).setVisibility(View.GONE);
        rowView.findViewById(R.id.clockSummaryLayout).setVisibility(View.GONE);
        rowView.findViewById(R.id.shiftHeader).setVisibility(View.GONE);
        rowView.findViewById(R.id.shiftRowLayout).setVisibility(View.GONE);

		if(object instanceof FNUIEntity){
			FNTextView shiftHeader = rowView.findViewById(R.id.shiftHeader);
			shiftHeader.setVisibility(View.VISIBLE);
			shiftHeader.setText(((FNUIEntity)object).getTitle());
			FNUIUtil.setBackgroundRect(shiftHeader, FNUIUtil.getColor(com.android.foundation.R.color.header_gray), 10);

		} else if(object instanceof ViolationObj){
			rowView.findViewById(R.id.alertRowContainerLayout).setVisibility(View.VISIBLE);
			createViolationRow(rowView,(ViolationObj)object);

		} else if(object instanceof EOEmpShift){
			rowView.findViewById(R.id.shiftRowLayout).setVisibility(View.VISIBLE);
			createShiftRow(rowView,(EOEmpShift) object);

		} else if(object instanceof BNEAlertObject){
			rowView.findViewById(R.id.clockSummaryLayout).setVisibility(View.VISIBLE);
			populateWorkDetail(rowView);
		}
	}
	/**
	 * Fills a shift row. Shared shifts show their site name and make the options view INVISIBLE,
	 * which keeps its layout space. The options view carries the shift as its tag, and
	 * openShiftActionMenu and the HTTP actions read the shift back from that tag.
	 */
	private void createShiftRow(View rowView, EOEmpShift empShift){
        FNTextView shiftHours = rowView.findViewById(R.id.shiftHours);
        FNTextView shiftDetail = rowView.findViewById(R.id.shiftDetail);
        FNTextView shiftTime = rowView.findViewById(R.id.shiftTime);
        FNFontViewField overnightIcon = rowView.findViewById(com.calvolia.foundation.R.id.overnightShiftIcon);
        LinearLayout siteContainer = rowView.findViewById(R.id.siteContainer);
        siteContainer.setVisibility(empShift.isSharedShift?View.VISIBLE:View.GONE);
        FNTextView shiftSite = rowView.findViewById(R.id.siteName);

        // For example, a shiftDuration of "8" shows as "8" followed by a space and the localized
        // hours word.
        shiftHours.setText(empShift.shiftDuration().concat(" ").concat(FNStringUtil.getStringForID(com.calvolia.foundation.R.string.hours)));
        shiftSite.setText(empShift.siteName);
        shiftDetail.setText(empShift.upcomingShiftDetail());
        shiftTime.setText(empShift.shiftTiming());
        overnightIcon.setVisibility(empShift.isOvernight()?View.VISIBLE:View.GONE);

        View moreActionView = rowView.findViewById(R.id.shiftOptionsLayout);
        // The row itself is made non-clickable, so shift actions start only from the options view.
        rowView.setClickable(false);
        moreActionView.setTag(empShift);
        moreActionView.setOnClickListener(this);

        if(empShift.isSharedShift) {
            moreActionView.setVisibility(View.INVISIBLE);
        }else {
            moreActionView.setVisibility(View.VISIBLE);
        }

		checkAccessDetail(moreActionView,"DISABLE_ACTION_PROJOT_PROJACA");

    }
	/**
	 * The status text is shown only when alertStatusForType returns a non-empty string, coloured
	 * by alertDescViewColor for the same type. The counter and the status frame are drawn by the
	 * alert object itself.
	 */
	private void createViolationRow(View rowView, ViolationObj violationObj){
		FNTextView violHeadr = rowView.findViewById(R.id.violationType);
		violHeadr.setText(alertObject.violTypeString(violationObj.violationType));
		FNTextView alertView = rowView.findViewById(R.id.alertView1);
		
		LinearLayout layout = rowView.findViewById(R.id.alertStatusLayout);
        layout.setVisibility(View.VISIBLE);
		
		FNTextView alertStatView = rowView.findViewById(com.calvolia.foundation.R.id.alertStatus);
		FNFontViewField fontViewField = rowView.findViewById(com.calvolia.foundation.R.id.alertStatusFrame);
		if(isNonEmptyStr(alertObject.alertStatusForType(violationObj.violationType))){
			int color = alertObject.alertDescViewColor(violationObj.violationType);
			alertView.setTextColor(FNUIUtil.getColor(color));
			alertView.setText(alertObject.alertStatusForType(violationObj.violationType));
			alertView.setVisibility(View.VISIBLE);
		}
		else {
			alertView.setVisibility(View.GONE);
		}

		alertObject.setCounter(alertStatView,violationObj.violationType);
		alertObject.setStatusFrameView(getLifecycleActivity(),fontViewField,violationObj.violationType);
	}
	/**
	 * The views with onBreak ids display the remaining scheduled hours under the remain_sch label.
	 * Projected hours turn red only when isProjOtViolated is true.
	 */
	private void populateWorkDetail(View rowView){
		FNTextView onClockCount = rowView.findViewById(R.id.onClockCount);
		FNTextView onBreakCount = rowView.findViewById(R.id.onBreakCount);
		FNTextView lbrPercent = rowView.findViewById(R.id.lbrPercent);
		FNTextView onClockString = rowView.findViewById(R.id.onClockString);
		FNTextView onBreakString = rowView.findViewById(R.id.OnBreakString);
		FNTextView lbrPercentString = rowView.findViewById(R.id.lbrPercentString);

		lbrPercent.setText(alertObject.projHrs());
		lbrPercentString.setText(FNStringUtil.getStringForID(R.string.projhours_thisweek));
		if(alertObject.isProjOtViolated()){
			lbrPercent.setTextColor(FNUIUtil.getColor(R.color.red_color));
		} else {
			lbrPercent.setTextColor(FNUIUtil.getColor(R.color.text_color));
		}

        onClockCount.setText(alertObject.actWeeklyHrs());
		onClockString.setText(FNStringUtil.getStringForID(R.string.hours_sofar));
		onBreakCount.setText(alertObject.remWkSchHrs());
		onBreakString.setText(FNStringUtil.getStringForID(R.string.remain_sch));
	}

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void dataToView() {

    }
    @Override
    protected void setAccessibility() {

    }
    @Override
    protected int fragmentLayout() {
        return R.layout.alert_detail_list;
    }
    /**
     * Only the delete-shift view asks for confirmation, and confirmationMessage returns null for
     * every other sender.
     */
    @Override
	public boolean isConfirmationAction(View sender) {
        return sender.getId() == R.id.deleteShift;
	}

	@Override
	public String confirmationMessage(View sender) {
		
		if(sender.getId() == R.id.deleteShift){
			return FNStringUtil.getStringForID(R.string.wantToDeleteShift);
		}
        return null;
	}

    private String selectedPhoneNumber;
	/**
	 * Routes clicks by view id. A call needs a non-empty tag and a device with a phone type other
	 * than NONE. Either suggestion button goes to doSuggestion, and either shift view opens the
	 * shift menu.
	 */
	@Override
    public void execute(final View sender) {
		if(sender.getId()==com.calvolia.foundation.R.id.callLayout) {
			if (sender.getTag() != null && sender.getTag().toString().length() > 0) {
				TelephonyManager telephonyManager = (TelephonyManager)getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
				if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
					FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(R.string.callNotAvailable));
				} else {
                    // The number is stored before the permission request, because the result
                    // arrives later in permissionGranted.
                    selectedPhoneNumber = sender.getTag().toString();
                    getHostActivity().requestPermission(REQUEST_PHONE_CALL);
				}

			} else
				FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(com.calvolia.foundation.R.string.contactNotExist));
		} else if(sender.getId() == R.id.cancelButton || sender.getId() == R.id.submitButton){
            doSuggestion(sender);
        }else if(sender.getId()==R.id.shiftRowLayout || sender.getId() == R.id.shiftOptionsLayout){
            openShiftActionMenu(sender);
		}
	}

    /**
     * Opens the per-shift dialog with the shift from the view's tag, and does nothing when the tag
     * is null. The dialog closes before acting on the choice. Assign fetches employees for the
     * picker, unassign fetches them for an offer, and delete asks for confirmation before
     * deleteShift runs. The view v is captured so each action can read the shift again.
     */
    private void openShiftActionMenu(final View v){

        if(v.getTag()==null)
            return;

        new ShiftActionDialog(getLifecycleActivity(), (EOEmpShift) v.getTag()) {
            @Override
            public void execute(View sender) {
				dismiss();
                if(sender.getId()==R.id.assignToOView) {
                    AlertDetailFragment.this.openEmpPickerFragment(v);
                }else if(sender.getId()==R.id.unassignToOView){
                    AlertDetailFragment.this.openOfferFragment(v);
                }else if(sender.getId()==R.id.deleteShift){
                    new FNAlertDialog(getContext(), true, false) {
                        @Override
                        public void onConfirmation() {
							AlertDetailFragment.this.deleteShift(v);
                            this.dismiss();
						}
                    }.show(FNStringUtil.getStringForID(R.string.wantToDeleteShift));
                }
            }

            @Override
            protected boolean checkAccessDetails() {
				// The dialog's access check is delegated to the fragment's checkAccessDetail,
				// using the dialog's own delete view.
				return AlertDetailFragment.this.checkAccessDetail(findViewById(R.id.deleteShift),"DISABLE_ACTION_PROJOT_PROJACA");
            }
        }.show();
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Other request codes are ignored. The stored number is dialed only when the call
        // permission is granted.
        if(requestCode == REQUEST_PHONE_CALL)
            FNUtil.doCall(selectedPhoneNumber);
    }

    /**
     * Posts the shift's primaryKey as the headerID query parameter and parses the reply as
     * EOEligibleEmpOffer. The picker opens only when that result is non-null and its eligible
     * count is not zero. Otherwise the noEmpAvail dialog is shown.
     */
    private void openEmpPickerFragment(final View v){
        final EOEmpShift empShift = (EOEmpShift) v.getTag();
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOEmpShift_eligibleEmpForShiftOffer",new FNView(v),application().actionURLs("EOEmpShift_eligibleEmpForShiftOffer"));
        request.addToQueryParamHash("headerID", empShift.primaryKey);
        request.setResultEntityType(EOEligibleEmpOffer.class);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq ihtpReq, FNHttpResponse response) {
                EOEligibleEmpOffer empOffer = response.resultObject();
                if(empOffer!=null && empOffer.eligibleEmpCount()!=0){
                    Bundle bundle = new Bundle();
                    bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.assign_shift));
                    bundle.putParcelable("eoEmpShift",empShift);
                    bundle.putParcelable("eoEligibleEmpOffer",empOffer);
                    getHostActivity().updateFragment(new ZCEmployeePickerFragment(),bundle);
                } else {
                    FNUIUtil.showDialog(getLifecycleActivity(),FNStringUtil.getStringForID(R.string.noEmpAvail));

                }
            }
        },request);

    }

    /**
     * Deletes the shift named by the view's tag. The success callback does nothing. The previous
     * screen is reloaded only after the response dialog is dismissed, and only if the response is
     * not an error.
     */
    private void deleteShift(View v){
        EOEmpShift empShift = (EOEmpShift) v.getTag();
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOEmpShift_deleteShiftObject",new FNView(v),application().actionURLs("EOEmpShift_deleteShiftObject"));
        request.addToQueryParamHash("headerID", empShift.primaryKey);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq ihtpReq, FNHttpResponse response) {

            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq ihtpReq, FNHttpResponse response) {
                if(!response.isError()) {
                    reloadBackScreen();
                }
            }
        },request);


    }

    /**
     * Sends the same eligibility request as openEmpPickerFragment. On a non-empty result it opens
     * ShiftOfferFragment with unassignShift set to true and the shiftOffer header instead.
     */
    private void openOfferFragment(final View v){
        final EOEmpShift empShift = (EOEmpShift) v.getTag();

        FNHttpRequest request = FNHttpUtil.initPostRequest("EOEmpShift_eligibleEmpForShiftOffer",new FNView(v),application().actionURLs("EOEmpShift_eligibleEmpForShiftOffer"));
        request.addToQueryParamHash("headerID", empShift.primaryKey);
        request.setResultEntityType(EOEligibleEmpOffer.class);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq ihtpReq, FNHttpResponse response) {
                EOEligibleEmpOffer empOffer = response.resultObject();
                if(empOffer!=null && empOffer.eligibleEmpCount()!=0){
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("unassignShift", true);
                    bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.shiftOffer));
                    bundle.putParcelable("eoEmpShift",empShift);
                    bundle.putParcelable("eoEligibleEmpOffer",empOffer);
                    getHostActivity().updateFragment(new ShiftOfferFragment(),bundle);
                } else {
                    FNUIUtil.showDialog(getLifecycleActivity(),FNStringUtil.getStringForID(R.string.noEmpAvail));

                }
            }
        },request);

    }

    /**
     * Ignores buttons with no tag. The tag, set in addFooter, picks the service, and the alert's
     * punchPk is sent as primaryKey in the object hash. A non-error response reloads the previous
     * screen after its message dialog closes.
     */
    private void doSuggestion(View sender){

        if(sender.getTag()==null)
            return;

        String serviceName = String.valueOf(sender.getTag());
        FNHttpRequest request = FNHttpUtil.initPostRequest(serviceName,new FNView(sender),application().actionURLs(serviceName));
        request.addToObjectHash("primaryKey", alertObject.punchPk);

        startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq gnHttpReq, FNHttpResponse response) {

            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq gnHttpReq, FNHttpResponse fnHttpResponse) {
                if(!fnHttpResponse.isError()){
                    reloadBackScreen();
                }
            }
        },request);


    }
    @Override
	public int getListViewResId() {
		return R.id.alertList;
	}

    @Override
    public void createHeader(View headerView, Object object) {

    }
}
