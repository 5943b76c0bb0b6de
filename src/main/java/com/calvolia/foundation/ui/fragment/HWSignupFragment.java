/*
 * Runs the signup screen of the login flow. The field currentpageId picks one of several panels:
 * owner signup, employee signup, site search, manager email entry or success, and switchPageView
 * shows it. The signup button is checked by isValidLogin and then passed to getInstanceUrl. That
 * method loads the app instance response when none is cached, then either starts the employee site
 * search or goes on to owner signup. In the site search, typing queries GooglePlaceService and
 * fills a dropdown through createRow. Picking a row asks the server for sites at that place, and a
 * single match is kept as the search box tag for doSignup.
 */
package com.calvolia.foundation.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.adapter.PatternTextWatcher;
import com.android.foundation.ui.component.FNAutocompleteTextView;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberFieldNew;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.GooglePlaceService;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.ISignupService;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOOtpTimer;
import com.calvolia.foundation.entity.EOSearchSite;
import com.calvolia.foundation.factory.HWSignupServiceFactory;

import java.util.ArrayList;

/**
 * Implements the place-search callback so the search watcher can pass this fragment to
 * GooglePlaceService.filter; it also serves as the row builder handed to FNListAdapter in
 * onPlaceSearchResult.
 */
public class HWSignupFragment extends HWAuthFragment implements GooglePlaceService.IGooglePlaceCallback {

	private LinearLayout signupInputLayout, loginLayout;
	private FNEditText emaildIdInputView, fullNameInputView;
	private FNFontViewField validEmailIndicator;
	private FNFontViewField validMgrEmailIndicator;
	private FNTextView newEmployeeView;
	private FNTextView noResultView;
	private FNTextView cancelView;
	/**
	 * Stays null until setUserVisibleHint assigns it; before that, switchPageView does nothing.
	 * Its value also changes how execute, doSignup and isValidLogin behave.
	 */
	private FNEnum currentpageId;
	private LinearLayout siteSelectionLayout;
	private LinearLayout managerEmailLayout;
	private LinearLayout signupDisclaimerView;
	private String termsConditionsContents;
	private FNButton signupButton, managerInviteBtn, requestInviteBtn;
	private FNFontViewField clear;
	private FNAutocompleteTextView siteSearchBox;
	private FNButton signupManagerMailBtn;
	private FNEditText managerEmailIDView;
	private LinearLayout successMsgLayout;
	private FNButton successOkBtn;
	/**
	 * Filled from the OTP response in signUpOTPGenerate; its expiry and resend times are passed on
	 * to the login activity.
	 */
	private EOOtpTimer eoOtpTimer;

	private FNCellNumberFieldNew fnCountryView;

	@Override
	protected int fragmentLayout() {
		return R.layout.fragment_signup;
	}

	/**
	 * Each time the page becomes visible, the cached login response is cleared, which makes the
	 * next signup tap in getInstanceUrl fetch the app instance again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			FNApplicationHelper.application(HWApplication.class).setLoginResponse(null);
			 // With no signup type set, currentpageId keeps its old value and the panels are left
			 // as they are.
			 if(isEmpty(getLoginAcitivty().getSignUpType())) {
				 return ;
			 }
			 // Employee mode needs both conditions. If the app disallows employee signup, a
			 // requested EMP_SIGNUP still becomes OWNER_SIGNUP.
			 currentpageId = (hwApplication().allowEmployeeSignup() && getLoginAcitivty().getSignUpType() == FNEnum.EMP_SIGNUP) ?FNEnum.EMP_SIGNUP :FNEnum.OWNER_SIGNUP ;
			 switchPageView();
		}
	}

	@Override
	protected void loadView() {
		signupInputLayout = findViewById(R.id.inputLayout);
		loginLayout = findViewById(R.id.loginLayout);
		signupDisclaimerView = findViewById(R.id.signupDisclaimerView);
		successMsgLayout = findViewById(R.id.successMsgLayout);
		managerEmailLayout = findViewById(R.id.managerEmailLayout);
		fullNameInputView = findViewById(R.id.fullNameView);
		emaildIdInputView = findViewById(R.id.emailIdView);
		signupButton = findViewById(R.id.signupButton);
		validEmailIndicator = findViewById(R.id.validEmailIndicator);
		validMgrEmailIndicator = findViewById(R.id.validMgrEmailIndicator);
		// The pattern watcher limits the full name to whitespace, ASCII letters and digits, the
		// listed accented letters and a few punctuation marks.
		fullNameInputView.addTextChangedListener(new PatternTextWatcher("^[\\sA-Za-z0-9éôÉèàêç.,'`~-]*$"));
		fnCountryView = findViewById(R.id.phoneNoView);
		newEmployeeView = findViewById(R.id.newEmployeeView);
		siteSelectionLayout = findViewById(R.id.siteSelectionLayout);
		signupManagerMailBtn = findViewById(R.id.signupManagerMailBtn);
		siteSearchBox = findViewById(R.id.siteSearchBox);
		requestInviteBtn = findViewById(R.id.requestInviteBtn);
		managerEmailIDView = findViewById(R.id.managerEmailId);
		managerInviteBtn = findViewById(R.id.managerInviteBtn);
		successOkBtn = findViewById(R.id.successOkBtn);
		cancelView = findViewById(R.id.cancelView);
		noResultView = findViewById(R.id.noResultView);
		clear = findViewById(R.id.clear);
		fnCountryView.setTextColor(android.R.color.white);
		// Shows the flag for the country code that signUpOTPGenerate stored on an earlier signup
		// attempt.
		if(isNonEmpty(application().appDataForKey("contrycode", String.class)))
			fnCountryView.setFlagView(application().appDataForKey("contrycode", String.class));
	}

	@Override
	protected void setClickListeners() {
		loginLayout.setOnClickListener(this);
		signupButton.setOnClickListener(this);
		signupDisclaimerView.setOnClickListener(this);
		signupManagerMailBtn.setOnClickListener(this);
		requestInviteBtn.setOnClickListener(this);
		managerInviteBtn.setOnClickListener(this);
		successOkBtn.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		clear.setOnClickListener(this);
		// The email watcher updates validEmailIndicator as the user types.
		emaildIdInputView.addTextChangedListener(FNUtil.validEmailChecker(validEmailIndicator));
		siteSearchBox.addTextChangedListener(siteSearchWatcher);
		// Returns false so the default editor action still runs after the keyboard is hidden.
		siteSearchBox.setOnEditorActionListener((v, actionId, event) -> {
			if (isDoneOnEnter(event, actionId)) {
				FNUIUtil.hideSoftKeyboard(getHostActivity());
			}
			return false;
		});
	}

	@Override
	protected void setAccessibility() {
		switchPageView();
	}

	/**
	 * Each case sets visibility on its own set of panels. Other enum values, including
	 * SIGNUP_OPTION, fall to default and change nothing. OWNER_SIGNUP leaves cancelView as it was,
	 * and only the two signup cases set the phone hint.
	 */
	private void switchPageView() {
		if (currentpageId == null)
			return;

		switch (currentpageId) {
		case OWNER_SIGNUP:
			newEmployeeView.setVisibility(View.GONE);
			signupInputLayout.setVisibility(View.VISIBLE);
			siteSelectionLayout.setVisibility(View.GONE);
			successMsgLayout.setVisibility(View.GONE);
			managerEmailLayout.setVisibility(View.GONE);
			fnCountryView.setHint(R.string.phone_number);
			break;
		case EMP_SIGNUP:
			newEmployeeView.setVisibility(View.VISIBLE);
			signupInputLayout.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			successMsgLayout.setVisibility(View.GONE);
			siteSelectionLayout.setVisibility(View.GONE);
			managerEmailLayout.setVisibility(View.GONE);
			fnCountryView.setHint(R.string.phoneNumber);
			break;

		case EMP_MANUAL_SELECTION:
			signupInputLayout.setVisibility(View.GONE);
			siteSelectionLayout.setVisibility(View.GONE);
			successMsgLayout.setVisibility(View.GONE);
			managerEmailLayout.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			break;
		case EMP_SIGNUP_SUCCESS:
			cancelView.setVisibility(View.GONE);
			signupInputLayout.setVisibility(View.GONE);
			siteSelectionLayout.setVisibility(View.GONE);
			managerEmailLayout.setVisibility(View.GONE);
			successMsgLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the site search panel with no selection: the tag and text are cleared, so a site from
	 * an earlier search can't be submitted. currentpageId stays EMP_SIGNUP, which the cancel and
	 * request-invite handlers check.
	 */
	private void siteSelectionProcess() {
		currentpageId = FNEnum.EMP_SIGNUP;
		requestInviteBtn.setVisibility(View.GONE);
		siteSearchBox.setTag(null);
		siteSearchBox.setText(null);
		FNUIUtil.setBackgroundRect(findViewById(R.id.siteSearchContainer), android.R.color.white, getDimension(R.dimen._10dp));
		getLoginAcitivty().setAppLogoVisibility(View.GONE);
		signupInputLayout.setVisibility(View.GONE);
		managerEmailLayout.setVisibility(View.GONE);
		successMsgLayout.setVisibility(View.GONE);
		siteSelectionLayout.setVisibility(View.VISIBLE);
		cancelView.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
	}

	@Override
	public int bottomText() {
		// The back-to-login label is used only while the page id is SIGNUP_OPTION; every other
		// state uses the parent's text.
		return (currentpageId != null && currentpageId.equals(FNEnum.SIGNUP_OPTION)) ? R.string.back_to_login : super.bottomText();
	}

	/**
	 * Inputs are kept when the stored previous page is SIGNUP_PAGE, which signUpOTPGenerate sets
	 * before it opens OTP verification. Returning from that page therefore keeps the typed name,
	 * email and phone.
	 */
	@Override
	protected void resetViews() {
		String previousPageId = application().appDataForKey("PreviousAccessPage", String.class);
		if (isEmptyStr(previousPageId) || !previousPageId.equalsIgnoreCase("SIGNUP_PAGE")) {
			fullNameInputView.setText(null);
			emaildIdInputView.setText(null);
			fnCountryView.resetAllViews();
			managerEmailIDView.setText(null);
		}
	}

	@Override
	public void execute(View v) {
		if (v.getId() == R.id.loginLayout) {
			// Clearing the signup type makes setUserVisibleHint return early the next time this
			// page is shown.
			getLoginAcitivty().setSignUpType(null);
			getLoginAcitivty().openPageForId("LOGIN_PAGE");
			application().storeAppData("PreviousAccessPage", "LOGIN_PAGE");
		}
		else if (v.getId() == R.id.signupButton && isValidLogin()) {
			getInstanceUrl(v);
		}
		else if (v.getId() == R.id.signupDisclaimerView) {
			openTermsDisclaimerDialog();
		}
		else if (v.getId() == R.id.requestInviteBtn) {
			if (currentpageId == FNEnum.EMP_SIGNUP) {
				// The tag is set only by onSiteListReceived when exactly one site is found, so a
				// request can't go out without a chosen site.
				if (isEmpty(siteSearchBox.getTag())) {
					return;
				}
				doSignup(v);
			}
		}
		else if (v.getId() == R.id.signupManagerMailBtn) {
			currentpageId = FNEnum.EMP_MANUAL_SELECTION;
			FNUIUtil.setBackgroundRect(findViewById(R.id.mgrEmailIdLayout),android.R.color.white,getDimension(R.dimen._10dp));
			siteSearchBox.setText(null);
			switchPageView();
		}
		else if (v.getId() == R.id.cancelView) {
			// In EMP_SIGNUP, cancel closes the site search and brings back the input form. From
			// manual entry it clears the manager field and reopens the site search.
			if (currentpageId == FNEnum.EMP_SIGNUP) {
				getLoginAcitivty().setAppLogoVisibility(View.VISIBLE);
				cancelView.setVisibility(View.GONE);
				siteSelectionLayout.setVisibility(View.GONE);
				signupInputLayout.setVisibility(View.VISIBLE);
			}
			else if (currentpageId == FNEnum.EMP_MANUAL_SELECTION) {
				currentpageId = FNEnum.EMP_SIGNUP;
				managerEmailIDView.setText("");
				siteSelectionProcess();
			}
		}
		else if (v.getId() == R.id.managerInviteBtn) {
			// The manager field accepts either a valid email or digits only. Empty input and
			// malformed input each get their own message.
			if (isEmpty(getTextFromView(managerEmailIDView))|| (!FNUtil.isValidEmail(getTextFromView(managerEmailIDView))&& !isDigits(getTextFromView(managerEmailIDView)))) {
				int msg = isEmpty(getTextFromView(managerEmailIDView)) ? R.string.enter_blank_mgr_email
						: R.string.enter_valid_mgr_email_phone;
				FNUIUtil.showDialog(getLifecycleActivity(), getString(msg));
				return;
			}
			doSignup(v);
		}
		else if (v.getId() == R.id.successOkBtn) {
			getLoginAcitivty().setAppLogoVisibility(View.VISIBLE);
			getLoginAcitivty().openPageForId("LOGIN_PAGE");
		}
		else if (v.getId() == R.id.clear) {
			signupManagerMailBtn.setVisibility(View.VISIBLE);
			requestInviteBtn.setVisibility(View.GONE);
			siteSearchBox.setText(null);
			siteSearchBox.setTag(null);
			FNUIUtil.showKeyBoard(getLifecycleActivity(), siteSearchBox);
		}
	}

	/**
	 * Posts the phone number, formed as the ISD code joined to the number with no separator,
	 * together with the email. On success it saves the OTP timers, the login id, the signup fields
	 * and the country code, and marks SIGNUP_PAGE so resetViews keeps the inputs. It then opens
	 * OTP verification.
	 */
	public void signUpOTPGenerate(View v) {
		final FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_checkCustExist", new FNView(v),hwApplication().actionURLs("RIBLoginBean_checkCustExist"));
		request.addToObjectHash("phoneNumber", fnCountryView.countryISDCode() + fnCountryView.getValue());
		request.addToObjectHash("emailID", getTextFromView(emaildIdInputView));
		request.setResultEntityType(EOOtpTimer.class);
		FNHttpUtil.doRequest( (req, res) -> {
			eoOtpTimer = (EOOtpTimer) res.resultObject();
			getLoginAcitivty().setOtpExpire(eoOtpTimer.otpExpiryTime);
			getLoginAcitivty().setResendOtp(eoOtpTimer.resendOTPTime);
			application().storeAppData("PreviousAccessPage", "SIGNUP_PAGE");
			getLoginAcitivty().setLoginID(fnCountryView.countryISDCode() + fnCountryView.getValue());

			SignUpKey key = new SignUpKey(getTextFromView(emaildIdInputView), fnCountryView.getValue(), getTextFromView(fullNameInputView), fnCountryView.countryCode(), fnCountryView.countryISDCode());
			application().storeAppData("signUpData", key);
			application().storeAppData("contrycode", fnCountryView.countryCode());
			getLoginAcitivty().openPageForId("OTP_VERIFY");
		}, request);
	}

	/**
	 * Called with the placeId of a picked suggestion. The tag is cleared first so no earlier site
	 * stays selected while the request is pending, and the buttons return to the manager-mail
	 * choice until a single result arrives.
	 */
	private void getSiteList(String searchKey) {
		siteSearchBox.setTag(null);
		if (isEmptyStr(searchKey)) {
			return;
		}
		signupManagerMailBtn.setVisibility(View.VISIBLE);
		requestInviteBtn.setVisibility(View.GONE);
		FNHttpRequest request = FNHttpUtil.initPostRequest("RIBAdminBean_siteList", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("RIBAdminBean_siteList"));
		request.addToObjectHash("searchKey", searchKey);
		request.setResultEntityType(new TypeToken<ArrayList<EOSearchSite>>() { }.getType());

		startHttpWorker((req, res) -> {
			onSiteListReceived((ArrayList<EOSearchSite>) res.resultObject());
		}, request);
	}

	/**
	 * A list with exactly one site selects it and swaps in the request-invite button. An empty
	 * list or one with two or more sites shows noResultView instead and keeps manager email as the
	 * way forward.
	 */
	private void onSiteListReceived(ArrayList<EOSearchSite> resultList) {
		siteSearchBox.dismissDropDown();
		// Example: a list of size 2 fails the size check and falls through to noResultView.
		if (!isEmpty(resultList) && resultList.size() <= 1) {
			noResultView.setVisibility(View.GONE);
			FNUIUtil.hideSoftKeyboard(getHostActivity());
			siteSearchBox.setTag(resultList.get(0));
			signupManagerMailBtn.setVisibility(View.GONE);
			requestInviteBtn.setVisibility(View.VISIBLE);
			return;
		}
		noResultView.setVisibility(View.VISIBLE);
	}

	private void openTermsDisclaimerDialog() {
		new HWTermsConditionsDialog(getLifecycleActivity()).show(getString(R.string.terms_and_conditions));
	}

	/**
	 * Validates again, since request invite and manager invite reach here without going through
	 * the signup button. The password slot is an empty string.
	 */
	private void doSignup(View v) {
		if (!isValidLogin()) {
			return;
		}
		BNELoginCredentials credentials = new BNELoginCredentials(getTextFromView(fullNameInputView), getTextFromView(emaildIdInputView), "", fnCountryView.getValue());
		if (FNEnum.EMP_SIGNUP == currentpageId && !isEmpty(siteSearchBox.getTag())) {
			EOSearchSite siteDetails = (EOSearchSite) siteSearchBox.getTag();
			// The manager email from the chosen site is lowercased and trimmed, while an email
			// typed in manual mode is sent unchanged.
			credentials.managerEmailID = siteDetails.managerEmailID.toLowerCase().trim();
			credentials.sitePk = siteDetails.primaryKey;
		}
		else if (FNEnum.EMP_MANUAL_SELECTION == currentpageId && isNonEmptyStr(getTextFromView(managerEmailIDView))) {
			credentials.managerEmailID = getTextFromView(managerEmailIDView);
		}

		// The success callback is passed only when a manager email was set, so only employee
		// requests can switch to the success panel. Owner signup leaves both branches above unset
		// and passes null.
		ISignupService.ISignupSuccessCallBack signupSuccessCallBack = isNonEmptyStr(credentials.managerEmailID) ? this::onSuccessEmpSignup : null;
		HWSignupServiceFactory.factory().registerNewUser(getLifecycleActivity(), v, true, credentials, signupSuccessCallBack);
	}

	/**
	 * Checks run in order and the first failure sets the message: name, empty email, email format,
	 * empty phone, then phone format. An empty phone is rejected only for owners. The format check
	 * runs only on a non-empty phone in the two signup modes, so employees may leave the phone
	 * blank, and manual mode skips phone checks.
	 */
	private boolean isValidLogin() {
		String name = getTextFromView(fullNameInputView), email = getTextFromView(emaildIdInputView), phoneNumber = fnCountryView.getValue();
		Integer resourceMsg = null;
		if (isEmptyStr(name)) {
			resourceMsg = R.string.fullname_cant_blank;
		}
		else if (isEmptyStr(email)) {
			resourceMsg = R.string.email_id_cannot_be_blank;
		}
		else if (!FNUtil.isValidEmail(email)) {
			resourceMsg = R.string.enterValidMail;
		}
		else if (isEmptyStr(phoneNumber) && currentpageId == FNEnum.OWNER_SIGNUP) {
			resourceMsg = R.string.phone_blank_msg;
		}
		else if (!fnCountryView.isValidPhoneNumber() && (currentpageId == FNEnum.EMP_SIGNUP || currentpageId == FNEnum.OWNER_SIGNUP) && isNonEmptyStr(phoneNumber)) {
			resourceMsg = R.string.empty_phone_number;
		}
		if (resourceMsg != null) {
			FNUIUtil.showDialog(getLifecycleActivity(), getString(resourceMsg.intValue()));
			return false;
		}
		return true;
	}

	private void onSuccessEmpSignup() {
		currentpageId = FNEnum.EMP_SIGNUP_SUCCESS;
		switchPageView();
	}

	/**
	 * With no cached login response, the app instance request carries device and app details. Its
	 * response is cached and sets the search threshold before the page-specific step runs. With a
	 * cached response, an owner goes straight to doSignup and skips OTP generation.
	 */
	private void getInstanceUrl(final View v) {
		if (FNApplicationHelper.application(HWApplication.class).getLoginResponse() == null) {
			FNHttpRequest instanceReq = FNHttpUtil.initPostRequest("AjaxBean_getAppInstance", new FNView(v),application().actionURLs("AjaxBean_getAppInstance"));
			instanceReq.addToQueryParamHash("deviceModel", application().deviceModel());
			instanceReq.addToQueryParamHash("deviceOS", application().deviceOS());
			instanceReq.addToObjectHash("appPK", application().eoAppMainPk());
			instanceReq.addToObjectHash("appVersion", application().versionName());
			instanceReq.addToObjectHash("deviceType", application().deviceType());
			instanceReq.addToObjectHash("appType", hwApplication().appType());
			instanceReq.setResultEntityType(EOLoginResponse.class);
			startHttpWorker((req, res) -> {
				EOLoginResponse loginResponse = res.resultObject();
				FNApplicationHelper.application(HWApplication.class).setLoginResponse(loginResponse);
				// The threshold from the response is the minimum text length at which
				// siteSearchWatcher starts a place search.
				siteSearchBox.setThreshold(loginResponse.charCountForPlaceSearch());
				if (currentpageId == FNEnum.EMP_SIGNUP) {
					siteSelectionProcess();
				}
				else if (currentpageId == FNEnum.OWNER_SIGNUP) {
					signUpOTPGenerate(v);
				}
			}, instanceReq);
		}
		else {
			if (currentpageId == FNEnum.EMP_SIGNUP) {
				siteSelectionProcess();
			}
			else if (currentpageId == FNEnum.OWNER_SIGNUP) {
				doSignup(v);
			}
		}

	}

	/**
	 * Watches the site search text to start place lookups. Setting the text from code, as
	 * siteSelectionProcess and createRow do, also triggers it.
	 */
	private final TextWatcher siteSearchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the cursor at the end of the text, or at 0 when the text is empty.
			siteSearchBox.setSelection(isNonEmptyStr(s.toString()) ? s.length() : 0);
			// The search is skipped when the text equals the chosen site's orgName. The cast
			// relies on the tag being set only to an EOSearchSite.
			if (isEmpty(siteSearchBox.getTag()) || !((EOSearchSite) siteSearchBox.getTag()).orgName.equalsIgnoreCase(siteSearchBox.getText().toString())) {
				if(count > 0) {
					signupManagerMailBtn.setVisibility(View.VISIBLE);
				}
				clear.setVisibility((count > 0 || isNonEmptyStr(s.toString())) ? View.VISIBLE : View.GONE);
				// Old suggestions are dropped here; onPlaceSearchResult installs a new adapter
				// when results come back.
				siteSearchBox.setAdapter(null);
				noResultView.setVisibility(View.GONE);
				if (s.length() >= siteSearchBox.getThreshold()) {
					GooglePlaceService.service().filter(s, HWSignupFragment.this);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	};

	/**
	 * A new adapter is built for every result set, with this fragment building the rows. The
	 * dropdown stays hidden for an empty list or when the text already matches the chosen site.
	 */
	@Override
	public void onPlaceSearchResult(ArrayList<GooglePlaceService.GooglePlacesResult> resultList) {
		siteSearchBox.setAdapter(new FNListAdapter(getHostActivity(), resultList, this, R.layout.site_search_item));
		Object tag = siteSearchBox.getTag();
		if (isEmpty(resultList) || (tag instanceof EOSearchSite && ((EOSearchSite)tag).orgName.equalsIgnoreCase(getTextFromView(siteSearchBox)))) {
			siteSearchBox.dismissDropDown();
		}
		else {
			siteSearchBox.showDropDown();
		}
	}

	/**
	 * Fills a suggestion row from the place result. A tap puts the primary and secondary address
	 * in the box, separated by a space, and then looks up sites by the place id.
	 */
	@Override
	public void createRow(final View convertView, Object rowData, final int position) {
		GooglePlaceService.GooglePlacesResult resultObj = (GooglePlaceService.GooglePlacesResult) rowData;
		FNTextView storeNameView = convertView.findViewById(R.id.storeName);
		FNTextView storeAddressView = convertView.findViewById(R.id.storeAddress);
		View rowDividerView = convertView.findViewById(R.id.rowDivider);
		storeNameView.setText(resultObj.primaryAddress);
		storeAddressView.setText(resultObj.secondaryAddress);
		// The divider is hidden only on the row flagged as the last item.
		rowDividerView.setVisibility(resultObj.isLastItem ? View.GONE :View.VISIBLE);
			 
		convertView.setOnClickListener(new FNOnClickListener() {
			@Override
			public void execute(View view) {
				FNUIUtil.hideSoftKeyboard(getHostActivity());
				// Setting this text runs siteSearchWatcher again, and that may start another place
				// search.
				siteSearchBox.setText(resultObj.primaryAddress.concat(" ").concat(resultObj.secondaryAddress));
				getSiteList(resultObj.placeId);
				siteSearchBox.dismissDropDown();
			}
		});
	}

	/**
	 *This is not applicable in this case
	 */
	@Override
	protected void onGenerateOtp() { 
	}

	/**
	 * Back navigation from signup always goes to the login page.
	 */
	@Override
	public String previousPageId() {
		return "LOGIN_PAGE";
	}

}
