/*
 * Lists the three ways of reading a response; FNHttpUtil passes IHTTPReq.resultType() to every
 * FNHttpClient it builds.
 */
package com.android.foundation.httpworker;

/**
 * How a response body is read: JSON_FND is the framework envelope (FNHttpResponse), JSON_DEF any
 * JSON value kept as the result, STREAM the open input stream.
 */
public enum HttpResultType {
    JSON_FND,
    JSON_DEF,
    STREAM
}
