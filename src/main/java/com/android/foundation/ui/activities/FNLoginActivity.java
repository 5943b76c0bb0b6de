/*
 * Leaves the layout, page switching and the support-login and URL-dialog flags to subclasses.
 * onCreate only decides between opening a requested page and starting auto login.
 */
package com.android.foundation.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.services.FNLoginService;
import com.android.foundation.ui.base.FNActivity;

/**
 * Base of the login screen. The screen keeps the view of its whole layout in mainView and tells
 * whether support login is on and whether the app URL dialog may open for the page shown. An
 * intent with the extra FNLoginService.EXTRA_OPEN_PAGE_ID (e.g. the SAML login page) opens that page;
 * otherwise a start with no user logged in runs the login service's auto login.
 */
public abstract class FNLoginActivity extends FNActivity {

    /** The root view of the login layout, set by setMainLayout. */
    protected View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page extra takes precedence over auto login and is honored on every creation,
        // including a recreate that restores saved state.
        String pageId = getIntent().getStringExtra(FNLoginService.EXTRA_OPEN_PAGE_ID);
        if (pageId != null) {
            openPageForId(pageId);
        } else if (savedInstanceState == null && application().getLoggedInUser() == null) {
            // A new start logs in on its own with the credentials the last login saved (a logout
            // keeps only the email).
            FNLoginServiceFactory.factory().autoLogin(true);
        }
    }

    /** Shows the page of the given id. */
    public abstract void openPageForId(String id);

    /** True when the page shown logs a support user in for a customer. */
    public abstract boolean isEnableSupportLogin();

    public abstract void setEnableSupportLogin(boolean enableSupportLogin);

    /** True when the page shown lets the app URL selection dialog open. */
    public abstract boolean isOpenAppUrlSelectionDlg();
}
