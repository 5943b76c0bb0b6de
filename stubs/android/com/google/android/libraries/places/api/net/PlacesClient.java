// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * Answers place searches and place fetches. Made by Places.createClient. Each call returns at
 * once; the task completes on a worker thread, and its listeners run on the main thread unless an
 * executor is given.
 */
public interface PlacesClient {

    /**
     * The library's client also has findCurrentPlace and fetchPhoto.
     */
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
