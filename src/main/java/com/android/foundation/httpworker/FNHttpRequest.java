/*
 * Holds the mutable description of one API call that IHTTPReq consumers such as FNHttpClient read:
 * its method, content and result types, headers, candidate URLs and a JSON body built from a
 * nested request map. Callers fill it through setters and the add helpers; postContent then
 * serialises the body, and for the JSON_FND request type it first writes the selected object hash
 * and the actionID into requestMap. URLs are consumed in order, or shuffled first, by pollUrl, and
 * the URL last handed out is remembered as the current one.
 */
package com.android.foundation.httpworker;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNObject;
import com.android.foundation.entity.FNMetaData;
import com.android.foundation.entity.FNView;
import com.android.foundation.json.FNGson;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNHttpRequest extends FNObject implements IHTTPReq {
    /**
     * Defaults are a POST with a JSON body, a JSON_FND result read under the key "data", and every
     * flag on except host-name verification.
     */
    private HttpMethod requestMethod = HttpMethod.POST;
    private HttpContentType contentType = HttpContentType.APP_JSON;
    private HttpResultType resultType = HttpResultType.JSON_FND;
    private HttpRequestType requestType = HttpRequestType.JSON_FND;
    private Type resultEntityType;
    private String resultKey = "data";
    /**
     * When set, pollUrl shuffles the remaining URLs before taking one.
     */
    private boolean mRandomUrl;
    private boolean showError = true;
    private boolean showInternetError = true;
    private boolean showInfo = true;
    private boolean verifyHostName = false;
    private boolean processResponse = true;
    private boolean allowResetDevice = true;
    private boolean doInternetCheck = true;
    /**
     * pollUrl removes each URL as it hands it out, so the size of this list counts the URLs not
     * yet tried.
     */
    private List<FNHttpUrl> urls = new ArrayList<>();
    private Map<String, String> headerMap = new HashMap<>();
    /**
     * Takes precedence over requestList when both are non-empty.
     */
    private Map<String, Object> requestMap = new HashMap<>();
    private List<?> requestList = new ArrayList<>();
    private String actionId;
    private FNView view;
    /**
     * Set by every urlForIndex call, and null when that lookup found nothing.
     */
    private FNHttpUrl currentUrl;
    /**
     * Sent only when requestType is STREAM and the method is neither GET nor DELETE.
     */
    private InputStream requestStream;

    public FNHttpRequest(String actionId) {
        this.actionId = actionId;
    }

    @Override
    public HttpMethod requestMethod() {
        return requestMethod;
    }

    @Override
    public HttpContentType contentType() {
        return contentType;
    }

    @Override
    public Object postContent() {
        // GET and DELETE never carry a body, so requestMap is left untouched for them.
        if (requestMethod == HttpMethod.GET || requestMethod == HttpMethod.DELETE) {
            return null;
        }
        
        switch (requestType) {
            case JSON_FND:
                // Adds the application's selected object only if the caller has not supplied one;
                // a null value is skipped by addRequest.
                if (requestForKey("selectedObjectHash") == null) {
                    addRequest("selectedObjectHash", FNApplicationHelper.application().selectedObject());
                }
                // Rewrites the same actionID on each call, so calling postContent repeatedly gives
                // the same body.
                addToQueryParamHash("actionID", actionId);
                break;
            case STREAM:
                // The maps are ignored for STREAM, and the stream is returned even when it is
                // null.
                return requestStream;
            default:
                break;
        }
        
        // For JSON_FND the map holds at least queryParamHash by this point, so requestList is used
        // only by other request types; when both are empty the result is null and no body is
        // written.
        if (isNonEmpty(requestMap)) {
            return FNGson.store().toJson(requestMap);
        } else if (isNonEmpty(requestList)) {
            return FNGson.store().toJson(requestList);
        }
        
        return null;
    }

    @Override
    public Type resultEntityType() {
        return resultEntityType;
    }

    @Override
    public String resultKey() {
        return resultKey;
    }

    @Override
    public HttpResultType resultType() {
        return resultType;
    }

    @Override
    public HttpRequestType requestType() {
        return requestType;
    }

    @Override
    public String actionId() {
        return actionId;
    }

    @Override
    public FNHttpUrl urlForIndex(int index, boolean remove) {
        FNHttpUrl httpUrl = null;
        if (index >= 0 && FNObjectUtil.size(urls) > index) {
            httpUrl = urls.get(index);
        }
        
        if (remove && httpUrl != null) {
            urls.remove(httpUrl);
        }
        currentUrl = httpUrl;
        
        return httpUrl;
    }

    @Override
    public FNHttpUrl pollUrl() {
        // The shuffle reorders the list in place, and each poll removes index 0, so repeated polls
        // return each URL once and then null.
        if (mRandomUrl && urlCount() > 1) {
            Collections.shuffle(urls);
        }
        
        return urlForIndex(0, true);
    }

    @Override
    public void enableRandomUrl(boolean randomUrl) {
        mRandomUrl = randomUrl;
    }

    @Override
    public FNHttpUrl getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public int urlCount() {
        return FNObjectUtil.size(urls);
    }

    @Override
    public boolean showError() {
        return showError;
    }

    @Override
    public boolean showInternetError() {
        return showInternetError;
    }

    public void setShowInternetError(boolean showInternetError) {
        this.showInternetError = showInternetError;
    }

    @Override
    public boolean showInfo() {
        return showInfo;
    }

    @Override
    public boolean isVerifyHostName() {
        return verifyHostName;
    }

    @Override
    public boolean doResponseProcessing() {
        return processResponse;
    }

    @Override
    public Map<String, String> requestHeaders() {
        return headerMap;
    }

    public void addUrl(FNHttpUrl url) {
        if (isEmpty(url)) {
            return;
        }
        urls.add(url);
    }

    @Override
    public void setUrls(List<FNHttpUrl> urls) {
        if (isEmpty(urls)) {
            return;
        }
        this.urls = new ArrayList<>(urls);
    }

    public void addHeader(String key, String value) {
        // A header is dropped without notice unless both its key and its value are non-empty.
        if (isEmptyStr(key) || isEmptyStr(value)) {
            return;
        }
        headerMap.put(key, value);
    }

    /**
     * Keeps the caller's map itself, so later addHeader calls write into it; setRequestMap and
     * setRequestList also keep the caller's object.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headerMap = headers;
    }

    public void setRequestMap(Map<String, Object> requestMap) {
        this.requestMap = requestMap;
    }

    public void setRequestList(List<?> requestList) {
        this.requestList = requestList;
    }
    
    public void addRequest(String key, Object value) {
        // An empty key or a null value is ignored, so this method cannot clear an entry.
        if (isEmptyStr(key) || value == null) {
            return;
        }
        requestMap.put(key, value);
    }

    /**
     * Looks up a request value by a "~" separated key path through nested maps.
     */
    @Override
    public <T> T requestForKey(String key) {
        // E.g. "objectHash~id" reads the "id" entry of the "objectHash" map. An intermediate value
        // that is not a Map is kept for the remaining segments, so "a~b" with a = 5 yields 5. The
        // cast to T is unchecked.
        if (isEmpty(key)) {
            return null;
        }
    
        String[] keyNames = key.split("~");
        Object mapValue = requestMap.get(keyNames[0]);
    
        for (int index = 1; index < keyNames.length && mapValue != null; index++) {
            String keyItem = keyNames[index];
            if (mapValue instanceof Map) {
                mapValue = ((Map) mapValue).get(keyItem);
            }
        }
        
        return (T) mapValue;
    }
    
    @Override
    public boolean allowResetDevice() {
        return allowResetDevice;
    }
    
    public void setAllowResetDevice(boolean allowResetDevice) {
        this.allowResetDevice = allowResetDevice;
    }

    public void processResponse(boolean processResponse) {
        this.processResponse = processResponse;
    }

    public void setResultType(HttpResultType resultType) {
        this.resultType = resultType;
    }

    public void setRequestType(HttpRequestType requestType) {
        this.requestType = requestType;
    }

    public void setResultEntityType(Type resultEntityType) {
        this.resultEntityType = resultEntityType;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public void setVerifyHostName(boolean verifyHostName) {
        this.verifyHostName = verifyHostName;
    }

    public void setRequestMethod(HttpMethod requestMethod) {
        this.requestMethod = requestMethod;
    }
    
    public void addToObjectHash(String key, Object value) {
        // Creates the nested map lazily and stores it, so the put below lands in the instance held
        // by requestMap; an existing value under this key must be a Map. Unlike addRequest, this
        // put accepts null values.
        Map<Object, Object> objectHash = requestForKey("objectHash");
        if (objectHash == null) {
            objectHash = new HashMap<>();
            addRequest("objectHash", objectHash);
        }
        objectHash.put(key, value);
    }
    
    public void addToQueryParamHash(String key, Object value) {
        // Uses the same lazy pattern, and postContent writes actionID into this map.
        Map<Object, Object> queryParamHash = requestForKey("queryParamHash");
        if (queryParamHash == null) {
            queryParamHash = new HashMap<>();
            addRequest("queryParamHash", queryParamHash);
        }
        queryParamHash.put(key, value);
    }
    
    public void addToSelectedObjectHash(String key, Object value) {
        Map<Object, Object> selectedObjectHash = requestForKey("selectedObjectHash");
        if (selectedObjectHash == null) {
            selectedObjectHash = new HashMap<>();
            addRequest("selectedObjectHash", selectedObjectHash);
        }
        selectedObjectHash.put(key, value);
    }
    
    public void setMetaData(FNView sourceView) {
        if (sourceView == null) {
            return;
        }
        this.view = sourceView;
        // The view is kept for every request type, but metadata enters the body only for JSON_FND,
        // so set the request type before calling this.
        if (HttpRequestType.JSON_FND.equals(requestType)) {
            addRequest("metaDataHash", new FNMetaData(sourceView));
        }
    }
    
    @Override
    public FNView getView() {
        return view;
    }
    
    public void setContentType(HttpContentType contentType) {
        this.contentType = contentType;
    }
    
    @Override
    public void setRequestStream(InputStream requestStream) {
        this.requestStream = requestStream;
    }
    
    @Override
    public boolean checkInternet() {
        return doInternetCheck;
    }
    
    @Override
    public void setCheckInternet(boolean doInternetCheck) {
        this.doInternetCheck = doInternetCheck;
    }
    
    @Override
    public List<String> customCodesToLogException() {
        // Returns the single code MOB001, which FNHttpClient uses for a missing URL, an empty
        // parse result and caught exceptions.
        return Collections.singletonList(FNResponseErrorCode.MOB001.toString());
    }
    
}
