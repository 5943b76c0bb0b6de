/*
 * Wraps the Places SDK for address autocomplete: filter() hands a keyword to an Android Filter,
 * whose worker-thread performFiltering calls performSearch, which blocks on a prediction request
 * and wraps each prediction as a GooglePlacesResult; publishResults then delivers the list to the
 * most recently supplied callback. findPlace fetches details for a chosen place ID. Both requests
 * share one autocomplete session token: init creates a fresh token whenever isTokenDestroyed is
 * set, and findPlace or any failure sets it, so a search and selection form one session and the
 * next search starts a new one.
 */
package com.calvolia.foundation;

import android.widget.Filter;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNObject;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.util.FNObjectUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GooglePlaceService {

    /**
     * Lazily created single instance; service() creates it on first call and returns the same
     * object afterwards.
     */
    private static GooglePlaceService service;

    private AutocompleteSessionToken token;
    private PlacesClient placesClient;
    /**
     * Starts true so the first init() creates a token; set again after a place fetch or a failure
     * to force a new session.
     */
    private boolean isTokenDestroyed = true;
    /**
     * Replaced on each filter() call; publishResults reads it at publish time, so results go to
     * whichever callback was set last.
     */
    private IGooglePlaceCallback callback;
    /**
     * Built on the first filter() call and reused for every later keyword.
     */
    private Filter mFilter;

    private GooglePlaceService() {
        init();
    }

    public static GooglePlaceService service() {
        if (service == null) {
            service = new GooglePlaceService();
        }
        return service;
    }

    /**
     * Runs on construction and before every search; SDK setup uses the application's activity and
     * places API key, and on any exception the token is flagged for renewal so the next call tries
     * again.
     */
    private void init() {
        try {
            if (!Places.isInitialized()) {
                HWApplication app = FNApplicationHelper.application(HWApplication.class);
                Places.initialize(app.getActivity(), app.placesAPIKey());
                placesClient = Places.createClient(app.getActivity());
            }
            if (isTokenDestroyed) {
                token = AutocompleteSessionToken.newInstance();
                isTokenDestroyed = false;
            }
        } catch (Exception e) {
            FNExceptionUtil.logException(e, true);
            isTokenDestroyed = true;
        }
    }

    /**
     * Called from the filter's background thread because Tasks.await blocks for up to 60 seconds;
     * returns an empty list, never null, on timeout, interruption, an unsuccessful task or no
     * predictions.
     */
    private ArrayList<GooglePlacesResult> performSearch(String key) {
        // Refreshes the session token if findPlace or an earlier error marked it destroyed.
        init();
        ArrayList<GooglePlacesResult> suggestions = new ArrayList<>();
        try {
            FindAutocompletePredictionsRequest predictionsRequest = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(null)
                .setSessionToken(token)
                .setQuery(key)
                .build();

            Task<FindAutocompletePredictionsResponse> response = placesClient.findAutocompletePredictions(predictionsRequest);
            Tasks.await(response, 60, TimeUnit.SECONDS);

            FindAutocompletePredictionsResponse predictions;

            if (response.isSuccessful()) {
                predictions = response.getResult();
            } else {
                predictions = null;
            }

            if (predictions != null) {
                for (AutocompletePrediction prediction : predictions.getAutocompletePredictions()) {
                    suggestions.add(new GooglePlacesResult(prediction));
                }
            }

        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            FNExceptionUtil.logException(e, true);
            // A failed search abandons the current session so the next search gets a new token.
            isTokenDestroyed = true;
        }
        return suggestions;
    }


    /**
     * Does nothing when placeId is empty or listener is missing; otherwise the listener receives
     * the ID, name, coordinates, address and address components when the fetch completes.
     */
    public void findPlace(String placeId, OnCompleteListener<FetchPlaceResponse> listener) {
        if (!FNObjectUtil.isEmptyStr(placeId) && !FNObjectUtil.isEmpty(listener)) {
            try {
                // Specify the fields to return.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);

                // Construct a request object, passing the place ID and fields array.
                FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).setSessionToken(token).build();
                placesClient.fetchPlace(request).addOnCompleteListener(listener);
            } catch (Exception e) {
                FNExceptionUtil.logException(e, true);
            }
            // Set even if the request threw, ending the session after a selection attempt so the
            // next search uses a new token.
            isTokenDestroyed = true;
        }
    }

    //region Filter
    public void filter(CharSequence keyword, IGooglePlaceCallback callback) {
        try {
            if (mFilter == null) {
                initFilter();
            }
            this.callback = callback;
            // Filter runs performFiltering on its own worker thread and delivers the outcome later
            // through publishResults on the main thread.
            mFilter.filter(keyword);

        } catch (Exception e) {
            FNExceptionUtil.logException(e, true);
        }
    }

    private void initFilter() {
        mFilter = new Filter() {

            // An empty constraint or a search with no matches returns FilterResults with null
            // values and a zero count.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (FNObjectUtil.isEmpty(constraint)) {
                    return filterResults;
                }
                List<GooglePlacesResult> results = performSearch(constraint.toString());
                if (FNObjectUtil.isEmpty(results)) {
                    return filterResults;
                }
                filterResults.values = results;
                filterResults.count = results.size();
                return filterResults;
            }

            // Whenever a callback is set it receives a non-null list, empty when filtering
            // produced nothing.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (callback == null) {
                    return;
                }
                ArrayList<GooglePlacesResult> resultList;
                if (!FNObjectUtil.isEmpty(results.values)) {
                    resultList = (ArrayList<GooglePlacesResult>) results.values;
                } else {
                    resultList = new ArrayList<>();
                }
                if (!FNObjectUtil.isEmpty(resultList)) {
                    // Flags only the final entry, so in a three-item list only index 2 gets
                    // isLastItem true.
                    resultList.get(resultList.size()-1).isLastItem = true;
                }
                callback.onPlaceSearchResult(resultList);
            }
        };
    }
    //endregion Filter

    public interface IGooglePlaceCallback {
        void onPlaceSearchResult(ArrayList<GooglePlacesResult> result);
    }

    /**
     * Value holder for one prediction; the three text fields come from the prediction's primary,
     * secondary and full text with no style spans applied.
     */
    public static class GooglePlacesResult extends FNObject {
        public String placeId;
        public String primaryAddress;
        public String secondaryAddress;
        public String fullAddress;
        public boolean isLastItem = false;

        GooglePlacesResult() {

        }

        public GooglePlacesResult(AutocompletePrediction prediction) {
            placeId = prediction.getPlaceId();
            primaryAddress = prediction.getPrimaryText(null).toString();
            secondaryAddress = prediction.getSecondaryText(null).toString();
            fullAddress = prediction.getFullText(null).toString();
        }


    }
}
