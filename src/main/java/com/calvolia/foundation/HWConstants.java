/*
 * Holds a constant selection argument for finding the shared-device row in content provider
 * queries.
 */
package com.calvolia.foundation;

public class HWConstants {

    /**
     * Selection argument for the "key = ?" selection of the shared-device row in the calvolia
     * content providers.
     */
    public static final String[] SELECTION_ARG_SHAREDDEVICE = {"shared_device"};
}
