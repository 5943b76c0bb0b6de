// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves: to a given position, or a zoom change that keeps the target.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Works without setup here; the real factory throws until maps are initialized.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1.0f);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(current -> new CameraPosition.Builder()
                .target(current.target)
                .zoom(current.zoom + amount)
                .build());
    }
}
