package com.android.foundation.factory;

import android.app.Activity;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;

/**
 * Names the main activity opened after login (R.string.fn_main_activity_class).
 */
public class FNMainActivityFactory {
    private static FNMainActivityFactory factory;

    private Class<? extends Activity> activityClass;

    public static synchronized FNMainActivityFactory factory() {
        if (factory == null) {
            factory = new FNMainActivityFactory();
        }
        return factory;
    }

    public synchronized Class<? extends Activity> activityClass() {
        if (activityClass == null) {
            String className = FNApplicationHelper.application().getString(R.string.fn_main_activity_class);
            try {
                activityClass = Class.forName(className).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Main activity class not found: " + className, e);
            }
        }
        return activityClass;
    }
}
