/*
 * Robolectric tests fill the add-place form on AddPoiActivity and in AddPOIDialogFragment, submit
 * it, and check the field errors, toasts, dismissal and the new row in ListPoiAct's category list.
 * The form gets text, a category, a rating or opening times, and a photo from PhotosGalleryTest's
 * helpers. A GPS fix is pushed through the shadowed LocationManager. @Before logs in, picks the
 * region and grants location permissions. It also keeps the LocationManager shadow, which
 * deviceIsAt and categoryList share. rows turns every row of a ListView adapter into text, so the
 * list check needs no scrolling.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.io.File;

import net.dalrilio.bali.fragment.AddPOIDialogFragment;
import net.dalrilio.bali.support.AppHost;
import net.dalrilio.bali.support.MediaScanStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Adding a place on AddPoiActivity and in AddPOIDialogFragment. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager location;

    @Before
    public void userRegionAndDevice() {
        MediaScanStandIn.install();
        AppHost.logIn("budi", "budi123");
        AppHost.chooseRegion("Bali");
        // Both location permissions are granted before any test launches a screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a GPS-provider Location with the given coordinates and hands it to simulateLocation,
     * which delivers it to the listeners registered on the shadow.
     */
    private void deviceIsAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamps the fix with the current wall-clock time, so it does not carry a time of zero.
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);
        AppHost.await(() -> true);
    }

    /**
     * Sets the text directly with no key events, which is enough for the form to read it on
     * submit.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field without an error fails
     * the equality check instead of throwing.
     */
    private static String error(View root, int id) {
        return String.valueOf(((EditText) root.findViewById(id)).getError());
    }

    /** The rows of the category's list, each as it shows when scrolled to, on a device with a fresh fix there. */
    private String categoryList(String categoryId, double latitude, double longitude, String expected) {
        // Clearing the last known fix before launch means the list can get its position only from
        // the fresh fix that deviceIsAt delivers afterwards.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ListPoiAct list = AppHost.launch(new Intent(app, ListPoiAct.class).putExtra(ListPoiAct.ARG_CATEGORY_ID, categoryId));
        deviceIsAt(latitude, longitude);
        // A one-element array lets the lambda keep the last rendered text. If the await times out,
        // that text is still returned, so the caller's assertion message shows what the list held.
        String[] rows = new String[1];
        AppHost.await(() -> (rows[0] = rows(list.getWindow().getDecorView())).contains(expected));
        return rows[0];
    }

    /**
     * Walks the view tree depth first. For each ListView it renders every adapter item through
     * getView with no convertView, so rows that are off screen are included too. Other groups are
     * recursed into, and leaf views add nothing.
     */
    private static String rows(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append(AppHost.screenText(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void placeAddedOnTheScreenThenShowsInItsCategorysList() throws Exception {
        // The nanoTime suffix makes the name unique, so the later list check cannot match a place
        // added by an earlier run against the same server data.
        String name = "Warung Sunset " + System.nanoTime();
        AddPoiActivity screen = AppHost.launch(new Intent(app, AddPoiActivity.class));
        View root = screen.getWindow().getDecorView();
        Spinner categories = (Spinner) screen.findViewById(R.id.spnCategory);
        // The category adapter fills in later, so the test waits for all six entries before
        // selecting position 1.
        assertTrue(AppHost.await(() -> categories.getAdapter() != null && categories.getCount() == 6));
        assertEquals("Food", categories.getItemAtPosition(1));
        // The fix arrives before submit, because submit refuses to run without a location, as the
        // next test shows with its "Can't get your location" toast.
        deviceIsAt(-8.5069, 115.2625);

        type(root, R.id.inpName, name);
        type(root, R.id.inpAddress, "Jl. Monkey Forest 9, Ubud");
        type(root, R.id.inpDesc, "Rice and satay by the fields");
        categories.setSelection(1);
        screen.findViewById(R.id.linRating).performClick();
        // The click on linRating opened this dialog, so it is the latest one. Its rating must be
        // copied to the screen's own RatingBar when submit is pressed.
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.btnSubmitRating).performClick();
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.ratingBar)).getRating(), 0f);

        // the camera answers without data, having written the file it was given
        PhotosGalleryTest.image(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
        // Index 0 with no result data takes the camera path, so the photo must come from the file
        // written above.
        PhotosGalleryTest.attach(screen, screen.findViewById(R.id.ivAddPhoto), 0, null);
        // lyImage turning visible is how the form shows that a photo was accepted.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyImage).getVisibility());

        screen.findViewById(R.id.btnSubmit).performClick();
        // The screen finishing is the sign that the submit passed every check.
        assertTrue(AppHost.await(screen::isFinishing));
        assertEquals(name + " was added to Bali", ShadowToast.getTextOfLatestToast());
        // The place is looked for in category "2"'s list at the same fix. The row text must hold
        // the name and then the address, each followed by a newline as screenText renders them.
        String list = categoryList("2", -8.5069, 115.2625, name);
        assertTrue(list, list.contains(name + "\nJl. Monkey Forest 9, Ubud\n"));
    }

    @Test
    public void emptyFieldsMissingLocationAndRemovedPhotoStopTheSubmit() throws Exception {
        AddPoiActivity screen = AppHost.launch(new Intent(app, AddPoiActivity.class));
        View root = screen.getWindow().getDecorView();
        assertTrue(AppHost.await(() -> ((Spinner) screen.findViewById(R.id.spnCategory)).getCount() > 0));
        screen.findViewById(R.id.btnSubmit).performClick();
        String required = screen.getString(R.string.error_empty_string);
        assertEquals(required, error(root, R.id.inpName));
        assertEquals(required, error(root, R.id.inpAddress));
        assertEquals(required, error(root, R.id.inpDesc));
        assertTrue(ShadowToast.showedToast("Can't get your location"));
        assertTrue(ShadowToast.showedToast("Add Photo first"));

        // with every field, a fix and a photo that is then removed, only the photo is missing
        type(root, R.id.inpName, "Nameless");
        type(root, R.id.inpAddress, "Somewhere");
        type(root, R.id.inpDesc, "Nothing");
        deviceIsAt(-8.6, 115.2);
        File picked = PhotosGalleryTest.image(new File(app.getCacheDir(), "picked.jpg"));
        // Index 1 with a result intent carrying a file Uri takes the gallery path, in contrast to
        // the camera path used with index 0.
        PhotosGalleryTest.attach(screen, screen.findViewById(R.id.ivAddPhoto), 1, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyImage).getVisibility());
        screen.findViewById(R.id.ivDeleteImage).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.lyImage).getVisibility());
        // The toast count restarts here, so exactly one toast means the name, address, description
        // and location all passed and only the photo failed.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Add Photo first", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /**
     * Shows the fragment under the tag "add_poi", which later tests look up in the fragment
     * manager. Returns only once its dialog exists and is showing.
     */
    private AddPOIDialogFragment host(FragmentActivity activity) {
        AddPOIDialogFragment fragment = AddPOIDialogFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager(), "add_poi");
        assertTrue(AppHost.await(() -> fragment.getDialog() != null && fragment.getDialog().isShowing()));
        return fragment;
    }

    private static void pickTime(View field, int hour, int minute) {
        // The click must open a TimePickerDialog, or the cast below fails. updateTime sets the
        // values and the positive button confirms them into the field.
        field.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePickerDialog) picker).updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void dialogAddsAPlaceWithPhoneReviewAndOpeningHours() throws Exception {
        String name = "Kopi Corner " + System.nanoTime();
        // A bare FragmentActivity hosts the dialog fragment, so no app screen is involved.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddPOIDialogFragment fragment = host(activity);
        View root = fragment.getDialog().getWindow().getDecorView();
        Spinner categories = (Spinner) root.findViewById(R.id.spnCategory);
        assertTrue(AppHost.await(() -> categories.getCount() == 6));
        deviceIsAt(-8.6705, 115.2126);

        type(root, R.id.etName, name);
        type(root, R.id.etAddress, "Jl. Gajah Mada 3, Denpasar");
        type(root, R.id.etPhone, "0361222333");
        type(root, R.id.etReview, "Strong coffee");
        type(root, R.id.etDesc, "A small coffee shop");
        categories.setSelection(1);
        pickTime(root.findViewById(R.id.etTimeOpen), 9, 5);
        pickTime(root.findViewById(R.id.etTimeClosed), 21, 30);
        // A minute of 5 is written as "5", not "05", so 9:05 shows as "9:5".
        assertEquals("9:5", ((EditText) root.findViewById(R.id.etTimeOpen)).getText().toString());
        File picked = PhotosGalleryTest.image(new File(app.getCacheDir(), "picked.jpg"));
        PhotosGalleryTest.attach(activity, root.findViewById(R.id.ivAddPhoto), 1, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyImage).getVisibility());

        root.findViewById(R.id.btnSubmit).performClick();
        // The dialog disappearing from the fragment is how a successful submit shows, in place of
        // isFinishing on the activity.
        assertTrue(AppHost.await(() -> fragment.getDialog() == null));
        assertEquals(name + " was added to Bali", ShadowToast.getTextOfLatestToast());
        String list = categoryList("2", -8.6705, 115.2126, name);
        assertTrue(list, list.contains(name + "\nJl. Gajah Mada 3, Denpasar\n"));
    }

    @Test
    public void dialogFlagsEveryEmptyFieldAndAsksBeforeDiscarding() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddPOIDialogFragment fragment = host(activity);
        Dialog dialog = fragment.getDialog();
        View root = dialog.getWindow().getDecorView();
        root.findViewById(R.id.btnSubmit).performClick();
        String required = activity.getString(R.string.error_empty_string);
        for (int id : new int[]{R.id.etName, R.id.etAddress, R.id.etPhone, R.id.etDesc, R.id.etReview,
                R.id.etTimeOpen, R.id.etTimeClosed}) {
            assertEquals(required, error(root, id));
        }
        assertTrue(ShadowToast.showedToast("Can't get your location"));
        assertTrue(ShadowToast.showedToast("Add Photo first"));

        // Both the down and the up event of the back key are sent, and the message of the latest
        // alert dialog must be the discard question.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to discard this?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(dialog.isShowing());

        // The second time only ACTION_UP is sent before the positive button of the latest alert
        // dialog is pressed. The fragment must then be gone from the manager.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.await(() -> fragment.getDialog() == null));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("add_poi"));
    }

    @Test
    public void aSecondCameraPhotoReplacesTheFirstAlsoAfterARecreation() throws Exception {
        File shot = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
        ActivityController<AddPoiActivity> controller = Robolectric.buildActivity(AddPoiActivity.class).setup();
        AddPoiActivity screen = controller.get();
        PhotosGalleryTest.image(shot);
        PhotosGalleryTest.attach(screen, screen.findViewById(R.id.ivAddPhoto), 0, null);
        PhotosGalleryTest.turned(shot);
        PhotosGalleryTest.attach(screen, screen.findViewById(R.id.ivAddPhoto), 0, null);
        assertEquals(20, PhotosGalleryTest.shownWidth(screen, R.id.ivImageSelected));
        // the screen is recreated while the camera is in front
        PhotosGalleryTest.image(shot);
        screen.findViewById(R.id.ivAddPhoto).performClick();
        // Item 0 of the chooser starts the camera. The activity is then recreated before any
        // result arrives.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AddPoiActivity again = controller.recreate().get();
        // The result reaches the new instance with request code 0 and no data, so that instance
        // must still find the file the camera wrote.
        again.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(40, PhotosGalleryTest.shownWidth(again, R.id.ivImageSelected));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddPOIDialogFragment fragment = host(activity);
        View root = fragment.getDialog().getWindow().getDecorView();
        PhotosGalleryTest.attach(activity, root.findViewById(R.id.ivAddPhoto), 0, null);
        PhotosGalleryTest.turned(shot);
        PhotosGalleryTest.attach(activity, root.findViewById(R.id.ivAddPhoto), 0, null);
        assertEquals(20, ((ImageView) root.findViewById(R.id.ivImageSelected)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void submitWithoutLoadedCategoriesAsksForOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddPoiActivity screen;
        View root;
        // While the closeable is open the server cannot be reached. The wait for two toasts
        // happens inside that block, before the server comes back on close.
        try (AutoCloseable offline = AppHost.unreachable()) {
            screen = AppHost.launch(new Intent(app, AddPoiActivity.class));
            root = host(activity).getDialog().getWindow().getDecorView();
            assertTrue(AppHost.await(() -> ShadowToast.shownToastCount() == 2));
        }
        deviceIsAt(-8.6, 115.2);
        File picked = PhotosGalleryTest.image(new File(app.getCacheDir(), "picked.jpg"));
        // With the fields, a fix and a photo in place, the only thing the form lacks is a
        // category, because none was loaded.
        for (int id : new int[]{R.id.inpName, R.id.inpAddress, R.id.inpDesc}) {
            type(screen.getWindow().getDecorView(), id, "Warung");
        }
        PhotosGalleryTest.attach(screen, screen.findViewById(R.id.ivAddPhoto), 1, new Intent().setData(Uri.fromFile(picked)));
        screen.findViewById(R.id.btnSubmit).performClick();
        // The submit must stop on the missing category, and the screen stays open.
        assertEquals("Choose a category first", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        for (int id : new int[]{R.id.etName, R.id.etAddress, R.id.etPhone, R.id.etDesc, R.id.etReview,
                R.id.etTimeOpen, R.id.etTimeClosed}) {
            // The same text fills every dialog field, including the phone number and the review.
            // The expected toast shows that only the missing category is objected to.
            type(root, id, "9:00");
        }
        PhotosGalleryTest.attach(activity, root.findViewById(R.id.ivAddPhoto), 1, new Intent().setData(Uri.fromFile(picked)));
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Choose a category first", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("add_poi"));
    }
}
