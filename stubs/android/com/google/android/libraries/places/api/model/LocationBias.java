// Stand-in written for this project: Google's Places SDK cannot be had here.
package com.google.android.libraries.places.api.model;

/**
 * An area that autocomplete results should favour. The stand-in has no such areas: its
 * predictions come from a fixed list, so callers pass null.
 */
public interface LocationBias {
}
