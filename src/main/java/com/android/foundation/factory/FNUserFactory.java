package com.android.foundation.factory;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.entity.FNUser;

import java.lang.reflect.Type;

/**
 * Holds the login state of the running app: the login response and the logged-in user, and names
 * the user's class (R.string.fn_user_class) that the customer data request is read as.
 */
public class FNUserFactory {
    private static FNUserFactory factory;

    private FNUser loggedInUser;
    private Object loginResponse;
    private Class<?> userClass;

    public static synchronized FNUserFactory factory() {
        if (factory == null) {
            factory = new FNUserFactory();
        }
        return factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends FNUser> T getLoggedInUser() {
        return (T) loggedInUser;
    }

    public void setLoggedInUser(FNUser loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    /**
     * The held login response as the given class; null when none is held or it is of another
     * class.
     */
    public <T> T getLoginResponse(Class<T> responseClass) {
        return responseClass.isInstance(loginResponse) ? responseClass.cast(loginResponse) : null;
    }

    public void setLoginResponse(Object loginResponse) {
        this.loginResponse = loginResponse;
    }

    public synchronized Type userClass() {
        if (userClass == null) {
            String className = FNApplicationHelper.application().getString(R.string.fn_user_class);
            try {
                userClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("User class not found: " + className, e);
            }
        }
        return userClass;
    }
}
