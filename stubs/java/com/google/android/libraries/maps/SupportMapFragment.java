// Stand-in for the Maps SDK v3 beta's SupportMapFragment (com.google.android.libraries.maps,
// not served): an androidx Fragment showing a plain View. getMapAsync hands over its
// GoogleMap once the view exists (at once if it already does).
package com.google.android.libraries.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks)
            callback.onMapReady(map);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null)
            callback.onMapReady(map);
        else
            pending.add(callback);
    }
}
