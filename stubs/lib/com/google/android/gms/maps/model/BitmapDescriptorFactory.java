/*
 * Stand-in for the Google Maps Android API v2
 * (com.google.android.gms.maps.model.BitmapDescriptorFactory): marker images from drawable
 * resources. As with the real factory, the resource is only decoded when a marker uses it, and it
 * must be a bitmap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
