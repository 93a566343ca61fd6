/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.SupportMapFragment): a
 * support Fragment whose view is a plain FrameLayout (no tiles are drawn) and whose GoogleMap keeps
 * markers, polylines and the camera in memory. getMap() is the old API: null until the fragment has
 * made its view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.attachView(view);
        }
        return view;
    }

    public final GoogleMap getMap() {
        return getView() == null ? null : map;
    }
}
