/*
 * Central application object that supplies session state, locale and format settings, request
 * routing and feature flags to the rest of the app. The logged-in user and the login response live
 * in the user factory; most getters here read the user first and fall back to the base class when
 * no user is logged in. selectedObject() takes its value from the user or, before one exists, from
 * the login response, and eoAppMainPk, isAppConfigured, initExceptionMap and putScPk all build on
 * it. Saved credentials and the selected customer key share one JSON record under the secured key
 * "login_info", so storeLoginInfo, putScPk and savedLoginInfo all read and rewrite the same
 * record. restPath and applicationURLs together pick the endpoint path and the base URL for each
 * request name.
 */
package com.calvolia.foundation;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.android.foundation.FNApplication;
import com.android.foundation.FNDate;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.EONotification;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.BNEException;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.helper.FNClockTask;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.ui.activities.HWAppUgradeDlgActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class HWApplication extends FNApplication {

  /**
   * Filled on the first appType() call and then reused; an empty value counts as not yet computed.
   */
  private String appType;
  /**
   * Both are built on first use by notifPrefDataKey() and notifPrefId() and then cached for the
   * life of the application object.
   */
  private String notifPrefdataKey, notifPrefId;

  @Override
  public EOCurrentUser getLoggedInUser() {
    // The session is held by the factory rather than by a field here, so each call reflects the
    // factory's current user.
    return FNUserFactory.factory().getLoggedInUser();
  }

  @Override
  public void setLoggedInUser(FNUser loggedInUser) {
    // The single-argument form always restarts the clock for a non-null user.
    setLoggedInUser(loggedInUser,true);
  }
  /**
   * Saves the user in the base class, stops any running clock, then starts it again from the
   * user's server time only when the user is non-null and isStartClock is true. Passing null logs
   * out and leaves the clock stopped.
   */
  public void setLoggedInUser(FNUser loggedInUser,boolean isStartClock) {
    super.setLoggedInUser(loggedInUser);

    // Stopping before the null check means a logout or a user switch never leaves the previous
    // session's clock running.
    FNClockTask.getInstance().stopClock();

    if (loggedInUser == null) {
      return;
    }
    if(isStartClock) {
      FNClockTask.getInstance().startClock(loggedInUser.serverTime);
    }
  }


  @Override
  public EOSelectedObject selectedObject() {
    // Prefers the logged-in user's selection and uses the login response's selection before a full
    // user is set; returns null when neither exists.
    EOSelectedObject selectedObject = null;
    if (getLoggedInUser() != null) {
      selectedObject = getLoggedInUser().selectedObjectHash;
    } else if (getLoginResponse()!=null){
      selectedObject = getLoginResponse().selectedObjectHash;
    }
    return selectedObject;
  }


  public int maxWebAppWizIndex(){
    // Wizard limits come from integer resources, so each build flavour can set its own.
    return  getResources().getInteger(R.integer.max_windex_web_app);
  }

  public int maxMobAppWizIndex(){
    return  getResources().getInteger(R.integer.max_windex_mob_app);
  }



  @Override
  public boolean isMillitaryTimeFormat() {
    return getLoggedInUser() != null && getLoggedInUser().isMillitaryTimeFormat();
  }

  public EOLoginResponse getLoginResponse() {
    // Reads the response back from the factory, deserialised as EOLoginResponse.
    return FNUserFactory.factory().getLoginResponse(EOLoginResponse.class);
  }

  /**
   * Stores the response even when it is null, which clears it, and returns whether a response was
   * stored. Only a non-null response also saves its expense-server URL and API key.
   */
  public boolean setLoginResponse(EOLoginResponse loginResponse) {
    FNUserFactory.factory().setLoginResponse(loginResponse);

    if (loginResponse == null) {
      return false;
    }

    storeExpServerInfo(loginResponse.expMgmtUrl, loginResponse.expMgmtAPIKey);

    return true;
  }

  /**
   * Maps a request name of the form Bean_method to a REST path. Each case group goes to the login,
   * unauthenticated, SSO login, unauthenticated SSO or authenticated SSO endpoint, the two file
   * actions go to the stream paths, and any other name goes to the authenticated ajax path. For
   * example, "AjaxBean_generateOTP" yields the unauth SSO path combined with
   * "AjaxBean.generateOTP", while the login groups return a fixed path without the name.
   */
  @Override
  public String restPath(String path) {
    switch (path) {
      case "HWLoginBean_signup":
      case "RIBLoginBean_custDataForStandAloneNew":
      case "RIBLoginBean_signupOTP":
      case "RIBLoginBean_checkCustExist":
      case "RIBLoginBean_signupOTPverfy":
      case "RIBLoginBean_getDataForCustomer":
      case "EOCustomer_loginViaEmpID":
      case "RIBLoginBean_authenticateUserMob":
      case "EOCustomer_loginViaEmpPin":
      return "rest/login/ajax";
        case "HWLoginBean_requestToAddEmployee":
        case "AjaxBean_sendMobSupportReq":
        case "RIBDiscBean_validateCpn":
        case "AdminAjaxBean_loadMobFAQJson":
        case "RIBLoginBean_deRegisterDevice":
        case "RIBLoginBean_deRegisterDeviceSafe":
        case "AjaxBean_getAppInstance":
        case "RIBWizardBean_getGlbCountries":
        case "RIBAdminBean_siteList":
          // String.replace(char, char) converts every underscore in the name, not only the first.
          return FNUtil.combineUrl("rest/unauth/ajax", path.replace('_', '.'));
      case "AjaxBean_loginViaMob":
      case "AjaxBean_loginAsSupport":
      return "rest/login/sso/ajax";
        case "AjaxBean_forgotPassword":
        case "AjaxBean_generateOTP":
        case "AjaxBean_resetPassword":
        case "AjaxBean_getVerification":
        case "AjaxBean_findHWManagerUrl":
        case "DeviceBean_authDevice":
      return FNUtil.combineUrl("rest/unauth/sso/ajax", path.replace('_', '.'));
        case "AjaxBean_validateSecurityKey":
        case "AjaxBean_resendPasscode":
        case "AjaxBean_customerData":
      return FNUtil.combineUrl("rest/auth/sso/ajax", path.replace('_', '.'));
        case "HWCloudFileActionBean_downloadFile":
          return "rest/auth/outstream";
        case "HWCloudFileActionBean_uploadFile":
          return "rest/auth/instream";
      default:
      return FNUtil.combineUrl("rest/auth/ajax", path.replace('_', '.'));
    }
  }


  /**
   * Chooses the base URL for a request. The listed names use the SSO URL from the app config.
   * Every other name uses the login response's redirect URL, and the list stays empty when there
   * is no response yet. The case list differs from the groups in restPath; for example,
   * "AjaxBean_logout" gets the SSO base here but the default authenticated ajax path there.
   */
  @Override
  protected List<String> applicationURLs(String path) {
    final List<String> urls = new ArrayList<>();

    switch (path) {
      // Take url from application config.
      case "AjaxBean_customerData":
        case "AjaxBean_forgotPassword":
        case "AjaxBean_validateSecurityKey":
        case "AjaxBean_resendPasscode":
        case "AjaxBean_loginAsSupport":
        case "AjaxBean_logout":
        case "AjaxBean_findHWManagerUrl":
        case "AjaxBean_loginViaMob":
        case "DeviceBean_authDevice":
        case "AjaxBean_getAppInstance":
        case "RIBLoginBean_authenticateUserMob":
        urls.add(appConfigObj().ssoUrl);
        break;
      default:
        if (getLoginResponse() != null) {
          urls.add(getLoginResponse().redirectUrl());
        }
    }
    return urls;
  }

  public boolean isZipSchedules(){
    // True only when the selected app main key equals 1; it follows eoAppMainPk(), so it can
    // change when the selection changes.
    return eoAppMainPk() == 1;
  }

  @Override
  public boolean isValidPhoneNumber(String phoneNumber) {
    return getLoggedInUser().isValidPhoneNumber(phoneNumber);
  }

  /**
   * Takes the email of the first customer user only when the list holds more than one entry; with
   * a null list, or with zero or one entry, nothing is saved. The password is passed as null.
   */
  public void storeLoginInfo(EOLoginResponse loginResponse) {
    final ArrayList<EOCustUser> custUserArray = loginResponse.custUserArray;
    EOCustUser custUserObj =
        custUserArray != null && custUserArray.size() > 1 ?
            custUserArray.get(0) : null;
    if (custUserObj != null) {
      storeLoginInfo(custUserObj.emailID, null);
    }
  }



  @Override
  public BNELoginInfo savedLoginInfo() {
    // A missing or empty record yields null rather than an empty info object, so callers must
    // null-check.
    String strLoginInfo = getSecuredDataForKey("login_info");
    return FNObjectUtil.isNonEmptyStr(strLoginInfo) ?
        FNGson.store().fromJson(BNELoginInfo.class, strLoginInfo) :
        null;
  }

  @Override
  public void removeSharedPrefData() {
    // Removes only the saved login record; other persisted keys stay.
    removePersistedKey("login_info");
  }

  @Override
  public boolean autoLoginEnabled() {
    // Standalone builds never auto-login, whatever the base class allows.
    return super.autoLoginEnabled() && (!isStandalone());
  }

  /**
   * Reads the existing record first so that other fields, such as the customer key written by
   * putScPk, survive. A record whose email and password are both empty is replaced by a fresh one,
   * which also drops those other fields. The values then go through the encrypting setters, and
   * the record is rewritten as JSON.
   */
  public void storeLoginInfo(String emailId, String strPassword) {
    String strLoginInfo = getSecuredDataForKey("login_info");

    BNELoginInfo loginInfo = new BNELoginInfo();

    if (FNObjectUtil.isNonEmptyStr(strLoginInfo)) {
      loginInfo = FNGson.store().fromJson(BNELoginInfo.class, strLoginInfo);
      if (FNObjectUtil.isEmptyStr(loginInfo.emailID) && FNObjectUtil
          .isEmptyStr(loginInfo.password)) {
        loginInfo = new BNELoginInfo();
      }
    }
    loginInfo.setEncryptEmailId(emailId);
    loginInfo.setEncryptPassword(strPassword);
    strLoginInfo = FNGson.store().toJson(loginInfo);
    storeSecuredData("login_info", strLoginInfo);
  }

  @Override
  public String currencyCode() {
    return (getLoggedInUser() != null) ? getLoggedInUser().currenyCode() : super.currencyCode();
  }

  public boolean isStandalone() {
    return getResources().getBoolean(R.bool.isStandalone);
  }

  public String appType() {
    // The choice depends only on the standalone resource flag, so computing it once is enough.
    if (FNObjectUtil.isEmptyStr(appType)) {
      appType = isStandalone() ?
          FNStringUtil.getStringForID(R.string.app_type_standalone) :
          FNStringUtil.getStringForID(R.string.app_type_mobile);
    }
    return appType;
  }

  @Override
  public String countryCode() {
    return (getLoggedInUser() != null) ? getLoggedInUser().countryCode() : super.countryCode();
  }

  @Override
  public String languageCode() {
    return (getLoggedInUser() != null) ? getLoggedInUser().getLangId() : super.languageCode();
  }

  @Override
  public int weekStartOffset() {
    return (getLoggedInUser() != null) ?
        getLoggedInUser().weekStartOffset :
        super.weekStartOffset();
  }

  @Override
  public DateTimeZone timezone() {
    TimeZone tmzone =
        getLoggedInUser() != null ? getLoggedInUser().timeZone() : null;
    // Joda's DateTimeZone.forTimeZone converts the user's java.util.TimeZone; a user without a
    // zone falls back to the base class.
    return tmzone != null ? DateTimeZone.forTimeZone(tmzone) : super.timezone();
  }

  @Override
  public String timezoneString() {
    String timeZoneStr =
        getLoggedInUser() != null ?
            getLoggedInUser().timeZoneString() :
            null;
    if (FNObjectUtil.isNonEmptyStr(timeZoneStr)) {
      // The underscores in zone IDs become spaces for display; for example, "America/New_York"
      // becomes "America/New York".
      timeZoneStr = timeZoneStr.replaceAll("_", " ");
      return timeZoneStr;
    }
    return super.timezoneString();
  }


  @Override
  public String loggedInUserDateTimeFormat() {
    // These format getters test with FNObjectUtil.isEmpty instead of a plain null check, unlike
    // the phone and locale getters.
    return (!FNObjectUtil.isEmpty(getLoggedInUser())) ?
        getLoggedInUser().userDateTimeFormat() :
        super.loggedInUserDateTimeFormat();
  }

  @Override
  public String loggedInUserTimeFormat() {
    return (!FNObjectUtil.isEmpty(getLoggedInUser())) ?
        getLoggedInUser().userTimeFormat() :
        super.loggedInUserTimeFormat();
  }

  @Override
  public String loggedInUserDateFormat() {
    return (!FNObjectUtil.isEmpty(getLoggedInUser())) ?
        getLoggedInUser().userDateFormat() :
        super.loggedInUserDateFormat();
  }

  @Override
  public String intgDateFormat() {
    return (!FNObjectUtil.isEmpty(getLoggedInUser())) ?
        getLoggedInUser().intgDateFormat :
        super.intgDateFormat();
  }

  @Override
  public String intgDateTimeFormat() {
    return (!FNObjectUtil.isEmpty(getLoggedInUser())) ?
        getLoggedInUser().intgDateTimeFormat :
        super.intgDateTimeFormat();
  }

  @Override
  public String headerDateFormat() {
    return (!FNObjectUtil.isEmpty(getLoggedInUser())) ?
        getLoggedInUser().hdrDateFormat :
        super.headerDateFormat();
  }

  @Override
  public String phoneFormat() {
    return (getLoggedInUser() != null) ?
        getLoggedInUser().phoneNumberFormat() :
        super.phoneFormat();
  }

  @Override
  public int phoneNumberMaxLength() {
    return (getLoggedInUser() != null) ?
        getLoggedInUser().phoneNumberMaxLength() :
        super.phoneNumberMaxLength();
  }


  @Override
  public void setProfileDetailOnDrawer(final FNUserImage profileImg,
                                       FNTextView txtUserName,
                                       FNTextView txtEmailId,
                                       FNTextView txtOrgName) {

    // Without a logged-in user, the drawer views keep whatever they already showed.
    if (getLoggedInUser() != null) {
      profileImg.setURL(getLoggedInUser().objUrl, getLoggedInUser().getTitle());
      txtUserName.setText(getLoggedInUser().getTitle());
      txtEmailId.setText(getLoggedInUser().emailID);
      txtOrgName.setText(getLoggedInUser().orgName);
    }
  }

  @Override
  public boolean setBadgeCountForMenuItem(FNMenuItem menuItem, FNTextView txtBadge) {
    // The badge shows only for the menu whose id matches "MENU_MESSAGE", ignoring case, and only
    // when the unread count is positive. Every other case hides the badge and returns false.
    if (menuItem != null && menuItem.getId().equalsIgnoreCase("MENU_MESSAGE")
        && getLoggedInUser().unreadMsg > 0) {
      txtBadge.setVisibility(View.VISIBLE);
      txtBadge.setText(getLoggedInUser().unreadMsgCountString());
      return true;
    }
    txtBadge.setVisibility(View.GONE);
    return false;
  }

  public String notifPrefDataKey() {
    if(FNObjectUtil.isEmptyStr(notifPrefdataKey)){
      // The key is the preference id, then "~", then a resource string, so it changes only if
      // those resources change.
      notifPrefdataKey = notifPrefId() + "~"+
          FNStringUtil.getStringForID(R.string.notif_pref_data_key);
    }
    return notifPrefdataKey;
  }

  public String notifPrefId() {
    if(FNObjectUtil.isEmptyStr(notifPrefId)){
      notifPrefId = FNStringUtil.getStringForID(R.string.notif_pref_id);
    }
    return notifPrefId;
  }

  /**
   * Builds the context attached to error reports. Customer and customer-user emails and the
   * organisation name come from the customer user that matches the selected customer key, the site
   * description comes from the user's selected site, and the customer-user and site keys come from
   * the selection. Each field is set only when its source is non-null.
   */
  @Override
  protected BNEException initExceptionMap() {
    BNEException exception = new BNEException();
    EOSelectedObject selectedObject = selectedObject();
    EOLoginResponse loginResponse = getLoginResponse();
    Long scPK = selectedObject != null ? selectedObject.scPK : null;
    Long scuPK = selectedObject != null ? selectedObject.scuPK : null;
    Long ssPK = selectedObject != null ? selectedObject.ssPK : null;

    if (loginResponse != null && scPK != null) {
      EOCustUser custUser = loginResponse.custUserForCustomer(scPK);
      if (custUser != null) {
        exception.customerEmailID = custUser.eoCustomer().emailID;
        exception.customerPk = scPK;
        exception.custUserEmailID = custUser.emailID;
        exception.param1Value = custUser.eoCustomer().getOrgName();
      }
    }
    if (getLoggedInUser() != null && getLoggedInUser().selectedSite() != null) {
      exception.siteMainID = getLoggedInUser().selectedSite().getTextDescription();
    }
    if (scuPK != null) {
      exception.custUserPK = scuPK;
    }
    if (ssPK != null) {
      exception.sitePk = ssPK;
    }
    return exception;
  }

  /**
   * Writes the key both to the in-memory selection and to the saved login record, so scPK() still
   * returns it after a restart. For example, putScPk(0) stores null, and scPK() then returns 0.
   */
  public void putScPk(long scPK) {
    EOSelectedObject selectedObject = selectedObject();
    // A non-positive key clears the stored customer.
    Long custPK = scPK > 0 ? scPK : null;
    if (selectedObject != null) {
      selectedObject.scPK = custPK;
    }
    BNELoginInfo loginInfo = savedLoginInfo();
    if (loginInfo == null) {
      loginInfo = new BNELoginInfo();
    }
    // A missing record is created here, so the customer key can be saved before any credentials
    // exist.
    loginInfo.scPK = custPK;
    storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
  }

  public long scPK() {
    BNELoginInfo loginInfo = savedLoginInfo();
    // Returns 0 when there is no saved record or no saved key, which callers see as no customer.
    return loginInfo != null && loginInfo.scPK != null ? loginInfo.scPK : 0L;
  }



  public String languageConfigFileUrl(){
    // No separator is added, so the base URL is used exactly as returned.
    return imgServerUrl()+"hwAppLanguage.json";
  }


  public void setWizardIndex(int index){
    // The index is updated only when a selection exists and already holds a wizard index;
    // otherwise the call does nothing.
    if((selectedObject()!=null)&&(selectedObject().getwIndex()!=null)) {
      selectedObject().setwIndex(index);
    }
  }



  public boolean isDeviceSharingEnable(){
    // Both the resource flag and an employee-based build are required.
    return getResources().getBoolean(R.bool.isDeviceSharingEnable) && isEmployeeBased();
  }

  public ArrayList<Uri> sharedDeviceContentUris() {
    ArrayList<Uri> uris = new ArrayList<>();
    // Builds one content URI per package from the resource list, in list order, and skips packages
    // that are not installed.
    for (String packageName : getResources().getStringArray(R.array.shared_device_app_packages)) {
      if (isPackageInstalled(packageName, getPackageManager())) {
        uris.add(Uri.parse("content://" + packageName + "/calvolia"));
      }
    }
    return uris;
  }

  /**
   * Queries each shared-device provider in order for the row whose key matches the selection
   * argument. It returns the first non-empty "value" column parsed from JSON. A failing query is
   * logged, and the loop moves on to the next provider. Each branch closes its cursor, and the
   * method returns null when no provider yields a value.
   */
  public EOSharedDevice sharedDevice() {

    for (Uri uri : sharedDeviceContentUris()) {
      Cursor cursor = null;
      try {
        cursor = getContentResolver().query(uri,                   // The content URI of the provider
            null,                  // The columns to return for each row
            "key = ?",                   // Selection criteria
            HWConstants.SELECTION_ARG_SHAREDDEVICE,  // Selection arguments
            null);
      } catch (Exception ex) {
        FNLogUtil.sendToLogger(ex.getMessage());
      }
      if (cursor != null && cursor.moveToFirst()) {
        String sharedDeviceStr = cursor.getString(cursor.getColumnIndex("value"));
        if (FNObjectUtil.isNonEmptyStr(sharedDeviceStr)) {
          cursor.close();
          return FNGson.store().fromJson(EOSharedDevice.class, sharedDeviceStr);
        } else {
          cursor.close();
        }
      } else if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }


  //region HW specific
  @Override
  public boolean isAppConfigured() {
    // Without a selection the app counts as not configured.
    if(selectedObject()==null){
      return false;
    }
    return isAppConfigured(selectedObject().getwIndex());
  }

  @Override
  public boolean isAppConfigured(int wIndex) {
    // The app counts as configured once the wizard index passes the mobile maximum; with a maximum
    // of 5, an index of 6 gives true and an index of 5 gives false.
    return (wIndex > maxMobAppWizIndex());
  }

  public boolean webBasedConfig() {
    return getResources().getBoolean(R.bool.web_based_config);
  }

  public int maxCustAppWIndex(){
    return  getResources().getInteger(R.integer.max_custapp_windex);
  }


  public int maxGlbWIndex(){
    return  getResources().getInteger(R.integer.max_glb_windex);
  }

  public boolean isCustAppWizardOptional(){
    return getResources().getBoolean(R.bool.isCustAppWizardOptional);
  }



  /**
   * Keeps one map per menu, stored under the id of the last clicked menu. It reads the existing
   * map, adds or overwrites the key, and writes the whole map back. Without a last clicked menu
   * the call does nothing.
   */
  @Override
  public void storeMenuData(String forKey, Object obj) {
    if(lastClickedMenu==null){
      return;
    }
    Map data = appDataForKey(lastClickedMenu.getId(), Map.class);
    if(data ==null){
      data = new HashMap();
    }
    data.put(forKey,obj);
    storeAppData(lastClickedMenu.getId(),data);
  }

  @Override
  public void storeSiteData(String forKey,Object obj){
    if(getLoggedInUser()==null){
      return;
    }
    Long customerPk = getLoggedInUser().selectedSite().primaryKey;
    Map data = appDataForKey(String.valueOf(customerPk),Map.class);
    if(data ==null){
      data = new HashMap();
    }
    data.put(forKey,obj);
    storeAppData(String.valueOf(customerPk), data);
  }

  @Override
  public <T> T menuDataForKey(String key, Class<T> classOfT){
    if(lastClickedMenu==null){
      return null;
    }
    T obj = null;
    Map data = appDataForKey(lastClickedMenu.getId(), Map.class);
    if(data!=null&&data.containsKey(key)){
      obj =FNObjectUtil.castTo(data.get(key),classOfT);
    }
    return obj;
  }

  @Override
  public <T> T siteDataForKey(String key, Class<T> classOfT){
    if(getLoggedInUser()==null){
      return null;
    }

    T obj = null;
    Long customerPk = getLoggedInUser().selectedSite().primaryKey;

    Map data = appDataForKey(String.valueOf(customerPk),Map.class);
    if(data!=null&&data.containsKey(key)){
      obj =FNObjectUtil.castTo(data.get(key),classOfT);
    }
    return obj;
  }

  @Override
  public void removeStoredMenuData(){
    if(lastClickedMenu==null){
      return;
    }
    removeStoredAppDataForKey(lastClickedMenu.getId());
  }

  @Override
  public void removeStoredSiteData(){
    if(getLoggedInUser()==null){
      return;
    }
    Long customerPk = getLoggedInUser().selectedSite().primaryKey;
    removeStoredAppDataForKey(String.valueOf(customerPk));
  }

  @Override
  public  boolean isWebBasedConfigurationDone(){
    long appMainPk = eoAppMainPk();

    // Apps whose setup is tracked by the app wizard.
    if(appMainPk==3 ||appMainPk==11
    ||appMainPk==26||appMainPk==27||appMainPk==19){
      return getLoggedInUser().isAppWizardCompleted && getLoggedInUser().isAllLevelWizardCompleted();
    }
    else if(appMainPk == 13){
      return getLoggedInUser().isInvOnBoardDone && getLoggedInUser().isAllLevelWizardCompleted();
    }
    else if(appMainPk == 14){
      return getLoggedInUser().isOrdOnBoardDone && getLoggedInUser().isAllLevelWizardCompleted();
    }
    else if(appMainPk==17){
      return getLoggedInUser().selectedSite().isPOSConfigured();
    }
    return super.isWebBasedConfigurationDone();
  }

  public boolean enableBiometric(){
    // All three must hold: a logged-in user, that user's biometric setting and the resource flag.
    return !FNObjectUtil.isEmpty(getLoggedInUser())
        && getLoggedInUser().enableBiometric()
        && getResources().getBoolean(R.bool.enableBiometric);
  }

  public boolean enableOnDeviceAuth(){
    return getResources().getBoolean(R.bool.enableOnDeviceAuth);
  }

  /**
   * Uses the notification's customer key, or the saved scPK() when the notification is empty.
   * Returns null when there is no login response.
   */
  public EOCustUser savedCustUser(EONotification obj) {
    if(getLoginResponse()!=null) {
      final long custPK = FNObjectUtil.isEmpty(obj) ? scPK() : obj.customerPK;
      return getLoginResponse().custUserForCustomer(custPK);
    }
    else{
      return null;
    }
  }

  public EOCustUser selectedCustUser() {
    return getLoginResponse().eoCustUser(scPK());
  }

  public boolean isSettingPageEnable(){
      return getResources().getBoolean(R.bool.isSettingPage);
    }

  /**
   * Tries the store app's market URI first, falls back to the store's web page in a browser, and
   * returns silently when neither intent resolves to an activity.
   */
  public void rateAppOnStore(){
    String packageName = getContext().getPackageName();
    Intent aIntentRate = null;
    PackageManager packageManager = getPackageManager();
    aIntentRate = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));

    ComponentName name = aIntentRate.resolveActivity(packageManager);
    if (name == null) {//no app found to handle market uri so open store url in browser
      aIntentRate = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
    }


    name = aIntentRate.resolveActivity(packageManager);
    if (name == null) {//no app found to handle browser url
      return;
    }
    startActivity(aIntentRate,false,false);

  }


  @Override
  public int eoAppMainPk() {
    // A missing selection or a zero key falls back to the base class; isZipSchedules and
    // isWebBasedConfigurationDone depend on this value.
    int saPK = selectedObject()!=null?FNObjectUtil.intValue(selectedObject().saPK):0;
    if(saPK ==0){
      saPK = super.eoAppMainPk();
    }
    return saPK;
  }

  /**
   * Sends the compressed file contents as a background POST to the logger URL from settings, which
   * has a built-in default. The request is tagged with the owner, store, date in MM/dd/yyyy, the
   * app name with "_Log" appended, and the device id. Exceptions are printed and swallowed, so the
   * caller gets no failure signal.
   */
  public void exportFileToServer(long customerPk, long ownerPk,String server_id,String path) {
    try {
      String appName = appNameWithoutSpace()+"_Log";
      List<FNHttpUrl> urls = Collections.singletonList
          (new FNHttpUrl(setting(LOGGER_URL_PROPERTY, "https://intg.logger.example/RemoteLogger"),"rest/unauth/ajax"));

      FNHttpRequest httpReq = FNHttpUtil.initPostRequest("AjaxBean_addLogs",urls);

      httpReq.addToObjectHash("ownerID", ownerPk);
      httpReq.addToObjectHash("storeID", customerPk);

      String currentDate = FNDateUtil.formatedDate(FNDate.currentDate(), "MM/dd/yyyy");
      httpReq.addToObjectHash("busiDate", currentDate);
      httpReq.addToObjectHash("typeID", appName);

      httpReq.addToObjectHash("deviceID", server_id);
      httpReq.addToObjectHash("logData", FNFileUtil.compressAndRead(path, true));

      httpReq.addToQueryParamHash("deviceType", deviceType());
      httpReq.addToQueryParamHash("langId", "en");

      FNHttpUtil.doBackgroundRequest(null, httpReq);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public int storeOpenIndex() {
    return getLoggedInUser() != null?
        getLoggedInUser().selectedSite().storeOpenIndex : super.storeOpenIndex();
  }

  public boolean enablePinBasedLogin(){
    return getResources().getBoolean(R.bool.enablePinBasedLogin);
  }

  public String deviceBuildNumber(){
    // Joins the build ID and the incremental version with a dot; for example, "ABC" and "123" give
    // "ABC.123".
    return Build.ID+"."+Build.VERSION.INCREMENTAL;
  }

  //endregion
  public boolean isEmployeeBased() {
        return getResources().getBoolean(R.bool.isEmployeeBased);
    }

    public boolean allowSignup(){
      return getResources().getBoolean(R.bool.allow_signup);
    }

  public boolean allowEmployeeSignup(){
    return getResources().getBoolean(R.bool.allow_emp_signup);
  }

  public boolean reFetchServerTimeOnMainActivityResume(){
    return getResources().getBoolean(R.bool.reFetchServerTimeOnMainActivityResume);
  }

  public boolean isSiteBased() {
    return getResources().getBoolean(R.bool.isSiteBased);
  }
  public boolean isLoginHdrLogoVisible() {
    return getResources().getBoolean(R.bool.isLoginHdrLogoVisible);
  }

  public boolean encodingEnabledForUpload() {
    return getResources().getBoolean(R.bool.enableEncodingForUpload);
  }

  public int defaultCharCountForPlaceSearch(){
    return getResources().getInteger(R.integer.defaultCharCountForPlaceSearch);
  }

  @Override
  public boolean showAppUpgradeDlg(){
    // The skip handler does nothing. The returned flag tells the caller whether the previous
    // version is blocked, and the same flag is passed to the dialog.
    HWAppUgradeDlgActivity dlgActivity = new HWAppUgradeDlgActivity(getActivity(),appUpgradeDetail.isStopPrevVersion) {
      @Override
      public void onSkip() {
      }
    };
    dlgActivity.show();
    return appUpgradeDetail.isStopPrevVersion;
  }

  @Override
  public AppConfigObj defaultAppConfig() {
    // Builds a new config on every call, with a fixed SSO base URL and the environment version id
    // from string resources.
    AppConfigObj appConfigObj = new AppConfigObj();
    appConfigObj.setSsoUrl("https://sso.vendor.example/sso/");
    appConfigObj.setEnvVersionId(getString(R.string.defaultEnvVersionId));
    return appConfigObj;
  }


  public String placesAPIKey() {
    // Uses the debug key whenever the local SSO config is in use.
    return getString(useLocalSSOConfig()?R.string.google_place_api_debug_key:R.string.google_place_api_key);
  }

}
