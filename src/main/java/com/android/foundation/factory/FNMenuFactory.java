package com.android.foundation.factory;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNFileUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The menus of the main activity for the logged-in user. They are read from the asset
 * menu_config.json, a JSON list of FNMenuItem in display order (see FNMenuItem for the fields).
 * An item's "roles" name predicates of the logged-in user: the role "manager" is held when the
 * user's isManager() (or boolean field isManager) is true. An item without roles is for everyone.
 * Items whose fragment class is not in the build are skipped. The list is built once per user
 * (again when another user logs in); reset() makes the next call build it again.
 */
public class FNMenuFactory {

    private static final String MENU_CONFIG_ASSET = "menu_config.json";
    private static FNMenuFactory factory;

    private ArrayList<FNMenuItem> menus;
    private Object menusUser;

    public static FNMenuFactory factory() {
        if (factory == null) {
            factory = new FNMenuFactory();
        }
        return factory;
    }

    /** Forgets the menus of the current user (logout, change of organisation). */
    public void reset() {
        menus = null;
    }

    /** The menus the logged-in user may open, in the order of the asset. */
    public ArrayList<FNMenuItem> menus() {
        Object user = FNApplicationHelper.application().getLoggedInUser();
        if (menus == null || menusUser != user) {
            menusUser = user;
            menus = loadMenus(user);
        }
        return menus;
    }

    /** The user's menu with the given id, or null. */
    public FNMenuItem menuForId(String id) {
        if (id == null) {
            return null;
        }
        for (FNMenuItem item : menus()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    private ArrayList<FNMenuItem> loadMenus(Object user) {
        List<FNMenuItem> all = FNFileUtil.assetFileToObject(MENU_CONFIG_ASSET, new TypeToken<ArrayList<FNMenuItem>>() {
        }.getType());
        ArrayList<FNMenuItem> list = new ArrayList<>();
        if (all == null) {
            return list;
        }
        for (FNMenuItem item : all) {
            if (item != null && isFragmentInBuild(item.getFragment()) && isAllowed(item, user)) {
                list.add(item);
            }
        }
        return list;
    }

    private static boolean isFragmentInBuild(String className) {
        if (className == null || className.trim().isEmpty()) {
            return false;
        }
        try {
            return Fragment.class.isAssignableFrom(Class.forName(className.trim()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static boolean isAllowed(FNMenuItem item, Object user) {
        List<String> roles = item.getRoles();
        if (roles == null || roles.isEmpty()) {
            return true;
        }
        if (user == null) {
            return false;
        }
        for (String role : roles) {
            if (hasRole(user, role)) {
                return true;
            }
        }
        return false;
    }

    /** True when the user's is&lt;Role&gt;() method, or else its boolean is&lt;Role&gt; field, is true. */
    private static boolean hasRole(Object user, String role) {
        if (role == null || role.trim().isEmpty()) {
            return false;
        }
        String name = "is" + role.substring(0, 1).toUpperCase(Locale.ROOT) + role.substring(1);
        try {
            Method method = user.getClass().getMethod(name);
            return Boolean.TRUE.equals(method.invoke(user));
        } catch (ReflectiveOperationException e) {
            // No such method: the role may be a plain flag.
        }
        for (Class<?> cls = user.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return Boolean.TRUE.equals(field.get(user));
            } catch (ReflectiveOperationException e) {
                // Not declared here: look in the superclass.
            }
        }
        return false;
    }
}
