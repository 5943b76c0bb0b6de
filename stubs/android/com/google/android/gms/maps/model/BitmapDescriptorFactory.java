// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons. Hues are colour-wheel degrees in [0, 360).
 */
public final class BitmapDescriptorFactory {

    /**
     * Only two of the library's hue constants exist here.
     */
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0.0f || hue >= 360.0f) {
            throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue);
    }
}
