/*
 * A stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps), whose
 * renderer needs the Play services host app that these machines lack. Its view is a PlainMapView:
 * the markers' icons around the camera target, without tiles.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();
    private PlainMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new PlainMapView(inflater.getContext());
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOverMap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /**
     * Like the real fragment, calls back later on the main thread, once the view and its map
     * exist.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (mapView != null) {
            handOverMap();
        }
    }

    private void handOverMap() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (mapView != null && !callbacks.isEmpty()) {
                    callbacks.remove(0).onMapReady(mapView.getMap());
                }
            }
        });
    }
}
