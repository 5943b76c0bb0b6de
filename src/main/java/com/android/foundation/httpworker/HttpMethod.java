/*
 * The three request verbs; requestMethod() returns one and FNHttpUtil passes it to the client.
 */
package com.android.foundation.httpworker;

/**
 * HTTP request methods. toString() gives the method name as sent on the wire.
 */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
