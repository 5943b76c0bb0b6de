/*
 * Holds one employee punch as sent by the server and binds it to a list row for punch approval or
 * for unbalanced punches. Worked minutes are the superclass total minus meal breaks, and an open
 * punch that has passed the current user's close limit counts as zero. getUIData wires two
 * buttons. The first sends an update (approval) or a delete request, but only after a reason
 * dialog or a confirmation. The second opens AddEditPunch with this punch, a derived ZCEmpMain and
 * lists read from the host fragment's arguments. approvedTime, openBreak and sortedBreakArray are
 * computed lazily, cached and never reset here.
 */
package com.ralrotix.zipclock.entity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.zipclock.activities.R;
import com.ralrotix.zipclock.bean.BNEDatePunches;
import com.ralrotix.zipclock.bean.ZCEmpMain;
import com.ralrotix.zipclock.dialog.PunchReasonDialog;
import com.ralrotix.zipclock.dialog.PunchReasonDialogN;
import com.ralrotix.zipclock.fragment.AddEditPunch;
import com.ralrotix.zipclock.helper.ZCPunchStatus;
import com.ralrotix.zipclock.helper.ZCUIConstants;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.util.HWUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EOTdyEmpPunDetail extends ZCObject {

	public long eoTdyEmpDetail;
	public long eoTdyMain;
	public Long punchPK;
	public Long currentPunchPk;
	public Integer orgStartTime;
	public Integer orgEndTime;
	public boolean isMisMatch;
	public boolean isApproved;
	
	public String startDateTime;

	public long ttlBrkMinutes;
	public long punchTtlMinutes;
	public long currentTtlMinutes;
	public long empPK;
	public String approvedBy;
	public String approvedAt;
	public String statusMsg;
	public String statusIID;
	public int startTimeDevID;
	public int endTimeDevID;
	public float ttlPay;
	public long eoEmpJobCode;
	public long effectiveJobTitle;
	public long eoCustJobTitle;
	public String reason;
	public String punchNote;
	public int noOfEOSViolation;
	public int noOfMinorViolation;
	public int noOfSOSViolation;
	public int noOfBrkViolation;
	public int cashSales;
	public int ccSales;
	public int cashTips;
	public int ccTips;
	public boolean isShared;
	public long eoEmpJobCodePK;
	public int payRateCent;
	public Integer empPayRate;
	public String jobTitle;
	public boolean isActiveJobCode;
	public boolean canUpdate;
	public boolean isOpenPunch;
	public long eoTdyEmpDetail_eoTwkEmpDetail;
	public int eoTdyEmpDetail_dayIndex;
	public long eoEmpMain;
	public long eoEmpMain_payRate;
	public String eoEmpMain_title;
	public String eoEmpMain_cellNumber;
	public String eoEmpMain_objUrl;
	public String eoEmpMain_jobCodeDescription;
	public boolean eoEmpMain_isCrew;
	public String empTitle;
	public EOTdyEmpBrkDetail brkDetails;
	
	/**
	 * Cache behind approvedTime(), marked FNTransient.
	 */
	@FNTransient
	FNTimestamp approvedTime;
	
	/**
	 * Filled from the JSON key orgTime; when it is null, isOverNight uses the application's value
	 * instead.
	 */
	@SerializedName("orgTime")
	public Integer storeOpenIndex;

	/**
	 * Parses approvedAt on the first call only, so later changes to approvedAt are not reflected.
	 */
	public FNTimestamp approvedTime() {
		if( null == approvedTime )
			approvedTime = FNTimeUtil.getTimestamp(approvedAt);
		return approvedTime;
	}
	
	public EOAdjustPunch eoCustPunchReason;

	public ArrayList<EOPunAudDetail> sortedEOPunAudDetailArray = new ArrayList<>();
	public ArrayList<EOTdyEmpBrkDetail> eoTdyEmpBrkDetailArray = new ArrayList<>();

	public EOTdyEmpBrkDetail openBreak;
	
	public EOTdyEmpPunDetail(){}

	/**
	 * Only breaks of the meal type are summed, so other break types stay inside worked time; an
	 * empty break list gives 0.
	 */
	public int breakMnts(){
		
		int breakMinutes = 0;
		
		for( EOTdyEmpBrkDetail breakTimeSheet : eoTdyEmpBrkDetailArray ){
			
			if( breakTimeSheet.brkType == ZCUIConstants.BREAK_TYPE_MEAL )
				breakMinutes += breakTimeSheet.ttlMnts(); 
			
		}
		
		return breakMinutes;
	}
	
	public String getStatusMsg(){
		// Returns N/A whenever isNonEmptyStr rejects statusMsg.
		return isNonEmptyStr(statusMsg) ? statusMsg : "N/A";
	}
	
	/**
	 * Example: the superclass gives 300 and meal breaks total 30, so minutes is 270. If endTime is
	 * null and the user's close limit is 240, the punch is unbalanced and 0 is returned unless
	 * exceptionEndTimePunch is set. A negative difference, as when breaks exceed the span, is
	 * clamped to 0.
	 */
	@Override
	public int ttlMnts(boolean exceptionEndTimePunch) {

		int ttlMnts = super.ttlMnts(exceptionEndTimePunch);
		
		// An empty span returns 0 without reading breaks or the user's limit.
		if( ttlMnts == 0)
			return 0;
		
		int minutes = ttlMnts - breakMnts();
		
		// not taking any policies if unbalance is true
		if(exceptionEndTimePunch || !isUnbalancePunch(minutes) )
			return Math.max(minutes, 0);
		else
			return 0;
	}

	/**
	 * Only an open punch (endTime null) whose net minutes reached closePunIfEmpClockExceedsXMins
	 * is unbalanced; a closed punch never is.
	 */
	public boolean isUnbalancePunch(int minutes){
		
		return endTime == null && minutes >= currentUser().closePunIfEmpClockExceedsXMins;

	}

	/**
	 * Uses the superclass total with the flag false, minus meal breaks, so it agrees with the
	 * check inside ttlMnts.
	 */
	public boolean isUnbalancePunch(){
		
		return isUnbalancePunch( super.ttlMnts(false) - breakMnts() );

	}
	
	/**
	 * Caches the first break with no endTime and gives it this punch's busiDate. When no break is
	 * open, the cache stays null and the loop runs again on every call.
	 */
	public EOTdyEmpBrkDetail openBreak(){
		if( null == openBreak ){			
			for( EOTdyEmpBrkDetail brkSheet : eoTdyEmpBrkDetailArray){				
				if( null == brkSheet.endTime ){					
					brkSheet.busiDate=busiDate;
					openBreak=brkSheet;
					
					break;
				}
			}
		}
		
		return openBreak;
		
	}
	
	@Override
	public void getUIData(FNFragment controller, final View view, String actionName) {
		
		// Approval mode shows the reason and the clock-out time; any other action turns button 1
		// into a red delete icon.
		final boolean isApproval = actionName.equals(ZCPunchStatus.N_PUNCH_APPROVAL.toString());
		
		FNUserImage empImg	= view.findViewById(R.id.empImg);
		FNTextView empNameView	= view.findViewById(R.id.empNameView);
		FNTextView displayString1View	= view.findViewById(R.id.displayString1);
		FNTextView displayString2View	= view.findViewById(com.android.foundation.R.id.displayString2);
		FNTextView displayString5View	= view.findViewById(R.id.displayString5);
		
		View actionBttn1Layout = view.findViewById(R.id.actionBttn1Layout);		
		View actionBttn2Layout = view.findViewById(R.id.actionBttn2Layout);
		LinearLayout commentContainer = view.findViewById(R.id.commentContainer);
		FNTextView reasonView = view.findViewById(R.id.reason);
		
		empImg.setURL(eoEmpMain_objUrl, eoEmpMain_title);
		empNameView.setText(eoEmpMain_title);
		displayString1View.setText(FNStringUtil.getStringForID(R.string.clockIn, startDateTimeString()));
		actionBttn1Layout.setVisibility(View.VISIBLE);
		
		actionBttn2Layout.setVisibility(View.VISIBLE);
		
		if( isApproval ){			
			// The comment box is shown only when a reason is present.
			commentContainer.setVisibility(isNonEmptyStr(reason) ? View.VISIBLE : View.GONE);
			reasonView.setText(reason);
			displayString2View.setVisibility(View.VISIBLE);
			displayString2View.setText(FNStringUtil.getStringForID(R.string.clockOut, endDateTimeString()));
		}
		else {			
			FNFontViewField actionBttn1 = view.findViewById(com.android.foundation.R.id.actionBttn1);
			actionBttn1.setText(controller.getResources().getString(com.android.foundation.R.string.icon_delete));
			actionBttn1.setTextColor( FNUIUtil.getColor(R.color.red_color) );
		}
		
		displayString5View.setText(jobTitle);
		displayString5View.setVisibility(currentUser().showMultiJobCode && isNonEmptyStr(jobTitle) ? 
				View.VISIBLE : View.GONE);
		
		// Joins the do-you-want, approve-or-delete and punch strings with spaces for the
		// confirmation dialog.
		final String confirmMsg = new StringBuilder()
				.append(controller.getString(R.string.doYouWant))
				.append(" ")
				.append(controller.getString(isApproval ? R.string.approve : R.string.delete))
				.append(" ")
				.append(controller.getString(R.string.punch))
				.toString();
		
		// The controller serves as the HTTP callback, so the fragment receives the response. The
		// reason list is read from its arguments at click time and passed as null when empty, with
		// 0 as the default reason key.
		actionBttn1Layout.setOnClickListener((FNOnClickListener)(v)->{
			
				ArrayList<EOAdjustPunch> eoCustPunchReasonArray = controller.getArguments().getParcelableArrayList("eoCustPunchReasonArray");
				actionOnPunch(	controller, isApproval, actionBttn1Layout, confirmMsg,
								isNonEmpty(eoCustPunchReasonArray) ? eoCustPunchReasonArray : null, 
								0);
			
		});

		// Both buttons go through HWUtil.checkAccessDetail with the action name as the access key.
		HWUtil.checkAccessDetail(actionBttn1Layout, actionName, null);		

		actionBttn2Layout.setOnClickListener((FNOnClickListener)(v) -> {
			
				openPunchEdit(controller, isApproval);
			
		});
		
		HWUtil.checkAccessDetail(actionBttn2Layout, actionName, null);

	}

	@Override
	public void onClickAction(FNFragment controller, String actionName, String objId) {
		openPunchEdit(controller, actionName.equals(ZCPunchStatus.N_PUNCH_APPROVAL.toString()) );
	}

	/**
	 * Builds the request first and sends it only from a dialog callback, so cancelling sends
	 * nothing. headerID carries this punch's key for an update and the day detail key for a
	 * delete. An update also sends the server-formatted start and end and the employee job code,
	 * or the customer job title if there is no job code; neither is sent when both are 0 or less.
	 */
	public void actionOnPunch( final IHttpCallback httpCallback, final boolean isUpdate, View view, 
			String confirmMsg, ArrayList<EOAdjustPunch> eoCustPunchReasonArray, long defPunchReasonPK) {

		final String keyName = isUpdate ? "EOTdyEmpPunDetail_updatePunch" : "EOTdyEmpDetail_deletePunch";
		
		FNHttpRequest request = FNHttpUtil.initPostRequest(	keyName, new FNView(view), 
															application().actionURLs(keyName));

		request.addToQueryParamHash("headerID", isUpdate ? primaryKey : eoTdyEmpDetail);
		request.addToObjectHash("primaryKey", primaryKey);

		if( isUpdate ){
			request.addToObjectHash("startTime", fnStartDateTime().toServerFormat() );
			request.addToObjectHash("endTime", endDateTime().toServerFormat());
			
			if( eoEmpJobCode > 0 )
				request.addToObjectHash("eoEmpJobCode", eoEmpJobCode);
			else if( eoCustJobTitle > 0 )
				request.addToObjectHash("eoCustJobTitle", eoCustJobTitle);
		}
		
		// Only deletes ask for a reason, and only when the current user has enablePunchReason; the
		// chosen text and reason key are added before the request goes out.
		if( currentUser().enablePunchReason && !isUpdate ){
			
			PunchReasonDialogN dialog = new PunchReasonDialogN(view.getContext(), true, reason, eoCustPunchReasonArray, defPunchReasonPK ){
				@Override
				public void submitTaskToServer(String reason, long eoCustPunchReason) {
					request.addToObjectHash("reason", reason);
					request.addToObjectHash("eoCustPunchReason", eoCustPunchReason);	
					
					FNHttpUtil.doRequest(httpCallback, request);
				}
			};			
			
			dialog.show();
		
		}
		else{
			new FNAlertDialog(view.getContext(), true, true){
	
				@Override
				public void onConfirmation() {
					
					FNHttpUtil.doRequest(httpCallback, request);
	
				}

				@Override
				public void onCancelConfirmation() {
					dismiss();
				}				
				
			}.show( confirmMsg );
		}
	}
	
	/**
	 * Builds a resolve request that deletes this punch. When the caller passes a non-null request,
	 * that request is sent instead, with the entered reason.
	 */
	public void resolveMisMatchPunch(	final IHttpCallback httpCallback, final FNHttpRequest request,
										View view, String confirmMsg) {

		// Wraps this punch's key in a one-item deletedObject list under the day detail header; the
		// response is parsed as BNEDatePunches.
		final FNHttpRequest punchUpdateRequest = FNHttpUtil.initPostRequest("EOTdyEmpDetail_resolvePunchesForMob", new FNView(view), 
				application().actionURLs("EOTdyEmpDetail_resolvePunchesForMob"));

		punchUpdateRequest.addToQueryParamHash("headerID", eoTdyEmpDetail);
		
		
		ArrayList<Map<String, Object>> deletedObjectArray = new ArrayList<>();
		Map<String, Object>deletedObject = new HashMap<>();
		deletedObject.put("primaryKey", primaryKey );
		deletedObjectArray.add(deletedObject);

		punchUpdateRequest.addToObjectHash("deletedObject", deletedObjectArray);
		punchUpdateRequest.setResultEntityType(BNEDatePunches.class);		
		
		if( currentUser().enablePunchReason ){
			
			PunchReasonDialog dialog = new PunchReasonDialog(view.getContext()){

				@Override
				public void onConfirmation() {
					(request == null ? punchUpdateRequest : request).addToObjectHash("reason", getReason());
					FNHttpUtil.doRequest(httpCallback, request == null ? punchUpdateRequest : request);
				}
				
			};			
			
			dialog.show();
		
		}
		else{
		
			// Without punch reasons, a plain confirmation sends whichever request applies, and
			// cancel only dismisses.
			new FNAlertDialog(view.getContext(), true, true){
		
				@Override
				public void onConfirmation() {
					FNHttpUtil.doRequest(httpCallback, request == null ? punchUpdateRequest : request);
				}
		
				@Override
				public void onCancelConfirmation() {

					dismiss();
				}				
				
			}.show( confirmMsg );
		}
	}

	/**
	 * Passes this punch and a fresh ZCEmpMain to AddEditPunch through a Bundle. The job title and
	 * punch reason lists are copied from the current fragment's arguments only when non-empty. The
	 * header text and access key follow approval or unbalanced mode. Request code 101 with
	 * controller as target fragment routes the result back.
	 */
	private void openPunchEdit(final FNFragment controller, final boolean isApproval){

		final Bundle bundle = new Bundle();
		bundle.putParcelable("eoTdyEmpPunDetail", this);
		
		bundle.putParcelable("eoEmpMain", eoEmpMain());
		
		ArrayList eoCustJobTitleArray = controller.getArguments().getParcelableArrayList("eoCustJobTitleArray");
		
		if( isNonEmpty(eoCustJobTitleArray) )
			bundle.putParcelableArrayList("eoCustJobTitleArray", eoCustJobTitleArray);
		
		ArrayList<EOAdjustPunch> eoCustPunchReasonArray = controller.getArguments().getParcelableArrayList("eoCustPunchReasonArray");
		
		if( isNonEmpty(eoCustPunchReasonArray) )
			bundle.putParcelableArrayList("eoCustPunchReasonArray", eoCustPunchReasonArray);
		
		bundle.putBoolean("isShowAdjPunchReason", controller.getArguments().getBoolean("isShowAdjPunchReason", false));
		
		bundle.putString("headerTxt", controller.getString(isApproval ? R.string.punchApprove : R.string.unbalancePunch) );
		bundle.putString("accessKey", isApproval ? ZCPunchStatus.N_PUNCH_APPROVAL.toString() : ZCPunchStatus.N_UNBAL_PUNCHES.toString());		
		
    	AddEditPunch addEditPunch = new AddEditPunch();
    	addEditPunch.setTargetFragment(controller, 101);
		controller.getHostActivity().updateFragment(addEditPunch, bundle);
	}

	/**
	 * Builds a new ZCEmpMain from the flattened eoEmpMain_ fields on every call.
	 * activeEmpJobCodeArray is assigned this object's list rather than a copy, and canUpdate
	 * becomes canUpdateExtraPay.
	 */
	public ZCEmpMain eoEmpMain(){
		
		ZCEmpMain zcEmpMain = new ZCEmpMain();
		zcEmpMain.title = eoEmpMain_title;
		zcEmpMain.objUrl = eoEmpMain_objUrl;
		zcEmpMain.cellNumber = eoEmpMain_cellNumber;
		zcEmpMain.jobCodeDescription = eoEmpMain_jobCodeDescription;
		zcEmpMain.isCrew = eoEmpMain_isCrew;
		zcEmpMain.primaryKey = eoEmpMain;		
		zcEmpMain.activeEmpJobCodeArray = eoEmpJobCodeArray;
		zcEmpMain.payRate = eoEmpMain_payRate;
		zcEmpMain.canUpdateExtraPay = canUpdate;
		
		return zcEmpMain;
		
	}

	public ArrayList<EOEmpJobCode> eoEmpJobCodeArray = new ArrayList<>();
	
	ArrayList<EOTdyEmpBrkDetail> sortedBreakArray;

	/**
	 * On the first call, sorts eoTdyEmpBrkDetailArray by startTime through FNListSort and caches
	 * that same list object; later changes to the list are not sorted again.
	 */
	public ArrayList<EOTdyEmpBrkDetail> sortedBreakArray(){
		
		if( null == sortedBreakArray ){			
			FNListSort.sort(eoTdyEmpBrkDetailArray, "startTime");
			sortedBreakArray = eoTdyEmpBrkDetailArray;
		}
		
		return sortedBreakArray;
	}
	
	/**
	 * A shared punch gets its timing wrapped in italic HTML, with the timezone in bold when one is
	 * set; other punches return the superclass text unchanged.
	 */
	@Override
	public String timing(){
		String timing = super.timing();
		return (isShared ? "<i>" : "" )
		+ timing
		+ (isShared && isNonEmptyStr(timezone) ? 
				"&nbsp;<b>" + timezone + "</b>" : "" )
		+ (isShared ? "</i>" : "" );
	}
	
	public boolean canAccess = true;

	public ArrayList<EOPremiumPay> punViolPayArray = new ArrayList<>();

	@Override
	public int ttlMnts(){
		return super.ttlMnts();
	}

	public boolean isOverNight(){
		
		int storeOpenIndex = this.storeOpenIndex != null ? this.storeOpenIndex : hwApplication().storeOpenIndex();
		
		// endTime must reach 1440 plus 15 times the index; for example, index 24 gives 1440 + 360
		// = 1800. An open punch is never overnight.
		return endTime != null && endTime >= (1440 + (15 * storeOpenIndex));
	}
	
}
