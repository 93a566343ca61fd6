/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.Polyline): a line
 * that GoogleMap.addPolyline put on the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;

    /** Stand-in plumbing: only GoogleMap.addPolyline makes polylines. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy of the points, as the real class returns. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
