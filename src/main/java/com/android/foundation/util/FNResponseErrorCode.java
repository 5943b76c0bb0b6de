/*
 * Maps an error code, given as text or any object, to a constant and from there to a message
 * string resource. fromIID looks the code up by constant name, and userMessage builds the text
 * through FNStringUtil.
 */
package com.android.foundation.util;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;

/**
 * Custom error codes of a server reply ("customErrorCode") and of the client itself (MOB*). The
 * name of each constant is the code as it travels.
 */
public enum FNResponseErrorCode {
    /** Client side: no URL, no connection, or a reply that could not be read. */
    MOB001(R.string.networkErrorOccured),
    /** Server side: the app is not subscribed for the customer. */
    FN500(R.string.app_not_subscribed),
    /** Server side: the user may not use the app. */
    FN501(R.string.unauthorized);

    private final int messageResId;

    FNResponseErrorCode(int messageResId) {
        this.messageResId = messageResId;
    }

    /**
     * The constant whose name equals the given code, compared as text ignoring case and
     * surrounding blanks. Null, empty or unknown codes give null.
     */
    public static FNResponseErrorCode fromIID(Object code) {
        if (code == null) {
            return null;
        }
        // Any object is read through toString and trimmed, so " fn500 " finds FN500, while a
        // number such as 500 matches nothing and gives null.
        String id = code.toString().trim();
        for (FNResponseErrorCode errorCode : values()) {
            if (errorCode.name().equalsIgnoreCase(id)) {
                return errorCode;
            }
        }
        return null;
    }

    public int messageResId() {
        return messageResId;
    }

    /**
     * The text shown to the user for this code. FN500's text names the app.
     */
    public String userMessage() {
        if (this == FN500) {
            // FN500's text takes the app name as its format argument; the other texts are read
            // unformatted.
            return FNStringUtil.getStringForID(messageResId, FNApplicationHelper.application().appName());
        }
        return FNStringUtil.getStringForID(messageResId);
    }
}
