/*
 * Signs a user in through an identity provider's web page shown in a WebView. The provider URL
 * loads when the view is set up and again on every reset. After each page finishes loading, the
 * code looks for the configured cookie on that page's URL. The first non-empty value is
 * URL-decoded and given to the login service. isSubmitted then stops later pages from handing it
 * over again until the next load. The config comes from the activity's intent extra, else from the
 * login service itself.
 */
package com.calvolia.foundation.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.helper.ILoginService;
import com.android.foundation.services.FNLoginService;
import com.android.foundation.ui.component.FNTextView;
import com.calvolia.foundation.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Identity provider sign-in page (SAML_LOGIN_PAGE). It loads the provider's page of the
 * SAMLConfig the login service handed to the login activity; once the provider sets the config's
 * cookie, its value (the login response, or the user details of a support login) goes to the
 * login service.
 */
public class HWSAMLLoginFragment extends HWAuthFragment {

    private FNTextView infoView;
    private WebView webView;
    /**
     * Read again on every load, so a reset picks up the config that is current then.
     */
    private SAMLConfig samlConfig;
    /**
     * Cleared on each load and set once the cookie value has been handed over.
     */
    private boolean isSubmitted;

    @Override
    protected int fragmentLayout() {
        return R.layout.hw_saml_login;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void loadView() {
        infoView = findViewById(R.id.hwSamlInfoView);
        webView = findViewById(R.id.hwSamlWebView);
        // JavaScript and DOM storage are turned on for the provider's page, and cookies are
        // accepted so the login cookie can be read back.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page is checked, because the cookie is looked up for that page's
                // URL.
                checkLoginCookie(url);
            }
        });
    }

    @Override
    protected void setAccessibility() {
        loadProviderPage();
    }

    @Override
    public int bottomText() {
        return R.string.back_to_login;
    }

    @Override
    public String previousPageId() {
        return "LOGIN_PAGE";
    }

    @Override
    protected void resetViews() {
        loadProviderPage();
    }

    /**
     * Starts the provider's sign-in for the current config; without one the page only says so.
     */
    private void loadProviderPage() {
        samlConfig = currentSamlConfig();
        isSubmitted = false;
        // With no config, or a config without a URL, the WebView is hidden and nothing is loaded.
        if (samlConfig == null || isEmptyStr(samlConfig.url)) {
            infoView.setText(R.string.hw_saml_no_config);
            webView.setVisibility(View.GONE);
            return;
        }
        infoView.setText(R.string.hw_saml_info);
        webView.setVisibility(View.VISIBLE);
        String url = isNonEmptyStr(samlConfig.autoLoginInfo) ? samlConfig.url + "?" + samlConfig.autoLoginInfo : samlConfig.url;
        webView.loadUrl(url);
    }

    private SAMLConfig currentSamlConfig() {
        Intent intent = getLifecycleActivity() != null ? getLifecycleActivity().getIntent() : null;
        // The intent extra comes first. The service's config is the fallback, and only when the
        // factory returns an FNLoginService.
        Object config = intent != null ? intent.getSerializableExtra(FNLoginService.EXTRA_SAML_CONFIG) : null;
        if (config instanceof SAMLConfig) {
            return (SAMLConfig) config;
        }
        ILoginService service = FNLoginServiceFactory.factory();
        return service instanceof FNLoginService ? ((FNLoginService) service).samlConfig() : null;
    }

    /**
     * Hands the cookie's value to the login service once, the first time it is there.
     */
    private void checkLoginCookie(String url) {
        // Without a cookie name there is nothing to look for, so the provider page just stays on
        // screen.
        if (isSubmitted || samlConfig == null || isEmptyStr(samlConfig.cookieName)) {
            return;
        }
        String value = cookieValue(CookieManager.getInstance().getCookie(url), samlConfig.cookieName);
        if (isEmptyStr(value)) {
            return;
        }
        // Set before the call, so a page that finishes loading during authentication does not
        // submit the value again.
        isSubmitted = true;
        FNLoginServiceFactory.factory().authenticateSAMLUser(value, true);
    }

    /**
     * The URL-decoded value of the named cookie in a "name=value; name2=value2" header; null when
     * absent.
     */
    private static String cookieValue(String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            // Splits at the first '=' only, so values containing '=' stay whole; for example,
            // "a=b=c" gives name a and value b=c.
            String[] pair = cookie.trim().split("=", 2);
            // Names are compared exactly and case-sensitively, and the first match wins.
            if (pair.length == 2 && pair[0].equals(name)) {
                try {
                    return URLDecoder.decode(pair[1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java platforms always support UTF-8, so the decoded value is what returns in
                    // practice; the raw value is kept for the checked exception.
                    return pair[1];
                }
            }
        }
        return null;
    }
}
