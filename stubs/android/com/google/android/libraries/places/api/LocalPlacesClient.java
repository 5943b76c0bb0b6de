// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client Places.createClient gives. It answers from places.json, read once from the class
 * path beside this class: a search returns the places whose name or address holds the query
 * (ignoring case), in file order; a fetch returns the place with the id, or fails with an
 * ApiException when there is none.
 */
final class LocalPlacesClient implements PlacesClient {

    private static final String PLACE_FILE = "places.json";

    /**
     * Requests run one at a time on this one daemon thread, reading a bundled file, while the
     * library sends them to the Places web service.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "places-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private static List<PlaceRecord> places;

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(WORKER, () -> {
            // The session token and location bias are ignored here, while the library uses the
            // bias to favour nearby results.
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            String needle = query.toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (PlaceRecord record : places()) {
                if (record.name.toLowerCase(Locale.ROOT).contains(needle)
                        || record.address.toLowerCase(Locale.ROOT).contains(needle)) {
                    predictions.add(new AutocompletePrediction(record.id, record.name, record.address, query));
                }
            }
            return FindAutocompletePredictionsResponse.newInstance(predictions);
        });
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.call(WORKER, () -> {
            for (PlaceRecord record : places()) {
                if (record.id.equals(request.getPlaceId())) {
                    // ADDRESS_COMPONENTS is accepted but never filled here, while the library
                    // would return the address components.
                    List<Place.Field> fields = request.getPlaceFields();
                    Place place = new Place(
                            fields.contains(Place.Field.ID) ? record.id : null,
                            fields.contains(Place.Field.NAME) ? record.name : null,
                            fields.contains(Place.Field.ADDRESS) ? record.address : null,
                            fields.contains(Place.Field.LAT_LNG) ? new LatLng(record.latitude, record.longitude) : null);
                    return FetchPlaceResponse.newInstance(place);
                }
            }
            throw new ApiException(new Status(CommonStatusCodes.ERROR, "No place with id " + request.getPlaceId()));
        });
    }

    /** Runs on the worker thread only, so the list needs no lock. */
    private static List<PlaceRecord> places() throws IOException {
        if (places == null) {
            InputStream in = LocalPlacesClient.class.getResourceAsStream(PLACE_FILE);
            // A missing file fails each task with an IOException, not the ApiException the library
            // reports its errors with.
            if (in == null) {
                throw new IOException(PLACE_FILE + " is not on the class path beside " + LocalPlacesClient.class.getName());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                places = new Gson().fromJson(reader, new TypeToken<List<PlaceRecord>>() { }.getType());
            }
        }
        return places;
    }

    /** One entry of places.json. */
    private static final class PlaceRecord {
        String id;
        String name;
        String address;
        double latitude;
        double longitude;
    }
}
