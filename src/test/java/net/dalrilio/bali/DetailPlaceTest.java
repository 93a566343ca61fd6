/*
 * Drives the place detail screen under Robolectric through AppHost. Each test logs in, picks a
 * region and launches DetailObjectActivity with either the place's ObjectDao or only its id. It
 * then clicks views and checks texts, icon tints, toasts, dialogs and started intents. The place
 * helper reads a place back through ListObjectPageApi, so a test can compare what the screen
 * changed with what the server now holds. The open helper waits for AQuery's requests to settle
 * before any view is touched; DetailShareTest reuses these helpers.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;

import id.welmevio.ulinapi.apis.ListObjectPageApi;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.List;

import net.dalrilio.bali.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A place's detail, rating, favourite, comment and its contact rows. */
@RunWith(RobolectricTestRunner.class)
public class DetailPlaceTest {

    /** The place as the logged-in user sees it on the server, read through the app's list API. */
    static ObjectDao place(String id) {
        // A one-slot array lets the anonymous listener hand its result out, because a captured
        // local must be effectively final.
        ObjectDao[] got = new ObjectDao[1];
        new ListObjectPageApi(RuntimeEnvironment.getApplication(), new ListObjectPageApi.ApiResultListener() {
            @Override
            public void onApiResultOk(List<ObjectDao> list) {
                // Only the first element is taken, so an empty list would throw
                // IndexOutOfBoundsException inside the callback.
                got[0] = list.get(0);
            }

            @Override
            public void onApiResultError(String message) {
                // A server error is rethrown from the callback as a test failure.
                throw new AssertionError(message);
            }

            @Override
            public void onApiPreCall() {
            }
        }).callApiById(RuntimeEnvironment.getApplication(), id);
        // callApiById answers asynchronously, so this polls until the listener fills the slot; if
        // it never does, the assertion fails with the place id in its message.
        assertTrue("place " + id, AppHost.await(() -> got[0] != null));
        return got[0];
    }

    /** Opens the detail as a list row does, with the row's ObjectDao. */
    static DetailObjectActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailObjectActivity.class);
        // The place is fetched fresh, so the extra carries this user's current favourite and
        // rating, as a tapped list row would.
        intent.putExtra(DetailObjectActivity.EXTRA_OBJECT, place(id));
        DetailObjectActivity a = AppHost.launch(intent);
        // Waits until AQuery has had no request running for a while and its answers are shown.
        long[] quietSince = {0};
        // Each poll that sees an active request resets the clock to 0, so a request started by an
        // earlier answer restarts the wait. For example, active counts 1, 0, 0 at 0, 10 and 200 ms
        // set quietSince to 10, and the poll at 200 ms succeeds because 190 > 150.
        AppHost.await(() -> {
            if (AbstractAjaxCallback.getActiveCount() > 0) {
                quietSince[0] = 0;
            } else if (quietSince[0] == 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            return quietSince[0] > 0 && System.currentTimeMillis() - quietSince[0] > 150;
        });
        return a;
    }

    /**
     * A view that is not a TextView throws ClassCastException here.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This overload is for views outside the activity's content, such as the action bar's custom
     * view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String toastAfter(Runnable action) {
        // The count is taken before the action runs, so an earlier toast, even one with the same
        // text, cannot satisfy the wait. Only the latest toast's text is returned.
        int before = ShadowToast.shownToastCount();
        action.run();
        assertTrue("a toast", AppHost.await(() -> ShadowToast.shownToastCount() > before));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The expected heart-icon filter; assertions compare it with the icon's filter by equality, so
     * both the colour and SRC_ATOP must match.
     */
    static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void showsThePlaceItsCommentsAndCountsTheVisit() {
        // Logging in ties the favourite flag, the rating and the visit count to this account.
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        // The snapshot taken before opening is the baseline for the rating, favourite and
        // hit-count checks.
        ObjectDao before = place("5");

        DetailObjectActivity a = open("5");
        assertEquals("Sightseeing", text(a.getSupportActionBar().getCustomView(), android.R.id.title));
        assertEquals("Tanah Lot Temple", text(a, R.id.tvPlaceName));
        assertEquals("Beraban, Kediri, Tabanan", text(a, R.id.tvPlaceAddress));
        assertEquals("07:00 - 19:00", text(a, R.id.tvOpenHour));
        // The average rating arrives as a string; the 0.01 tolerance absorbs float rounding.
        assertEquals(Float.parseFloat(before.getCount_rating()), ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // A place that is not a favourite shows a white heart, and any other value shows gray.
        assertEquals(tint("false".equals(before.getUser_favorite()) ? Color.WHITE : Color.GRAY),
                ((ImageView) a.findViewById(R.id.ivLove)).getColorFilter());
        assertEquals("Pura laut di atas batu karang, paling indah saat senja.", text(a, R.id.tvContentDetail));
        // Each comment is rendered as author, " : ", then the message.
        String shown = AppHost.screenText(a.findViewById(R.id.linComment));
        assertTrue(shown, shown.contains("Budi Santoso : Beautiful, but crowded at the weekend."));
        assertTrue(shown, shown.contains("Wayan Sudarma : Come an hour before sunset"));
        // Opening the screen counts a visit on the server, which may land later, so place("5") is
        // re-read until its hit count exceeds the snapshot.
        assertTrue("the visit is counted", AppHost.await(() -> place("5").getCount_hit() > before.getCount_hit()));

        // The language icon swaps the description to the other language, and a second click swaps
        // it back.
        a.findViewById(R.id.ivLanguange).performClick();
        assertEquals("Sea temple on a rock, best seen at sunset.", text(a, R.id.tvContentDetail));
        a.findViewById(R.id.ivLanguange).performClick();
        assertEquals("Pura laut di atas batu karang, paling indah saat senja.", text(a, R.id.tvContentDetail));
    }

    @Test
    public void openedByIdShowsThePlaceOnceItArrives() {
        AppHost.chooseRegion("Bali");
        // With only EXTRA_ID the activity has to load the place itself, so every check below waits
        // or runs after the name appears.
        DetailObjectActivity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), DetailObjectActivity.class)
                .putExtra(DetailObjectActivity.EXTRA_ID, "5"));
        assertTrue(AppHost.await(() -> text(a, R.id.tvPlaceName).equals("Tanah Lot Temple")));
        assertEquals("Beraban, Kediri, Tabanan", text(a, R.id.tvPlaceAddress));
        assertEquals("Pura laut di atas batu karang, paling indah saat senja.", text(a, R.id.tvContentDetail));
        assertTrue(AppHost.await(() -> AppHost.screenText(a.findViewById(R.id.linComment))
                .contains("Wayan Sudarma : Come an hour before sunset")));
    }

    @Test
    public void ratesFavouritesAndComments() {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        // The starting state is read from the server so the test passes either way. Two clicks
        // leave the account as it was: if loved is false, the first click toasts "added to", the
        // heart turns gray and the server says "true"; the second click restores "false".
        boolean loved = !"false".equals(place("13").getUser_favourite());
        DetailObjectActivity a = open("13");
        ImageView love = (ImageView) a.findViewById(R.id.ivLove);

        assertEquals("Museum Puri Lukisan was " + (loved ? "removed from" : "added to") + " your favourites",
                toastAfter(love::performClick));
        assertEquals(tint(loved ? Color.WHITE : Color.GRAY), love.getColorFilter());
        assertEquals(String.valueOf(!loved), place("13").getUser_favourite());
        assertEquals("Museum Puri Lukisan was " + (loved ? "added to" : "removed from") + " your favourites",
                toastAfter(love::performClick));
        assertEquals(String.valueOf(loved), place("13").getUser_favourite());

        a.findViewById(R.id.linRating).performClick();
        // The latest dialog is the rating dialog that the click just showed.
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
        // The method reference evaluates findViewById immediately, binding the button before
        // toastAfter counts the toasts.
        String answer = toastAfter(rating.findViewById(R.id.btnSubmitRating)::performClick);
        assertTrue(answer, answer.startsWith("You rated Museum Puri Lukisan 2 star(s)"));
        assertEquals(2f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // The server keeps the user's own rating as the string "2".
        assertEquals("2", place("13").getUser_rating());

        EditText box = (EditText) a.findViewById(R.id.etComment);
        // The first click only reveals the hidden box; the second click, with text in it, posts
        // the comment.
        a.findViewById(R.id.btnComment).performClick();
        assertTrue(box.isShown());
        // The nanoTime suffix keeps the text unique, so a comment left by an earlier run cannot
        // satisfy these checks.
        String comment = "Fine old paintings " + System.nanoTime();
        box.setText(comment);
        assertEquals("Your comment was posted", toastAfter(a.findViewById(R.id.btnComment)::performClick));
        assertTrue("the list reloads", AppHost.await(
                () -> AppHost.screenText(a.findViewById(R.id.linComment)).contains("Budi Santoso : " + comment)));
        assertTrue(!box.isShown() && box.getText().length() == 0);
        // The newly posted comment is expected at index 0 of the server's comment list.
        assertEquals("the server holds it", comment, place("13").getData_comment().get(0).getMessage());
    }

    @Test
    public void commentNeedsAFirstNameAndALogInAndRatingNeedsStars() {
        // This account has no first name, so the comment button shows a dialog instead of the box.
        AppHost.logIn("sari", "sari123");
        AppHost.chooseRegion("Bali");
        DetailObjectActivity a = open("2");
        a.findViewById(R.id.btnComment).performClick();
        assertEquals("Your name still empty, please update your profile",
                AppHost.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
        assertTrue(!a.findViewById(R.id.etComment).isShown());

        // Nobody has rated this place: submitting the untouched dialog sends nothing.
        assertEquals("0.0", place("2").getCount_rating());
        // The dialog is submitted without setting any stars.
        a.findViewById(R.id.linRating).performClick();
        assertEquals("Rating still empty",
                toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmitRating)::performClick));
        assertEquals("0.0", place("2").getCount_rating());

        // Once logged out, the comment button starts LoginActivity for a result with request code
        // 11. Feeding RESULT_OK back must open the comment box.
        Utils.logout(a);
        a.findViewById(R.id.btnComment).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(11, login.requestCode);
        // receiveResult calls the activity's result handler directly, with no real login.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue("the box opens after logging in", a.findViewById(R.id.etComment).isShown());
        // As a guest, the heart only toasts and does not change the favourite.
        assertEquals("Please log in first", toastAfter(a.findViewById(R.id.ivLove)::performClick));
    }

    @Test
    public void contactRowsStartTheirIntents() {
        AppHost.chooseRegion("Bali");
        DetailObjectActivity a = open("18");
        a.findViewById(R.id.linPhoneGreen).performClick();
        Intent call = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0361771210", call.getDataString());
        for (int row : new int[]{R.id.linEmailGreen, R.id.linEmail}) {
            a.findViewById(row).performClick();
            // Both e-mail rows start a chooser whose EXTRA_INTENT holds the ACTION_SENDTO mailto
            // intent.
            Intent mail = AppHost.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());
            assertEquals("stay@nusaduahotel.example", mail.getData().getSchemeSpecificPart());
        }
        a.findViewById(R.id.linWebsite).performClick();
        assertEquals("http://api.tourguide.example/place/18", AppHost.nextStarted().getDataString());
        a.findViewById(R.id.linCompass).performClick();
        Intent route = AppHost.nextStarted();
        assertEquals(DrawRouteActivity.class.getName(), route.getComponent().getClassName());
        // The route screen receives the coordinates and the address as string extras.
        assertEquals("-8.7990", route.getStringExtra("toLat"));
        assertEquals("115.2330", route.getStringExtra("toLng"));
        assertEquals("Nusa Dua Beach Hotel", route.getStringExtra("toAddress"));

        // A place without phone, e-mail or website: those rows do nothing.
        DetailObjectActivity plain = open("1");
        for (int row : new int[]{R.id.linPhoneGreen, R.id.linEmailGreen, R.id.linEmail, R.id.linWebsite}) {
            plain.findViewById(row).performClick();
            // A null means the click started nothing; the loop checks after each row, so each row
            // is held to it on its own.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
