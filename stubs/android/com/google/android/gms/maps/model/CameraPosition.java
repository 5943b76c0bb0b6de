// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps.model;

/**
 * Where the map camera points: the target at the centre of the view and the zoom level.
 */
public final class CameraPosition {

    /**
     * The library's class also has tilt and bearing and a public constructor; here only the
     * Builder makes one.
     */
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            if (target == null) {
                throw new NullPointerException("CameraPosition needs a target");
            }
            return new CameraPosition(target, zoom);
        }
    }
}
