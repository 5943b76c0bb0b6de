// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;

/**
 * An autocomplete search for the places matching a query.
 */
public final class FindAutocompletePredictionsRequest {

    /**
     * The library's request also takes a type filter, countries, origin, location restriction and
     * cancellation token; only these three exist here, and the client reads only the query.
     */
    private final String query;
    private final AutocompleteSessionToken sessionToken;
    private final LocationBias locationBias;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        sessionToken = builder.sessionToken;
        locationBias = builder.locationBias;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }

    public LocationBias getLocationBias() {
        return locationBias;
    }

    public static final class Builder {
        private String query;
        private AutocompleteSessionToken sessionToken;
        private LocationBias locationBias;

        private Builder() {
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
