package com.android.foundation.factory;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.helper.ILoginService;

/**
 * The login service of the app: one instance of the class named by R.string.fn_login_service_class,
 * kept for the life of the process because it carries the state of a login between its steps.
 */
public class FNLoginServiceFactory {
    private static ILoginService service;

    private FNLoginServiceFactory() {
    }

    public static synchronized ILoginService factory() {
        if (service == null) {
            String className = FNApplicationHelper.application().getString(R.string.fn_login_service_class);
            try {
                service = (ILoginService) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the login service " + className, e);
            }
        }
        return service;
    }
}
