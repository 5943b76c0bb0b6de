/*
 * Holds the single content type the layer offers, JSON, with its header text kept in value.
 */
package com.android.foundation.httpworker;

/**
 * Content types of a request body. toString() gives the header value.
 */
public enum HttpContentType {
    APP_JSON("application/json");

    private final String value;

    HttpContentType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
