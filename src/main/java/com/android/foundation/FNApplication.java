/*
 * Acts as the hub that concrete apps complete by implementing the abstract members. The
 * constructor stores a static instance that FNApplicationHelper hands out. onCreate registers a
 * tracker that keeps a weak reference to the front FNActivity; the startActivity overloads and
 * isClickedMenuIsPrimary read that reference. Two private SharedPreferences files hold app data as
 * JSON and secured data as raw strings. appConfigObj layers the stored config over the default
 * config and the system property over both, and imgServerUrl builds on the result. actionURLs
 * joins each subclass-supplied base URL with the action's REST path. The format and locale getters
 * return defaults that subclasses override.
 */
package com.android.foundation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.BNEException;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNMenuItem;

import org.joda.time.DateTimeZone;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base application: the current activity, app data and secured data storage, the login state
 * (through FNUserFactory), device and version details, the server URLs of each action and the
 * locale/format defaults that the app overrides once a user is logged in.
 *
 * Settings for a run are Java system properties (setting()): "zipclock.ssoUrl" replaces the SSO
 * URL of appConfigObj(), "zipclock.loggerUrl" the logger URL of the log upload.
 */
public abstract class FNApplication extends Application {
    public static final String SSO_URL_PROPERTY = "zipclock.ssoUrl";
    public static final String LOGGER_URL_PROPERTY = "zipclock.loggerUrl";
    public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    public static final String DEFAULT_HEADER_DATE_FORMAT = "EEEE, MMM dd";
    public static final String DEFAULT_TIME_FORMAT = "hh:mm a";
    public static final String MILITARY_TIME_FORMAT = "HH:mm";

    private static final String APP_DATA_PREFS = "fn_app_data";
    private static final String SECURED_DATA_PREFS = "fn_secured_data";
    private static final String APP_CONFIG_KEY = "fn_app_config";

    /**
     * Set by both the constructor and onCreate, so FNApplicationHelper can return the instance
     * before onCreate runs. It is null until the application object exists.
     */
    private static FNApplication instance;

    /**
     * Read by isClickedMenuIsPrimary, which compares its fragment name with the page the main
     * activity shows.
     */
    public FNMenuItem lastClickedMenu;
    protected EOAppVCDetail appUpgradeDetail;

    /**
     * Held weakly so that tracking an activity does not keep it in memory. It starts empty, so
     * getActivity returns null before any FNActivity appears.
     */
    private WeakReference<FNActivity> currentActivity = new WeakReference<>(null);
    /**
     * Started minus stopped activities of every type, not only FNActivity ones.
     */
    private int startedActivities;

    public FNApplication() {
        instance = this;
    }

    static FNApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The HTTP client keeps the server's cookies in the default cookie manager.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager());
        }
        // From here on the tracker keeps currentActivity and startedActivities up to date.
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    public Context getContext() {
        return this;
    }

    //region current activity

    /**
     * The activity in front (the last FNActivity created or resumed), or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends FNActivity> T getActivity() {
        // Unchecked cast: asking for a type other than the current activity's throws
        // ClassCastException at the caller's assignment.
        return (T) currentActivity.get();
    }

    /**
     * Makes the given activity the current one; FNActivity calls this when it resumes.
     */
    public void setActivity(FNActivity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public boolean isAppInForground() {
        // True while at least one activity of the app sits between onStart and onStop.
        return startedActivities > 0;
    }

    /**
     * Screens that are not FNActivity never replace the current activity, so it stays the last
     * FNActivity created or resumed.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FNActivity) {
                setActivity((FNActivity) activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof FNActivity) {
                setActivity((FNActivity) activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Clamped at zero so that a stop without a counted start cannot drive the count
            // negative.
            startedActivities = Math.max(0, startedActivities - 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is still the current one, so a newer
            // activity set before this callback stays.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }

    /**
     * Starts an activity from the current activity (from the application as a new task when there
     * is none). finishCurrent finishes the current activity; clearTask clears the task first.
     */
    public void startActivity(Intent intent, boolean finishCurrent, boolean clearTask) {
        Activity current = getActivity();
        if (clearTask) {
            // NEW_TASK together with CLEAR_TASK finishes every activity of the task before the new
            // one starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // A finishing activity is treated as absent, and the application context starts the intent
        // instead.
        if (current != null && !current.isFinishing()) {
            current.startActivity(intent);
            if (finishCurrent) {
                current.finish();
            }
        } else {
            // Android requires NEW_TASK when starting from a non-activity context. finishCurrent
            // is ignored on this path because there is no activity to finish.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Calls the application's one-argument Context.startActivity, not one of these
            // overloads.
            startActivity(intent);
        }
    }

    public void startActivity(Intent intent, boolean finishCurrent) {
        startActivity(intent, finishCurrent, false);
    }

    public void startActivity(Class<? extends Activity> activityClass, boolean finishCurrent, boolean clearTask) {
        startActivity(new Intent(this, activityClass), finishCurrent, clearTask);
    }

    public void startActivity(Class<? extends Activity> activityClass, boolean finishCurrent) {
        startActivity(activityClass, finishCurrent, false);
    }

    /**
     * Starts the activity on a cleared task, so every open activity is finished.
     */
    public void startActivityFinishOld(Class<? extends Activity> activityClass) {
        startActivity(activityClass, true, true);
    }

    //endregion

    //region app data and secured data

    private SharedPreferences appDataPrefs() {
        return getSharedPreferences(APP_DATA_PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences securedPrefs() {
        return getSharedPreferences(SECURED_DATA_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores a value as JSON under the key; a null value removes the key.
     */
    public void storeAppData(String key, Object value) {
        if (value == null) {
            removeStoredAppDataForKey(key);
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new value.
        appDataPrefs().edit().putString(key, FNGson.store().toJson(value)).apply();
    }

    /**
     * The value stored under the key read as the given class; null when none is stored.
     */
    public <T> T appDataForKey(String key, Class<T> classOfT) {
        // A missing key reads as null and nothing is parsed.
        String json = appDataPrefs().getString(key, null);
        if (json == null) {
            return null;
        }
        // Every read parses the stored JSON again; nothing is cached here.
        return FNGson.store().fromJson(classOfT, json);
    }

    public void removeStoredAppDataForKey(String key) {
        appDataPrefs().edit().remove(key).apply();
    }

    /**
     * Stores a text as it is, any other value as JSON; null removes the key.
     */
    public void storeSecuredData(String key, Object value) {
        if (value == null) {
            removePersistedKey(key);
            return;
        }
        // Strings skip JSON, so getSecuredDataForKey returns them exactly as stored. Other values
        // come back as JSON text, which the caller must parse.
        String text = value instanceof String ? (String) value : FNGson.store().toJson(value);
        securedPrefs().edit().putString(key, text).apply();
    }

    public String getSecuredDataForKey(String key) {
        return securedPrefs().getString(key, null);
    }

    public void removePersistedKey(String key) {
        securedPrefs().edit().remove(key).apply();
    }

    /**
     * Keeps the expense server's URL and API key of the login.
     */
    public void storeExpServerInfo(String expMgmtUrl, String expMgmtAPIKey) {
        // A null URL or key removes that entry, as storeSecuredData does for any null value.
        storeSecuredData("expMgmtUrl", expMgmtUrl);
        storeSecuredData("expMgmtAPIKey", expMgmtAPIKey);
    }

    public abstract BNELoginInfo savedLoginInfo();

    public abstract void removeSharedPrefData();

    /**
     * True until the user has answered whether to use touch ID (secured key "enableTouchID").
     */
    public boolean allowTouchIDAuth() {
        String choice = getSecuredDataForKey("enableTouchID");
        // An empty stored answer counts as unanswered, the same as no entry at all.
        return choice == null || choice.isEmpty();
    }

    /**
     * Auto login with the saved credentials is on unless an app turns it off.
     */
    public boolean autoLoginEnabled() {
        return true;
    }

    //endregion

    //region per menu and per site data

    public abstract void storeMenuData(String forKey, Object obj);

    public abstract <T> T menuDataForKey(String key, Class<T> classOfT);

    public abstract void removeStoredMenuData();

    public abstract void storeSiteData(String forKey, Object obj);

    public abstract <T> T siteDataForKey(String key, Class<T> classOfT);

    public abstract void removeStoredSiteData();

    /**
     * True when the page shown by the main activity is the page of the last clicked menu, i.e.
     * the user is on a menu's own screen and not on a screen opened from it.
     */
    public boolean isClickedMenuIsPrimary() {
        // With no clicked menu or no fragment name there is nothing to compare, so the result is
        // false.
        if (lastClickedMenu == null || lastClickedMenu.getFragment() == null) {
            return false;
        }
        FNActivity activity = getActivity();
        if (!(activity instanceof FNMainActivity)) {
            return false;
        }
        Fragment page = ((FNMainActivity) activity).getPageFragment();
        // Compares the page's fully qualified class name with the menu's fragment string, so the
        // two match only when the menu stores that full name.
        return page != null && page.getClass().getName().equals(lastClickedMenu.getFragment());
    }

    public abstract boolean setBadgeCountForMenuItem(FNMenuItem menuItem, FNTextView txtBadge);

    public abstract void setProfileDetailOnDrawer(FNUserImage profileImg, FNTextView txtUserName,
                                                  FNTextView txtEmailId, FNTextView txtOrgName);

    //endregion

    //region login state

    public FNUser getLoggedInUser() {
        return FNUserFactory.factory().getLoggedInUser();
    }

    public void setLoggedInUser(FNUser loggedInUser) {
        FNUserFactory.factory().setLoggedInUser(loggedInUser);
    }

    /**
     * Holds the given login response (null forgets it).
     */
    public void setLoginResponse(Object loginResponse) {
        FNUserFactory.factory().setLoginResponse(loginResponse);
    }

    /**
     * The selection (customer, site, app keys) sent with every request as selectedObjectHash.
     */
    public abstract Object selectedObject();

    public abstract boolean isAppConfigured();

    public abstract boolean isAppConfigured(int wIndex);

    /**
     * Web based configuration counts as done once the app is configured.
     */
    public boolean isWebBasedConfigurationDone() {
        return isAppConfigured();
    }

    public abstract boolean isDeviceSharingEnable();

    public void setAppUpgradeDetail(EOAppVCDetail appUpgradeDetail) {
        this.appUpgradeDetail = appUpgradeDetail;
    }

    public abstract boolean showAppUpgradeDlg();

    protected abstract BNEException initExceptionMap();

    /**
     * The context of an exception report: the app's exception map filled with the exception and
     * the device and version details.
     */
    public BNEException exceptionDetail(Throwable throwable) {
        BNEException exception = initExceptionMap();
        // A subclass may return null, in which case a plain BNEException is used, so the app and
        // device fields below are always filled.
        if (exception == null) {
            exception = new BNEException();
        }
        exception.setThrowable(throwable);
        exception.appName = appName();
        exception.versionName = versionName();
        exception.deviceModel = deviceModel();
        exception.deviceOS = deviceOS();
        return exception;
    }

    //endregion

    //region server URLs

    public abstract AppConfigObj defaultAppConfig();

    /**
     * The config picked on this device (storeAppConfig), else defaultAppConfig(). The system
     * property "zipclock.ssoUrl", when set, replaces the SSO URL.
     */
    public AppConfigObj appConfigObj() {
        // Reread from preferences on every call, so a storeAppConfig takes effect on the next call
        // without a restart.
        AppConfigObj config = appDataForKey(APP_CONFIG_KEY, AppConfigObj.class);
        if (config == null) {
            config = defaultAppConfig();
        }
        if (config != null) {
            // The property wins over both the stored and the default config. An unset or blank
            // property keeps the config's own URL.
            config.setSsoUrl(setting(SSO_URL_PROPERTY, config.ssoUrl));
        }
        return config;
    }

    /** The setting (Java system property) of that name when set and not blank, else dflt. */
    public static String setting(String name, String dflt) {
        String value = System.getProperty(name);
        // The value is trimmed both for the blank test and for the result: "  x " gives "x", and "
        // " gives dflt.
        return value == null || value.trim().isEmpty() ? dflt : value.trim();
    }

    /**
     * Keeps the given config for the following runs; null goes back to the default config.
     */
    public void storeAppConfig(AppConfigObj config) {
        // Saved as JSON in the app data file. A null config removes the key through storeAppData.
        storeAppData(APP_CONFIG_KEY, config);
    }

    /**
     * True when a config picked on this device is in use instead of the default one.
     */
    public boolean useLocalSSOConfig() {
        // Parses the stored JSON only to test whether a config is present.
        return appDataForKey(APP_CONFIG_KEY, AppConfigObj.class) != null;
    }

    /**
     * The base URLs that serve the action.
     */
    protected abstract List<String> applicationURLs(String action);

    /**
     * The REST path of the action below its base URL.
     */
    public abstract String restPath(String action);

    /**
     * One URL per base URL of the action, each joined with the action's REST path.
     */
    public List<FNHttpUrl> actionURLs(String action) {
        List<FNHttpUrl> urls = new ArrayList<>();
        // A null list from the subclass yields an empty list, never null.
        List<String> baseUrls = applicationURLs(action);
        if (baseUrls == null) {
            return urls;
        }
        // The REST path is asked for once and shared by every base URL. Null or blank base URLs
        // are skipped, so two bases with one of them blank give one URL.
        String path = restPath(action);
        for (String baseUrl : baseUrls) {
            if (baseUrl != null && !baseUrl.trim().isEmpty()) {
                urls.add(new FNHttpUrl(baseUrl, path));
            }
        }
        return urls;
    }

    /**
     * Static files (images, language files) are served from the SSO server's base URL.
     */
    public String imgServerUrl() {
        AppConfigObj config = appConfigObj();
        // With no config or no SSO URL the string is empty and the result is just "/". Otherwise a
        // missing trailing slash is added, so file paths can be appended directly.
        String url = config != null && config.ssoUrl != null ? config.ssoUrl : "";
        return url.endsWith("/") ? url : url + "/";
    }

    public int httpConnectionTimeout() {
        return 30000;
    }

    public int httpReadTimeout() {
        return 60000;
    }

    //endregion

    //region app and device details

    public String appName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public String appNameWithoutSpace() {
        // Removes all whitespace, e.g. "My App" becomes "MyApp".
        return appName().replaceAll("\\s+", "");
    }

    /**
     * The app's key on the server (R.integer.fn_eo_app_main_pk); the selection's key wins in apps
     * that have one.
     */
    public int eoAppMainPk() {
        return getResources().getInteger(R.integer.fn_eo_app_main_pk);
    }

    private PackageInfo packageInfo() {
        try {
            // Flags 0 fetch only the basic package details. A missing package gives null, which
            // versionName and versionCode turn into null and 0.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String versionName() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    @SuppressWarnings("deprecation")
    public int versionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public CharSequence versionNameString() {
        // Passes the version name and code as the two arguments of fn_version_format.
        return getString(R.string.fn_version_format, versionName(), versionCode());
    }

    public String deviceModel() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The manufacturer is prefixed unless the model already starts with it, compared without
        // case. Manufacturer "Maker" with model "M1" gives "Maker M1", while model "maker M1" is
        // kept as is. trim() drops the space left when one part is empty.
        return model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))
                ? model : (manufacturer + " " + model).trim();
    }

    public String deviceOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String deviceType() {
        return "ANDROID";
    }

    /**
     * The name the user gave the device, else its model.
     */
    public String deviceName() {
        String name = Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME);
        // A blank user-given name counts as none.
        return name != null && !name.trim().isEmpty() ? name : deviceModel();
    }

    /**
     * The push token stored under the secured key "deviceToken"; null while none was received.
     */
    public String deviceToken() {
        return getSecuredDataForKey("deviceToken");
    }

    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Only whether the lookup succeeds matters; the returned details are discarded.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //endregion

    //region locale and formats (defaults until a user is logged in)

    public String countryCode() {
        return Locale.getDefault().getCountry();
    }

    public String currencyCode() {
        try {
            // Currency.getInstance throws IllegalArgumentException when the locale's country has
            // no ISO currency, e.g. a locale with only a language; the US currency code is used
            // then.
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return Currency.getInstance(Locale.US).getCurrencyCode();
        }
    }

    public String languageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The first day of the week as an offset from Sunday (0 = Sunday), from the device locale.
     */
    public int weekStartOffset() {
        // Calendar numbers Sunday 1 through Saturday 7, so a Monday-first locale gives 2 - 1 = 1.
        return Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY;
    }

    public DateTimeZone timezone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    public String timezoneString() {
        // Underscores become spaces, so "America/New_York" reads "America/New York".
        return TimeZone.getDefault().getID().replaceAll("_", " ");
    }

    public abstract boolean isMillitaryTimeFormat();

    public String loggedInUserDateFormat() {
        return DEFAULT_DATE_FORMAT;
    }

    public String loggedInUserTimeFormat() {
        // FNTimestamp.timeString prints times with this pattern.
        return isMillitaryTimeFormat() ? MILITARY_TIME_FORMAT : DEFAULT_TIME_FORMAT;
    }

    public String loggedInUserDateTimeFormat() {
        // Joined with one space, e.g. "MM/dd/yyyy hh:mm a" by default.
        return loggedInUserDateFormat() + " " + loggedInUserTimeFormat();
    }

    public String intgDateFormat() {
        // The same pattern FNDate uses for days exchanged with the server.
        return FNDate.SERVER_FORMAT;
    }

    public String intgDateTimeFormat() {
        // The same pattern FNTimestamp uses for instants exchanged with the server.
        return FNTimestamp.SERVER_FORMAT;
    }

    public String headerDateFormat() {
        return DEFAULT_HEADER_DATE_FORMAT;
    }

    public String phoneFormat() {
        return "(###) ###-####";
    }

    public int phoneNumberMaxLength() {
        return 10;
    }

    public abstract boolean isValidPhoneNumber(String phoneNumber);

    /**
     * The 15-minute slot of the day (24 is 06:00) at which the store's business day starts.
     */
    public int storeOpenIndex() {
        // Slot 0 is the first slot, so by default the business day starts at midnight.
        return 0;
    }

    //endregion
}
