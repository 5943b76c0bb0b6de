/*
 * Runs IHTTPReq requests and reports each outcome to an IHttpCallback. doRequest checks the
 * network, may show a spinner, and hands execute to a shared thread pool. It then posts the result
 * back to the main looper. execute calls send, which walks the URL list. It may then re-login and
 * resend, deserialize the result and log chosen error codes. deliver calls the callback, picks a
 * message through FNResponseUtil and may show it in an FNAlertDialog. afterMessage runs once that
 * dialog closes and may reset device data. The executor is the only state the class keeps.
 */
package com.android.foundation.httpworker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNUtil;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds requests and runs them off the main thread. Callbacks come on the main looper:
 * onHttpSuccess or onHttpFailure first, then onHttpMsgDlgDismiss when the response's message
 * dialog is closed (right away when none is shown). The URLs of a request are tried in order
 * while the connection itself fails. A 401 reply while a user is logged in (an expired session)
 * triggers one silent re-login (ILoginService.reLogin) and one retry.
 */
public final class FNHttpUtil {
    /**
     * A cached pool gives each request an idle thread or a new one. Requests therefore run in
     * parallel, and their replies may arrive in any order. Threads left idle for a minute are
     * reclaimed.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private FNHttpUtil() {
    }

    /**
     * A POST request of the framework body with the given action, source view and URLs.
     */
    public static FNHttpRequest initPostRequest(String actionId, FNView view, List<FNHttpUrl> urls) {
        FNHttpRequest request = new FNHttpRequest(actionId);
        request.setUrls(urls);
        request.setMetaData(view);
        return request;
    }

    /**
     * Same as the overload above, but the request's view metadata stays unset.
     */
    public static FNHttpRequest initPostRequest(String actionId, List<FNHttpUrl> urls) {
        FNHttpRequest request = new FNHttpRequest(actionId);
        request.setUrls(urls);
        return request;
    }

    /**
     * Runs the request with the busy indicator.
     */
    public static void doRequest(IHttpCallback callback, IHTTPReq request) {
        doRequest(callback, request, true);
    }

    /**
     * Runs the request without the busy indicator; the request's own flags still decide which
     * dialogs are shown.
     */
    public static void doBackgroundRequest(IHttpCallback callback, IHTTPReq request) {
        doRequest(callback, request, false);
    }

    public static void doRequest(IHttpCallback callback, IHTTPReq request, boolean showBusy) {
        // With checkInternet on and no network, nothing is sent. An error response is built with
        // evaluateError(-1, MOB001) and delivered at once on the calling thread, before doRequest
        // returns. showInternetError, not showError, decides the dialog.
        if (request.checkInternet() && !FNNetworkUtil.isNetworkAvailable()) {
            FNHttpResponse response = new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB001);
            deliver(callback, request, response, request.showInternetError());
            return;
        }
        // The spinner goes up before the work is queued. It is taken down just before delivery, so
        // it is never on screen together with the message dialog.
        ProgressDialog busyDialog = showBusy ? showBusy() : null;
        // The handler is created here so the worker thread can post back to the main looper,
        // whatever thread called doRequest.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            FNHttpResponse response = execute(request);
            mainHandler.post(() -> {
                hideBusy(busyDialog);
                // Errors consult showError and successes showInfo. For example, a failed request
                // with showError true gives onHttpFailure, then an alert, then onHttpMsgDlgDismiss
                // when the alert closes.
                deliver(callback, request, response, response.isError() ? request.showError() : request.showInfo());
            });
        });
    }

    /**
     * Sends the request on the calling thread: each URL in turn until one answers, with one
     * re-login and retry on 401. The result is deserialized unless the request turns that off.
     */
    static FNHttpResponse execute(IHTTPReq request) {
        // The first send tries all the URLs. A 401 while a user is logged in asks the login
        // service to re-login on this worker thread. Only if reLogin returns true is the whole URL
        // walk repeated, once; a second 401 is returned as it is.
        FNHttpResponse response = send(request);
        FNApplication application = FNApplicationHelper.application();
        if (response.responseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && application.getLoggedInUser() != null) {
            if (FNLoginServiceFactory.factory().reLogin(request.actionId())) {
                response = send(request);
            }
        }
        // Deserialization uses the request's result type and key. It is skipped for errors, which
        // are returned as the client produced them.
        if (request.doResponseProcessing() && !response.isError()) {
            response.deserializeResult(request.resultEntityType(), request.resultKey());
        }
        // An error is logged only if its customErrorCode is in the request's list. It is logged
        // with the exception's stack trace when there is one, otherwise as "actionId: message",
        // and never with the context report.
        if (response.isError() && response.customErrorCode != null
                && request.customCodesToLogException().contains(response.customErrorCode)) {
            Exception exception = response.exception();
            if (exception != null) {
                FNExceptionUtil.logException(exception, false);
            } else {
                FNLogUtil.sendToLogger(request.actionId() + ": " + response.message());
            }
        }
        return response;
    }

    private static FNHttpResponse send(IHTTPReq request) {
        // At least one attempt is made even when the request reports no URLs. For example, if the
        // first of three URLs refuses the connection and the second answers 500, the 500 is
        // returned and the third is never tried. Passing false keeps the list intact for the 401
        // retry.
        int urlCount = Math.max(1, request.urlCount());
        FNHttpResponse response = null;
        for (int index = 0; index < urlCount; index++) {
            FNHttpUrl url = request.urlForIndex(index, false);
            response = new FNHttpClient(url, request.postContent(), request.requestHeaders(), request.contentType(),
                    request.resultType(), request.isVerifyHostName()).doRequest(request.requestMethod());
            // Only a failed connection (-1) moves on to the next URL; any server answer is final.
            if (response.responseCode() != -1) {
                break;
            }
        }
        // When every URL fails to connect, the last URL's response is returned.
        return response;
    }

    /**
     * The callback runs before any dialog, so the caller sees the result even when no dialog is
     * shown. With a null callback the dialog and the device reset still happen.
     */
    private static void deliver(IHttpCallback callback, IHTTPReq request, FNHttpResponse response, boolean showDialog) {
        if (callback != null) {
            if (response.isError()) {
                callback.onHttpFailure(request, response);
            } else {
                callback.onHttpSuccess(request, response);
            }
        }
        FNResponseUtil responseUtil = FNResponseUtil.util();
        String message = responseUtil.messageFor(request.actionId(), response);
        Activity activity = FNApplicationHelper.application().getActivity();
        // A blank message, a missing or finishing activity, or showDialog false skips the dialog.
        // afterMessage then runs straight away, so onHttpMsgDlgDismiss still arrives.
        if (showDialog && message != null && !message.trim().isEmpty() && activity != null && !activity.isFinishing()) {
            FNAlertDialog dialog = new FNAlertDialog(activity, false, responseUtil.showsAsWarning(request.actionId(), response));
            // The follow-up step is attached to the dismiss listener. onHttpMsgDlgDismiss and any
            // device reset therefore wait until the user closes the alert.
            dialog.setOnDismissListener(d -> afterMessage(callback, request, response));
            dialog.show(message);
        } else {
            afterMessage(callback, request, response);
        }
    }

    /**
     * Ends the delivery sequence. The dismiss callback always runs before the device data reset
     * below.
     */
    private static void afterMessage(IHttpCallback callback, IHTTPReq request, FNHttpResponse response) {
        if (callback != null) {
            callback.onHttpMsgDlgDismiss(request, response);
        }
        // The server ends the session: the device's login data goes, unless the request keeps it.
        if (response.isError() && response.doLogOut && request.allowResetDevice()) {
            FNUtil.resetDeviceData();
        }
    }

    /**
     * A spinner over the current activity while the request runs; null without an activity.
     */
    private static ProgressDialog showBusy() {
        FNApplication application = FNApplicationHelper.application();
        Activity activity = application != null ? application.getActivity() : null;
        // A missing application or a finishing activity gives no spinner. The request still runs,
        // and hideBusy then has nothing to close.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        // The dialog is not cancelable, so the back key cannot remove it while the request runs;
        // only hideBusy closes it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static void hideBusy(ProgressDialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException ignored) {
            // its activity is already gone
        }
    }
}
