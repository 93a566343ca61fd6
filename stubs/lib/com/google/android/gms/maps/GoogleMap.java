/*
 * Stand-in for the Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap): the map of
 * a SupportMapFragment, without tiles or drawing. It keeps its markers, polylines, camera and open
 * info window in memory so the app's code runs and a test can read them back.
 *
 * As with the real map: every call must come from the main thread; after the camera moves (or the
 * map view first gets its size) the OnCameraChangeListener is called from the main looper with the
 * final position; animateCamera jumps at once (an animation with no frames in between); zoom stays
 * between 2 and 21; setMyLocationEnabled(true) needs a location permission; a marker icon must be
 * a bitmap resource; a marker tap the listener does not consume centres the camera on the marker
 * and opens its info window; the info window is drawn by the InfoWindowAdapter (getInfoWindow,
 * then getInfoContents when that gives null) before the marker counts as showing it.
 *
 * Test hooks, not in the real API: getMarkers(), getPolylines(), getInfoWindowView(),
 * performMarkerClick(Marker) and performInfoWindowClick(Marker), which stand for the user's taps.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        /** True when the listener consumed the tap, so the map's default behaviour does not run. */
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Set<Integer> decodedIcons = new HashSet<>();
    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean cameraChangePending;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void showInfoWindow(Marker marker) {
            checkMainThread();
            if (!markers.contains(marker)) {
                return;
            }
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (window == null && marker.getTitle() == null && marker.getSnippet() == null) {
                // The default window has nothing to show.
                return;
            }
            infoWindowMarker = marker;
            infoWindowView = window;
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            checkMainThread();
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            checkMainThread();
            return infoWindowMarker == marker;
        }
    };

    private final View.OnLayoutChangeListener sizeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A new size shows a different part of the map.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                scheduleCameraChange();
            }
        }
    };

    GoogleMap(View view) {
        attachView(view);
    }

    /** The fragment made a new view for this map. */
    void attachView(View newView) {
        if (view != null) {
            view.removeOnLayoutChangeListener(sizeListener);
        }
        view = newView;
        view.addOnLayoutChangeListener(sizeListener);
    }

    public final Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        if (options.getIcon() != null) {
            checkIcon(options.getIcon().getResourceId());
        }
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public final void clear() {
        checkMainThread();
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public final void moveCamera(CameraUpdate update) {
        checkMainThread();
        setCamera(update.apply(camera, view.getWidth(), view.getHeight(), density()));
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        checkMainThread();
        return camera;
    }

    public final Projection getProjection() {
        checkMainThread();
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public final UiSettings getUiSettings() {
        checkMainThread();
        return uiSettings;
    }

    public final void setMapType(int type) {
        checkMainThread();
        mapType = type;
    }

    public final int getMapType() {
        checkMainThread();
        return mapType;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        checkMainThread();
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or"
                    + " ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        checkMainThread();
        return myLocationEnabled;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        checkMainThread();
        onCameraChangeListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        checkMainThread();
        onInfoWindowClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        checkMainThread();
        onMarkerClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        checkMainThread();
        infoWindowAdapter = adapter;
    }

    // ---- Test hooks (not in the real API) ----

    /** Test hook: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test hook: the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * Test hook: the view the InfoWindowAdapter gave for the open info window; null when no window
     * is open or the map draws its default one.
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Test hook: the user taps the marker. */
    public void performMarkerClick(Marker marker) {
        checkMainThread();
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("the marker is not on the map");
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** Test hook: the user taps the open info window of the marker. */
    public void performInfoWindowClick(Marker marker) {
        checkMainThread();
        if (infoWindowMarker != marker) {
            throw new IllegalStateException("the info window of this marker is not open");
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---- Inside the stand-in ----

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        double lat = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, position.target.latitude));
        camera = new CameraPosition(new LatLng(lat, position.target.longitude), zoom, position.tilt, position.bearing);
        scheduleCameraChange();
    }

    /** Tells the listener once the current work on the main looper is done, with the final camera. */
    private void scheduleCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private void checkIcon(int resourceId) {
        if (decodedIcons.contains(resourceId)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
        }
        decodedIcons.add(resourceId);
    }

    private boolean hasLocationPermission() {
        Context context = view.getContext();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        // An app that targets API 22 or lower holds the permissions of its manifest from install.
        if (context.getApplicationInfo().targetSdkVersion < 23) {
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    List<String> requested = Arrays.asList(info.requestedPermissions);
                    for (String permission : permissions) {
                        if (requested.contains(permission)) {
                            return true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }
}
