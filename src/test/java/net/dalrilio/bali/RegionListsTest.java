/*
 * Robolectric tests that drive the region's list screens: favourites, tours, the event schedule
 * and weather. Each test first sets up a user and a region through AppHost, then builds or
 * launches an activity. It then polls with AppHost.await until the loaded adapters or text appear,
 * and only then asserts. Screen text is read by flattening a view tree with AppHost.screenText, so
 * the expected strings are labels joined by newlines in layout order. Navigation is checked
 * through the intents returned by AppHost.nextStarted, and AppHost.launch can turn one of them
 * into a running activity.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.daos.ProvinceDao;
import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites, tours, schedule, weather. */
@RunWith(RobolectricTestRunner.class)
public class RegionListsTest {

    @Test
    public void aPlaceFavouritedOnItsDetailScreenIsListedOnceALocationIsKnown() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front so the favourites screen can receive the
        // simulated fix later on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new user is created rather than logging in an existing one, and the test expects this
        // user's favourites list to hold only the place added below.
        AppHost.newUser("fav");
        AppHost.chooseRegion("Bali");
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        ListView events = (ListView) schedule.findViewById(android.R.id.list);
        assertTrue(AppHost.await(() -> events.getAdapter().getCount() == 5));
        // Clicks the fourth of the five schedule rows, with position and id both 3. Its detail
        // screen is expected to show Tanah Lot Temple.
        events.performItemClick(events.getAdapter().getView(3, null, events), 3, 3);
        Activity detail = AppHost.launch(AppHost.nextStarted());
        assertTrue(shown(detail).contains("Tanah Lot Temple"));
        detail.findViewById(R.id.ivLove).performClick();
        // The toast is the only signal the test waits on to know the favourite was saved before
        // the favourites screen is built.
        assertTrue(AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null));

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = (ListView) favourites.findViewById(android.R.id.list);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-8.65);
        fix.setLongitude(115.2167);
        fix.setTime(System.currentTimeMillis());
        // The fix is injected only after the favourites screen is built, matching the test's claim
        // that the list fills once a location is known.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Both the adapter count and the child count are awaited, because getChildAt(0) below
        // needs a row view that has actually been laid out.
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1));
        assertTrue(shown(favourites).contains("Tanah Lot Temple\nBeraban, Kediri, Tabanan\n"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = AppHost.nextStarted();
        assertEquals(DetailObjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", ((ObjectDao) opened.getSerializableExtra(DetailObjectActivity.EXTRA_OBJECT)).getObject_id());
    }

    @Test
    public void toursShowTitleTagAndPhotoPerRow() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        TourActivity screen = Robolectric.buildActivity(TourActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);

        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0));
        // The first row's title is expected first, followed by its duration and price line.
        assertTrue(shown(screen).startsWith("Ubud culture day\n1 day - IDR 450,000\n"));
        ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.ivPlace);
        // The photo may arrive after the row text, so it gets its own wait.
        assertTrue("the photo arrives", AppHost.await(() -> photo.getDrawable() != null));
    }

    @Test
    public void scheduleListsEventsInTimeOrderAndARowOpensThePlace() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // More than one child is required because row 1 is clicked through its view below.
        assertTrue(AppHost.await(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 1));
        String text = shown(screen);
        // The index comparison checks order: Kecak Dance Uluwatu must appear earlier in the
        // flattened text than Ubud Palace. The whole text is passed as the failure message.
        assertTrue(text, text.indexOf("Kecak Dance Uluwatu") < text.indexOf("Ubud Palace"));

        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent opened = AppHost.nextStarted();
        assertEquals("Ubud Palace", ((ObjectDao) opened.getSerializableExtra(DetailObjectActivity.EXTRA_OBJECT)).getTitle());
    }

    @Test
    public void weatherFromTheDrawerShowsTheStationNearestTheRegionsCentre() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Weather is clicked only after More Menus, which expands the drawer's list. The clickText
        // helper is the one defined in RegionScreenTest.
        RegionScreenTest.clickText(main.findViewById(R.id.left_drawer), "More Menus");
        RegionScreenTest.clickText(main.findViewById(R.id.left_drawer), "Weather");
        WeatherActivity weather = AppHost.launch(AppHost.nextStarted());

        // Waiting for the value before the exact comparison keeps the check from running against a
        // screen that is still loading.
        assertTrue(AppHost.await(() -> shown(weather).contains("27.0")));
        assertEquals("Ubud\n27.0\nWeather\n", shown(weather));
    }

    @Test
    public void weatherForCoordinatesTheServerCannotReadShowsTheErrorWithRetry() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.logIn("budi", "budi123");
        // The saved province carries non-numeric latitude and longitude strings, and the test
        // expects the weather request for them to fail with "bad request".
        Utils.updateCity(ctx, new Gson().fromJson(
                "{\"cd_province\":\"51\",\"nm_province\":\"Bali\",\"latitude\":\"south\",\"longitude\":\"east\"}",
                ProvinceDao.class));
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();

        assertTrue(AppHost.await(() -> shown(weather).contains("Retry")));
        assertEquals("bad request\nRetry\nWeather\n", shown(weather));
        // The same error text is expected both on the screen and as a toast.
        assertEquals("bad request", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Flattens every text under the activity's decor view into one string.
     */
    private static String shown(Activity screen) {
        return AppHost.screenText(screen.getWindow().getDecorView());
    }
}
