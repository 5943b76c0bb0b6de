/*
 * Contract for sending a sign-up: the caller passes credentials and an optional callback to
 * registerNewUser, which calls it back once the server accepts.
 */
package com.calvolia.foundation;

import android.view.View;

import com.calvolia.foundation.bean.BNELoginCredentials;

public interface ISignupService {

    /**
     * Sends the sign-up of a new owner, or, when the credentials name a manager, an employee's
     * request to join that manager's site. The callback, when given, runs after the server accepts.
     */
    void registerNewUser(Object activity, View view, boolean showBusy, BNELoginCredentials credentials, ISignupSuccessCallBack callBack);

    /**
     * Implemented by the caller to continue its flow once sign-up succeeds.
     */
    interface ISignupSuccessCallBack {
        void onSignupSuccess();
    }
}
