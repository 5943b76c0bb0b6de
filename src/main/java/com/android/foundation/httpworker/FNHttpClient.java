/*
 * Performs one synchronous HTTP call from a URL, a body, headers, a content type and a result
 * type, and turns the outcome into an FNHttpResponse. doRequest drives the call:
 * initHttpUrlConnection opens the connection, with httpsURLConnection installing a custom TLS
 * socket factory on top of httpURLConnection, then writes the body and copies Set-Cookie headers
 * into the default cookie store. doRequest then reads either the success body, according to the
 * result type, or the error stream. Exceptions raised during the call come back as error
 * responses, and payload logging is skipped when the target is the logger URL.
 */
package com.android.foundation.httpworker;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTLSSocketFactory;
import com.android.foundation.FNTimestamp;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNTimeUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class FNHttpClient {
    private final FNHttpUrl httpUrl;
    /**
     * An InputStream is copied to the connection as it is; any other non-empty value is cast to
     * String and written as UTF-8.
     */
    private final Object requestBody;
    private final Map<String, String> headers;
    private final HttpContentType contentType;
    private final HttpResultType resultType;

    public FNHttpClient(IHTTPReq request) {
        // Takes the request's URL at index 0, together with its body, headers, content type and
        // result type.
        this(request.urlForIndex(0), request.postContent(), request.requestHeaders(), request.contentType(),
                request.resultType(), request.isVerifyHostName());
    }

    public FNHttpClient(FNHttpUrl httpUrl, Object requestBody, Map<String, String> headers) {
        // Defaults to a JSON body and the JSON_FND result type, which parses the reply directly as
        // an FNHttpResponse.
        this(httpUrl, requestBody, headers, HttpContentType.APP_JSON, HttpResultType.JSON_FND);
    }

    public FNHttpClient(FNHttpUrl httpUrl, Object requestBody, Map<String, String> headers, HttpContentType contentType,
                        HttpResultType resultType) {
        this(httpUrl, requestBody, headers, contentType, resultType, false);
    }

    public FNHttpClient(FNHttpUrl httpUrl, Object requestBody, Map<String, String> headers, HttpContentType contentType,
                        HttpResultType resultType, boolean isVerifyHostName) {
        this.httpUrl = httpUrl;
        this.requestBody = requestBody;
        this.headers = headers;
        this.contentType = contentType;
        this.resultType = resultType;
    }

    /**
     * Exceptions raised inside the call are caught and returned as error responses, and so are a
     * missing URL and any status of 300 or above. Internet availability is reset to true first and
     * becomes false only on UnknownHostException, so the flag reflects the most recent call.
     */
    public FNHttpResponse doRequest(HttpMethod method) {
        FNNetworkUtil.setInternetAvailable(true);
        // With no usable URL the method returns error -1 with MOB001 without opening a connection
        // or logging the elapsed time.
        if (this.httpUrl == null || this.httpUrl.noUrl()) {
            return new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB001);
        }
        FNTimestamp startTime = FNTimestamp.currentTime();
        
        FNHttpResponse httpResponse = null;
        int responseCode = 0;
        try {
            FNLogUtil.sendToLogger(method.toString() + ": " + httpUrl.completeUrl());
            HttpURLConnection httpUrlConnection = initHttpUrlConnection(method);
            // The request has already been sent here, because initHttpUrlConnection read the
            // header fields.
            responseCode = httpUrlConnection.getResponseCode();
            
            if (responseCode == 0) {
                httpResponse = new FNHttpResponse().evaluateError(responseCode, null);
            } else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                String errorUserMsg = readError(httpUrlConnection);
                sendToLogger(errorUserMsg);
                httpResponse = new FNHttpResponse().evaluateError(errorUserMsg, responseCode);
            } else {
                // STREAM returns the live input stream unread and unlogged, so the caller owns it
                // and has to consume and close it.
                if (HttpResultType.STREAM.equals(resultType)) {
                    httpResponse = new FNHttpResponse().addResult(httpUrlConnection.getInputStream(), responseCode);
                } else {
                    String jsonResponseString = readString(httpUrlConnection);
                    sendToLogger(jsonResponseString);
                    // JSON_FND expects the server's reply to already be in the FNHttpResponse
                    // shape; JSON_DEF parses any JSON into generic objects and wraps it; every
                    // other type keeps the raw text.
                    if (HttpResultType.JSON_FND.equals(resultType)) {
                        httpResponse = FNGson.store().fromJson(FNHttpResponse.class, jsonResponseString);
                    } else if (HttpResultType.JSON_DEF.equals(resultType)) {
                        httpResponse = new FNHttpResponse().addResult(FNGson.store().fromJson(Object.class,
                                jsonResponseString));
                    } else {
                        httpResponse = new FNHttpResponse().addResult(jsonResponseString);
                    }
                }
            }
            
            // Covers a parser that yields nothing, for example from an empty body, which becomes a
            // 204 error with MOB001.
            if (httpResponse == null) {
                httpResponse = new FNHttpResponse().evaluateError(HttpURLConnection.HTTP_NO_CONTENT,
                        FNResponseErrorCode.MOB001);
            }
        } catch (Exception ex) {
            // Only an unknown host marks the device offline; timeouts and other I/O errors leave
            // the flag true.
            if (ex instanceof UnknownHostException) {
                FNNetworkUtil.setInternetAvailable(false);
            }
            httpResponse = new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB001, ex);
            ex.printStackTrace();
        }
        // responseCode stays 0 here when the connection failed before a status was read.
        FNLogUtil.sendToLogger("Response Code : " + responseCode + ", Total Time Taken: " +
                FNTimeUtil.millisDifference(FNTimestamp.currentTime(), startTime) + " ms");
        
        return httpResponse;
    }

    /**
     * Reading the header fields after the body is written forces the request to be sent and the
     * response headers to be received, so the returned connection already has its status.
     */
    private HttpURLConnection initHttpUrlConnection(HttpMethod method)
            throws NoSuchAlgorithmException, IOException, KeyManagementException {
        HttpURLConnection urlConnection;
        
        BufferedWriter bufferedWriter = null;
        try {
            if (httpUrl.isHttps()) {
                urlConnection = httpsURLConnection(method);
            } else {
                urlConnection = httpURLConnection(method);
            }
            // Write Content to Request
            if (requestBody instanceof InputStream) {
                // InputStream bodies are copied without being logged.
                FNFileUtil.writeToStream((InputStream) requestBody, urlConnection.getOutputStream(), true);
                
            } else if (FNObjectUtil.isNonEmpty(requestBody)) {
                sendToLogger((String) requestBody);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(),
                        StandardCharsets.UTF_8));
                bufferedWriter.write((String) requestBody);
                // Closing the writer closes the connection's output stream, which finishes the
                // body before the header fields are read below; the close in finally only matters
                // when write throws.
                bufferedWriter.close();
            }
            
            List<String> cookiesHeader = null;
            if (urlConnection.getHeaderFields() != null) {
                cookiesHeader = urlConnection.getHeaderFields().get("Set-Cookie");
            }
            
            // Each non-empty Set-Cookie value is parsed, and only its first cookie is added to the
            // store with no URI. The cast assumes the process-wide default CookieHandler is a
            // CookieManager.
            if (!FNObjectUtil.isEmpty(cookiesHeader)) {
                for (String cookie : cookiesHeader) {
                    if (FNObjectUtil.isNonEmptyStr(cookie)) {
                        ((CookieManager)CookieManager.getDefault()).getCookieStore().add(null,
                                HttpCookie.parse(cookie).get(0));
                    }
                }
            }
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                }
            }
        }
        
        return urlConnection;
    }

    /**
     * Reads line by line in the platform default charset and appends "\n" after every line, so
     * "a\r\nb" becomes "a\nb\n".
     */
    private String readString(HttpURLConnection httpUrlConnection) throws IOException {
        StringBuilder responseStringBuilder = new StringBuilder();
        try (InputStream responseStream = httpUrlConnection.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream))) {
            String responseStr;
            while ((responseStr = reader.readLine()) != null) {
                responseStringBuilder.append(responseStr).append("\n");
            }
        }
        
        return responseStringBuilder.toString();
    }

    /**
     * Reads the error stream the same way, but failures do not escape: if the stream is null or
     * reading fails, the exception message is appended after any lines already read.
     */
    private String readError(HttpURLConnection httpUrlConnection) {
        StringBuilder responseStringBuilder = new StringBuilder();
        try (InputStream is = httpUrlConnection.getErrorStream();
             BufferedReader errorReader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = errorReader.readLine()) != null) {
                responseStringBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
            responseStringBuilder.append(FNExceptionUtil.getExceptionMessage(e));
        }
        
        return responseStringBuilder.toString();
    }

    private HttpURLConnection httpsURLConnection(HttpMethod method) throws IOException, NoSuchAlgorithmException,
            KeyManagementException {
        // The cast relies on the URL being https, and the socket factory is installed before
        // anything connects.
        HttpsURLConnection connection = (HttpsURLConnection) httpURLConnection(method);
        connection.setSSLSocketFactory(new FNTLSSocketFactory());
        return connection;
    }

    /**
     * Configures the connection but does not connect it; output is enabled only when there is a
     * body, and timeouts come from the application settings.
     */
    private HttpURLConnection httpURLConnection(HttpMethod method) throws IOException {
        URL url = new URL(httpUrl.completeUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(FNApplicationHelper.application().httpConnectionTimeout());
        connection.setReadTimeout(FNApplicationHelper.application().httpReadTimeout());
        connection.setDoInput(true);
        connection.setDoOutput(FNObjectUtil.isNonEmpty(requestBody));
        connection.setRequestMethod(method.toString());
        
        // 1. Set Content Type in Request
        connection.setRequestProperty("Content-type", contentType.toString());
        
        // 2. Set Generic Custom Headers to Request
        connection.setRequestProperty("User-Agent", FNApplicationHelper.application().deviceType()
                + "~appVersion/" + FNApplicationHelper.application().versionCode());
        connection.setRequestProperty("deviceModel", FNApplicationHelper.application().deviceModel());
        connection.setRequestProperty("deviceOS", FNApplicationHelper.application().deviceOS());
        
        // 3. Set Authorization Headers
        if (httpUrl.isAuthRequired) {
            connection.setRequestProperty("Authorization", httpUrl.getAuthInfo());
        }
        
        // 4. Set URL Specific Headers to Request
        if (!FNObjectUtil.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        
        return connection;
    }

    private void sendToLogger(String payload) {
        // Keeps the logger's own traffic out of the log.
        if (httpUrl.isLoggerUrl) {
            return;
        }
        FNLogUtil.sendToLogger(payload, true);
    }
}
