/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate): a camera
 * move made by CameraUpdateFactory, worked out against the camera and map size at the moment
 * GoogleMap.moveCamera or animateCamera applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        /** The camera after the move; width and height are the map view's size in pixels. */
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        return move.apply(current, width, height, density);
    }
}
