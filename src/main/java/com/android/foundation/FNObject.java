/*
 * Lets subclasses call FNObjectUtil's emptiness checks as instance methods. Each method forwards
 * its argument unchanged and returns the util's answer as it is.
 */
package com.android.foundation;

import com.android.foundation.util.FNObjectUtil;

/**
 * Base of framework objects, with the emptiness checks they use (those of FNObjectUtil).
 */
public abstract class FNObject {

    public boolean isEmpty(Object object) {
        return FNObjectUtil.isEmpty(object);
    }

    public boolean isNonEmpty(Object object) {
        return FNObjectUtil.isNonEmpty(object);
    }

    public boolean isEmptyStr(Object text) {
        return FNObjectUtil.isEmptyStr(text);
    }

    public boolean isNonEmptyStr(Object text) {
        return FNObjectUtil.isNonEmptyStr(text);
    }
}
