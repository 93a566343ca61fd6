/*
 * Lets the user attach a photo and a note to an object and upload them. A click on either image
 * opens a dialog that starts the camera or a gallery picker. onActivityResult turns the result
 * into a bitmap in bmp, corrects its orientation with ExifUtils and shows it. The OK button checks
 * the note and the bitmap before passing object_id and bmp to PhotoByUserApi, whose listener
 * drives the progress view and closes the screen on success.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import id.welmevio.ulinapi.apis.PhotoByUserApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.dalrilio.bali.utils.ExifUtils;
import net.dalrilio.bali.views.MyProgressView;

public class ImageResultActivity extends Activity implements View.OnClickListener {

    public static final int REQ_CODE = 29;
    private static int MEDIA_FILE_SELECTED = 0;
    public static int MEDIA_TYPE_IMAGE = 1;
    /**
     * SELECT_FILE and REQUEST_CAMERA are the request codes told apart in onActivityResult; any
     * result that is not from the camera is handled as a gallery pick.
     */
    private final int SELECT_FILE = 1;
    Context ctx = this;
    private final int REQUEST_CAMERA = 0;
    Bitmap bmp;
    /**
     * Holds the camera's output file and is rebuilt for a gallery image, so the EXIF step always
     * has a path; it is null until a source has been chosen.
     */
    File f;
    Uri _selectedImageUri;
    ImageView imgAddPhoto, image;
    EditText etLeaveNote;
    Button btnOk, btnCancel;
    MyProgressView myProgressView;
    PhotoByUserApi postPhotoByUserApi;
    public static String EXTRA_ID = "EXTRA_ID";
    /**
     * Read from EXTRA_ID in onCreate and sent with the upload.
     */
    String object_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_result_activity);

        image = (ImageView) findViewById(R.id.imgResult);
        imgAddPhoto = (ImageView) findViewById(R.id.imgAddPhoto);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);
        etLeaveNote = (EditText) findViewById(R.id.etLeaveNote);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        object_id = getIntent().getStringExtra(EXTRA_ID);
        // f comes back when the screen is recreated while the camera is in front.
        if (savedInstanceState != null) {
            f = (File) savedInstanceState.getSerializable("f");
        }
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        imgAddPhoto.setOnClickListener(this);
        image.setOnClickListener(this);

        // apiListener is a field initializer, so it already exists when onCreate passes it here.
        postPhotoByUserApi = new PhotoByUserApi(ctx, apiListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("f", f);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // Checks run in order: a blank or whitespace-only note is flagged on the field first,
            // and only then is a missing photo reported.
            if (TextUtils.isEmpty(etLeaveNote.getText().toString().trim())) {
                etLeaveNote.requestFocus();
                etLeaveNote.setError("Note must not empty");
            } else if (bmp == null) {
                Toast.makeText(ctx, "No Photo, you must add photo first", Toast.LENGTH_LONG).show();
            } else {
                postPhotoByUserApi.callApi(ctx, object_id, bmp);
            }
        } else if (v == imgAddPhoto || v == image) {
            showImageDialog();
        } else {
            finish();
        }
    }

    protected void showImageDialog() {
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("Attach Image")
                .setItems(new String[]{"Take Photo", "Choose from Gallery"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Item indices follow the order of the labels array: 0 is the
                                // camera and 1 is the gallery.
                                switch (which) {
                                    case 0:
                                        takeFromCamera();
                                        break;
                                    case 1:
                                        pickFromGallery();
                                        break;
                                }
                            }
                        }).create();
        dialog.show();
    }

    private void takeFromCamera() {
        MEDIA_FILE_SELECTED = 0;
        // The camera is asked to write its full-size image to this file through EXTRA_OUTPUT.
        f = new File(Environment
                .getExternalStorageDirectory() + "/tmp.jpg");
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(f));
        cameraIntent.putExtra("return-data", true);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void pickFromGallery() {
        MEDIA_FILE_SELECTED = 1;
        Intent in = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        in.setType("image/*");
        startActivityForResult(Intent.createChooser(in,
                "Choose a Picture"), SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves bmp and the shown image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                try {
                    // The full image is decoded from the file given to the camera; only if it holds
                    // none is the bitmap in the "data" extra, a thumbnail, taken. Reading that
                    // throws when data or its extras are null, and bmp stays null.
                    if (bmp == null) {
                        bmp = (Bitmap) data.getExtras().get("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rotation is read from the file at f, which takeFromCamera set (kept across a
                // recreation by onSaveInstanceState).
                bmp = ExifUtils.rotateBitmap(f.getAbsolutePath(), bmp);
                image.setImageBitmap(bmp);
            } else {
                _selectedImageUri = data.getData();
                try {
                    bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), _selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                }
                // A gallery answers with a content:// URI, whose path is no file: the media
                // store's DATA column gives the picked file, so rotateBitmap reads its EXIF.
                String path = _selectedImageUri.getPath();
                Cursor cursor = getContentResolver().query(_selectedImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0 && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                f = new File(path);
                bmp = ExifUtils.rotateBitmap(f.getAbsolutePath(), bmp);
                image.setImageBitmap(bmp);
            }
        }

    }

    public static void startThisActivity(Context ctx, String object_id) {
        Intent intent = new Intent(ctx, ImageResultActivity.class);
        intent.putExtra(EXTRA_ID, object_id);
        ctx.startActivity(intent);
    }

    PhotoByUserApi.ApiResultListener apiListener = new PhotoByUserApi.ApiResultListener() {

        @Override
        public void onApiResultError(String errorMessage) {
            // On error the progress stops and the message is shown, leaving the screen open for
            // another try.
            myProgressView.stopAndGone();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(String message) {
            // On success the server's message is shown and the screen closes.
            myProgressView.stopAndGone();
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            finish();
        }
    };
}
