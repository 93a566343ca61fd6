/*
 * Robolectric tests drive MainActivity's places list, drawer menu, search and bottom menu, and
 * ListPoiAct. They compare the titles shown with what serverTitles fetches from the URLs the list
 * is expected to request. @Before logs in as budi, chooses Bali and grants location permissions.
 * placeList delivers a fix at -8.72,115.17 and waits for titles. listView only finds the list, so
 * the tests that use it run before any fix. scrollDown drags the list to ask for more, while
 * byText and tapRow find and click views by their text.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import id.welmevio.ulinapi.daos.ObjectDao;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.fragment.ListObjectFragment;
import net.dalrilio.bali.support.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Browsing and searching places, as budi in Bali with a device fix near Kuta. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreenTest {
    /**
     * Every expected list is fetched from this base, so each test's URL spells out the exact query
     * whose answer the screen must match.
     */
    private static final String HOST = "http://api.tripguide.example/content/";
    private String userId;

    @Before
    public void logInInBali() {
        // The logged-in id is kept because the random-places URLs carry it as user_id.
        userId = AppHost.logIn("budi", "budi123").getUser_id();
        AppHost.chooseRegion("Bali");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void randomPlacesLoadTheNextPageOnScrollAndARowOpensItsPlace() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = placeList(main);
        // The URL ends at "page=", so the page number is appended, as in random + 1.
        String random = HOST + "random-objects.if?limit=10&province_id=51&user_id=" + userId + "&page=";
        assertEquals(serverTitles(random + 1), titles(list));
        assertTrue(AppHost.screenText(list).contains(serverTitles(random + 1).get(0)));

        scrollDown(list);
        List<String> twoPages = serverTitles(random + 1);
        twoPages.addAll(serverTitles(random + 2));
        // Twenty titles means a second page of ten was appended after the first, not put in its
        // place.
        assertTrue(AppHost.await(() -> titles(list).size() == 20));
        assertEquals(twoPages, titles(list));

        // Adapter position 3 is expected to carry the title at index 2 of the place titles.
        // titles() builds that list by skipping adapter items that are not ObjectDao.
        list.performItemClick(null, 3, 0);
        Intent detail = AppHost.nextStarted();
        assertEquals(DetailObjectActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(twoPages.get(2), ((ObjectDao) detail.getSerializableExtra(DetailObjectActivity.EXTRA_OBJECT)).getTitle());
    }

    @Test
    public void theMenuTreeExpandsDownToThePlacesOfASubSubMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        placeList(main);
        View drawer = ((ViewGroup) main.findViewById(R.id.left_drawer)).getChildAt(0); // the drawer's menu
        assertTrue(AppHost.await(() -> byText(drawer, "Food") != null));
        byText(drawer, "Food").performClick();
        View container = main.findViewById(R.id.container);
        assertTrue(AppHost.await(() -> byText(container, "Seafood") != null));
        tapRow(container, "Local food");
        tapRow(container, "Babi guling");
        assertNotNull(byText(container, "Duck"));
        assertTrue(AppHost.screenText(container).contains("Roast pork"));
        // No started activity here shows that the taps so far only expanded rows.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tapRow(container, "Local food"); // expanded: opens the menu itself
        assertEquals("21", AppHost.nextStarted().getStringExtra(ListPoiAct.ARG_MENU_ID));
        tapRow(container, "Roast pork");
        Intent poi = AppHost.nextStarted();
        assertEquals("2/21/211/2111", poi.getStringExtra(ListPoiAct.ARG_CATEGORY_ID) + "/"
                + poi.getStringExtra(ListPoiAct.ARG_MENU_ID) + "/" + poi.getStringExtra(ListPoiAct.ARG_SUBMENU_ID)
                + "/" + poi.getStringExtra(ListPoiAct.ARG_SUBSUBMENU_ID));

        ListPoiAct screen = AppHost.launch(poi); // with the fix known, the list still asks for one
        ListView list = placeList(screen);
        // The expected URL carries the fix coordinates with the category, menu, submenu and
        // subsubmenu ids, so the list must have queried with all of them.
        assertEquals(serverTitles(HOST + "objects.if?category_id=2&longitude=115.17&latitude=-8.72&province_id=51"
                + "&mainmenu_id=21&submenu_id=211&subsubmenu_id=2111&limit=10&page=1"), titles(list));
        assertEquals(List.of("Warung Ibu Oka", "Warung Babi Guling Pak Malen"), titles(list));
    }

    @Test
    public void searchAfterBrowsingShowsTheFirstPageOfMatchesOrNone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = placeList(main);
        scrollDown(list);
        assertTrue(AppHost.await(() -> titles(list).size() == 20));

        EditText search = (EditText) main.findViewById(R.id.etSearch);
        search.setText("temple");
        main.findViewById(R.id.btnSearch).performClick();
        List<String> temples = serverTitles(HOST + "search-objects.if?keyword=temple&latitude=1&longitude=1&limit=10"
                + "&page=1&province_id=51");
        assertTrue(temples.size() > 2);
        assertTrue(AppHost.await(() -> titles(list).equals(temples)));

        search.setText("volcanoes");
        // The keyboard's search action must start a search just as the button does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.await(() -> titles(list).isEmpty()));
    }

    @Test
    public void aKeywordWithAnAmpersandIsSearchedWhole() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = placeList(main);
        ((EditText) main.findViewById(R.id.etSearch)).setText("Kuta & Nusa Dua");
        main.findViewById(R.id.btnSearch).performClick();
        List<String> matches = serverTitles(HOST + "search-objects.if?keyword=Kuta%20%26%20Nusa%20Dua&latitude=1"
                + "&longitude=1&limit=10&page=1&province_id=51");
        assertTrue(AppHost.await(() -> titles(list).equals(matches)));
    }

    @Test
    public void aFailedSearchShowsBackAndItsButtonGoesBackToBrowsing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = placeList(main);
        View progress = main.findViewById(R.id.progress_view);
        // The search fails while the server is unreachable. The wait for the Back text happens
        // inside the block, so it sees the error view before the server returns.
        try (AutoCloseable offline = AppHost.unreachable()) {
            ((EditText) main.findViewById(R.id.etSearch)).setText("beach");
            main.findViewById(R.id.btnSearch).performClick();
            assertTrue(AppHost.await(() -> byText(progress, "Back") != null));
        }
        progress.requestLayout(); // the error view's layout params must suit its RelativeLayout parent
        // Waits for the layout pass asked for above to complete before the click.
        AppHost.await(() -> !progress.isLayoutRequested());

        // Once the server answers again, clicking Retry in the error view must bring back the
        // first browse page and hide the view.
        byText(progress, "Retry").performClick();
        List<String> browse = serverTitles(HOST + "random-objects.if?limit=10&province_id=51&user_id=" + userId + "&page=1");
        assertTrue(AppHost.await(() -> titles(list).equals(browse) && progress.getVisibility() == View.GONE));
    }

    @Test
    public void aSearchAfterAFailedNextPageShowsOnlyItsMatches() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = placeList(main);
        try (AutoCloseable offline = AppHost.unreachable()) {
            scrollDown(list);
            assertTrue(AppHost.await(() -> byText(main.findViewById(R.id.progress_view), "Retry") != null));
        }
        ((EditText) main.findViewById(R.id.etSearch)).setText("temple");
        main.findViewById(R.id.btnSearch).performClick();
        List<String> temples = serverTitles(HOST + "search-objects.if?keyword=temple&latitude=1&longitude=1&limit=10"
                + "&page=1&province_id=51");
        assertTrue(AppHost.await(() -> titles(list).equals(temples)));
    }

    @Test
    public void beforeAFixATouchAsksNoPageAndNearbyStillOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        scrollDown(listView(main));
        main.findViewById(R.id.menu_nearby).performClick();
        assertEquals(NearbyMapsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        ListView list = placeList(main);
        List<String> first = serverTitles(HOST + "random-objects.if?limit=10&province_id=51&user_id=" + userId + "&page=1");
        assertTrue(AppHost.await(() -> titles(list).equals(first)));
    }

    @Test
    public void aSearchBeforeAFixRunsOnceItComes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        listView(main);
        ((EditText) main.findViewById(R.id.etSearch)).setText("temple");
        main.findViewById(R.id.btnSearch).performClick();
        ListView list = placeList(main);
        assertEquals(serverTitles(HOST + "search-objects.if?keyword=temple&latitude=1&longitude=1&limit=10"
                + "&page=1&province_id=51"), titles(list));
    }

    @Test
    public void theBottomMenuOpensItsScreensAndANewRegionReloadsTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        placeList(main);
        main.findViewById(R.id.menu_favorite).performClick();
        assertEquals(FavoriteActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.menu_nearby).performClick();
        Intent nearby = AppHost.nextStarted();
        assertEquals(NearbyMapsActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("-8.72,115.17", nearby.getStringExtra("lat") + "," + nearby.getStringExtra("lng"));
        main.findViewById(R.id.menu_tour).performClick();
        assertEquals(TourActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.menu_schedule).performClick();
        assertEquals(ScheduleActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        main.findViewById(R.id.menu_city).performClick();
        Intent region = AppHost.nextStarted();
        assertEquals(ChooseRegionActivity.class.getName(), region.getComponent().getClassName());
        assertTrue(region.getBooleanExtra("edit", false));
        shadowOf(main).receiveResult(region, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.menu_city).performClick();
        shadowOf(main).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent());
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void thePlacesAndNewsPagerKeepsTwoPagesWhenItsViewIsMadeAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        placeList(main);
        View again = ProfileScreenTest.recreated(main, R.id.container);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** The places list of the screen's ListObjectFragment, once a device fix has loaded it. */
    private static ListView placeList(FragmentActivity screen) {
        ListView list = listView(screen);
        // The fix carries the current time, so it is not stamped at zero.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-8.72);
        fix.setLongitude(115.17);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the screen's own LocationManager shadow, and the wait below needs at
        // least one place title.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue("places shown", AppHost.await(() -> !titles(list).isEmpty()));
        return list;
    }

    /** The places list of the screen's ListObjectFragment, once its view is there. */
    private static ListView listView(FragmentActivity screen) {
        // A one-element array lets the lambda hand back the list. Each pass scans every fragment,
        // and the last ListObjectFragment with a view wins.
        ListView[] list = new ListView[1];
        assertTrue(AppHost.await(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof ListObjectFragment && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(android.R.id.list);
                }
            }
            return list[0] != null;
        }));
        return list[0];
    }

    /** Finger drags up from the list's last row shown, which leave it idle, until its end shows or it grows. */
    private static void scrollDown(ListView list) {
        // count is the row count before any drag. The loop stops once the last row is visible,
        // once the count changes because a page was appended, or after 30 drags.
        int count = list.getCount(), drags = 0;
        do {
            // Idling the main looper first lets pending layout and loads finish, so the child
            // positions read below are current.
            shadowOf(Looper.getMainLooper()).idle();
            long t = SystemClock.uptimeMillis();
            // Starts 10 px above the lower of the list's bottom and its last child's bottom. With
            // a height of 800 and a child bottom of 820, y is 790.
            int x = list.getWidth() / 2, y = Math.min(list.getHeight(), list.getChildAt(list.getChildCount() - 1).getBottom()) - 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves of 30 px over 100 ms drag the finger 300 px up, to 490 in the example
            // above.
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
            }
            // The finger lifts 2000 ms after the drag began, still at y - 300, so the gesture
            // leaves the list idle, as the javadoc says.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 300, 0));
        } while (list.getLastVisiblePosition() < count - 1 && list.getCount() == count && ++drags < 30);
    }

    /**
     * A missing adapter gives an empty list, and adapter items that are not ObjectDao are skipped.
     * The result is only the place titles, in adapter order.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ObjectDao) {
                out.add(((ObjectDao) item).getTitle());
            }
        }
        return out;
    }

    /** The titles the stand-in server answers to a request, fetched through the same proxy. */
    private static List<String> serverTitles(String url) {
        AppHost.server();
        List<String> out = new ArrayList<>();
        // URL.openStream uses the JVM's proxy settings, so the same server as the app's answers.
        // Only the "title" of each entry of the "data" array is kept.
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            for (JsonElement place : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data")) {
                out.add(place.getAsJsonObject().get("title").getAsString());
            }
        } catch (java.io.IOException e) {
            // Wrapping the IOException lets callers use this helper inside assertions and lambdas
            // without declaring checked exceptions.
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * Climbs from the matching text view to its nearest ancestor with id linBg and clicks that
     * ancestor. The text must be shown and must lie inside such a row.
     */
    private static void tapRow(View root, String title) {
        View v = byText(root, title);
        while (v.getId() != R.id.linBg) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search for the first visible TextView whose text equals the given one, checked
     * with contentEquals so styled text still matches. A view that is not visible hides its whole
     * subtree, and null means no match.
     */
    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
