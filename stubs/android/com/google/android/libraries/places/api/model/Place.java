// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place as fetched: only the fields the request asked for are set, the others are null.
 */
public final class Place {

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * The fields a fetch can ask for.
     */
    public enum Field {
        /**
         * ADDRESS_COMPONENTS can be requested, but this Place has no getter for it, unlike the
         * library's Place.
         */
        ID, NAME, LAT_LNG, ADDRESS, ADDRESS_COMPONENTS
    }
}
