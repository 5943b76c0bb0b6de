/*
 * Implemented by the code that starts requests; only onHttpSuccess must be written.
 */
package com.android.foundation.httpworker;

/**
 * Receives the outcome of a request on the main thread. onHttpSuccess or onHttpFailure comes
 * first; onHttpMsgDlgDismiss follows once the message dialog of the response is closed, or right
 * away when no dialog is shown.
 */
public interface IHttpCallback {

    void onHttpSuccess(IHTTPReq request, FNHttpResponse response);

    /**
     * Does nothing by default. An implementer that leaves it out ignores failures, apart from the
     * dialog FNHttpUtil shows.
     */
    default void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
    }

    default void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
    }
}
