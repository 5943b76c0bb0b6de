/*
 * Builds one radio button per BNEAppInfo, labelled by appName or else ssoUrl. The button whose
 * ssoUrl equals that of the current AppConfigObj starts checked. The support-login flag lives in a
 * field that can be set before the dialog is created; onCreate copies it to the check box, and
 * Submit copies it back. Cancel only dismisses, leaving both the stored config and the flag
 * unchanged.
 */
package com.android.foundation.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.bean.BNEAppInfo;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.ui.base.FNDialog;

import java.util.ArrayList;

/**
 * Lets a tester or support user pick the server environment the app talks to, and switch support
 * login on or off. Submit keeps the picked environment's config (FNApplication.storeAppConfig)
 * and then calls onSubmit(), where the caller reads isEnableSupportLogin().
 */
public abstract class AppUrlPickerDialog extends FNDialog {

    private final ArrayList<BNEAppInfo> appList;
    private boolean enableSupportLogin;
    private RadioGroup appListView;
    private CheckBox supportLoginView;

    public AppUrlPickerDialog(Activity activity, ArrayList<BNEAppInfo> appList) {
        super(activity);
        // A null list is replaced by an empty one, which gives a dialog with no choices.
        this.appList = appList != null ? appList : new ArrayList<>();
    }

    /** Runs after Submit, once the picked environment is stored. */
    public abstract void onSubmit();

    public boolean isEnableSupportLogin() {
        return enableSupportLogin;
    }

    public void setEnableSupportLogin(boolean enableSupportLogin) {
        this.enableSupportLogin = enableSupportLogin;
        // The check box exists only after onCreate; before that, the value waits in the field.
        if (supportLoginView != null) {
            supportLoginView.setChecked(enableSupportLogin);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fn_ui_app_url_dialog);
        appListView = findViewById(R.id.fn_ui_app_url_list);
        supportLoginView = findViewById(R.id.fn_ui_support_login);
        // Applies any value that was set before the dialog was shown.
        supportLoginView.setChecked(enableSupportLogin);
        AppConfigObj current = FNApplicationHelper.application().appConfigObj();
        String currentUrl = current != null ? current.ssoUrl : null;
        for (int i = 0; i < appList.size(); i++) {
            BNEAppInfo app = appList.get(i);
            RadioButton button = new RadioButton(getContext());
            // Each button needs a unique id for RadioGroup.check and getCheckedRadioButtonId to
            // work.
            button.setId(View.generateViewId());
            // The tag carries the app info back to execute when Submit is pressed.
            button.setTag(app);
            button.setText(app.appName != null ? app.appName : app.ssoUrl);
            appListView.addView(button);
            // If several entries share the current ssoUrl, the last one ends up checked; if none
            // matches, nothing is checked.
            if (currentUrl != null && currentUrl.equals(app.ssoUrl)) {
                appListView.check(button.getId());
            }
        }
        findViewById(R.id.fn_ui_app_url_submit).setOnClickListener(this);
        findViewById(R.id.fn_ui_app_url_cancel).setOnClickListener(this);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.fn_ui_app_url_submit) {
            enableSupportLogin = supportLoginView.isChecked();
            View picked = appListView.findViewById(appListView.getCheckedRadioButtonId());
            // With nothing checked, getCheckedRadioButtonId is -1, findViewById finds nothing, and
            // the stored config is left as it was.
            if (picked != null && picked.getTag() instanceof BNEAppInfo) {
                FNApplicationHelper.application().storeAppConfig(((BNEAppInfo) picked.getTag()).appConfig());
            }
            dismiss();
            // Runs after dismiss and after the config is stored, so onSubmit sees the new
            // environment and the submitted flag.
            onSubmit();
        } else {
            dismiss();
        }
    }
}
