/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor):
 * a marker image, here a drawable resource id that the map decodes when the marker is added.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in plumbing, not in the real API: the drawable the image comes from. */
    public int getResourceId() {
        return resourceId;
    }
}
