/*
 * Robolectric tests cover DrawRouteActivity and NearbyMapsActivity. They read the GoogleMap of
 * each screen's SupportMapFragment and feed device positions through the LocationManager shadow in
 * simulateFix. setUp logs in and chooses Bali before each test, and the tests differ in whether
 * the fix arrives before the screen starts, right after, or too late. awaitMarkerReplacements
 * steps the main looper one task at a time so two quick marker refreshes on the nearby map are
 * each counted.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import net.dalrilio.bali.support.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import id.welmevio.ulinapi.apis.ListObjectPageApi;
import id.welmevio.ulinapi.daos.ObjectDao;

/** The route to a place and the nearby map, with a device fix from Robolectric's location shadow. */
@RunWith(RobolectricTestRunner.class)
public class MapsScreenTest {

    /**
     * The simulated device position: it is the route's start, the first marker and the camera
     * target.
     */
    private static final LatLng FIX = new LatLng(-8.65, 115.13);
    private static final LatLng JIMBARAN = new LatLng(-8.776, 115.168);
    private static final LatLng UBUD_PALACE = new LatLng(-8.5069, 115.2625);

    /**
     * The application context, used to build intents and reach the LocationManager whose shadow
     * takes the fixes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
    }

    @Test
    public void routeFromAPlacesCompassRowShowsBothEndsAndTheDirectionsLine() {
        GoogleMap map = mapOf(openRouteToUbudPalace());

        // The route arrives asynchronously; once the line is drawn, the markers are expected too.
        assertTrue("the route is drawn", AppHost.await(() -> !map.getPolylines().isEmpty()));
        List<Marker> markers = map.getMarkers();
        // Two markers, the device first and the destination second, each at the exact coordinates
        // given.
        assertEquals(2, markers.size());
        assertEquals("My Location", markers.get(0).getTitle());
        assertEquals(FIX, markers.get(0).getPosition());
        assertEquals("Ubud Palace", markers.get(1).getTitle());
        assertEquals(UBUD_PALACE, markers.get(1).getPosition());
        Polyline route = map.getPolylines().get(0);
        assertEquals(1, map.getPolylines().size());
        // The directions line has 13 points, from FIX at index 0 to the palace at index 12.
        assertEquals(13, route.getPoints().size());
        assertEquals(FIX, route.getPoints().get(0));
        assertEquals(UBUD_PALACE, route.getPoints().get(12));
        assertEquals(FIX, map.getCameraPosition().target);
        // The camera centres on the device at zoom 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void routeScreenDrawsNothingWhenNoFixCameInTime() {
        Intent intent = new Intent(ctx, DrawRouteActivity.class)
                .putExtra("toLat", "-8.5069").putExtra("toLng", "115.2625").putExtra("toAddress", "Ubud Palace");
        GoogleMap map = mapOf(Robolectric.buildActivity(DrawRouteActivity.class, intent).setup().get());
        // Six seconds pass on the main looper with no fix, so the fix that follows comes too late
        // and must draw no marker and no line.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        simulateFix(FIX);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void routeOpenedWithAFixAlreadyKnownIsDrawnFromIt() {
        // The fix is given before the screen is built, so the screen must use the position already
        // known.
        simulateFix(FIX);
        Intent intent = new Intent(ctx, DrawRouteActivity.class)
                .putExtra("toLat", "-8.5069").putExtra("toLng", "115.2625").putExtra("toAddress", "Ubud Palace");
        GoogleMap map = mapOf(Robolectric.buildActivity(DrawRouteActivity.class, intent).setup().get());
        assertTrue("the route is drawn", AppHost.await(() -> !map.getPolylines().isEmpty()));
        assertEquals(FIX, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void nearbyMapShowsThePlacesAroundTheMapCentreAndOpensATappedOne() throws Exception {
        Intent intent = new Intent(ctx, NearbyMapsActivity.class)
                .putExtra("lat", "" + FIX.latitude).putExtra("lng", "" + FIX.longitude).putExtra("title", (String) null);
        NearbyMapsActivity screen = Robolectric.buildActivity(NearbyMapsActivity.class, intent).setup().get();
        GoogleMap map = mapOf(screen);
        simulateFix(FIX);

        // The first request and the one of the camera change it causes both answer; each replaces the markers.
        awaitMarkerReplacements(map, 2);
        // The camera ends on the province's centre, the same point as the Bali marker below.
        assertEquals(new LatLng(-8.4095, 115.1889), map.getCameraPosition().target);

        // The user moves the map to Ubud at a zoom that asks for the first page.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(UBUD_PALACE, 14f));
        // The wait ends only when the marker list holds the palace second, so an older answer
        // still on the map does not pass.
        assertTrue(AppHost.await(() -> map.getMarkers().size() > 1
                && "Ubud Palace".equals(map.getMarkers().get(1).getTitle())));
        List<Marker> markers = map.getMarkers();
        // The province marker stays first after each refresh, followed by the places around the
        // new centre.
        assertEquals("Bali", markers.get(0).getTitle());
        assertEquals(new LatLng(-8.4095, 115.1889), markers.get(0).getPosition());
        assertEquals(List.of("Ubud Art Market", "Warung Ibu Oka", "Museum Puri Lukisan"),
                List.of(markers.get(2).getTitle(), markers.get(3).getTitle(), markers.get(4).getTitle()));

        // The province marker's window shows the province, and a tap on it opens nothing.
        map.performMarkerClick(markers.get(0));
        assertEquals("Bali\n", AppHost.screenText(map.getInfoWindowView()));
        map.performInfoWindowClick(markers.get(0));
        // No activity was started, so tapping the province's window does nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Marker palace = markers.get(1);
        map.performMarkerClick(palace);
        View window = map.getInfoWindowView();
        // A place's window shows its name and address, one per line.
        assertEquals("Ubud Palace\nJl. Raya Ubud, Ubud, Gianyar\n", AppHost.screenText(window));
        map.performInfoWindowClick(palace);

        Intent detail = AppHost.nextStarted();
        assertEquals(DetailObjectActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the whole place object, whose id is 10.
        assertEquals("10", ((ObjectDao) detail.getSerializableExtra(DetailObjectActivity.EXTRA_OBJECT)).getObject_id());
        ImageView thumbnail = window.findViewById(R.id.icon);
        // The thumbnail loads asynchronously into the window's icon after it is first drawn.
        assertTrue("the thumbnail loads", AppHost.await(() -> thumbnail.getDrawable() != null));

        // Offline, the next place's thumbnail can't load: its window is drawn once, not over and over.
        int[] draws = {0};
        ((TextView) window.findViewById(R.id.title)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { draws[0]++; }
        });
        // While AppHost.unreachable is open the thumbnail cannot load. Closing it at the end of
        // the block puts things back for later code.
        try (AutoCloseable offline = AppHost.unreachable()) {
            map.performMarkerClick(markers.get(2));
            // await returning false means the count never passed one during its whole wait, so the
            // window was not redrawn again and again.
            assertFalse(AppHost.await(() -> draws[0] > 1));
        }
    }

    @Test
    public void nearbyMapOpenedWithAFixAlreadyKnownShowsThePlacesAroundIt() {
        // The Jimbaran fix is known before the screen opens, so the screen sets the map up from it
        // without waiting for a new one.
        simulateFix(JIMBARAN);
        NearbyMapsActivity screen = Robolectric.buildActivity(NearbyMapsActivity.class).setup().get();
        GoogleMap map = mapOf(screen);
        assertTrue("the known fix sets the map up", AppHost.await(() -> !map.getMarkers().isEmpty()));
        // The view is checked against the province from its south edge to its north edge.
        assertEquals(-8.85, screen.minLatitude, 0);
        assertEquals(-8.06, screen.maxLatitude, 0);
        // The user waits for the screen's own requests to answer, as they share one callback.
        assertTrue(AppHost.await(() -> AjaxCallback.getActiveCount() == 0));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(JIMBARAN, 14f));
        // After the move, the second marker is the nearest place to Jimbaran and the airport
        // follows it.
        assertTrue(AppHost.await(() -> map.getMarkers().size() > 2
                && "Menega Cafe Jimbaran".equals(map.getMarkers().get(1).getTitle())));
        assertEquals("Ngurah Rai International Airport", map.getMarkers().get(2).getTitle());
    }

    /** Opens Ubud Palace as a list does, taps its compass row, starts the route screen and gives the fix. */
    private DrawRouteActivity openRouteToUbudPalace() {
        ObjectDao[] place = new ObjectDao[1];
        // Loads place 10 as a list screen would. The listener keeps the first result, and an API
        // error fails the test at once.
        new ListObjectPageApi(ctx, new ListObjectPageApi.ApiResultListener() {
            public void onApiResultOk(List<ObjectDao> list) { place[0] = list.get(0); }
            public void onApiResultError(String message) { throw new AssertionError(message); }
            public void onApiPreCall() { }
        }).callApiById(ctx, "10");
        // The call answers asynchronously, so the place is awaited before it is put into the
        // intent.
        assertTrue(AppHost.await(() -> place[0] != null));
        Intent intent = new Intent(ctx, DetailObjectActivity.class).putExtra(DetailObjectActivity.EXTRA_OBJECT, place[0]);
        DetailObjectActivity detail = Robolectric.buildActivity(DetailObjectActivity.class, intent).setup().get();
        // The compass row of the detail screen starts the route screen with the place's position.
        detail.findViewById(R.id.linCompass).performClick();

        Intent next = AppHost.nextStarted();
        assertNotNull(next);
        DrawRouteActivity route = AppHost.launch(next);
        // The fix is given only after the route screen starts, so it arrives as a new position.
        simulateFix(FIX);
        return route;
    }

    private void simulateFix(LatLng position) {
        // The fix carries the GPS provider and the current time, so it reaches listeners
        // registered for that provider as a new reading.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(position.latitude);
        fix.setLongitude(position.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static GoogleMap mapOf(Activity activity) {
        // The map comes from the fragment with id R.id.map. The activity must be a support
        // FragmentActivity, or the cast throws.
        return ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Runs the main looper one task at a time until the markers were replaced {@code times} times
     * (every answer clears the map and adds the province marker first).
     */
    private static void awaitMarkerReplacements(GoogleMap map, int times) {
        // Running one task at a time lets the marker list be checked after every task. If several
        // tasks ran at once, two refreshes could pass between checks and be counted as one.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Marker first = null;
        int seen = 0;
        // The loop gives up after ten seconds, and the assertion below then reports how many
        // replacements were seen.
        long end = System.currentTimeMillis() + 10_000;
        while (seen < times && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                try {
                    // When the looper is idle, the short sleep gives background requests time to
                    // post their answers.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                looper.runOneTask();
            }
            List<Marker> markers = map.getMarkers();
            // Every refresh clears the map and adds the province marker first, so a different
            // object at index 0 marks one replacement. For example, with times 2: the first answer
            // adds marker A and sets seen to 1, the second adds B and sets it to 2, and the loop
            // stops.
            if (!markers.isEmpty() && markers.get(0) != first) {
                first = markers.get(0);
                seen++;
            }
        }
        assertEquals(times, seen);
    }
}
