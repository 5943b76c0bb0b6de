/*
 * Adds menu data to the page description. getTitle turns the stored name into display text through
 * FNStringUtil on every call. headerFragmentInstance builds the optional header through the same
 * reflective path as the page fragment, and roles is kept as gson read it.
 */
package com.android.foundation.ui.model;

import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNStringUtil;

import java.util.List;

/**
 * One entry of the main activity's menu. Besides the page id and fragment of FNMenuComp it has a
 * title, an optional header fragment shown above the page, and the roles allowed to see it. JSON
 * fields (gson):
 * <pre>
 *   "id"             : menu id, e.g. "MENU_MESSAGE"; per-menu data is stored under it
 *   "title"          : the name of a string resource, or the text itself when no such resource exists
 *   "fragment"       : full class name of the page fragment
 *   "headerFragment" : optional full class name of the header fragment (an FNFragment)
 *   "roles"          : optional list of roles that see the item; empty or absent means everyone
 * </pre>
 */
public class FNMenuItem extends FNMenuComp {

    protected String title;
    protected String headerFragment;
    /**
     * Null when the JSON has no "roles" key, so callers get null rather than an empty list.
     */
    protected List<String> roles;

    public FNMenuItem() {
    }

    public FNMenuItem(String id, String title, String fragment) {
        super(id, fragment);
        this.title = title;
    }

    /**
     * The title text: the string resource named by "title" when the app has one, else "title" as
     * written.
     */
    public String getTitle() {
        // The resource lookup runs on each call; a title with no string resource of that name
        // comes back unchanged.
        return title == null ? null : FNStringUtil.getStringForName(title);
    }

    public List<String> getRoles() {
        return roles;
    }

    /**
     * A new instance of the header fragment, or null when the item names none (the activity then
     * uses its default header).
     */
    public FNFragment headerFragmentInstance() {
        if (headerFragment == null || headerFragment.trim().isEmpty()) {
            return null;
        }
        // instantiate only checks that the class is a Fragment, so a Fragment that is not an
        // FNFragment fails here with a plain ClassCastException, not an IllegalStateException.
        return (FNFragment) instantiate(headerFragment);
    }
}
