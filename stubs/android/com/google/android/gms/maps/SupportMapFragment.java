// Stand-in written for this project: Google Play services' maps library cannot be had here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding one GoogleMap. Its view is a plain placeholder that lists what the map shows
 * and lets a drag move the camera.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A text panel stands in for the real fragment's tiled map view, so no tiles, Play
        // services or API key are needed.
        return new MapPlaceholderView(inflater.getContext(), map);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /**
     * Hands the map to the callback on the main thread, later in this turn's queue, once the
     * fragment's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.setOnChange(null);
        map.detach();
    }

    /** A map whose fragment lost its view (removed meanwhile) is never reported ready. */
    private void deliver(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (getView() != null) {
                callback.onMapReady(map);
            }
        });
    }
}
