/*
 * Single shared factory that reads the access map of the logged-in user held by the application.
 */
package com.calvolia.foundation.factory;

import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.entity.EOCurrentUser;

/**
 * Looks up the logged-in user's access to an action (or screen element) key.
 */
public class HWAjaxAccessDetailFactory {

    /**
     * The factory keeps no state, so one eagerly created instance serves all callers.
     */
    private static final HWAjaxAccessDetailFactory FACTORY = new HWAjaxAccessDetailFactory();

    public static HWAjaxAccessDetailFactory factory() {
        return FACTORY;
    }

    /**
     * Null when no user is logged in or the user's access to the key is not restricted.
     */
    public BNEAccessDetail accessDetail(String accessKey) {
        EOCurrentUser user = FNApplicationHelper.application(HWApplication.class).getLoggedInUser();
        // Each call reads the current logged-in user, so access follows a change of user without
        // caching.
        if (user == null || user.accessDetailMap == null || accessKey == null) {
            return null;
        }
        // A key that is not listed gives null, which callers must treat as unrestricted, matching
        // the map's own rule.
        return user.accessDetailMap.get(accessKey);
    }
}
