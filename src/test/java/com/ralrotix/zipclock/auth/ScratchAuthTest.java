package com.ralrotix.zipclock.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.ralrotix.zipclock.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchAuthTest {

    static void p(String s) { System.out.println("SCRATCH " + s); }

    static String all(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append("[").append(((android.widget.TextView) v).getText()).append(v.getVisibility()).append("]");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(all(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static String dlg() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? "none" : d.isShowing() + all(d.getWindow().getDecorView());
    }

    @Test
    public void phoneOtp() throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        a.findViewById(R.id.mobileTab).performClick();
        ((EditText) a.findViewById(R.id.phoneNumberView)).setText("5550100002");
        a.findViewById(R.id.loginButton).performClick();
        AppTestSupport.settle();
        p("page " + a.getCurrentPage() + " dialog " + dlg());
        p("screen " + AppTestSupport.texts(a.getCurrentPage().getView()));
        String otp = AppTestSupport.server().otpFor("5550100002");
        p("otp " + otp);
        ((EditText) a.getCurrentPage().getView().findViewById(R.id.hwOtpInputView)).setText(otp);
        a.getCurrentPage().getView().findViewById(R.id.hwOtpVerifyButton).performClick();
        AppTestSupport.settle();
        Intent next = shadowOf(a).getNextStartedActivity();
        p("next " + next + " dialog " + dlg());
    }

    static android.widget.EditText edit(android.view.View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void support() throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        for (int i = 0; i < 11; i++) a.findViewById(R.id.appLogoLayout).performClick();
        AppTestSupport.settle();
        p("dialog " + dlg());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) d.findViewById(R.id.fn_ui_support_login)).setChecked(true);
        d.findViewById(R.id.fn_ui_app_url_submit).performClick();
        AppTestSupport.settle();
        p("screen " + AppTestSupport.texts(a.getCurrentPage().getView()));
        ((EditText) a.findViewById(R.id.emailIdView)).setText("support@vendor.example");
        ((EditText) a.findViewById(R.id.passwordView)).setText("Support#123");
        ((EditText) a.findViewById(R.id.customerEmailView)).setText("crew@harborcafe.example");
        a.findViewById(R.id.loginButton).performClick();
        AppTestSupport.settle();
        Intent next = shadowOf(a).getNextStartedActivity();
        p("next " + next + " dialog " + dlg());
    }

    @Test
    public void pin() throws Exception {
        Activity main = AppTestSupport.loginAs("manager@harborcafe.example", "Manager#123");
        ((com.calvolia.foundation.ui.activities.HWMainActivity) main).sharedDevice();
        AppTestSupport.settle();
        p("dialog " + dlg());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppTestSupport.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        p("next " + next + " dialog " + dlg());
        HWLoginActivity a = (HWLoginActivity) org.robolectric.Robolectric.buildActivity(HWLoginActivity.class, next).setup().get();
        AppTestSupport.settle();
        p("screen " + AppTestSupport.texts(a.getCurrentPage().getView()));
        ((EditText) a.findViewById(R.id.empPinView)).setText("1234");
        a.findViewById(R.id.loginButton).performClick();
        AppTestSupport.settle();
        next = shadowOf(a).getNextStartedActivity();
        p("next " + next + " dialog " + dlg());
    }

    @Test
    public void ownerSignup() throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        a.findViewById(R.id.bottomLayout).performClick();
        AppTestSupport.settle();
        android.view.View pg = a.getCurrentPage().getView();
        p("page " + a.getCurrentPage() + " screen " + AppTestSupport.texts(pg));
        ((EditText) pg.findViewById(R.id.fullNameView)).setText("Jordan Bay");
        ((EditText) pg.findViewById(R.id.emailIdView)).setText("jordan@bayside.example");
        edit(pg.findViewById(R.id.phoneNoView)).setText("5550199999");
        pg.findViewById(R.id.signupButton).performClick();
        AppTestSupport.settle();
        p("page " + a.getCurrentPage() + " dialog " + dlg());
        String otp = AppTestSupport.server().otpFor("15550199999");
        p("otp " + otp);
        android.view.View op = a.getCurrentPage().getView();
        ((EditText) op.findViewById(R.id.hwOtpInputView)).setText(otp);
        op.findViewById(R.id.hwOtpVerifyButton).performClick();
        AppTestSupport.settle();
        p("page " + a.getCurrentPage() + " dialog " + dlg());
        p("pwd " + AppTestSupport.server().passwordFor("jordan@bayside.example"));
    }

    @Test
    public void empJoin() throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        a.findViewById(R.id.newEmployeeView).performClick();
        AppTestSupport.settle();
        android.view.View pg = a.getCurrentPage().getView();
        p("page " + a.getCurrentPage() + " screen " + AppTestSupport.texts(pg));
        ((EditText) pg.findViewById(R.id.fullNameView)).setText("Riley Shore");
        ((EditText) pg.findViewById(R.id.emailIdView)).setText("riley@shore.example");
        pg.findViewById(R.id.signupButton).performClick();
        AppTestSupport.settle();
        p("screen " + all(pg) + " dialog " + dlg());
        ((EditText) pg.findViewById(R.id.siteSearchBox)).setText("Pier");
        AppTestSupport.settle();
        android.widget.AutoCompleteTextView box = pg.findViewById(R.id.siteSearchBox);
        p("adapter " + box.getAdapter() + " count " + (box.getAdapter() == null ? -1 : box.getAdapter().getCount()) + " popup " + box.isPopupShowing());
        android.view.View row = box.getAdapter().getView(0, null, (android.view.ViewGroup) pg);
        p("row " + AppTestSupport.texts(row));
        row.performClick();
        AppTestSupport.settle();
        p("screen " + all(pg) + " dialog " + dlg());
        pg.findViewById(R.id.requestInviteBtn).performClick();
        AppTestSupport.settle();
        p("screen " + all(pg) + " dialog " + dlg());
    }

    @Test
    public void saml() throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        ((EditText) a.findViewById(R.id.emailIdView)).setText("pat@harborcafe.example");
        ((EditText) a.findViewById(R.id.passwordView)).setText("anything");
        a.findViewById(R.id.loginButton).performClick();
        AppTestSupport.settle();
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        p("next " + next + " finishing " + a.isFinishing() + " dialog " + dlg());
        HWLoginActivity b = (HWLoginActivity) org.robolectric.Robolectric.buildActivity(HWLoginActivity.class, next).setup().get();
        AppTestSupport.settle();
        p("page " + b.getCurrentPage() + " screen " + AppTestSupport.texts(b.getCurrentPage().getView()));
        android.webkit.WebView web = b.getCurrentPage().getView().findViewById(R.id.hwSamlWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        p("url " + url);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        p("code " + c.getResponseCode());
        String cookie = c.getHeaderField("Set-Cookie");
        p("cookie " + cookie);
        android.webkit.CookieManager.getInstance().setCookie(url, cookie);
        p("got " + android.webkit.CookieManager.getInstance().getCookie(url));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppTestSupport.settle();
        next = shadowOf(b).getNextStartedActivity();
        p("next " + next + " dialog " + dlg());
    }

    static HWLoginActivity login(String email, String pwd) throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        ((EditText) a.findViewById(R.id.emailIdView)).setText(email);
        ((EditText) a.findViewById(R.id.passwordView)).setText(pwd);
        a.findViewById(R.id.loginButton).performClick();
        AppTestSupport.settle();
        return a;
    }

    static Activity start(Intent next) {
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity x = org.robolectric.Robolectric.buildActivity(cls, next).setup().get();
            AppTestSupport.settle();
            return x;
        } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
    }

    static Intent nextOf(Activity a) {
        Intent n = shadowOf(a).getNextStartedActivity();
        return n != null ? n : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.settle();
    }

    @Test
    public void secondLevel() throws Exception {
        HWLoginActivity a = login("sam@harborcafe.example", "Sam#1234");
        Intent n = nextOf(a);
        p("next " + n + " dialog " + dlg());
        Activity ip = start(n);
        p("screen " + AppTestSupport.texts(ip.getWindow().getDecorView()));
        ((EditText) ip.findViewById(R.id.hwIpAuthCodeView)).setText(AppTestSupport.server().otpFor("sam@harborcafe.example"));
        ip.findViewById(R.id.hwIpAuthSubmitButton).performClick();
        AppTestSupport.settle();
        p("finishing " + ip.isFinishing() + " next " + nextOf(ip) + " / " + nextOf(a) + " dialog " + dlg());
    }

    @Test
    public void changePwd() throws Exception {
        HWLoginActivity a = login("robin@harborcafe.example", "Temp#123");
        Intent n = nextOf(a);
        p("next " + n + " dialog " + dlg());
        Activity rp = start(n);
        p("screen " + AppTestSupport.texts(rp.getWindow().getDecorView()));
        ((EditText) rp.findViewById(R.id.hwResetPwdCurrentView)).setText("Temp#123");
        ((EditText) rp.findViewById(R.id.hwResetPwdNewView)).setText("Robin#456");
        ((EditText) rp.findViewById(R.id.hwResetPwdConfirmView)).setText("Robin#456");
        rp.findViewById(R.id.hwResetPwdSubmitButton).performClick();
        AppTestSupport.settle();
        p("finishing " + rp.isFinishing() + " next " + nextOf(rp) + " dialog " + dlg());
    }

    @Test
    public void twoOrgs() throws Exception {
        HWLoginActivity a = login("alex@harborcafe.example", "Alex#123");
        Intent n = nextOf(a);
        p("next " + n + " dialog " + dlg());
        Activity ca = start(n);
        android.widget.ListView lv = ca.findViewById(R.id.hwCustomerList);
        p("screen " + AppTestSupport.texts(ca.getWindow().getDecorView()) + " count " + lv.getCount());
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        AppTestSupport.settle();
        p("after bistro next " + nextOf(ca) + " dialog " + dlg());
        click(R.id.submitButton);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        AppTestSupport.settle();
        p("after cafe next " + nextOf(ca) + " dialog " + dlg());
    }

    @Test
    public void downtime() throws Exception {
        HWLoginActivity a = login("dana@harborcafe.example", "Dana#123");
        p("next " + nextOf(a) + " dialog " + dlg());
        click(R.id.submitButton);
        p("next " + nextOf(a) + " dialog " + dlg());
    }

    @Test
    public void unsubscribed() throws Exception {
        HWLoginActivity a = login("lee@harborcafe.example", "Lee#1234");
        p("next " + nextOf(a) + " dialog " + dlg());
        click(R.id.submitButton);
        p("next " + nextOf(a) + " dialog " + dlg());
    }

    @Test
    public void upgrade() throws Exception {
        HWLoginActivity a = login("kim@harborcafe.example", "Kim#1234");
        p("next " + nextOf(a) + " dialog " + dlg());
        click(R.id.cancelButton);
        p("next " + nextOf(a) + " dialog " + dlg());
        HWLoginActivity b = login("max@harborcafe.example", "Max#1234");
        p("max next " + nextOf(b) + " dialog " + dlg());
        click(R.id.submitButton);
        p("max next " + nextOf(b) + " dialog " + dlg());
    }

    @Test
    public void forgot() throws Exception {
        HWLoginActivity a = (HWLoginActivity) AppTestSupport.launch().get();
        ((EditText) a.findViewById(R.id.emailIdView)).setText("crew@harborcafe.example");
        a.findViewById(R.id.forgotPwdView).performClick();
        AppTestSupport.settle();
        android.view.View pg = a.getCurrentPage().getView();
        p("page " + a.getCurrentPage() + " screen " + all(pg));
        ((EditText) pg.findViewById(R.id.hwForgotPwdEmailView)).setText("crew@harborcafe.example");
        pg.findViewById(R.id.hwForgotPwdSubmitButton).performClick();
        AppTestSupport.settle();
        p("dialog " + dlg());
        click(R.id.submitButton);
        p("page " + a.getCurrentPage() + " pwd " + AppTestSupport.server().passwordFor("crew@harborcafe.example"));
    }
}
