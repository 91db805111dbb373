/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a GoogleMap. The map is made with the fragment's view; getMapAsync callbacks
 * given earlier wait for it.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        while (!waiting.isEmpty()) {
            waiting.remove(0).onMapReady(map);
        }
    }

    /**
     * Null until the fragment has made its view.
     */
    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
