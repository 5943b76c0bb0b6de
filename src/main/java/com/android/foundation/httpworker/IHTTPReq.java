/*
 * Describes a request to FNHttpUtil. send reads the method, body, headers, content and result
 * types, the hostname flag and the URLs by index. doRequest and deliver read the internet check
 * and the three dialog flags.
 */
package com.android.foundation.httpworker;

import com.android.foundation.entity.FNView;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * What the HTTP layer reads from a request: method, body, URLs, headers, how to read the result and
 * which dialogs to show.
 */
public interface IHTTPReq {

    HttpMethod requestMethod();

    HttpContentType contentType();

    Object postContent();

    Type resultEntityType();

    String resultKey();

    HttpResultType resultType();

    HttpRequestType requestType();

    String actionId();

    /**
     * remove true takes the URL out of the list. FNHttpUtil only passes false, so every attempt
     * sees the same list.
     */
    FNHttpUrl urlForIndex(int index, boolean remove);

    /**
     * The URL at index, leaving the URL list as it is.
     */
    default FNHttpUrl urlForIndex(int index) {
        return urlForIndex(index, false);
    }

    FNHttpUrl pollUrl();

    void enableRandomUrl(boolean randomUrl);

    FNHttpUrl getCurrentUrl();

    int urlCount();

    /**
     * FNHttpUtil reads showError for error responses, showInfo for successes and showInternetError
     * for the no-network reply.
     */
    boolean showError();

    boolean showInternetError();

    boolean showInfo();

    boolean isVerifyHostName();

    boolean doResponseProcessing();

    Map<String, String> requestHeaders();

    void setUrls(List<FNHttpUrl> urls);

    <T> T requestForKey(String key);

    boolean allowResetDevice();

    FNView getView();

    void setRequestStream(InputStream requestStream);

    boolean checkInternet();

    void setCheckInternet(boolean checkInternet);

    /**
     * Compared with response.customErrorCode in execute to decide what gets logged. It must not be
     * null when an error carries a custom code; an empty list logs nothing.
     */
    List<String> customCodesToLogException();
}
