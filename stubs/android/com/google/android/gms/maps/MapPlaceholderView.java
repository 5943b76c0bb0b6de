// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

/**
 * What SupportMapFragment shows instead of map tiles: a light panel with "Map", the camera, and
 * the position of each marker and circle as text. A one-finger drag moves the camera.
 */
@SuppressLint("ViewConstructor")
final class MapPlaceholderView extends TextView {

    private final GoogleMap map;
    private float lastX, lastY;
    private boolean dragged;

    MapPlaceholderView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setBackgroundColor(Color.rgb(0xE4, 0xEE, 0xE0));
        setTextColor(Color.rgb(0x33, 0x33, 0x33));
        // At the top: the centre stays free for a page's own pin, the lower corners for buttons.
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        map.setOnChange(this::refresh);
        refresh();
    }

    private void refresh() {
        StringBuilder text = new StringBuilder("Map");
        CameraPosition camera = map.getCameraPosition();
        text.append(String.format(Locale.US, "\nCamera: %s (zoom %.1f)", format(camera.target), camera.zoom));
        for (Marker marker : map.getMarkers()) {
            text.append("\nMarker: ").append(format(marker.getPosition()));
            if (marker.isInfoWindowShown()) {
                text.append(" \"").append(marker.getTitle()).append('"');
            }
        }
        for (Circle circle : map.getCircles()) {
            text.append("\nCircle: ").append(format(circle.getCenter()))
                    .append(String.format(Locale.US, " radius %.0f m", circle.getRadius()));
        }
        setText(text);
    }

    private static String format(LatLng point) {
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves pan the camera; a pinch, which zooms the real map, and
                // double taps or flings change nothing here.
                if (event.getPointerCount() == 1) {
                    map.dragBy((event.getX() - lastX) / density, (event.getY() - lastY) / density);
                    dragged = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    map.gestureEnded();
                }
                dragged = false;
                return true;
            default:
                return true;
        }
    }
}
