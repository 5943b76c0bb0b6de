/*
 * Gives static code the FNApplication instance that its constructor records, cast to the caller's
 * type.
 */
package com.android.foundation;

/**
 * Static access to the running application.
 */
public final class FNApplicationHelper {

    private FNApplicationHelper() {
    }

    /**
     * The running application, typed as the caller needs; null before it is created.
     */
    @SuppressWarnings("unchecked")
    public static <T extends FNApplication> T application() {
        return (T) FNApplication.instance();
    }

    /**
     * Class.cast throws here rather than at the caller when the class is wrong; a null instance
     * passes through as null.
     */
    public static <T extends FNApplication> T application(Class<T> applicationClass) {
        return applicationClass.cast(FNApplication.instance());
    }
}
