/*
 * Shows a map with markers for the device's position and for a destination passed in the launching
 * intent, and hands both points to GetRoute. onCreate reads the destination extras. When
 * GMSLocationManager has no last location, onCreate asks it for a current one, and the first
 * non-null fix is reverse-geocoded into a title and triggers addMapRoute. The location manager is
 * started and stopped with the activity's visible lifetime through onStart and onStop.
 * onMarkerClick animates a clicked marker dropping back into place with a bounce.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dalrilio.bali.utils.GMSLocationManager;
import net.dalrilio.bali.utils.GetRoute;

public class DrawRouteActivity extends BaseActivity
        implements GoogleMap.OnMarkerClickListener {
    Context ctx = this;
    /**
     * fromLat and fromLng are set only from the device fix in the location callback; toLat and
     * toLng come from the intent extras parsed in onCreate.
     */
    double fromLat, fromLng, toLat, toLng;
    GetRoute getRoute;
    MarkerOptions markerOptions;
    LatLng defaultLocation;
    /**
     * Also acts as a flag: once it is non-null, later location callbacks are ignored.
     */
    private Location myLocation;
    private GoogleMap myMap;
    private GMSLocationManager mGmsLocationManager;
    String toAddress, fromAddress;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // The extras are strings written by startThisActivity. Double.parseDouble throws
        // NullPointerException if one is missing and NumberFormatException if it is not a number,
        // which ends onCreate.
        toLat = Double.parseDouble(getIntent().getStringExtra("toLat"));
        toLng = Double.parseDouble(getIntent().getStringExtra("toLng"));
        toAddress = getIntent().getStringExtra("toAddress");

        // Started here, before the fix is asked for, so that a fix already known answers the
        // request; onStart starts it again after a stop.
        mGmsLocationManager = GMSLocationManager.attach(this).timeOut(5000).start();
        myLocation = mGmsLocationManager.getLastLocation();

        // addMapRoute is called only from this callback, so markers and route appear only after a
        // fix arrives here.
        if (myLocation == null) {
            mGmsLocationManager.getCurrentLocation(new GMSLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // The myLocation check lets only the first usable fix draw anything; a second
                    // callback would otherwise add another pair of markers and another GetRoute.
                    if (location != null && myLocation == null) {
                        myLocation = location;

                        fromLat = myLocation.getLatitude();
                        fromLng = myLocation.getLongitude();

                        Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
                        List<Address> addresses = new ArrayList<Address>();
                        try {
                            // Asks for at most one address for the fix.
                            addresses = gcd.getFromLocation(myLocation.getLatitude(), myLocation.getLongitude(), 1);
                        } catch (IOException e) {
                            // On an IOException the list stays the empty one created above, so the
                            // title falls back to "My Location" below.
                            e.printStackTrace();
                        }
                        if (addresses.size() > 0) {
                            fromAddress = addresses.get(0).getAddressLine(0);
                        } else {
                            fromAddress = "My Location";
                        }
                        addMapRoute();
                    }

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mGmsLocationManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGmsLocationManager.stop();
    }

    private void addMapRoute() {
        // Looks the map up again rather than relying on the field set in onCreate.
        SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        myMap = supportMapFragment.getMap();

        LatLng fromPosition = new LatLng(fromLat, fromLng);
        defaultLocation = fromPosition;
        LatLng toPosition = new LatLng(toLat, toLng);

        myMap.setMyLocationEnabled(false);

        myMap.getUiSettings().setZoomControlsEnabled(true);
        myMap.getUiSettings().setCompassEnabled(true);
        myMap.getUiSettings().setAllGesturesEnabled(true);

        markerOptions = new MarkerOptions();

        LatLng coordinates = new LatLng(fromLat, fromLng);
        // Centres the camera on the origin, not the destination, at zoom 16.
        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16f));

        // Each marker's title is its address text, which the info window shows when the marker is
        // tapped.
        myMap.addMarker(new MarkerOptions().position(fromPosition).title(fromAddress));
        myMap.addMarker(new MarkerOptions().position(toPosition).title(toAddress));

        // markerOptions is a fresh, empty MarkerOptions passed along with both end points, and the
        // GetRoute instance is kept in getRoute.
        getRoute = new GetRoute(ctx, myMap, markerOptions, fromPosition, toPosition);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.getPosition().equals(defaultLocation)) {
            // The marker starts 100 pixels above defaultLocation on screen and falls to it over
            // 1500 ms with a bounce.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = myMap.getProjection();
            Point startPoint = proj.toScreenLocation(defaultLocation);
            startPoint.offset(0, -100);
            // Converts the raised screen point back to map coordinates so the interpolation below
            // works in latitude and longitude.
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 1500;

            final Interpolator interpolator = new BounceInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // This is the fraction of the duration that has elapsed, shaped by the bounce
                    // curve; for example, at 750 ms the input is 0.5.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    // Linear blend from start to target: t = 0 places the marker at startLatLng
                    // and t = 1 places it at defaultLocation.
                    double lng = t * defaultLocation.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * defaultLocation.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    // Reposting about every 16 ms gives roughly one step per frame until t reaches
                    // 1.0.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        // Returning false lets the map still run its default marker-click behaviour of centring on
        // the marker and showing its info window.
        return false;
    }

    /**
     * Coordinates are passed as strings under the keys "toLat", "toLng" and "toAddress", which
     * onCreate reads back.
     */
    public static void startThisActivity(Context ctx, String toLat, String toLng, String toAddress) {
        Intent intent = new Intent(ctx, DrawRouteActivity.class);
        intent.putExtra("toLat", toLat);
        intent.putExtra("toLng", toLng);
        intent.putExtra("toAddress", toAddress);
        ctx.startActivity(intent);
    }
}
