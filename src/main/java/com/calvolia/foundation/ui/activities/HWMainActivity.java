/*
 * Main screen activity that adds session restore, site switching and shared-device handling to the
 * base main activity. The login response is saved to the instance-state bundle and read back from
 * it under the same key, so a recreated activity can refill the application object. Switching site
 * posts a validity check to the server. Depending on the reply, it then either reloads all app
 * data through the wizard or tells the current data fragment to change site in place.
 * Shared-device mode is a content-provider record under the key "shared_device", and async queries
 * check, insert, update or delete it. Their callbacks log out or stop the timeout scheduler, and
 * on resume the server time is fetched in the background to restart the clock.
 */
package com.calvolia.foundation.ui.activities;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.json.FNGson;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.helper.FNClockTask;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.provider.HWAsynQueryTask;
import com.calvolia.foundation.provider.HWQueryEnum;
import com.calvolia.foundation.provider.HWQueryRequest;
import com.calvolia.foundation.ui.fragment.HWHeaderFragment;
import com.calvolia.foundation.ui.fragment.SiteSearchFragment;
import com.calvolia.foundation.ui.fragment.wizard.HWWizardFragment;
import com.calvolia.foundation.util.HWUtil;

import java.util.Map;

public class HWMainActivity extends FNMainActivity {

	@Override
	protected void getSavedInstance(Bundle savedInstanceState) {
		super.getSavedInstance(savedInstanceState);

		// Restores only when the application has lost its login response; the key must match the
		// one written in onSaveInstanceState.
		if (hwApplication().getLoginResponse() == null) {
			EOLoginResponse loginResponse = savedInstanceState.getParcelable("loginREsponse");
			hwApplication().setLoginResponse(loginResponse);
		}
	}

	@Override
	protected void logoutRequest() {
		super.logoutRequest();
		// App-specific logout runs after the base class's logout handling.
		HWUtil.doLogout(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void startWizard(Bundle bundle) {
		// A missing bundle is replaced, so the flags below can always be added.
		bundle = bundle != null ? bundle : new Bundle();
		bundle.putBoolean("showMenuButton", false);
		// The filter is shown unless the intent carries "isStartWizard" as true.
		bundle.putBoolean("showFilter", !isMainWizard());

		updateFragment(new HWWizardFragment(), bundle);

	}

	@Override
	protected boolean showWizard() {
		// The wizard shows until the application reports it is configured; showSideNavigation
		// returns the inverse of this.
		return !application().isAppConfigured();
	}

	private boolean isMainWizard() {
		return getIntent().getBooleanExtra("isStartWizard", false);
	}
	
	private boolean isSiteWizard() {
		return getIntent().getBooleanExtra("isSiteWizard", false);
	}

	@Override
	protected boolean showSideNavigation() {
		return !showWizard();
	}

	@Override
	public void navigateToSettings() {
	}

	public void changeOrg() {
		// Clears the menu cache and the logged-in user, and sets the stored sc key to 0, before
		// opening the customer activity.
		FNMenuFactory.factory().reset();
		application().setLoggedInUser(null);
		hwApplication().putScPk(0L);
		application().startActivity(HWCustomerActivity.class, true);
	}

	public HWApplication hwApplication() {
		return (HWApplication) application();
	}

	public EOCurrentUser currentUser() {
		return FNApplicationHelper.application(HWApplication.class).getLoggedInUser();
	}

	public EOSelectedObject selectedObject() {
		return FNApplicationHelper.application(HWApplication.class).selectedObject();
	}

	public EOSiteMain selectedSite() {
		return currentUser().selectedSite();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void changeSite(final EOSiteMain site) {

		// Posts a check for the chosen site, sending its primary key as a query parameter and the
		// app key in the body; the reply is read as a raw Map.
		FNHttpRequest request = FNHttpUtil.initPostRequest("EOSiteMain_checkValidityForApp", new FNView("changeSite", getClass().getSimpleName()), application().actionURLs("EOSiteMain_checkValidityForApp"));
		request.addToQueryParamHash("headerID", site.primaryKey);
		request.addToObjectHash("appPk", application().eoAppMainPk());
		request.setResultEntityType(Map.class);

		FNHttpUtil.doRequest((req, resp) -> {
			// A different edition (or employee set) needs a full reload instead of an in-place site switch
			boolean isMobileAppEditionChanged = !selectedSite().getAppMain().getAppEditionLevel().equals(site.getAppMain().getAppEditionLevel()) || (hwApplication().isEmployeeBased() && !(selectedSite().isSelectedUserEmpExist == site.isSelectedUserEmpExist));

			// Stored site and menu data are cleared before the reply is inspected, so they are
			// gone even when the switch is refused below.
			application().removeStoredSiteData();
			application().removeStoredMenuData();
			HWApplication hwApplication = FNApplicationHelper.application(HWApplication.class);
			Map map = resp.resultObject();
			long activeEmpCount = FNObjectUtil.longValue(map.get("activeEmpCount"));
			int wizStatus = FNObjectUtil.intValue(map.get("wIndex"));

			// The wizard counts as done only when the server index is past the app's highest
			// index; with maxMobAppWizIndex 4, a wIndex of 5 completes it and 4 does not.
			boolean isWizardCompleted = wizStatus > hwApplication.maxMobAppWizIndex();
			if (!isWizardCompleted) {

				// An unfinished site is refused with an alert unless sign-up is allowed and the
				// user can configure the app; the selected site then stays unchanged.
				if (!(hwApplication().allowSignup() && currentUser().canConfigureApp())) {
					new FNAlertDialog(HWMainActivity.this, false, true).show(R.string.site_reg_not_complete);
					return;
				}
			}

			currentUser().activeEmpCountForSelectedSite = activeEmpCount;

			// A full reload happens when the edition or employee flag differs, the site is
			// unfinished, or the intent already carried the site-wizard flag; the flag is then
			// rewritten for the next switch.
			boolean showWiz = isMobileAppEditionChanged || !isWizardCompleted || getIntent().getBooleanExtra("isSiteWizard", false);
			getIntent().putExtra("isSiteWizard", !isWizardCompleted);
			hwApplication.setWizardIndex(wizStatus);

			// The new site key is set before either branch below runs.
			selectedObject().ssPK = site.primaryKey;

			if (showWiz) {
				reloadAppData(false);
			} else {
				((FNFragment) findFragmentById(R.id.dataContainer)).changeSite(site.primaryKey);
			}
			// The header subtitle is refreshed after both the reload and the in-place switch.
			HWMainActivity.this.headerFragment().updateSubTitle();
		}, request);

	}
	
	@Override
	protected void onMainActivityResume() {
		super.onMainActivityResume();
		// No server time is fetched while the wizard is showing.
		if (showWizard()) {
			return;
		}
		refetchServerTime();
	}


	public void refetchServerTime() {
		// The default time zone is reset before any check, so this happens even when no request is
		// sent.
		FNTimeUtil.setDefaultTimezone(null);
		if (currentUser() != null && hwApplication().reFetchServerTimeOnMainActivityResume() && FNNetworkUtil.isNetworkAvailable()) {
			FNHttpRequest request = FNHttpUtil.initPostRequest("RIBClockBean_serverTime", new FNView("refetchServerTime", getClass().getSimpleName()), application().actionURLs("RIBClockBean_serverTime"));
			// The request is silent: errors, info messages and missing network show nothing to the
			// user.
			request.setShowError(false);
			request.setShowInfo(false);
			request.setShowInternetError(false);
			request.setResultEntityType(ServerTime.class);
			// The reply's "result" entry is parsed into ServerTime; a null result leaves the
			// running clock untouched, otherwise the clock restarts from its data.
			request.setResultKey("result");
			FNHttpUtil.doBackgroundRequest((rq, response) -> {
				ServerTime serverTime = response.resultObject();
				if (serverTime == null) {
					return;
				}
				FNClockTask.getInstance().stopClock();
				FNClockTask.getInstance().startClock(serverTime.data);
			}, request);
		}
	}

	@Override
	public void execute(View view) {

	}

	@Override
	public void doFilter(Object object) {
		// The filter hands back a site, which goes through the same server check as any site
		// change.
		changeSite((EOSiteMain) object);
	}

	@Override
	protected FNFragment headerFragmentInstance() {
		// The last clicked menu supplies the header fragment when it has one; otherwise a new
		// HWHeaderFragment is used.
		return (application().lastClickedMenu != null && application().lastClickedMenu.headerFragmentInstance() != null ? application().lastClickedMenu.headerFragmentInstance() : new HWHeaderFragment());
	}

	// ------------------------------------------------------------------------
	// SHARED DEVICE
	// ------------------------------------------------------------------------

	public void sharedDevice() {
		if (!FNApplicationHelper.application(HWApplication.class).isDeviceSharingEnable()) {
			return;
		}
		checkSharedDevice(false);

	}

	protected void checkSharedDevice(final boolean fromTimeout) {
		HWApplication app = FNApplicationHelper.application(HWApplication.class);

		if (!app.isDeviceSharingEnable()) {
			return;
		}

		// Looks up the shared-device record; query.success is taken as whether sharing is
		// currently on.
		HWQueryRequest queryRequest = new HWQueryRequest(HWQueryEnum.DB_QUERY, app.sharedDeviceContentUris(), "key = ?", HWConstants.SELECTION_ARG_SHAREDDEVICE);
		HWAsynQueryTask.start(queryRequest, EOSharedDevice.class, !fromTimeout, (query) -> {

			final boolean isSharedDevice = query.success;

			// The manual path asks for confirmation, showing the disable message when sharing is
			// on and the enable message when it is off.
			if (!fromTimeout) {
				new FNAlertDialog(HWMainActivity.this, true, false) {
					@Override
					public void onConfirmation() {
						EOSiteMain site = HWMainActivity.this.currentUser().homeSite();
						// With no home site and sharing off, the user must first pick a site in
						// SiteSearchFragment instead of a record being written.
						if (site == null && !isSharedDevice) {
							Bundle bundle = new Bundle();
							bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.selectSite));
							bundle.putParcelableArrayList("siteArray", HWMainActivity.this.currentUser().sitesForCustApp);
							bundle.putBoolean("isSharedDevice", true);
							HWMainActivity.this.updateFragment(new SiteSearchFragment(), bundle);
							return;
						}
						// Toggles the record: it is inserted when sharing is off and deleted when
						// it is on, and disabling also logs out here.
						HWMainActivity.this.setSharedDevice(!isSharedDevice, site);
						if (isSharedDevice) {
							HWMainActivity.this.logoutRequest();
						}
					}
				}.show(FNStringUtil.getStringForID(isSharedDevice ? R.string.disable_shared_device_msg : R.string.shared_device_unique_pin_enable));
			} else {
				// On timeout, an active shared device logs out; otherwise the timeout scheduler is
				// stopped.
				if (isSharedDevice) {
					logoutRequest();
				} else {
					shutdownTimeoutScheduler();
				}
			}

		});
	}

	public void setSharedDevice(final boolean add, final EOSiteMain site) {
		final HWApplication hwApplication = FNApplicationHelper.application(HWApplication.class);
		// Only the content URI is set here; each branch fills in the transaction type and its
		// fields.
		HWQueryRequest queryRequest = new HWQueryRequest(hwApplication.sharedDeviceContentUris());
		if (add) {
			EOSharedDevice sharedDevice = new EOSharedDevice();
			// The record stores the redirect URL, the sc key, the site key and name, and the
			// pin-login flag as JSON under the key "shared_device".
			sharedDevice.appUrl = hwApplication.getLoginResponse().redirectUrl();
			sharedDevice.scPK = hwApplication.selectedObject().scPK;
			sharedDevice.ssPK = site.primaryKey;
			sharedDevice.siteName = site.getTextDescription();
			sharedDevice.isChkHccapEmpPinLogin = currentUser().isChkHccapEmpPinLogin;

			ContentValues values = new ContentValues();
			values.put("value", FNGson.store().toJson(sharedDevice));
			values.put("key", "shared_device");
			queryRequest.transactionType = HWQueryEnum.DB_INSERT;
			queryRequest.values = values;

		} else {
			queryRequest.transactionType = HWQueryEnum.DB_DELETE;
			queryRequest.selection = "key = ?";
			queryRequest.selectionArgs = HWConstants.SELECTION_ARG_SHAREDDEVICE;
		}
		HWAsynQueryTask.start(queryRequest, EOSharedDevice.class, (query) -> {

			// A successful insert logs out and a failed one shows an alert; a delete stops the
			// timeout scheduler. The slider items are refreshed after every outcome.
			switch (queryRequest.transactionType) {
				case DB_DELETE: {
					shutdownTimeoutScheduler();
					break;
				}
				case DB_INSERT: {
					if (query.success) {
						logoutRequest();
					} else {
						new FNAlertDialog(HWMainActivity.this, false, true).show(R.string.device_sharing_error);
					}
					break;
				}
				default:
					break;
			}
			notifySliderItemChange();

		});

	}

	/**
	 * Builds the same record as an insert, but for the given site, and writes it as an update;
	 * success logs out, failure shows an alert.
	 */
	public void updateSharedDevice(long siteID, String siteName) {

		final HWApplication hwApplication = FNApplicationHelper.application(HWApplication.class);
		HWQueryRequest queryRequest = new HWQueryRequest(hwApplication.sharedDeviceContentUris());
		EOSharedDevice sharedDevice = new EOSharedDevice();
		sharedDevice.appUrl = hwApplication.getLoginResponse().redirectUrl();
		sharedDevice.scPK = hwApplication.selectedObject().scPK;
		sharedDevice.ssPK = siteID;
		sharedDevice.siteName = siteName;
		sharedDevice.isChkHccapEmpPinLogin = currentUser().isChkHccapEmpPinLogin;

		ContentValues values = new ContentValues();
		values.put("value", FNGson.store().toJson(sharedDevice));
		values.put("key", "shared_device");
		queryRequest.transactionType = HWQueryEnum.DB_UPDATE;
		queryRequest.values = values;

		HWAsynQueryTask.start(queryRequest, EOSharedDevice.class, (query) -> {

			switch (queryRequest.transactionType) {
				case DB_UPDATE: {
					if (query.success) {
						logoutRequest();
					} else {
						new FNAlertDialog(HWMainActivity.this, false, true).show(R.string.device_sharing_error);
					}
					break;
				}
				case DB_DELETE: {
					shutdownTimeoutScheduler();
					break;
				}
				default:
					break;
			}
		});

	}

	@Override
	protected long timeOutSeconds() {
		return currentUser().timeoutSeconds;
	}

	@Override
	protected boolean isTimeoutDisabled() {
		// Timeout is off when no user is logged in. It is also off when sharing is disabled and
		// the current page is not a timed-out screen; with sharing enabled it runs on any page.
		return currentUser() == null || (!FNApplicationHelper.application(HWApplication.class).isDeviceSharingEnable() && (getPageFragment() == null || !getPageFragment().isTimedOutScreen()));
	}

	@Override
	protected void onScreenTimedOut() {
		super.onScreenTimedOut();

		HWApplication hwApplication = FNApplicationHelper.application(HWApplication.class);
		// A shared device rechecks its record silently, passing fromTimeout true, instead of
		// passing the timeout to the page.
		if (hwApplication.isDeviceSharingEnable() && hwApplication.sharedDevice() != null) {
			checkSharedDevice(true);
		} else if (getPageFragment() != null && getPageFragment().isTimedOutScreen()) {
			getPageFragment().onScreenTimedOut();
		}
	}

	// ------------------------------------------------------------------------
	// SAVING THE LOGIN RESPONSE IN THE INSTANCE STATE
	// ------------------------------------------------------------------------

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key that getSavedInstance reads back.
		outState.putParcelable("loginREsponse", hwApplication().getLoginResponse());
	}

	public void rateAppOnStore() {
		hwApplication().rateAppOnStore();
	}
}
