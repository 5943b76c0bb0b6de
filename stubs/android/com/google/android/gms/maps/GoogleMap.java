// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map behind a SupportMapFragment. It keeps the markers, circles and camera it is given, so
 * the placeholder view and tests can read them. When the camera stops moving (after moveCamera,
 * animateCamera, or a drag on the view ends) the camera-idle listener is called on the main
 * thread, once per stop.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    /** Width in dp of the whole world at zoom 0 (Web Mercator tiles). */
    private static final double WORLD_DP = 256.0;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable idleNotifier = this::notifyCameraIdle;
    private final Runnable changeNotifier = this::changed;
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;
    private Runnable onChange;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stores the flag: no location permission is checked and no location is shown, while the
     * real map throws a SecurityException without that permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, changeNotifier);
        markers.add(marker);
        changed();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, changeNotifier);
        circles.add(circle);
        changed();
        return circle;
    }

    /**
     * Removes every marker and circle. The camera stays where it is.
     */
    public void clear() {
        markers.clear();
        circles.clear();
        changed();
    }

    /** The markers added since the last clear, oldest first. */
    public List<Marker> getMarkers() {
        // The real GoogleMap has no such getter; returning a copy keeps later adds and clears out
        // of a list already handed out.
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The circles added since the last clear, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(cameraPosition));
        scheduleCameraIdle();
    }

    /**
     * The stand-in has no animation: the camera jumps as with moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * Moves the camera as a finger drag of (dx, dy) dp does: the map content follows the finger,
     * so the target moves the other way, by the distance those dp cover at the current zoom.
     * No idle event is sent until the gesture ends.
     */
    void dragBy(double dxDp, double dyDp) {
        double worldSize = WORLD_DP * Math.pow(2, cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        double x = (target.longitude + 180.0) / 360.0 * worldSize - dxDp;
        double sinLat = Math.sin(Math.toRadians(target.latitude));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize - dyDp;
        y = Math.max(0, Math.min(worldSize, y));
        double lng = x / worldSize * 360.0 - 180.0;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / worldSize) * 2 * Math.PI)) - Math.PI / 2);
        setCamera(new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(cameraPosition.zoom).build());
    }

    /** Called by the view when a drag ends. */
    void gestureEnded() {
        scheduleCameraIdle();
    }

    /** The map's view is gone: like a destroyed map, it calls no more camera-idle listeners. */
    void detach() {
        mainHandler.removeCallbacks(idleNotifier);
        onCameraIdleListener = null;
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        cameraPosition = new CameraPosition.Builder().target(position.target).zoom(zoom).build();
        changed();
    }

    /** Several moves in one main-thread turn end in a single idle event. */
    private void scheduleCameraIdle() {
        mainHandler.removeCallbacks(idleNotifier);
        mainHandler.post(idleNotifier);
    }

    private void notifyCameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
