/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdateFactory):
 * the camera moves the app asks for. newLatLngBounds fits the box into the map view less the
 * padding, with Web-Mercator maths, and like the real one it fails while the map has no size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        });
    }

    /** Centres on the point and keeps zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    /** Centres on the point at the zoom level and keeps tilt and bearing. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    /**
     * The greatest zoom that shows the whole box inside the map view less {@code padding} pixels on
     * each side, centred on the box, facing north with no tilt. A box that is a single point asks
     * for an endless zoom, which the map caps at its greatest level.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size"
                            + " can't be 0. Most likely, layout has not yet occured for the map view.  Either"
                            + " wait until layout has occurred or use newLatLngBounds(LatLngBounds, int, int,"
                            + " int) which allows you to specify the map's dimensions.");
                }
                double world = Projection.worldSize(0f, density);
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    // The box crosses the 180th meridian.
                    lngSpan += 360.0;
                }
                double west = Projection.lngToX(bounds.southwest.longitude, world);
                double east = west + lngSpan / 360.0 * world;
                double north = Projection.latToY(bounds.northeast.latitude, world);
                double south = Projection.latToY(bounds.southwest.latitude, world);
                LatLng centre = new LatLng(Projection.yToLat((north + south) / 2, world),
                        Projection.xToLng((west + east) / 2, world));

                double roomX = Math.max(1, width - 2 * padding);
                double roomY = Math.max(1, height - 2 * padding);
                double scale = Math.min(roomX / (east - west), roomY / (south - north));
                float zoom = (float) (Math.log(scale) / Math.log(2));
                return new CameraPosition(centre, zoom, 0f, 0f);
            }
        });
    }
}
