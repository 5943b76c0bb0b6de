/*
 * Shows a three-entry list whose positions, fixed by the ITEM_ constants, open the FAQ dialog, a
 * support form or the store page. The FAQ and the support send both go through withInstanceUrl,
 * which first fetches and stores a login response when none is held, so every server call has its
 * URLs. The store link needs no server. Each server call reports its result in a dialog or toast
 * on this activity.
 */
package com.calvolia.foundation.ui.activities;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * Help menu reached from the login screen's slider button: the FAQ (AdminAjaxBean_loadMobFAQJson),
 * a support request (AjaxBean_sendMobSupportReq) and a link to the app's store page.
 */
public class HWHelpMenuActivity extends FNActivity {

    /**
     * These indices both fill the items array and dispatch clicks, so an entry's place in the list
     * and its action always agree.
     */
    private static final int ITEM_FAQ = 0;
    private static final int ITEM_SUPPORT = 1;
    private static final int ITEM_RATE_APP = 2;

    @Override
    protected int layoutResID() {
        return R.layout.hw_help_menu;
    }

    @Override
    public void loadView() {
        findViewById(R.id.hwHelpBackButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.hwHelpVersionView)).setText(application().versionNameString());

        String[] items = new String[3];
        items[ITEM_FAQ] = getString(R.string.hw_help_faq);
        items[ITEM_SUPPORT] = getString(R.string.hw_help_contact_support);
        items[ITEM_RATE_APP] = getString(R.string.hw_help_rate_app);
        ListView menuList = findViewById(R.id.hwHelpMenuList);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        // The FAQ waits for the instance before loading. The support form opens at once and waits
        // only when sent, and the store entry never waits.
        menuList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == ITEM_FAQ) {
                withInstanceUrl(this::loadFaq);
            } else if (position == ITEM_SUPPORT) {
                openSupportRequest();
            } else if (position == ITEM_RATE_APP) {
                myApplication(HWApplication.class).rateAppOnStore();
            }
        });
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.hwHelpBackButton) {
            finish();
        }
    }

    /**
     * Runs send once the app's server is known: before a login, as the sign-up page does, the app
     * instance (AjaxBean_getAppInstance) gives the login response whose URL the help calls use.
     */
    private void withInstanceUrl(Runnable send) {
        HWApplication app = myApplication(HWApplication.class);
        // Once any login response is held, send runs at once and synchronously, with no request.
        if (app.getLoginResponse() != null) {
            send.run();
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_getAppInstance", new FNView("withInstanceUrl", getClass().getSimpleName()),
                app.actionURLs("AjaxBean_getAppInstance"));
        // Device model and OS go as query parameters while the app fields go in the posted object,
        // as in the other calls of these screens.
        request.addToQueryParamHash("deviceModel", app.deviceModel());
        request.addToQueryParamHash("deviceOS", app.deviceOS());
        request.addToObjectHash("appPK", app.eoAppMainPk());
        request.addToObjectHash("appVersion", app.versionName());
        request.addToObjectHash("deviceType", app.deviceType());
        request.addToObjectHash("appType", app.appType());
        // The result is parsed as an EOLoginResponse, which the success lambda casts back.
        request.setResultEntityType(EOLoginResponse.class);
        FNHttpUtil.doRequest((req, resp) -> {
            // Stored before send runs, since send builds its URLs from the held response. Later
            // help calls then skip this fetch.
            app.setLoginResponse((EOLoginResponse) resp.resultObject());
            send.run();
        }, request);
    }

    /**
     * The FAQ is a list of {question, answer} pairs, shown one after the other.
     */
    private void loadFaq() {
        FNHttpRequest request = FNHttpUtil.initPostRequest("AdminAjaxBean_loadMobFAQJson", new FNView("loadFaq", getClass().getSimpleName()),
                application().actionURLs("AdminAjaxBean_loadMobFAQJson"));
        request.addToObjectHash("appPK", application().eoAppMainPk());
        // The anonymous TypeToken subclass keeps the generic list-of-maps type that a plain class
        // literal would lose.
        request.setResultEntityType(new TypeToken<ArrayList<Map<String, String>>>() {
        }.getType());
        FNHttpUtil.doRequest((req, resp) -> {
            ArrayList<Map<String, String>> faqList = resp.resultObject();
            StringBuilder text = new StringBuilder();
            // A null result and an empty list both end in the no-FAQ text.
            if (faqList != null) {
                for (Map<String, String> faq : faqList) {
                    // A blank line goes between entries, never before the first. Two entries give
                    // question, line break, answer, blank line, question, line break, answer.
                    if (text.length() > 0) {
                        text.append("\n\n");
                    }
                    text.append(faq.get("question")).append('\n').append(faq.get("answer"));
                }
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hw_help_faq)
                    .setMessage(text.length() > 0 ? text.toString() : getString(R.string.hw_help_no_faq))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }, request);
    }

    /**
     * Asks for a reply email and a message, then sends them with the device details.
     */
    private void openSupportRequest() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels: a density of 2.0 gives 32 px, and the cast drops any fraction.
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        form.setPadding(padding, padding, padding, 0);
        EditText emailView = new EditText(this);
        emailView.setHint(R.string.hw_help_support_email);
        // The email input variation only changes the keyboard; validity is checked on Send.
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText messageView = new EditText(this);
        messageView.setHint(R.string.hw_help_support_message);
        messageView.setMinLines(3);
        form.addView(emailView);
        form.addView(messageView);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.hw_help_contact_support)
                .setView(form)
                .setPositiveButton(R.string.hw_help_support_send, null)
                .setNegativeButton(R.string.hw_cancel, null)
                .create();
        // The builder's null positive listener is replaced here, because the button exists only
        // once the dialog shows. A listener set on the button directly also stops the automatic
        // dismiss.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Both fields are trimmed before the checks and are sent trimmed.
            String email = emailView.getText().toString().trim();
            String message = messageView.getText().toString().trim();
            // The dialog stays open until both fields are usable.
            if (!FNUtil.isValidEmail(email) || isEmptyStr(message)) {
                Toast.makeText(this, R.string.hw_help_support_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            // The form closes before the instance fetch starts; the typed text travels in the
            // lambda.
            withInstanceUrl(() -> sendSupportRequest(email, message));
        }));
        dialog.show();
    }

    private void sendSupportRequest(String email, String message) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_sendMobSupportReq", new FNView("sendSupportRequest", getClass().getSimpleName()),
                application().actionURLs("AjaxBean_sendMobSupportReq"));
        request.addToObjectHash("emailID", email);
        request.addToObjectHash("message", message);
        request.addToObjectHash("appName", application().appName());
        request.addToObjectHash("appVersion", application().versionName());
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.setShowInfo(false);
        // The only feedback of a successful send is this long toast.
        FNHttpUtil.doRequest((req, resp) -> Toast.makeText(this, R.string.hw_help_support_sent, Toast.LENGTH_LONG).show(), request);
    }
}
