/*
 * Fills the base response util's map with two action names, both given the same value 0, through
 * the loadAjaxMsgMap hook that the base class calls.
 */
package com.calvolia.foundation.util;

import com.android.foundation.httpworker.FNResponseUtil;

/**
 * The calvolia layer's response util: the sign-up actions show the server's message. Apps extend
 * it with their own actions (R.string.fn_response_util_class names the one in force).
 */
public class HWResponseUtil extends FNResponseUtil {

    @Override
    protected void loadAjaxMsgMap() {
        addToMap("HWLoginBean_signup", 0);
        addToMap("HWLoginBean_requestToAddEmployee", 0);
    }
}
