/*
 * Holds one sign-up service instance, created when the class loads, and returns it to every
 * caller.
 */
package com.calvolia.foundation.factory;

import com.calvolia.foundation.ISignupService;
import com.calvolia.foundation.services.HWSignupService;

public class HWSignupServiceFactory {

    private static final ISignupService SERVICE = new HWSignupService();

    public static ISignupService factory() {
        return SERVICE;
    }
}
