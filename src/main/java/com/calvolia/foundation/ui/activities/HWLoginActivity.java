/*
 * Login screen that shows authentication pages, read from the asset auth_page_config.json, in a
 * view pager with swiping disabled so pages change only through openPageForId. A bottom bar shows
 * either the current page's text resource or a sign-up prompt, and tapping it goes to the sign-up
 * page or to the page's previous page. Tapping the app logo eleven times opens a dialog for
 * choosing the app URL, whose support-login choice is stored on the current page. Pages share
 * state through this activity: sign-up type, login ID and OTP timings.
 */
package com.calvolia.foundation.ui.activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNAppConfigLoadTask;
import com.android.foundation.bean.BNEAppInfo;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.adapter.FNViewPagerAdapter;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNViewPager;
import com.android.foundation.ui.fragment.AppUrlPickerDialog;
import com.android.foundation.ui.model.FNMenuComp;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNFileUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.fragment.HWAuthFragment;
import com.calvolia.foundation.ui.fragment.HWLoginFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HWLoginActivity extends FNLoginActivity {

    /**
     * Intent extra read in getArgs; when absent the flag is false.
     */
    public static final String ARG_SHOULD_LOAD_SUPPORT_AT_LOGIN = "shouldLoadSupportAtLogin";

    private FNViewPagerAdapter viewPagerAdapter;
    private FNViewPager viewPager;
    private FNTextView pageBottomTextView;
    private LinearLayout bottomLayout;
    private ArrayList<FNMenuComp> pageList;
    private FNEnum signUpType;
    protected ArrayList<BNEAppInfo> appConfigList;
    /**
     * Counts logo taps toward opening the app URL dialog; reset to zero when the dialog opens.
     */
    private int ttlTapToOpenAppUrlDlg = 0;
    public boolean shouldLoadSupportAtLogin;
    private String loginID;
    private double otpExpire;
    private double resendOtp;

    @Override
    protected int layoutResID() {
        return R.layout.activity_appstart;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.main);
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        this.shouldLoadSupportAtLogin = getIntent().getBooleanExtra(ARG_SHOULD_LOAD_SUPPORT_AT_LOGIN, false);
    }

    @Override
    public void loadView() {
        pageBottomTextView = findViewById(R.id.pageBottomTextView);
        bottomLayout = findViewById(R.id.bottomLayout);
        View logoheader = findViewById(R.id.logoheaderIcon);
        boolean showHeaderLogo = myApplication(HWApplication.class).isLoginHdrLogoVisible();
        logoheader.setVisibility(showHeaderLogo ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.appLogoLayout).setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
        FNImageView btnSlider = findViewById(R.id.slider_btn);
        btnSlider.setVisibility(getResources().getBoolean(R.bool.showNavigationOnLoginScreen) ? View.VISIBLE : View.GONE);
        btnSlider.setOnClickListener(this);
        FNTextView appVerTextView = findViewById(R.id.appVerTextView);
        appVerTextView.setText(application().versionNameString());
        viewPager.setPagingEnabled(false);
        // The adapter is created once and reused; when the pager already holds it, notifying
        // refreshes the pages instead of replacing the adapter.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new FNViewPagerAdapter(getSupportFragmentManager(), getPageList());
        }
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(viewPagerAdapter);
        } else {
            viewPagerAdapter.notifyDataSetChanged();
        }
        setBottomViewText();
    }

    private void setBottomViewText() {
        HWAuthFragment authFr = getCurrentPage();
        int bottomViewTxtResId = authFr != null ? authFr.bottomText() : 0;
        HWApplication app = myApplication(HWApplication.class);
        // Shows the bar when the page supplies text, or for sign-up when sign-up is allowed, the
        // login page is showing and there is no shared device; with no current page the text id is
        // 0.
        boolean showBottomView = bottomViewTxtResId != 0 || (app.allowSignup() && (authFr instanceof HWLoginFragment) && app.sharedDevice() == null);
        setBottomViewText(bottomViewTxtResId, showBottomView);
    }

    public void setBottomViewText(int bottomViewTxtResId, boolean showBottomView) {
        if (!showBottomView) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            // A zero id means the sign-up prompt is shown instead of page text.
            if (bottomViewTxtResId == 0) {
                pageBottomTextView.setVisibility(View.GONE);
                findViewById(R.id.signUpBottom).setVisibility(View.VISIBLE);
            } else {
                pageBottomTextView.setVisibility(View.VISIBLE);
                findViewById(R.id.signUpBottom).setVisibility(View.GONE);
                pageBottomTextView.setText(bottomViewTxtResId);
            }
        }
    }

    /**
     * Loaded from assets once and cached; a null result becomes an empty list so the adapter gets
     * no pages rather than null.
     */
    private ArrayList<FNMenuComp> getPageList() {
        if (pageList == null) {
            pageList = FNFileUtil.assetFileToObject("auth_page_config.json", new TypeToken<ArrayList<FNMenuComp>>() {
            }.getType());
            if (pageList == null) {
                pageList = new ArrayList<>();
            }
        }
        return pageList;
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.appLogoLayout) {
            openAppUrlSelection();
        } else if (view.getId() == R.id.bottomLayout) {
            // From the login page the bar starts an owner sign-up; on any other page it returns to
            // that page's previous page.
            if (getCurrentPage() instanceof HWLoginFragment) {
                setSignUpType(FNEnum.OWNER_SIGNUP);
                openPageForId("SIGNUP_PAGE");
            } else {
                openPageForId(getCurrentPage().previousPageId());
            }
        } else if (view.getId() == R.id.slider_btn) {
            application().startActivity(HWHelpMenuActivity.class, false, false);
        }
    }

    protected void openAppUrlSelection() {
        if (!isOpenAppUrlSelectionDlg()) {
            return;
        }

        // Pre-increment means taps 1 to 10 only count and the 11th opens the dialog.
        if (++ttlTapToOpenAppUrlDlg < 11) {
            return;
        }

        ttlTapToOpenAppUrlDlg = 0;
        if (isNonEmpty(appConfigList)) {
            openAppUrlSelectionDialog();
        } else {
            // Config is fetched only when none is cached; a null result is stored as an empty list
            // so the dialog still opens.
            new FNAppConfigLoadTask<>(appList -> {
                appConfigList = appList == null ? new ArrayList<>() : appList;
                openAppUrlSelectionDialog();
            }).loadAppConfig();
        }
    }

    protected void openAppUrlSelectionDialog() {
        AppUrlPickerDialog dlg;
        // The dialog is seeded with the current page's support-login flag and, on submit, writes
        // the flag back to the current page.
        dlg = new AppUrlPickerDialog(this, appConfigList) {
            @Override
            public void onSubmit() {
                HWLoginActivity.this.setEnableSupportLogin(isEnableSupportLogin());
            }
        };

        dlg.setEnableSupportLogin(isEnableSupportLogin());
        dlg.show();
    }

    /**
     * The support-login flag and whether the URL dialog may open belong to the current page, not
     * to the activity.
     */
    @Override
    public boolean isEnableSupportLogin() {
        return getCurrentPage().isEnableSupportLogin();
    }

    @Override
    public void setEnableSupportLogin(boolean enableSupportLogin) {
        getCurrentPage().setEnableSupportLogin(enableSupportLogin);
    }

    @Override
    public boolean isOpenAppUrlSelectionDlg() {
        return getCurrentPage().isOpenAppUrlSelectionDialog();
    }

    public HWAuthFragment getCurrentPage() {
        return pageForIndex(viewPager.getCurrentItem());
    }

    public HWAuthFragment pageForIndex(int index) {
        // Returns null before the adapter exists, so getCurrentPage also returns null then.
        return viewPagerAdapter != null ? (HWAuthFragment) viewPagerAdapter.getItem(index) : null;
    }

    /**
     * Ignores empty IDs; otherwise jumps to the page with animation, resets it and refreshes the
     * bottom bar for the new page.
     */
    public void openPageForId(String id) {
        if (isEmptyStr(id)) {
            return;
        }
        int index = viewPagerAdapter.pageIndexForId(id);
        viewPager.setCurrentItem(index, true);
        HWAuthFragment fr = pageForIndex(index);
        if (fr != null) {
            fr.reset();
        }
        setBottomViewText();
    }

    public void setAppLogoVisibility(int visibility) {
        findViewById(R.id.appLogoLayout).setVisibility(visibility);
    }

    public void setSignUpType(FNEnum signUpType) {
        this.signUpType = signUpType;
    }

    public FNEnum getSignUpType() {
        return signUpType;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public void setOtpExpire(double otpExpire) {
        this.otpExpire = otpExpire;
    }

    public void setResendOtp(double resendOtp) {
        this.resendOtp = resendOtp;
    }

    public double getOtpExpire() {
        return otpExpire;
    }

    public double getResendOtp() {
        return resendOtp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the refresh until loadView has looked up these views.
        if (viewPager != null && bottomLayout != null) {
            setBottomViewText();
        }
    }

    @Override
    public WeakReference<Fragment> currentFragmentRef() {
        // No current fragment reference is exposed.
        return null;
    }
}
