/*
 * Calls each API client class directly with the application context and an Answer listener, then
 * checks the data or the error message that the server's answer delivers. @Before calls
 * AppHost.server before every test, and the uploads test later points http.proxyPort back at that
 * server's port. Tests that need a user call AppHost.newUser or AppHost.logIn, and then read the
 * current id through Utils.getUserId. Each call gets its own Answer, because an Answer keeps
 * whatever its callbacks last stored.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import net.dalrilio.bali.support.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import id.welmevio.ulinapi.apis.AddPOIApi;
import id.welmevio.ulinapi.apis.ChangeUserInfoApi;
import id.welmevio.ulinapi.apis.FriendApi;
import id.welmevio.ulinapi.apis.ListBannerAdsApi;
import id.welmevio.ulinapi.apis.ListCategoryApi;
import id.welmevio.ulinapi.apis.ListFriendApi;
import id.welmevio.ulinapi.apis.ListRecomendedPageApi;
import id.welmevio.ulinapi.apis.ListScheduleApi;
import id.welmevio.ulinapi.apis.ListTimeLineApi;
import id.welmevio.ulinapi.apis.LoginApi;
import id.welmevio.ulinapi.apis.PhotoByUserApi;
import id.welmevio.ulinapi.apis.PostTimeLineApi;
import id.welmevio.ulinapi.apis.RatingFavoriteApi;
import id.welmevio.ulinapi.apis.UpdateUserPhotoApi;
import id.welmevio.ulinapi.daos.BaseApiDao;
import id.welmevio.ulinapi.daos.CategoryDao;
import id.welmevio.ulinapi.daos.FriendDao;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.daos.RecomendedCategoryDao;
import id.welmevio.ulinapi.daos.TimeLineDao;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

/** The calls of the API client that no screen makes, made as a caller would against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientCallsTest {

    /** One answer to a call: what reached onApiResultOk, or the message that reached onApiResultError. */
    @SuppressWarnings("rawtypes")
    static final class Answer implements ListBannerAdsApi.ApiResultListener, ListRecomendedPageApi.ApiResultListener,
            ListScheduleApi.ApiResultListener, ListCategoryApi.ApiResultListener, ListTimeLineApi.ApiResultListener,
            ListFriendApi.ApiResultListener, ChangeUserInfoApi.ApiResultListener, FriendApi.ApiResultListener,
            PostTimeLineApi.ApiResultListener, LoginApi.ApiResultListener, RatingFavoriteApi.ApiResultListener,
            AddPOIApi.ApiResultListener, UpdateUserPhotoApi.ApiResultListener, PhotoByUserApi.ApiResultListener {
        /**
         * Filled by the callbacks. They are never reset, so an Answer is used for one call only.
         */
        Object ok;
        String error;

        /**
         * The three onApiResultOk overloads cover list results, message results and user results
         * across the listener interfaces implemented here.
         */
        public void onApiResultOk(List data) { ok = data; }
        public void onApiResultOk(String message) { ok = message; }
        public void onApiResultOk(UserDao user) { ok = user; }
        public void onApiResultError(String message) { error = message; }
        /**
         * Ignored, because only the final result matters to these tests.
         */
        public void onApiPreCall() { }

        /** Waits for the answer and returns what reached onApiResultOk, failing on an error. */
        @SuppressWarnings("unchecked")
        <T> T ok() {
            assertTrue("no answer", AppHost.await(() -> ok != null || error != null));
            assertNull(error);
            return (T) ok;
        }

        /**
         * The reverse of ok(): waits for an answer and fails if a success arrived instead of an
         * error.
         */
        String error() {
            assertTrue("no answer", AppHost.await(() -> ok != null || error != null));
            assertNull(ok);
            return error;
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.server();
    }

    @Test
    public void contentCallsAnswerFromTheServersData() {
        Answer ads = new Answer();
        new ListBannerAdsApi(ctx, ads).callApi();
        // All banners come back as three entries, while category "3" alone gives one entry that
        // must contain "banner-2".
        assertEquals(3, ads.<List<String>>ok().size());
        Answer hotelAds = new Answer();
        new ListBannerAdsApi(ctx, hotelAds).callApiById("3");
        List<String> hotel = hotelAds.ok();
        assertEquals(1, hotel.size());
        assertTrue(hotel.get(0), hotel.get(0).contains("banner-2"));

        Answer recommended = new Answer();
        new ListRecomendedPageApi(ctx, recommended).callApi();
        assertEquals(6, recommended.<List<RecomendedCategoryDao>>ok().size());
        // A fresh user favourites places "5" and "10". Their favourites list is then flattened as
        // "group: title" in group order, then object order, and must give exactly those two
        // entries.
        AppHost.newUser("fav");
        for (String place : new String[]{"5", "10"}) {
            Answer fav = new Answer();
            new RatingFavoriteApi(ctx, fav).callApiFav(ctx, place);
            fav.ok();
        }
        Answer favourites = new Answer();
        new ListRecomendedPageApi(ctx, favourites).callApiUserFav(Utils.getUserId(ctx));
        List<String> favTitles = new ArrayList<>();
        for (RecomendedCategoryDao group : favourites.<List<RecomendedCategoryDao>>ok()) {
            for (ObjectDao o : group.getObjects()) {
                favTitles.add(group.getTitle() + ": " + o.getTitle());
            }
        }
        assertEquals(List.of("Culture: Ubud Palace", "Sightseeing: Tanah Lot Temple"), favTitles);

        Answer schedule = new Answer();
        // Only the first two titles of this schedule answer are checked, and in order.
        new ListScheduleApi(ctx, schedule).callApi(ctx, 2, 2);
        List<ObjectDao> second = schedule.ok();
        assertEquals(List.of("Gianyar Night Market", "Tanah Lot Temple"),
                List.of(second.get(0).getTitle(), second.get(1).getTitle()));

        Answer category = new Answer();
        new ListCategoryApi(ctx, category).callApiByCategoryId("3");
        List<CategoryDao> hotels = category.ok();
        assertEquals(1, hotels.size());
        assertEquals("Hotel", hotels.get(0).getName());
    }

    @Test
    public void unknownCategoryReturnsTheServersMessage() {
        Answer ads = new Answer();
        new ListBannerAdsApi(ctx, ads).callApiById("99");
        assertEquals("No category with id 99", ads.error());
        Answer category = new Answer();
        new ListCategoryApi(ctx, category).callApiByCategoryId("99");
        assertEquals("No category with id 99", category.error());
    }

    @Test
    public void sharedMomentHeadsTheWholeTimeline() {
        AppHost.newUser("moment");
        String text = "Crispy skin " + System.nanoTime();
        Answer share = new Answer();
        new PostTimeLineApi(ctx, share).callApiShareMoment(ctx, "14", text);
        assertEquals("Your moment at Warung Ibu Oka was shared", share.ok());

        Answer all = new Answer();
        new ListTimeLineApi(ctx, all).getAllTimeLine();
        List<TimeLineDao> timeline = all.ok();
        assertEquals(text, timeline.get(0).getMessage());
        assertEquals("Warung Ibu Oka", timeline.get(0).getTitle());
        assertTrue(timeline.size() > 4);
    }

    @Test
    public void passwordChangeRefusesAWrongCurrentPasswordAndThenOnlyTheNewOneLogsIn() {
        String name = AppHost.newUser("pw");
        String id = Utils.getUserId(ctx);
        Answer wrong = new Answer();
        new ChangeUserInfoApi(ctx, wrong).changePassword(ctx, "not-mine", "newsecret2");
        assertEquals("The current password is wrong", wrong.error());

        Answer change = new Answer();
        new ChangeUserInfoApi(ctx, change).changePassword(ctx, "secret1", "newsecret2");
        assertEquals("Your password was changed", change.ok());

        Answer old = new Answer();
        new LoginApi(ctx, old).callApi(name, "secret1");
        old.error();
        assertEquals(id, AppHost.logIn(name, "newsecret2").getUser_id());
    }

    @Test
    public void mailCallsNameTheAccountsAddress() {
        String name = AppHost.newUser("mail");
        String email = name + "@mail.example";
        Answer activation = new Answer();
        new ChangeUserInfoApi(ctx, activation).resendEmailActivation(name);
        assertEquals("An activation link was sent to " + email, activation.ok());
        Answer change = new Answer();
        new ChangeUserInfoApi(ctx, change).changeEmail(email);
        assertEquals("A link to change your email address was sent to " + email, change.ok());

        Answer active = new Answer();
        new ChangeUserInfoApi(ctx, active).resendEmailActivation("budi");
        assertEquals("The account budi is already activated", active.error());
    }

    @Test
    public void acceptedRequestListsTheFriendAndBlockingHidesThem() {
        String asker = AppHost.newUser("asker");
        String askerId = Utils.getUserId(ctx);
        String other = AppHost.newUser("other");
        String otherId = Utils.getUserId(ctx);
        AppHost.logIn(asker, "secret1");
        Answer add = new Answer();
        new FriendApi(ctx, add).callApiAdd(ctx, otherId);
        add.ok();

        // The accept and block must be done as the user who received the request, so the session
        // switches before the search.
        AppHost.logIn(other, "secret1");
        Answer search = new Answer();
        new ListFriendApi(ctx, search).callApiSearchFriend(ctx, asker);
        FriendDao request = search.<List<FriendDao>>ok().get(0);
        Answer accept = new Answer();
        new FriendApi(ctx, accept).callApiAccept(request.getFriendship_id());
        assertEquals(asker + " and " + other + " are now friends", accept.ok());
        assertEquals(List.of(askerId), friendIds());

        Answer block = new Answer();
        new FriendApi(ctx, block).callApiBlock(request.getFriendship_id());
        block.ok();
        assertTrue(friendIds().isEmpty());
        Answer again = new Answer();
        new ListFriendApi(ctx, again).callApiSearchFriend(ctx, asker);
        assertTrue(again.<List<FriendDao>>ok().isEmpty());
    }

    @Test
    public void unknownFriendshipReturnsTheServersMessage() {
        Answer accept = new Answer();
        new FriendApi(ctx, accept).callApiAccept("99999");
        assertEquals("No friendship with id 99999", accept.error());
        Answer block = new Answer();
        new FriendApi(ctx, block).callApiBlock("99999");
        assertEquals("No friendship with id 99999", block.error());
    }

    @Test
    public void uploadsAnsweredWithoutAResultReportTheServersMessage() throws Exception {
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        // Port 0 lets the system pick a free port, which is read back from getAddress for the
        // proxy setting.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            // The body length is sent as the Content-Length, so the client reads exactly these
            // bytes.
            byte[] body = "{\"message\":\"Busy, try again later\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
        try {
            Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            Answer place = new Answer();
            new AddPOIApi(ctx, place).addPOI(ctx, "-8.7", "115.2", "Warung", "Jl. Pantai", "0361", "", "", "", "",
                    "2", "08:00", "22:00", photo);
            assertEquals("Busy, try again later", place.error());
            Answer placePhoto = new Answer();
            new PhotoByUserApi(ctx, placePhoto).callApi(ctx, "5", photo);
            assertEquals("Busy, try again later", placePhoto.error());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(AppHost.server().port()));
            busy.stop(0);
        }
    }

    @Test
    public void anAnswerWithItsDiagnosticBlockCanBeSerialized() throws Exception {
        BaseApiDao answer = new Gson().fromJson("{\"diagnostic\":{\"status\":\"500\",\"error_msgs\":\"Down\"}}",
                BaseApiDao.class);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(answer);
        assertEquals("Down", answer.getErrorMessage());
    }

    /**
     * Lists the current user's friends and returns their friend ids in answer order. A null id
     * fails the test, so a row without an id is never mistaken for a friend.
     */
    private List<String> friendIds() {
        Answer friends = new Answer();
        new ListFriendApi(ctx, friends).callApiListFriend(ctx);
        List<String> ids = new ArrayList<>();
        for (FriendDao f : friends.<List<FriendDao>>ok()) {
            ids.add(f.getFriend_id());
        }
        assertFalse(ids.contains(null));
        return ids;
    }
}
