/*
 * Replaces Robolectric's handling of Filter.filter(constraint, listener) with a pass-through to
 * the framework's own implementation, reached through a reflector bound to the filter instance
 * being shadowed.
 */
package com.ralrotix.zipclock;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's own Filter shadow filters on the calling (main) thread; Android filters on a
 * worker thread and publishes on the caller's. Filters that block (a place search waits on its
 * task, which may not be done on the main thread) need Android's way: this shadow runs the real
 * Filter.filter. Registered in robolectric.properties.
 */
@Implements(Filter.class)
public class RealFilterShadow {

    @RealObject
    private Filter realFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        // The call goes through the reflector rather than straight to realFilter, because a direct
        // call would land in this shadow again.
        reflector(FilterReflector.class, realFilter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
