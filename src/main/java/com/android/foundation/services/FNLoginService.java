/*
 * Implements the app-independent parts of ILoginService for subclasses that send the actual login
 * requests. Because it is also an IHttpCallback, a subclass can pass itself to FNHttpUtil and
 * receive its replies. Auto login reads credentials from the application. Logout clears the user,
 * the login response and the preferences, then restarts at the launcher activity. The SAML path
 * stores a config and relaunches the launcher activity with it. Every launch goes through
 * application().startActivity.
 */
package com.android.foundation.services;

import android.content.Intent;
import android.os.Parcelable;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNObject;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.helper.ILoginService;
import com.android.foundation.httpworker.IHttpCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's login service: the steps every app shares (auto login from the saved
 * credentials, logout, opening the main page, handing an identity provider sign-in to the login
 * screen). The app's service does the requests.
 *
 * An identity provider sign-in opens the app's launcher (login) activity on a new task with the
 * extras EXTRA_OPEN_PAGE_ID = "SAML_LOGIN_PAGE" and EXTRA_SAML_CONFIG (the SAMLConfig); the config
 * also stays available through samlConfig().
 */
public abstract class FNLoginService extends FNObject implements ILoginService, IHttpCallback {
    public static final String EXTRA_OPEN_PAGE_ID = "openPageId";
    public static final String EXTRA_SAML_CONFIG = "samlConfig";
    public static final String SAML_LOGIN_PAGE = "SAML_LOGIN_PAGE";

    /**
     * Kept per service instance between openSAMLActivity and later startSAMLLogin calls. It stays
     * null until the first openSAMLActivity.
     */
    private SAMLConfig samlConfig;

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    /**
     * Logs in with the saved credentials when auto login is on and both email and password are
     * saved; does nothing otherwise.
     */
    @Override
    public void autoLogin(boolean isProgress) {
        // Saved info is read only when auto login is enabled. An email or password that
        // isNonEmptyStr rejects ends the method without a request, so a saved email alone starts
        // nothing.
        BNELoginInfo loginInfo = application().autoLoginEnabled() ? application().savedLoginInfo() : null;
        if (loginInfo != null && isNonEmptyStr(loginInfo.readableEmailId())
                && isNonEmptyStr(loginInfo.readablePassword())) {
            autoLogin(loginInfo, isProgress);
        }
    }

    /**
     * Forgets the user, the login response and the saved credentials, and opens the login screen
     * on a cleared task.
     */
    @Override
    public void logout() {
        // State is cleared before the login screen starts, so that screen finds no logged-in user.
        application().setLoggedInUser(null);
        FNUserFactory.factory().setLoginResponse(null);
        application().removeSharedPrefData();
        Intent intent = launcherIntent();
        // getLaunchIntentForPackage returns null when the package has no launcher activity. In
        // that case the data is still cleared but no screen opens.
        if (intent != null) {
            application().startActivity(intent, true, true);
        }
    }

    /**
     * Opens the main activity with the given values as extras (texts, numbers, booleans,
     * parcelables, serializables).
     */
    @Override
    public void openMainPage(HashMap<String, Object> data) {
        Intent intent = new Intent(application(), FNMainActivityFactory.factory().activityClass());
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                // The checks run in this order. A String goes as text even though it is
                // Serializable, and a value that is both Parcelable and Serializable goes as
                // Parcelable. Other numbers, such as a Double, fall through to the Serializable
                // branch. Null values and values of none of these types are dropped without
                // notice.
                if (value instanceof String) {
                    intent.putExtra(entry.getKey(), (String) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), (Long) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(entry.getKey(), (Parcelable) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                }
            }
        }
        application().startActivity(intent, false);
    }

    @Override
    public void openSAMLActivity(SAMLConfig samlConfig) {
        // Stored first so that startSAMLLogin and later samlConfig() see the same config. A null
        // config is stored too, and then nothing starts.
        this.samlConfig = samlConfig;
        startSAMLLogin();
    }

    /**
     * Opens the login screen's SAML page for the current SAMLConfig; nothing without one.
     */
    @Override
    public void startSAMLLogin() {
        Intent intent = samlConfig != null ? launcherIntent() : null;
        if (intent == null) {
            return;
        }
        intent.putExtra(EXTRA_OPEN_PAGE_ID, SAML_LOGIN_PAGE);
        intent.putExtra(EXTRA_SAML_CONFIG, samlConfig);
        application().startActivity(intent, false, true);
    }

    public SAMLConfig samlConfig() {
        return samlConfig;
    }

    private Intent launcherIntent() {
        FNApplication application = application();
        return application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    }
}
