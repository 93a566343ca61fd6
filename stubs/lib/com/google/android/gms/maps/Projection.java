/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.Projection): converts
 * between map coordinates and pixels of the map view for the camera at the time
 * GoogleMap.getProjection was called. Web Mercator as the real map uses it: at zoom z the world is
 * 256 * 2^z density-independent pixels wide; the camera target is the view's centre and the
 * bearing turns the map about it (tilt is not drawn).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Web Mercator stops here: the world is square. */
    static final double MAX_LATITUDE = 85.05112877980659;

    private final int width;
    private final int height;
    private final double world;
    private final double centreX;
    private final double centreY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.world = worldSize(camera.zoom, density);
        this.centreX = lngToX(camera.target.longitude, world);
        this.centreY = latToY(camera.target.latitude, world);
        double bearing = Math.toRadians(camera.bearing);
        this.cos = Math.cos(bearing);
        this.sin = Math.sin(bearing);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = lngToX(location.longitude, world) - centreX;
        // The nearer copy of the point on the repeating world.
        dx = dx - world * Math.floor(dx / world + 0.5);
        double dy = latToY(location.latitude, world) - centreY;
        double sx = dx * cos + dy * sin;
        double sy = -dx * sin + dy * cos;
        return new Point((int) Math.round(width / 2.0 + sx), (int) Math.round(height / 2.0 + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] xy = worldPoint(point.x, point.y);
        return new LatLng(yToLat(xy[1], world), xToLng(xy[0], world));
    }

    public VisibleRegion getVisibleRegion() {
        double[][] corners = {
                worldPoint(0, height), worldPoint(width, height), worldPoint(0, 0), worldPoint(width, 0)};
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        LatLng[] latLngs = new LatLng[4];
        for (int i = 0; i < 4; i++) {
            double x = corners[i][0], y = corners[i][1];
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            latLngs[i] = new LatLng(yToLat(y, world), xToLng(x, world));
        }
        double west, east;
        if (maxX - minX >= world) {
            // The view is wider than the world: every longitude is on screen.
            west = -180.0;
            east = 180.0 - 1e-9;
        } else {
            west = xToLng(minX, world);
            east = xToLng(maxX, world);
        }
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(yToLat(maxY, world), west), new LatLng(yToLat(minY, world), east));
        return new VisibleRegion(latLngs[0], latLngs[1], latLngs[2], latLngs[3], bounds);
    }

    /** World pixel (x unwrapped, y held on the world) under a pixel of the view. */
    private double[] worldPoint(double screenX, double screenY) {
        double sx = screenX - width / 2.0;
        double sy = screenY - height / 2.0;
        double dx = sx * cos - sy * sin;
        double dy = sx * sin + sy * cos;
        double y = Math.max(0, Math.min(world, centreY + dy));
        return new double[]{centreX + dx, y};
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double lngToX(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    static double xToLng(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double latToY(double latitude, double world) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double yToLat(double y, double world) {
        double n = Math.PI * (1 - 2 * y / world);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
