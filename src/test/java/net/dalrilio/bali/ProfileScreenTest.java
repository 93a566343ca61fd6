/*
 * Exercises the profile area using users registered freshly in each test through api, which calls
 * the server's HTTP endpoints directly and parses the JSON with Gson into a Map. Setup data such
 * as friendships, timeline entries and profile fields is written through api. The user then logs
 * in with AppHost.logIn, and each screen is checked both for what it shows and against what api
 * reads back afterwards. tab and recreated wait for fragments placed in R.id.container, while
 * chooseImage and jpeg drive the image choices of UpdateProfileActivity. Further tests host
 * NotificationsFragment in NotificationsHost, scroll placeholder rows in MyAdapterDummy, and log
 * out.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import id.welmevio.ulinapi.daos.TimeLineDao;
import id.welmevio.ulinapi.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.dalrilio.bali.adapters.MyAdapterDummy;
import net.dalrilio.bali.fragment.NotificationsFragment;
import net.dalrilio.bali.support.AppHost;
import net.dalrilio.bali.support.MediaScanStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, its tabs, friends, notifications and the update-profile screen, on fresh users. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    /** Nothing in the app shows NotificationsFragment: this activity hosts it. */
    public static class NotificationsHost extends FragmentActivity {
        @Override protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout frame = new FrameLayout(this);
            // The FrameLayout takes the id R.id.container, so both the fragment transaction and
            // recreated(host, R.id.container) find it.
            frame.setId(R.id.container);
            setContentView(frame);
            // commitNow attaches the fragment synchronously, so its view exists by the time
            // setup() returns.
            getSupportFragmentManager().beginTransaction().add(R.id.container, new NotificationsFragment()).commitNow();
        }
    }

    /**
     * Every test starts with the server state from AppHost.server() and the region Bali already
     * chosen.
     */
    @Before
    public void setUp() {
        AppHost.server();
        AppHost.chooseRegion("Bali");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> api(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.tourguide.example" + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
    }

    /** Registers a new user named "first Test" and returns its id. */
    private static String register(String first) throws Exception {
        // Taking nanoTime modulo 1e9 appends up to nine digits, so each call registers a new name
        // such as ketut123456789.
        String name = first.toLowerCase() + System.nanoTime() % 1_000_000_000L;
        // Every user gets the password secret1, which logIn relies on.
        String id = (String) api("/user/register.if?user_name=" + name + "&email=" + name + "@mail.example&password=secret1").get("user_id");
        // The names are set in a separate call: the first name as given and the last name Test, so
        // the profile shows for example Ketut Test.
        api("/user/change-info.if?user_id=" + id + "&first_name=" + first + "&last_name=Test");
        return id;
    }

    private static String userName(String id) throws Exception {
        return (String) api("/user/info.if?user_id=" + id).get("user_name");
    }

    private static void logIn(String id) throws Exception {
        // The login uses the user name, so it is looked up from the id first.
        AppHost.logIn(userName(id), "secret1");
    }

    private static ProfileActivity openProfile() {
        return Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)).setup().get();
    }

    /** Clicks a tab and returns the view of the fragment it puts into the container, once shown. */
    private static View tab(ProfileActivity profile, int tabId) {
        // The current fragment is remembered, so the wait ends only once the click has put a
        // different fragment in the container and that fragment has a view.
        Fragment before = profile.getSupportFragmentManager().findFragmentById(R.id.container);
        profile.findViewById(tabId).performClick();
        Fragment[] now = new Fragment[1];
        // The assignment inside the condition keeps the latest lookup so that it can be returned.
        AppHost.await(() -> (now[0] = profile.getSupportFragmentManager().findFragmentById(R.id.container)) != before
                && now[0].getView() != null);
        return now[0].getView();
    }

    private static String shownWhenLoaded(View list) {
        // Timeline rows read like Checkin at Tanah Lot Temple, so the text " at " marks that the
        // rows have loaded.
        AppHost.await(() -> AppHost.screenText(list).contains(" at "));
        return AppHost.screenText(list);
    }

    private static int icon(GridView grid, int position) {
        // Returns the resource the friend cell's button drawable was created from. In the friend
        // test, a non-friend shows ic_add and a friend shows ic_close.
        return shadowOf(((ImageView) grid.getChildAt(position).findViewById(R.id.imgRemoveFriend)).getDrawable())
                .getCreatedFromResId();
    }

    /** Detaches and attaches a fragment again, as coming back to it does; its new view, once loaded. */
    static View recreated(FragmentActivity screen, int id) {
        Fragment f = screen.getSupportFragmentManager().findFragmentById(id);
        // Both transactions use commitNow, so the detach and the attach run synchronously and the
        // attach builds a new view.
        screen.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        View progress = f.getView().findViewById(R.id.progress_view);
        // A fragment whose view has no progress_view passes at once; otherwise the wait lasts
        // until its progress view is GONE.
        assertTrue(AppHost.await(() -> progress == null || progress.getVisibility() == View.GONE));
        return f.getView();
    }

    private static File jpeg(String name, int width) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Writes a black JPEG, width x 32, with javax.imageio into external storage. The camera
        // tests write tmp.jpg there, as the file the camera was given.
        ImageIO.write(new BufferedImage(width, 32, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static int shownWidth(Activity screen, int imageId) {
        // 0 until an image is shown.
        Object shown = ((ImageView) screen.findViewById(imageId)).getDrawable();
        // Only a BitmapDrawable that holds a bitmap counts; any other drawable gives 0 as well.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null
                ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    /**
     * Clicks the button, picks the dialog item source (0 for the camera and 1 for the gallery in
     * these tests), and returns the Intent started for a result so the caller can answer it.
     */
    private static Intent chooseImage(UpdateProfileActivity update, int button, int source) {
        update.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        return shadowOf(update).getNextStartedActivityForResult().intent;
    }

    @Test
    public void profileShowsTheUserAndEachTabItsEntries() throws Exception {
        String ketut = register("Ketut"), nyoman = register("Nyoman");
        // Friendships are added in both directions, so the two users are mutual friends. Each user
        // then gets one type 5 timeline entry, at object 5 and object 10.
        api("/user/add-friend.if?user=" + nyoman + "&to_user=" + ketut);
        api("/user/add-friend.if?user=" + ketut + "&to_user=" + nyoman);
        api("/user/add-timeline.if?user_id=" + nyoman + "&object_id=5&type=5");
        api("/user/add-timeline.if?user_id=" + ketut + "&object_id=10&type=5");
        logIn(ketut);

        ProfileActivity profile = openProfile();
        AppHost.await(() -> false);
        assertEquals("Ketut Test", ((TextView) profile.findViewById(R.id.tvNameProfile)).getText().toString());
        // A single string checks the email, then tab1 and tab2, each shown as its count followed
        // by its label: one timeline entry and one friend.
        assertEquals(userName(ketut) + "@mail.example\n1\nTimeline\n1\nFriends\n", AppHost.screenText(profile.findViewById(R.id.tvEmailProfile))
                + AppHost.screenText(profile.findViewById(R.id.tab1)) + AppHost.screenText(profile.findViewById(R.id.tab2)));
        String feed = shownWhenLoaded(profile.findViewById(R.id.container));
        assertTrue(feed, feed.startsWith("Checkin at Tanah Lot Temple\nBeraban, Kediri, Tabanan\n"));
        // A friend's entry reads: the title, an address line, a number, then a line of the form
        // name : text.
        assertTrue(feed, feed.matches("(?s)Checkin at Tanah Lot Temple\n[^\n]+\n\\d+\n[^\n]+ : [^\n]+\n.*"));

        // tab4 shows the user's own entry, the one at object 10.
        String mine = shownWhenLoaded(tab(profile, R.id.tab4));
        assertTrue(mine, mine.startsWith("Checkin at Ubud Palace\n"));
        int rows = ((ListView) profile.findViewById(android.R.id.list)).getAdapter().getCount();
        // Coming back to the tab must give the same number of rows as before, not a duplicated
        // list.
        assertEquals(rows, ((ListView) recreated(profile, R.id.container).findViewById(android.R.id.list)).getAdapter().getCount());
        View friends = tab(profile, R.id.tab2);
        AppHost.await(() -> ((GridView) friends.findViewById(R.id.myGrid)).getChildCount() > 0);
        // The friends grid shows the Search label followed by the one friend.
        assertEquals("Search\nNyoman Test\n", AppHost.screenText(friends));
    }

    @Test
    public void friendAddedFromSearchAndRemovedFromTheList() throws Exception {
        String ketut = register("Ketut"), nyoman = register("Nyoman");
        // Only Nyoman has added Ketut, so to Ketut Nyoman is not yet a friend, and the search
        // result shows ic_add.
        api("/user/add-friend.if?user=" + nyoman + "&to_user=" + ketut);
        logIn(ketut);
        ProfileActivity profile = openProfile();

        View friends = tab(profile, R.id.tab2);
        ((EditText) friends.findViewById(R.id.inpSearch)).setText(userName(nyoman));
        friends.findViewById(R.id.btnSearch).performClick();
        GridView grid = (GridView) friends.findViewById(R.id.myGrid);
        AppHost.await(() -> grid.getChildCount() == 1);
        assertEquals("Nyoman Test\n", AppHost.screenText(grid));
        assertEquals(R.drawable.ic_add, icon(grid, 0));
        grid.getChildAt(0).findViewById(R.id.imgRemoveFriend).performClick();
        AppHost.await(() -> icon(grid, 0) == R.drawable.ic_close);
        assertEquals(R.drawable.ic_close, icon(grid, 0));
        // The server now lists Nyoman as Ketut's friend.
        assertEquals("Nyoman Test", ((Map<?, ?>) ((List<?>) api("/user/friend-list.if?user_id=" + ketut).get("data")).get(0)).get("name"));

        tab(profile, R.id.tab1);
        // Going to tab1 and back builds a fresh friends grid that is loaded from the server.
        GridView friendGrid = (GridView) tab(profile, R.id.tab2).findViewById(R.id.myGrid);
        AppHost.await(() -> friendGrid.getChildCount() == 1);
        assertEquals(R.drawable.ic_close, icon(friendGrid, 0));
        friendGrid.getChildAt(0).findViewById(R.id.imgRemoveFriend).performClick();
        AppHost.await(() -> icon(friendGrid, 0) == R.drawable.ic_add);
        assertEquals(R.drawable.ic_add, icon(friendGrid, 0));
        // After the removal, the server counts no friends.
        assertEquals("0", api("/user/friend-list.if?user_id=" + ketut).get("num_data"));
    }

    @Test
    public void notificationsListTheNewsFeedAsNameAndMessage() throws Exception {
        String ketut = register("Ketut"), nyoman = register("Nyoman");
        api("/user/add-friend.if?user=" + nyoman + "&to_user=" + ketut);
        api("/user/add-friend.if?user=" + ketut + "&to_user=" + nyoman);
        // This is a type 4 entry carrying a status message; %20 stands for the space, since api
        // does not encode values.
        api("/user/add-timeline.if?user_id=" + nyoman + "&object_id=14&type=4&message_status=Lunch%20in%20Ubud");
        logIn(ketut);

        NotificationsHost host = Robolectric.buildActivity(NotificationsHost.class).setup().get();
        View root = host.findViewById(R.id.container);
        AppHost.await(() -> AppHost.screenText(root).contains("Lunch"));
        assertEquals("Nyoman Test\nLunch in Ubud\n", AppHost.screenText(root));
        // Coming back to the fragment must still list a single entry.
        assertEquals(1, ((ListView) recreated(host, R.id.container).findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void savedDetailsShowOnTheProfileAfterwards() throws Exception {
        String ketut = register("Ketut");
        logIn(ketut);
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.ivSettingsProfile).performClick();
        // Settings starts UpdateProfileActivity for a result. The Intent is kept so that RESULT_OK
        // can be delivered to the profile later.
        IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        UpdateProfileActivity update = AppHost.launch(started.intent);
        Spinner country = (Spinner) update.findViewById(R.id.spnCountry);
        // The country spinner gets its adapter only after a load. Indonesia is selected for a user
        // who never set a country.
        AppHost.await(() -> country.getAdapter() != null);
        assertEquals("Indonesia", country.getSelectedItem());
        assertEquals("Ketut Test", ((EditText) update.findViewById(R.id.etName)).getText().toString());

        ((EditText) update.findViewById(R.id.etName)).setText("Ketut Ayu");
        ((EditText) update.findViewById(R.id.etPhone)).setText("");
        update.findViewById(R.id.btnSave).performClick();
        // An empty phone is refused with a toast, and the screen stays open.
        assertEquals("Please fill all form", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());

        ((EditText) update.findViewById(R.id.etPhone)).setText("081200001111");
        update.findViewById(R.id.etBirthDate).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based: month 5 is June, shown as 15 06 1991 and stored as
        // 1991-06-15.
        picker.updateDate(1991, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText birth = (EditText) update.findViewById(R.id.etBirthDate);
        assertTrue(AppHost.await(() -> birth.getText().toString().equals("15 06 1991")));
        update.findViewById(R.id.btnSave).performClick();
        assertTrue(AppHost.await(update::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        Map<String, Object> held = api("/user/info.if?user_id=" + ketut);
        // The gender male and the country Indonesia are saved although this test never chose them.
        assertEquals("Ketut Ayu 081200001111 1991-06-15 male Indonesia", held.get("first_name") + " " + held.get("phone")
                + " " + held.get("birthday") + " " + held.get("gender") + " " + held.get("country"));
        // The profile reloads only when it receives RESULT_OK from the update screen.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null);
        TextView name = (TextView) profile.findViewById(R.id.tvNameProfile);
        assertTrue(AppHost.await(() -> name.getText().toString().trim().equals("Ketut Ayu")));
    }

    @Test
    public void coverFromTheCameraAndPictureFromTheGalleryShowOnTheProfile() throws Exception {
        MediaScanStandIn.install();
        String ketut = register("Ketut");
        logIn(ketut);
        ProfileActivity profile = openProfile();

        profile.findViewById(R.id.ivSettingsProfile).performClick();
        IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        UpdateProfileActivity update = AppHost.launch(started.intent);
        update.findViewById(R.id.btnSetCover).performClick();
        // Item 0 picks the camera. The camera's answer comes without data, so tmp.jpg has to exist
        // before the result is delivered.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(update).getNextStartedActivityForResult().intent;
        jpeg("tmp.jpg", 48); // the camera writes the photo to the file it was given, and returns no data
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppHost.await(update::isFinishing));
        assertEquals("Your cover was updated", ShadowToast.getTextOfLatestToast());
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null);
        String cover = (String) api("/user/info.if?user_id=" + ketut).get("cover_path");
        // The server stores each upload under a path containing /img/upload-.
        assertTrue(cover, cover.contains("/img/upload-"));
        View coverView = profile.findViewById(R.id.linBgProfile);
        // AQuery tags a view with the URL it loads, so a matching tag proves the profile loaded
        // the new cover.
        assertTrue(AppHost.await(() -> cover.equals(coverView.getTag(AQuery.TAG_URL))));

        profile.findViewById(R.id.ivSettingsProfile).performClick();
        started = shadowOf(profile).getNextStartedActivityForResult();
        update = AppHost.launch(started.intent);
        update.findViewById(R.id.btnSetPicture).performClick();
        // Item 1 picks the gallery, and the answer carries the file's Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(update).getNextStartedActivityForResult().intent;
        Uri picked = Uri.fromFile(jpeg("beach.jpg", 48));
        shadowOf(update).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        UpdateProfileActivity finishing = update;
        assertTrue(AppHost.await(finishing::isFinishing));
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null);
        Map<String, Object> held = api("/user/info.if?user_id=" + ketut);
        String photo = (String) held.get("photo_path");
        assertTrue(photo, photo.contains("/img/upload-") && !photo.equals(cover));
        // The picture gets its own upload, and the cover stored earlier is left unchanged.
        assertEquals(cover, held.get("cover_path"));
        View photoView = profile.findViewById(R.id.ivUserProfile);
        assertTrue(AppHost.await(() -> photo.equals(photoView.getTag(AQuery.TAG_URL))));
    }

    @Test
    public void galleryImageGoesToTheCoverAndALaterPhotoShowsItself() throws Exception {
        MediaScanStandIn.install();
        logIn(register("Ketut"));
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        // Before any change, both images show the stored pictures, each 640 px wide.
        assertTrue(AppHost.await(() -> shownWidth(update, R.id.linBgProfile) == 640 && shownWidth(update, R.id.ivUserProfile) == 640));
        try (AutoCloseable offline = AppHost.unreachable()) {
            Intent chooser = chooseImage(update, R.id.btnSetCover, 1);
            shadowOf(update).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("beach.jpg", 56))));
            // Offline, uploading the picked cover fails with the network error toast.
            assertTrue(AppHost.await(() -> "network error".equals(ShadowToast.getTextOfLatestToast())));
        }
        assertEquals(640, shownWidth(update, R.id.ivUserProfile)); // the stored picture stays
        int cover = shownWidth(update, R.id.linBgProfile);
        // The picked image stays shown as the cover even though its upload failed, while the
        // picture is untouched.
        assertTrue(cover > 0 && cover != 640);

        Intent camera = chooseImage(update, R.id.btnSetPicture, 0);
        jpeg("tmp.jpg", 72);
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppHost.await(update::isFinishing));
        assertEquals("Your photo was updated", ShadowToast.getTextOfLatestToast());
        // The camera photo for the picture is shown at its file's width of 72 px once saved.
        assertEquals(72, shownWidth(update, R.id.ivUserProfile));
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedStillReplacesTheCover() throws Exception {
        MediaScanStandIn.install();
        logIn(register("Ketut"));
        ActivityController<UpdateProfileActivity> screen = Robolectric.buildActivity(UpdateProfileActivity.class).setup();
        // The camera is chosen and tmp.jpg is written, then the screen is recreated before the
        // result arrives. The new instance must still upload the file as the cover.
        chooseImage(screen.get(), R.id.btnSetCover, 0);
        jpeg("tmp.jpg", 64);
        UpdateProfileActivity update = screen.recreate().get();
        shadowOf(update).callOnActivityResult(0, Activity.RESULT_OK, null); // the camera's request code
        assertTrue(AppHost.await(update::isFinishing));
        assertEquals("Your cover was updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingKeepsTheStoredBirthdayAndGenderAndACountryListThatFailed() throws Exception {
        String ketut = register("Ketut");
        // The stored birthday is 1985-12-03, the gender female and the country Japan.
        api("/user/change-info.if?user_id=" + ketut + "&first_name=Ketut&last_name=Test&birth_year=1985&birth_month=12"
                + "&birth_date=3&gender=female&country=Japan");
        logIn(ketut);
        UpdateProfileActivity update;
        try (AutoCloseable offline = AppHost.unreachable()) {
            // Offline, both the screen's own loads, including the country list, and the first save
            // fail.
            update = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
            ((EditText) update.findViewById(R.id.etPhone)).setText("081200002222");
            update.findViewById(R.id.btnSave).performClick();
            assertTrue(AppHost.await(() -> "network error".equals(ShadowToast.getTextOfLatestToast())));
        }
        // The second save, made online, must send the new phone along with the stored birthday,
        // gender and country, even though the country list never loaded.
        update.findViewById(R.id.btnSave).performClick();
        assertTrue(AppHost.await(update::isFinishing));
        Map<String, Object> held = api("/user/info.if?user_id=" + ketut);
        assertEquals("081200002222 1985-12-03 female Japan", held.get("phone") + " " + held.get("birthday") + " "
                + held.get("gender") + " " + held.get("country"));
    }

    @Test
    public void nearbyOnTheTimelineOpensTheMapBeforeAnyFixIsKnown() throws Exception {
        logIn(register("Ketut"));
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.menu_nearby).performClick();
        Intent nearby = AppHost.nextStarted();
        assertEquals(NearbyMapsActivity.class.getName(), nearby.getComponent().getClassName());
        // With no location fix known yet, the Intent carries no lat extra.
        assertEquals(null, nearby.getStringExtra("lat"));
    }

    @Test
    public void placeholderTimelineRowsKeepTheirLayoutWhileScrolling() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        screen.setContentView(list);
        // The same empty TimeLineDao is listed 30 times, so every row uses placeholder data.
        list.setAdapter(new MyAdapterDummy(screen, new ArrayList<>(Collections.nCopies(30, new TimeLineDao()))));
        for (int i = 0; i < 30; i += 2) {
            // Selecting every second position and idling the main looper lays rows out again and
            // reuses their views. The last visible position must reach 29, which means all 30 rows
            // were laid out.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(29, list.getLastVisiblePosition());
    }

    @Test
    public void logOutClearsTheUserClosesFacebookAndOpensLogin() throws Exception {
        logIn(register("Ketut"));
        // MainActivity is set up and paused, to sit under the update screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        SimpleFacebook facebook = SimpleFacebook.getInstance(update);
        // A SimpleFacebook login with a listener that does nothing makes isLogin true. This is the
        // precondition for checking that logging out closes the session.
        facebook.login(new OnLoginListener() {
            @Override public void onLogin() { }
            @Override public void onNotAcceptingPermissions(com.sromku.simple.fb.Permission.Type t) { }
            @Override public void onThinking() { }
            @Override public void onException(Throwable t) { }
            @Override public void onFail(String reason) { }
        });
        assertTrue(facebook.isLogin());

        // Logging out starts LoginActivity, clears the saved user, closes the SimpleFacebook
        // session and finishes the update screen.
        update.findViewById(R.id.btnLogout).performClick();
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertFalse(Utils.isLoggedIn(update));
        assertFalse(facebook.isLogin());
        assertTrue(update.isFinishing());
        main.resume(); // the main screen below comes back without a user
        // Resuming without a user must not close the main screen.
        assertFalse(main.get().isFinishing());
    }
}
