package net.dalrilio.bali.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The device position for the screens, from the GPS and network providers of the platform's
 * LocationManager. start()/stop() run continuous updates for the screen's visible lifetime;
 * getLastLocation() gives the freshest fix known; getCurrentLocation() asks for one fix and answers
 * once, with null if none came within the time-out. All callbacks run on the main thread.
 */
public class GMSLocationManager {

    /**
     * Receives the answer of getCurrentLocation: a fix, or null after the time-out.
     */
    public interface LocationResult {
        void gotLocation(Location location);
    }

    private static final long DEFAULT_TIME_OUT = 10 * 1000;
    private static final long UPDATE_MIN_TIME = 5 * 1000;
    private static final float UPDATE_MIN_DISTANCE = 10f;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeOut = DEFAULT_TIME_OUT;
    private boolean started;
    private boolean connected;
    private Location lastLocation;

    private final LocationListener updatesListener = new BaseListener() {
        @Override
        public void onLocationChanged(Location location) {
            keep(location);
        }
    };

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            connected = started;
        }
    };

    private GMSLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A new manager for the given context; nothing runs until start() or getCurrentLocation().
     */
    public static GMSLocationManager attach(Context context) {
        return new GMSLocationManager(context);
    }

    /**
     * How long getCurrentLocation waits for a fix, in milliseconds.
     */
    public GMSLocationManager timeOut(long millis) {
        this.timeOut = millis;
        return this;
    }

    /**
     * Starts continuous updates from both providers; calling it again while started does nothing.
     * Like the Play services client, it connects on a later turn of the main thread.
     */
    public GMSLocationManager start() {
        if (!started) {
            started = requestUpdates(updatesListener);
            handler.post(connect);
        }
        return this;
    }

    /**
     * Stops the continuous updates. A pending getCurrentLocation request is left to end by itself,
     * with its fix or at its time-out.
     */
    public void stop() {
        if (started) {
            removeUpdates(updatesListener);
            started = false;
            connected = false;
        }
    }

    /**
     * The newest of the fixes this manager received and the last known locations of the GPS and
     * network providers; null when there is none, and null until start() has connected, as the
     * Play services client this stands for knows no location until it is connected (the screens
     * ask for a fix with getCurrentLocation when this gives null).
     */
    public Location getLastLocation() {
        if (!connected) {
            return null;
        }
        Location best = lastLocation;
        for (String provider : PROVIDERS) {
            Location known = null;
            try {
                known = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // no location permission
            } catch (IllegalArgumentException e) {
                // the device has no such provider
            }
            if (isNewer(known, best)) {
                best = known;
            }
        }
        return best;
    }

    /**
     * Asks both providers for one fix. The result gets the first fix that arrives, or null once the
     * time-out has passed without one; it is called exactly once. When the manager has connected
     * by the next turn of the main thread, a last location already known answers it, as the fused
     * provider does.
     */
    public void getCurrentLocation(final LocationResult result) {
        final OneShot oneShot = new OneShot(result);
        requestUpdates(oneShot);
        handler.postDelayed(oneShot, timeOut);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location known = getLastLocation();
                if (known != null) {
                    oneShot.onLocationChanged(known);
                }
            }
        });
    }

    private boolean requestUpdates(LocationListener listener) {
        if (locationManager == null) {
            return false;
        }
        boolean any = false;
        for (String provider : PROVIDERS) {
            try {
                locationManager.requestLocationUpdates(provider, UPDATE_MIN_TIME, UPDATE_MIN_DISTANCE,
                        listener, Looper.getMainLooper());
                any = true;
            } catch (SecurityException e) {
                // no location permission
            } catch (IllegalArgumentException e) {
                // the device has no such provider
            }
        }
        return any;
    }

    private void removeUpdates(LocationListener listener) {
        if (locationManager == null) {
            return;
        }
        try {
            locationManager.removeUpdates(listener);
        } catch (SecurityException e) {
            // nothing was registered
        }
    }

    private void keep(Location location) {
        if (isNewer(location, lastLocation)) {
            lastLocation = location;
        }
    }

    private static boolean isNewer(Location candidate, Location current) {
        if (candidate == null) {
            return false;
        }
        return current == null || candidate.getTime() >= current.getTime();
    }

    /**
     * One request of getCurrentLocation: the listener for the fix and the time-out task in one.
     */
    private class OneShot extends BaseListener implements Runnable {
        private final LocationResult result;
        private boolean done;

        OneShot(LocationResult result) {
            this.result = result;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(this);
            removeUpdates(this);
            keep(location);
            if (result != null) {
                result.gotLocation(location);
            }
        }

        /**
         * The time-out: no fix came.
         */
        @Override
        public void run() {
            if (done) {
                return;
            }
            done = true;
            removeUpdates(this);
            if (result != null) {
                result.gotLocation(null);
            }
        }
    }

    /**
     * Empty provider callbacks, which older platforms require every listener to implement.
     */
    private abstract static class BaseListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
