// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by GoogleMap.addMarker from its options.
 */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final Runnable onChange;
    /**
     * Never cleared here, even when another marker shows its window, while the library shows one
     * info window at a time and has hideInfoWindow.
     */
    private boolean infoWindowShown;

    /**
     * @param onChange run after a change, so the map view redraws
     */
    public Marker(MarkerOptions options, Runnable onChange) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Shows the title above the marker. A marker without a title has no info window.
     */
    public void showInfoWindow() {
        if (title == null) return;
        infoWindowShown = true;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
