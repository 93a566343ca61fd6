/*
 * Covers a place's photos end to end. DetailObjectActivity opens ListPhotosByUserActivity either
 * in gallery mode or in by-user mode, and a row opens DetailGalleryActivity with its comments.
 * That screen's picture opens ZoomImageActivity. Separately, ImageResultActivity uploads a new
 * photo taken from the gallery or the camera. openFromPlace is the shared entry for the browsing
 * tests, and attach plays both the chooser dialog and the returned result for the upload screen.
 * Gestures are built as raw MotionEvents by touch and checked through the image matrix read by
 * values. The static helpers image, turned and shownWidth write JPEG files and read shown widths.
 */
package net.dalrilio.bali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import net.dalrilio.bali.support.AppHost;
import net.dalrilio.bali.support.MediaScanStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A place's gallery and photos by users, a photo's detail and comments, zoom, upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotosGalleryTest {
    /**
     * This Application is the Context for every Intent built in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the place's detail (Tanah Lot) and clicks one of its views; returns the list it opens. */
    private ListPhotosByUserActivity openFromPlace(int viewId) {
        AppHost.chooseRegion("Bali");
        DetailObjectActivity place = AppHost.launch(new Intent(app, DetailObjectActivity.class)
                .putExtra(DetailObjectActivity.EXTRA_ID, "5"));
        // with only an id, the views are filled once the place has loaded: wait for the load
        assertTrue(AppHost.await(() -> place.findViewById(R.id.progress_view).getVisibility() == View.GONE));
        // The clicked view decides the mode of the list it starts: ivObjectDetail opens the
        // gallery, and linPhotosUser opens the photos by users.
        place.findViewById(viewId).performClick();
        // The started Intent is launched, and the wait for at least one row means callers always
        // receive a loaded list. A place without photos would fail the assertion.
        ListPhotosByUserActivity list = AppHost.launch(AppHost.nextStarted());
        assertTrue(AppHost.await(() -> rows(list).getCount() > 0));
        return list;
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(android.R.id.list);
    }

    /**
     * Reads the text of the whole window, so checks cover every TextView on the screen in order.
     */
    private static String text(Activity activity) {
        return AppHost.screenText(activity.getWindow().getDecorView());
    }

    @Test
    public void placeOpensItsGalleryAndItsPhotosByUsers() {
        AppHost.server();
        ListPhotosByUserActivity gallery = openFromPlace(R.id.ivObjectDetail);
        // gallery mode: all three photos of the place, newest first, each with its likes
        assertEquals(3, rows(gallery).getCount());
        // Gallery rows show only their like counts as text, so the window text starts with the
        // first row's 2 followed by the next row's 5.
        assertTrue(text(gallery).startsWith("2\n5\n"));
        // Pictures load asynchronously; a drawable on the first row's image shows that the photo
        // was fetched and set.
        assertTrue(AppHost.await(() -> ((ImageView) rows(gallery).getChildAt(0).findViewById(R.id.imgGallery))
                .getDrawable() != null));

        ListPhotosByUserActivity byUsers = openFromPlace(R.id.linPhotosUser);
        // by-user mode: only the photo a user sent, with the sender's name and avatar
        assertEquals(1, rows(byUsers).getCount());
        // The only row shows the sender's name followed by the fixed label.
        assertEquals("Made\nPhoto By User\n", text(byUsers));
    }

    @Test
    public void retryRepeatsAFailedRequest() throws Exception {
        ListPhotosByUserActivity list;
        ViewGroup progress;
        try (AutoCloseable offline = AppHost.unreachable()) {
            // These raw extra keys request the same list that openFromPlace opens from the place:
            // place 5 in gallery mode.
            Intent intent = new Intent(app, ListPhotosByUserActivity.class).putExtra("extra_id", "5")
                    .putExtra("extra_gallery", true);
            list = AppHost.launch(intent);
            progress = (ViewGroup) list.findViewById(R.id.progress_view);
            // Child 2 of the progress view is Retry, and it becomes visible once the request
            // fails.
            assertTrue(AppHost.await(() -> progress.getChildAt(2).getVisibility() == View.VISIBLE));
        }
        assertEquals(0, rows(list).getCount());
        // The server is reachable again, so clicking Retry repeats the request and all 3 photos
        // load.
        progress.getChildAt(2).performClick();
        assertTrue(AppHost.await(() -> rows(list).getCount() == 3));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void photoDetailShowsItsCommentsAndPostsOne() {
        // The user logs in first, because a guest's comment is refused (see the next test).
        AppHost.logIn("budi", "budi123");
        ListPhotosByUserActivity gallery = openFromPlace(R.id.ivObjectDetail);
        // The nanoTime suffix keeps the comment distinguishable from those of other runs.
        String message = "Golden hour " + System.nanoTime();
        // the oldest photo: "Tanah Lot at sunset" by Wayan
        shadowOf(rows(gallery)).performItemClick(rows(gallery).getCount() - 1);
        Intent detailIntent = AppHost.nextStarted();
        DetailGalleryActivity detail = AppHost.launch(detailIntent);
        assertTrue(AppHost.await(() -> text(detail).contains("Great light in this one!")));
        // The window text starts with the author, then the caption, then the like count.
        assertTrue(text(detail).startsWith("Wayan Sudarma\nTanah Lot at sunset\n0 Like\n"));

        ((EditText) detail.findViewById(R.id.inpComment)).setText(message);
        detail.findViewById(R.id.btnSend).performClick();
        // An emptied input field is the sign that the post succeeded.
        assertTrue(AppHost.await(() -> ((EditText) detail.findViewById(R.id.inpComment)).length() == 0));

        // Launching the same Intent again builds a fresh screen that loads its comments anew. The
        // new comment, shown as name and then text, proves the server stored it.
        DetailGalleryActivity again = AppHost.launch(detailIntent);
        assertTrue(AppHost.await(() -> text(again).contains("Budi Santoso\n" + message + "\n")));
    }

    @Test
    public void commentRefusedByTheServerIsShownAndKept() {
        AppHost.server();
        // nobody logged in: the server refuses the comment
        ListPhotosByUserActivity gallery = openFromPlace(R.id.ivObjectDetail);
        shadowOf(rows(gallery)).performItemClick(0);
        DetailGalleryActivity detail = AppHost.launch(AppHost.nextStarted());
        ((EditText) detail.findViewById(R.id.inpComment)).setText("Anonymous");
        detail.findViewById(R.id.btnSend).performClick();
        // Only the presence of a toast is checked, not its text; what matters is that the typed
        // comment is kept.
        assertTrue(AppHost.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Anonymous", ((EditText) detail.findViewById(R.id.inpComment)).getText().toString());
    }

    @Test
    public void pictureOpensZoomWherePinchAndDragMoveIt() {
        AppHost.server();
        ListPhotosByUserActivity gallery = openFromPlace(R.id.ivObjectDetail);
        shadowOf(rows(gallery)).performItemClick(0);
        DetailGalleryActivity detail = AppHost.launch(AppHost.nextStarted());
        detail.findViewById(R.id.imgGallery).performClick();
        Intent zoomIntent = AppHost.nextStarted();
        assertEquals(ZoomImageActivity.class.getName(), zoomIntent.getComponent().getClassName());
        ZoomImageActivity zoom = AppHost.launch(zoomIntent);
        ImageView image = (ImageView) zoom.findViewById(R.id.ivZoom);
        assertTrue(AppHost.await(() -> image.getDrawable() != null));
        AppHost.await(() -> true);
        // MSCALE_X of the image matrix is the scale at which the picture was first fitted; later
        // scales are compared against it.
        float fit = values(image)[Matrix.MSCALE_X];

        // two fingers move apart: the picture grows
        long t = SystemClock.uptimeMillis();
        touch(image, t, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index 1 is shifted into the action bits, so this event puts the second
        // finger down.
        touch(image, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
        touch(image, t + 20, MotionEvent.ACTION_MOVE, 50, 50, 250, 250);
        // The fingers start 100 px apart on each axis, about 141 px diagonally, and end at about
        // 424 px, three times farther apart.
        touch(image, t + 40, MotionEvent.ACTION_MOVE, 0, 0, 300, 300);
        touch(image, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 300, 300);
        touch(image, t + 60, MotionEvent.ACTION_UP, 0, 0);
        float[] zoomed = values(image);
        // The check requires at least 20% growth over the fitted scale.
        assertTrue(zoomed[Matrix.MSCALE_X] > fit * 1.2f);

        // one finger drags: the enlarged picture moves
        t += 1000;
        // This drag moves a single finger by 110 px in x and 80 px in y.
        touch(image, t, MotionEvent.ACTION_DOWN, 150, 150);
        touch(image, t + 20, MotionEvent.ACTION_MOVE, 200, 190);
        touch(image, t + 40, MotionEvent.ACTION_MOVE, 260, 230);
        touch(image, t + 60, MotionEvent.ACTION_UP, 260, 230);
        float[] moved = values(image);
        // The check passes if either translation component changed.
        assertFalse(moved[Matrix.MTRANS_X] == zoomed[Matrix.MTRANS_X] && moved[Matrix.MTRANS_Y] == zoomed[Matrix.MTRANS_Y]);
    }

    /**
     * Copies the nine entries of the ImageView's matrix, which are indexed by constants such as
     * Matrix.MSCALE_X and MTRANS_X.
     */
    private static float[] values(ImageView image) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return v;
    }

    /**
     * Builds one MotionEvent from flat x,y pairs. There are xy.length / 2 pointers with ids 0 to
     * n-1, so the values 100, 100, 200, 200 give two fingers. The same time is used as both the
     * down time and the event time.
     */
    private static void touch(View view, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are metaState, buttonState, xPrecision 1, yPrecision 1, deviceId,
        // edgeFlags, source and flags.
        MotionEvent event = MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to the MotionEvent pool once the view has handled it.
        event.recycle();
    }

    /** Writes a small JPEG, as a camera or the gallery would hold it. */
    static File image(File file) throws Exception {
        return image(file, 40, 30);
    }

    /**
     * Creates the parent directories, fills a width x height bitmap with blue, writes it as a JPEG
     * at quality 90, and returns the same File for chaining.
     */
    static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Writes a 50 x 20 JPEG whose EXIF says the camera was turned a quarter: upright it is 20 wide. */
    static File turned(File file) throws Exception {
        // The EXIF orientation ROTATE_90 tells a reader to show the 50 x 20 picture as 20 x 50,
        // which is why galleryPhotoShowsUpright expects a width of 20.
        ExifInterface exif = new ExifInterface(image(file, 50, 20).getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    static int shownWidth(Activity screen, int id) {
        // Reads the intrinsic width of the drawable currently set, so it throws if no image is
        // shown.
        return ((ImageView) screen.findViewById(id)).getDrawable().getIntrinsicWidth();
    }

    /** Clicks the photo, chooses the dialog's item and hands back the system's answer. */
    static void attach(Activity screen, View photo, int item, Intent answer) {
        photo.performClick();
        // In these tests, item 0 of the chooser dialog is the camera and item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The result is RESULT_CANCELED only for a gallery pick with no answer. A camera with no
        // answer still returns OK, as the camera writes its file instead of returning data.
        shadowOf(screen).receiveResult(asked.intent, answer == null && item == 1 ? Activity.RESULT_CANCELED
                : Activity.RESULT_OK, answer);
    }

    @Test
    public void uploadedPhotoThenShowsInThePhotosByUsers() throws Exception {
        AppHost.logIn("wayan", "wayan123");
        Intent byUsers = new Intent(app, ListPhotosByUserActivity.class).putExtra("extra_id", "7");
        ListPhotosByUserActivity before = AppHost.launch(byUsers);
        View progress = before.findViewById(R.id.progress_view);
        assertTrue(AppHost.await(() -> progress.getVisibility() == View.GONE));
        // This row count before the upload is the base for the count + 1 check at the end.
        int count = rows(before).getCount();

        ImageResultActivity upload = AppHost.launch(new Intent(app, ImageResultActivity.class)
                .putExtra(ImageResultActivity.EXTRA_ID, "7"));
        File picked = image(new File(app.getCacheDir(), "picked.jpg"));
        // Choosing the gallery item answers with the Uri of the file just written.
        attach(upload, upload.findViewById(R.id.imgAddPhoto), 1, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) upload.findViewById(R.id.imgResult)).getDrawable());
        ((EditText) upload.findViewById(R.id.etLeaveNote)).setText("From the lake shore");
        upload.findViewById(R.id.btn_ok).performClick();
        // The screen finishes once the upload has succeeded.
        assertTrue(AppHost.await(upload::isFinishing));
        assertEquals("Your photo of Ulun Danu Beratan was added", ShadowToast.getTextOfLatestToast());

        ListPhotosByUserActivity after = AppHost.launch(byUsers);
        // The upload adds exactly one row, and the window text then starts with the uploader's
        // name.
        assertTrue(AppHost.await(() -> rows(after).getCount() == count + 1));
        assertTrue(text(after).startsWith("Wayan\n"));
    }

    @Test
    public void uploadNeedsANoteAndAPhotoAndTakesOneFromTheCamera() throws Exception {
        MediaScanStandIn.install();
        AppHost.logIn("made", "made123");
        ImageResultActivity upload = AppHost.launch(new Intent(app, ImageResultActivity.class)
                .putExtra(ImageResultActivity.EXTRA_ID, "8"));
        EditText note = (EditText) upload.findViewById(R.id.etLeaveNote);
        // A note made only of spaces is refused with a field error, so a blank note counts as
        // empty.
        note.setText("   ");
        upload.findViewById(R.id.btn_ok).performClick();
        assertEquals("Note must not empty", String.valueOf(note.getError()));

        note.setText("Morning offerings");
        attach(upload, upload.findViewById(R.id.imgResult), 1, null); // the gallery pick is cancelled
        upload.findViewById(R.id.btn_ok).performClick();
        // A note without a photo gives a toast, and the screen stays open.
        assertEquals("No Photo, you must add photo first", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());

        // the camera answers without data, having written the file it was given
        image(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
        // The camera item with no answer shows tmp.jpg, which image() made 40 px wide.
        attach(upload, upload.findViewById(R.id.imgAddPhoto), 0, null);
        ImageView shown = (ImageView) upload.findViewById(R.id.imgResult);
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());
        upload.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppHost.await(upload::isFinishing));
        assertEquals("Your photo of Besakih Temple was added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsTheFullImageAlsoAfterARecreation() throws Exception {
        MediaScanStandIn.install();
        ActivityController<ImageResultActivity> controller = Robolectric.buildActivity(ImageResultActivity.class,
                new Intent(app, ImageResultActivity.class).putExtra(ImageResultActivity.EXTRA_ID, "8")).setup();
        ImageResultActivity upload = controller.get();
        // the camera writes the file it was given and hands back a thumbnail as well
        image(new File(Environment.getExternalStorageDirectory(), "tmp.jpg"));
        // The 4 x 3 thumbnail in the data extra must not be what is shown; the 40 px file is.
        attach(upload, upload.findViewById(R.id.imgAddPhoto), 0,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        assertEquals(40, shownWidth(upload, R.id.imgResult));

        // the screen is recreated while the camera is in front
        upload.findViewById(R.id.imgAddPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ImageResultActivity again = controller.recreate().get();
        again.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(40, shownWidth(again, R.id.imgResult));
    }

    @Test
    public void galleryPhotoShowsUpright() throws Exception {
        MediaScanStandIn.install();
        ImageResultActivity upload = AppHost.launch(new Intent(app, ImageResultActivity.class)
                .putExtra(ImageResultActivity.EXTRA_ID, "8"));
        // MediaScanStandIn.add returns the Uri that is handed back as the gallery pick for the
        // rotated file.
        Uri picked = MediaScanStandIn.add(turned(new File(app.getCacheDir(), "turned.jpg")));
        attach(upload, upload.findViewById(R.id.imgAddPhoto), 1, new Intent().setData(picked));
        // A shown width of 20 rather than 50 proves the EXIF rotation was applied.
        assertEquals(20, shownWidth(upload, R.id.imgResult));
    }
}
