/*
 * Robolectric tests for choosing a province, the main screen's navigation drawer, and logging out.
 * Tests log in through AppHost, build activities, and wait with AppHost.await for grids and lists
 * to load. They then compare the text that AppHost.screenText reads from a view tree, joined by
 * newlines. Clicks go through clickText, which finds a TextView by its exact text and climbs to
 * the nearest clickable ancestor; RegionListsTest reuses it. Drawer animations move forward only
 * when frames steps the main looper clock and asks the DrawerLayout to scroll.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import id.welmevio.ulinapi.utils.Utils;

import java.time.Duration;
import java.util.Arrays;

import net.dalrilio.bali.fragment.ListSubMenuFragment;
import net.dalrilio.bali.fragment.ViewPagerObjectFragment;
import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Choose a region, the main screen and its drawer, log out. */
@RunWith(RobolectricTestRunner.class)
public class RegionScreenTest {

    @Test
    public void tappingAProvinceSavesItAndOpensTheMainScreen() {
        AppHost.logIn("budi", "budi123");
        ChooseRegionActivity screen = Robolectric.buildActivity(ChooseRegionActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.myGrid);
        assertTrue(AppHost.await(() -> grid.getAdapter().getCount() == 5));
        // The five provinces are expected in this order, so grid position 1 shows Jakarta and
        // position 3 shows Yogyakarta.
        assertTrue(shown(screen).startsWith("Bali\nJakarta\nJawa Barat\nYogyakarta\nNusa Tenggara Barat\n"));

        // Tapping position 1 is expected to save that province, whose code is read back as 31
        // below, and then to start MainActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        assertEquals("31", Utils.getProvince(screen).getCd_province());
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void startedForAResultFromAFragmentItReturnsOk() {
        AppHost.logIn("budi", "budi123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment profile = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added when it starts the
        // activity on the next line.
        host.getSupportFragmentManager().beginTransaction().add(profile, "profile").commitNow();
        ChooseRegionActivity.startThisActivity(profile, true);
        // The captured start intent is turned into the running screen here.
        ChooseRegionActivity screen = AppHost.launch(AppHost.nextStarted());
        GridView grid = (GridView) screen.findViewById(R.id.myGrid);
        assertTrue(AppHost.await(() -> grid.getAdapter().getCount() == 5));

        grid.performItemClick(grid.getChildAt(3), 3, 3);

        assertEquals("Yogyakarta", Utils.getProvince(screen).getNm_province());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen must be finishing right after the tap, with no second-back prompt in between.
        assertTrue("closes at once, no back-again prompt", screen.isFinishing());
    }

    @Test
    public void backAsksToPressAgainBeforeQuitting() {
        AppHost.logIn("budi", "budi123");
        ChooseRegionActivity screen = Robolectric.buildActivity(ChooseRegionActivity.class).setup().get();

        // Back ends in finish() (Activity.onBackPressed); Robolectric's shadow of onBackPressed
        // skips the activity's own finish(), so the press is made as the platform makes it.
        screen.finish();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        // The first finish only shows the toast and leaves the activity running; the second one,
        // made right after, does finish it.
        assertFalse(screen.isFinishing());
        screen.finish();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedProvinceRequestShowsTheErrorAndRetryLoadsTheGrid() throws Exception {
        AppHost.logIn("budi", "budi123");
        ChooseRegionActivity screen;
        // Only the first load runs while the network is unreachable. Leaving the try block
        // restores the network before Retry is clicked, so the retry can succeed.
        try (AutoCloseable offline = AppHost.unreachable()) {
            screen = Robolectric.buildActivity(ChooseRegionActivity.class).setup().get();
            assertTrue(AppHost.await(() -> shown(screen).contains("Retry")));
        }
        // This is checked after the block closes, and the error view must still be showing:
        // restoring the network on its own does not reload the grid.
        assertEquals("network error\nRetry\nChoose Region\n", shown(screen));

        // Retry lives inside the progress view, so the search starts there.
        clickText(screen.findViewById(R.id.progress_view), "Retry");

        GridView grid = (GridView) screen.findViewById(R.id.myGrid);
        assertTrue(AppHost.await(() -> grid.getAdapter().getCount() == 5));
        // Once the grid has loaded, the Retry text is gone from the screen.
        assertFalse(shown(screen).contains("Retry"));
    }

    @Test
    public void theDrawerShowsTheUserAndCategoriesAndOpensThem() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drawer = main.findViewById(R.id.left_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar bar = (Toolbar) main.findViewById(R.id.action_bar);
        MaterialMenuDrawable icon = (MaterialMenuDrawable) bar.getNavigationIcon();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ViewPagerObjectFragment);
        assertEquals(MaterialMenuDrawable.IconState.BURGER, icon.getIconState());

        // Clicking the toolbar's navigation button opens the drawer. The 40 frames of 16 ms give
        // the animation 640 ms of clock time to settle.
        navigationButton(bar).performClick();
        frames(drawerLayout, 40);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        assertEquals(MaterialMenuDrawable.IconState.ARROW, icon.getIconState());
        // A transformation value of 1 means the burger-to-arrow morph is complete; the value of 0
        // at the end means it has fully returned.
        assertEquals(1f, icon.getTransformationValue(), 0f);

        assertTrue(AppHost.await(() -> shown(drawer).contains("Hotel")));
        // Collapsed, the drawer shows the user's name, email and phone, then Ulin Indonesia, three
        // categories and More Menus.
        assertEquals("Budi Santoso\nbudi@mail.example\n081234567001\nUlin Indonesia\nCulture\nFood\nHotel\nMore Menus\n",
                shown(drawer));
        clickText(drawer, "More Menus");
        // Expanding adds three more categories, replaces More Menus with Less Menus, and appends
        // Add POI, Weather, Help and Logout.
        assertEquals("Budi Santoso\nbudi@mail.example\n081234567001\nUlin Indonesia\n"
                        + "Culture\nFood\nHotel\nServices\nShopping\nSightseeing\nLess Menus\nAdd POI\nWeather\nHelp\nLogout\n",
                shown(drawer));
        clickText(drawer, "Less Menus");
        assertTrue(shown(drawer).endsWith("Hotel\nMore Menus\n"));

        clickText(drawer, "Food");
        // Food swaps a sub-menu fragment into the container rather than starting an activity, and
        // the toolbar title changes to match.
        assertTrue(AppHost.await(() -> shown(main.findViewById(R.id.container)).contains("Local food\nSeafood")));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListSubMenuFragment);
        assertEquals("Food\n", shown(bar.findViewById(android.R.id.title)));

        clickText(drawer, "Culture");
        // Culture starts a separate activity carrying its category id instead of swapping the
        // fragment.
        Intent culture = AppHost.nextStarted();
        assertEquals(ListPoiAct.class.getName(), culture.getComponent().getClassName());
        assertEquals("1", culture.getStringExtra(ListPoiAct.ARG_CATEGORY_ID));

        clickText(drawer, "Ulin Indonesia");
        // The result of this await is not asserted; the next line makes the real check once the
        // fragment has been replaced or the wait has ended.
        AppHost.await(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListSubMenuFragment));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ViewPagerObjectFragment);

        drawerLayout.closeDrawer(drawer);
        frames(drawerLayout, 40);
        // Closing also animates, so frames are advanced again before checking that the icon has
        // turned back into a burger.
        assertEquals(MaterialMenuDrawable.IconState.BURGER, icon.getIconState());
        assertEquals(0f, icon.getTransformationValue(), 0f);
    }

    @Test
    public void logOutClearsTheUserAndTheFacebookTokenAndOpensLogin() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Signing out first keeps any earlier Facebook session from affecting this test.
        AppHost.signOutOfFacebook();
        AppHost.logIn("wayan", "wayan123");
        AppHost.chooseRegion("Bali");
        Bundle token = new Bundle();
        TokenCachingStrategy.putToken(token, "fb-token-demo");
        // The token expires 3,600,000 ms, one hour, after now, so it has not expired by the time
        // of logout.
        TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3_600_000L);
        TokenCachingStrategy.putLastRefreshMilliseconds(token, System.currentTimeMillis());
        TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
        TokenCachingStrategy.putPermissions(token, Arrays.asList("email"));
        // The token is saved through the same shared-preferences cache that the last assertion
        // reloads to check that it was cleared.
        new SharedPreferencesTokenCachingStrategy(ctx).save(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drawer = main.findViewById(R.id.left_drawer);
        clickText(drawer, "More Menus");
        clickText(drawer, "Logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out now ?", shadowOf(dialog).getTitle().toString());

        // The positive button of the confirmation dialog is what carries out the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = AppHost.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Utils.isLoggedIn(ctx));
        assertFalse(TokenCachingStrategy.hasTokenInformation(new SharedPreferencesTokenCachingStrategy(ctx).load()));
        // The main screen is expected to be finishing as the login screen opens.
        assertTrue(main.isFinishing());
    }

    /** The drawer animates on frames, which Robolectric does not draw: advance the clock frame by frame. */
    private static void frames(DrawerLayout drawerLayout, int count) {
        // Each pass moves the main looper forward 16 ms, about one frame, then calls computeScroll
        // so the drawer's scroller applies the elapsed time.
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    /**
     * Returns the toolbar's first ImageButton child, which the tests treat as its navigation
     * button. It fails the test if there is none.
     */
    private static View navigationButton(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static String shown(Activity screen) {
        return shown(screen.getWindow().getDecorView());
    }

    private static String shown(View view) {
        return AppHost.screenText(view);
    }

    /**
     * Package-private so RegionListsTest can use it. It throws an AssertionError when no TextView
     * under the root has exactly the given text.
     */
    static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        // A row's label may sit in a clickable row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // String.contentEquals compares only the displayed characters, so text styling is ignored,
        // but case and whitespace must match exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first match, so when two views
            // show the same text, the earlier one in the tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
