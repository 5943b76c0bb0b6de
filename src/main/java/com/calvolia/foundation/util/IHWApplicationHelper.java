/*
 * Default methods that let any implementing class reach the application object, its current login
 * response and its selected object without holding a reference. Each call looks the application up
 * again.
 */
package com.calvolia.foundation.util;

import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;

/**
 * Access to the calvolia application and its login state for classes outside the HWObject tree.
 */
public interface IHWApplicationHelper {

    default HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    default EOLoginResponse loginResponse() {
        // Null after logout, since doLogout clears it.
        return hwApplication().getLoginResponse();
    }

    default EOSelectedObject selectedObject() {
        return hwApplication().selectedObject();
    }
}
