// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps.model;

/**
 * A circle on the map, made by GoogleMap.addCircle from its options. The radius is in metres.
 */
public final class Circle {

    /**
     * Center, radius and fill are fixed here, while the library's Circle has setters for them.
     */
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final Runnable onChange;
    private int strokeColor;
    /**
     * Starts at 10, the library's default, because these options carry no width.
     */
    private float strokeWidth = 10.0f;

    /**
     * @param onChange run after a change, so the map view redraws
     */
    public Circle(CircleOptions options, Runnable onChange) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("A circle needs a center.");
        }
        if (options.getRadius() < 0) {
            throw new IllegalArgumentException("radius must be >= 0");
        }
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.onChange = onChange;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        onChange.run();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        if (width < 0) {
            throw new IllegalArgumentException("line width is negative");
        }
        strokeWidth = width;
        onChange.run();
    }
}
