/*
 * Draws the driving route between two points on a map. The constructor asks the directions
 * service on a worker thread; back on the main thread the route's overview polyline (Google's
 * encoded polyline format) is decoded and added to the map as a line. The caller puts the markers
 * at both ends itself; the MarkerOptions it hands over is not drawn.
 */
package net.dalrilio.bali.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GetRoute {

    private static final String TAG = "GetRoute";
    private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";

    private final Context ctx;
    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GetRoute(Context ctx, GoogleMap map, MarkerOptions markerOptions, LatLng from, LatLng to) {
        this.ctx = ctx;
        this.map = map;
        final String url = DIRECTIONS_URL + "?origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude + "&sensor=false&mode=driving";
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(url);
            }
        }, TAG).start();
    }

    /**
     * Runs on the worker thread: fetches and reads the reply, then hands the route or the failure to
     * the main thread.
     */
    private void request(String url) {
        try {
            JSONObject json = new JSONObject(download(url));
            String status = json.optString("status");
            JSONArray routes = json.optJSONArray("routes");
            if (!"OK".equals(status) || routes == null || routes.length() == 0) {
                fail("No route found" + (status.isEmpty() ? "" : " (" + status + ")"));
                return;
            }
            JSONObject route = routes.getJSONObject(0);
            final List<LatLng> points = decodePolyline(
                    route.getJSONObject("overview_polyline").getString("points"));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawRoute(points);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "directions request failed: " + url, e);
            fail("Route could not be loaded");
        }
    }

    /** Main thread: the route line. */
    private void drawRoute(List<LatLng> points) {
        if (points.isEmpty()) {
            return;
        }
        map.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(8f));
    }

    private void fail(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String download(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Decodes Google's encoded polyline: each value is the difference from the previous point in
     * 1e-5 degrees, zig-zag signed, in 5-bit chunks offset by 63, lowest chunk first, with 0x20
     * set on every chunk but the last; latitude comes before longitude.
     */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0, shift = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
