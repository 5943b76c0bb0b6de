// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps.model;

/**
 * A marker icon. The stand-in only knows the default pin, tinted by a hue in degrees.
 */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * The library's BitmapDescriptor has no such getter.
     */
    public float getHue() {
        return hue;
    }
}
