// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

/**
 * The place a fetch found.
 */
public final class FetchPlaceResponse {

    private final Place place;

    private FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public static FetchPlaceResponse newInstance(Place place) {
        return new FetchPlaceResponse(place);
    }

    public Place getPlace() {
        return place;
    }
}
