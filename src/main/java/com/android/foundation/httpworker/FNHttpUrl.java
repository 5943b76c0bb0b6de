package com.android.foundation.httpworker;

import android.util.Base64;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A base URL and a REST path joined into one request URL. User info in the base URL
 * ("https://user:secret@host/...") is taken out of the URL and sent as basic authorization.
 */
public class FNHttpUrl {
    public boolean isAuthRequired;
    public boolean isLoggerUrl;
    private final String baseUrl;
    private final String restPath;
    private String authInfo;

    public FNHttpUrl(String baseUrl, String restPath) {
        this.baseUrl = stripUserInfo(baseUrl);
        this.restPath = restPath;
    }

    private String stripUserInfo(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        try {
            URI uri = URI.create(url.trim());
            String userInfo = uri.getRawUserInfo();
            if (userInfo == null) {
                return url.trim();
            }
            isAuthRequired = true;
            authInfo = "Basic " + Base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return url.trim().replaceFirst(java.util.regex.Pattern.quote(userInfo + "@"), "");
        } catch (IllegalArgumentException ex) {
            return url.trim();
        }
    }

    /**
     * True when there is no base URL to call.
     */
    public boolean noUrl() {
        return baseUrl == null;
    }

    /**
     * The base URL and the path joined by exactly one "/". An empty path gives the base URL alone.
     */
    public String completeUrl() {
        if (noUrl()) {
            return null;
        }
        if (restPath == null || restPath.isEmpty()) {
            return baseUrl;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        String path = restPath.startsWith("/") ? restPath.substring(1) : restPath;
        return base + "/" + path;
    }

    public boolean isHttps() {
        return !noUrl() && baseUrl.toLowerCase().startsWith("https:");
    }

    /**
     * The Authorization header value; null unless the base URL carried user info.
     */
    public String getAuthInfo() {
        return authInfo;
    }
}
