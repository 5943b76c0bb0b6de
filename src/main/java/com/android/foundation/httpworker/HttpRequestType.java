/*
 * The body mode a request reports through IHTTPReq.requestType(); there are two modes.
 */
package com.android.foundation.httpworker;

/**
 * How a request body is built: JSON_FND is the framework map (queryParamHash, objectHash,
 * selectedObjectHash, metaDataHash), STREAM sends a raw input stream.
 */
public enum HttpRequestType {
    JSON_FND,
    STREAM
}
