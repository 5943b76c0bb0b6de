// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

/**
 * Groups the autocomplete queries of one search with the place fetch that ends it.
 */
public final class AutocompleteSessionToken {

    private final String id;

    private AutocompleteSessionToken(String id) {
        this.id = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return id;
    }
}
