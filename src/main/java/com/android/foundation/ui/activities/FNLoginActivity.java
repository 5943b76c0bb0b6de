package com.android.foundation.ui.activities;

import android.view.View;

import com.android.foundation.ui.base.FNActivity;

/**
 * Base of the login screen. The screen keeps the view of its whole layout in mainView and tells
 * whether support login is on and whether the app URL dialog may open for the page shown.
 */
public abstract class FNLoginActivity extends FNActivity {

    /** The root view of the login layout, set by setMainLayout. */
    protected View mainView;

    /** True when the page shown logs a support user in for a customer. */
    public abstract boolean isEnableSupportLogin();

    public abstract void setEnableSupportLogin(boolean enableSupportLogin);

    /** True when the page shown lets the app URL selection dialog open. */
    public abstract boolean isOpenAppUrlSelectionDlg();
}
