// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps;

/**
 * Receives the map from SupportMapFragment.getMapAsync, on the main thread.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
