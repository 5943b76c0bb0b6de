/*
 * Holds a page id and a fragment class name, which gson fills through the no-argument constructor
 * and the protected fields, and builds the page's fragment by reflection. newFragmentInstance and
 * the subclass's header lookup both go through instantiate, so every class name is checked and
 * created the same way.
 */
package com.android.foundation.ui.model;

import androidx.fragment.app.Fragment;

/**
 * One page of a paged screen, read with gson from a JSON asset (the login screen reads
 * assets/auth_page_config.json as a list of these). JSON fields:
 * <pre>
 *   "id"       : the page id that code opens the page by, e.g. "LOGIN_PAGE"
 *   "fragment" : the full class name of the page's fragment (a public androidx Fragment with a
 *                public no-argument constructor)
 * </pre>
 * Example: {"id":"LOGIN_PAGE","fragment":"com.calvolia.foundation.ui.fragment.HWLoginFragment"}
 */
public class FNMenuComp {

    protected String id;
    protected String fragment;

    public FNMenuComp() {
    }

    public FNMenuComp(String id, String fragment) {
        this.id = id;
        this.fragment = fragment;
    }

    public String getId() {
        return id;
    }

    /** The fragment class name as written in the JSON. */
    public String getFragment() {
        return fragment;
    }

    /**
     * Creates a new instance of the fragment class on every call; the caller keeps the instance
     * it shows. A missing or wrong class name fails with an IllegalStateException naming it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T newFragmentInstance() {
        // The cast to T is unchecked: a caller that expects a narrower Fragment type than the
        // class really has gets a ClassCastException where it assigns the result, not here.
        return (T) instantiate(fragment);
    }

    protected static Fragment instantiate(String className) {
        // The name is trimmed before lookup, and a null or blank name fails before any reflection
        // runs.
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalStateException("No fragment class given");
        }
        try {
            Class<?> cls = Class.forName(className.trim());
            // ReflectiveOperationException covers an unknown class, a class with no public
            // no-argument constructor, an abstract class and a constructor that throws.
            // ClassCastException covers a class that is not a Fragment. Both become the
            // IllegalStateException below.
            return (Fragment) cls.getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create fragment " + className, e);
        }
    }
}
