// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps.model;

/**
 * What a circle looks like and where it goes, handed to GoogleMap.addCircle. The radius is in
 * metres.
 */
public final class CircleOptions {

    /**
     * The library's options also hold stroke width, z-index and visibility; only these four exist
     * here.
     */
    private LatLng center;
    private double radius;
    private int strokeColor = 0xFF000000;
    private int fillColor = 0x00000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
