/*
 * Shared-device record; the customer and site keys are boxed so a missing one stays null.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWObject;

/**
 * The shared-device record kept in the calvolia content provider: the app instance URL, customer
 * and site of the device, and whether employees log in with a unique PIN.
 */
public class EOSharedDevice extends HWObject {

    public String appUrl;
    public Long scPK;
    public Long ssPK;
    public String siteName;
    public boolean isChkHccapEmpPinLogin;

    /**
     * Needs both the build's PIN login flag and the customer's unique-PIN setting.
     */
    public boolean enablePinBasedLogin() {
        // e.g. a build without PIN login gives false even when the customer has unique PINs set.
        return hwApplication().enablePinBasedLogin() && isChkHccapEmpPinLogin;
    }
}
