/*
 * Holds framework-wide constant values in a class with a private constructor, so it is never
 * instantiated.
 */
package com.android.foundation.util;

/**
 * Constant values of the framework.
 */
public final class FNConstants {

    /** Text colour of rows shown as inactive or secondary (ARGB; the same as R.color.lightBlack). */
    public static final int lightBlackColor = 0xFF424242;

    private FNConstants() {
    }
}
