/*
 * Runs a form for submitting a new point of interest: name, description, address, a rating, a
 * category, a photo and the device location are gathered and sent in one AddPOIApi call. onCreate
 * looks up the views, restores photoFile, tries to get a location fix and starts loading
 * categories into the spinner. The photo comes from the camera or the gallery through
 * onActivityResult into the shared bitmap field. The rating dialog writes ratValue. On submit,
 * isValid gates doAddLocation, and the activity finishes once the server accepts the point.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.AddPOIApi;
import id.welmevio.ulinapi.apis.ListCategoryApi;
import id.welmevio.ulinapi.daos.CategoryDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.utils.ExifUtils;
import net.dalrilio.bali.utils.GMSLocationManager;
import net.dalrilio.bali.utils.Util;

/**
 * A single onClick, at the end of the class, serves the delete-image icon, the add-photo icon, the
 * submit button and the rating row by switching on the view id.
 */
public class AddPoiActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQ_CODE = 11;
    /**
     * The activity itself, used as the context for dialogs, toasts, adapters and both API objects.
     */
    Context ctx = this;
    EditText etName, etAddress, etDesc;
    Button btnAddLocation;
    ImageView ivAddPhoto, ivImageSelected, ivDeleteImage;
    RelativeLayout lyImage;
    LinearLayout linRating;
    RatingBar ratingBar;
    /**
     * Rating from the dialog. It stays 0 until the user moves the dialog's bar, and it is sent to
     * the server truncated to an int.
     */
    double ratValue;
    Spinner spnCategory;
    private GMSLocationManager mGmsLocationManager;
    /**
     * Location fix sent with the point. It stays null until the last known location or a fresh fix
     * arrives, and isValid blocks submission while it is null.
     */
    private Location myLocation;
    /**
     * The image that is uploaded on submit. Null means no photo is attached; the delete icon
     * resets it to null.
     */
    private Bitmap bitmap = null;
    /**
     * Camera output file. It is also overwritten with the URI path of a gallery pick.
     */
    private File photoFile;
    /**
     * Shared by the category load and the submit call: each onApiPreCall stores a new dialog here,
     * and the matching result callback cancels it.
     */
    private ProgressDialog progressDialog;

    /**
     * Request codes that tell onActivityResult which picker returned: 100 for the gallery, 0 for
     * the camera.
     */
    private final int SELECT_FILE = 100;
    private final int REQUEST_CAMERA = 0;
    /**
     * Categories in the same order as the spinner entries, so spinner position i names the
     * category at index i here.
     */
    private List<CategoryDao> listCategory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_add_poi);
        // Must come after setContentView, because BaseActivity.setContentView is what creates
        // materialMenuIcon through setupActionBar.
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.BURGER);

        etName = (EditText) findViewById(R.id.inpName);
        etDesc = (EditText) findViewById(R.id.inpDesc);
        etAddress = (EditText) findViewById(R.id.inpAddress);
        btnAddLocation = (Button) findViewById(R.id.btnSubmit);
        ivAddPhoto = (ImageView) findViewById(R.id.ivAddPhoto);
        ivImageSelected = (ImageView) findViewById(R.id.ivImageSelected);
        ivDeleteImage = (ImageView) findViewById(R.id.ivDeleteImage);
        lyImage = (RelativeLayout) findViewById(R.id.lyImage);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        linRating = (LinearLayout) findViewById(R.id.linRating);
        spnCategory = (Spinner) findViewById(R.id.spnCategory);

        ivDeleteImage.setOnClickListener(this);
        ivAddPhoto.setOnClickListener(this);
        btnAddLocation.setOnClickListener(this);
        linRating.setOnClickListener(this);
        // photoFile comes back when the screen is recreated while the camera is in front.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }

        // The timeout argument is 5 * 1000 = 5000.
        mGmsLocationManager = GMSLocationManager.attach(this).timeOut(5 * 1000);
        // The cached last fix can be null, for example when no provider has reported yet; the
        // branch below then asks for a current fix.
        myLocation = mGmsLocationManager.getLastLocation();

        if (myLocation == null) {
            mGmsLocationManager.getCurrentLocation(new GMSLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // The check on myLocation keeps the first non-null fix that arrives; later
                    // callbacks do not replace it.
                    if (location != null && myLocation == null) {
                        myLocation = location;
                    }

                }
            });
        }

        // Starts the category request. The spinner stays empty, and has no selection, until
        // onApiResultOk fills it.
        initData();

        // Also sets the custom action bar title, so it needs tvTitle, which setContentView
        // assigned.
        setTitle("ADD POI");
    }

    private void initData() {
        ListCategoryApi listCategoryApi = new ListCategoryApi(ctx, new ListCategoryApi.ApiResultListener() {
            @Override
            public void onApiResultOk(List<CategoryDao> listData) {
                progressDialog.cancel();
                // Names are added in the same order as the categories. For example, a result of
                // [Beach, Temple] gives spinner rows "Beach" and "Temple", and position 1 later
                // maps back to Temple's category id.
                listCategory.addAll(listData);
                List<String> listCategoryName = new ArrayList<String>();
                for (int i = 0; i < listCategory.size(); i++) {
                    listCategoryName.add(listData.get(i).getName());
                }
                populateSpinner(listCategoryName, spnCategory);

            }

            @Override
            public void onApiPreCall() {
                progressDialog = ProgressDialog.show(ctx, null, "Loading...");
            }

            @Override
            public void onApiResultError(String errorMessage) {
                progressDialog.cancel();
                Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
        listCategoryApi.callApi();
    }

    public void populateSpinner(List<String> listCategoryName, Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listCategoryName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The location manager runs only while the activity is started; onStop pauses it.
        mGmsLocationManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGmsLocationManager.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation, so the REQUEST_CAMERA branch can still
        // decode the file after the camera returns.
        outState.putSerializable("photoFile", photoFile);
    }

    protected void showImageDialog() {
        Dialog dialog = new AlertDialog.Builder(ctx).setTitle("Attach Image").setItems(new String[]{"Take Photo", "Choose from Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the item array above: 0 is "Take Photo", 1 is "Choose
                // from Gallery".
                switch (which) {
                    case 0:
                        takeFromCamera();
                        break;
                    case 1:
                        pickFromGallery();
                }
            }
        }).create();
        dialog.show();
    }

    private void takeFromCamera() {
        // A fixed path in the external storage root, so each capture overwrites the previous
        // tmp.jpg.
        photoFile = new File(Environment.getExternalStorageDirectory() + "/" + "tmp.jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The full-size image goes to photoFile. The camera branch of onActivityResult reads that
        // file and never reads the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        cameraIntent.putExtra("return-data", true);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chooser lets the user pick which gallery app handles ACTION_PICK; its result arrives
        // with requestCode SELECT_FILE.
        startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), SELECT_FILE);
    }

    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, AddPoiActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so any earlier bitmap and preview stay in place.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {
                try {
                    // The new photo is decoded from photoFile, where the camera wrote it; if that
                    // yields nothing, resizing throws and the file is decoded in ARGB_8888 instead.
                    bitmap = Util.resizeBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                } catch (Exception e) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                }

                // The uploaded bitmap is the decoded photo passed through Util.resizeBitmap and
                // then through ExifUtils.rotateBitmap with the file path. The preview is that
                // result resized once more.
                bitmap = ExifUtils.rotateBitmap(photoFile.getAbsolutePath(), Util.resizeBitmap(bitmap));
                Bitmap bmpView = Util.resizeBitmap(bitmap);
                ivImageSelected.setImageBitmap(bmpView);
                lyImage.setVisibility(View.VISIBLE);

            } else if (requestCode == SELECT_FILE) {
                // For gallery results the URI comes from the returned intent; if loading fails,
                // the user is told and bitmap and the preview keep their previous values.
                Uri selectedImageUri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                }
                // photoFile takes the URI's path component here. In the shown code only the camera
                // branch decodes photoFile.
                photoFile = new File(selectedImageUri.getPath());
                // In this branch bitmap keeps the full image returned by getBitmap for upload;
                // only the preview copy is resized.
                Bitmap bmpView = Util.resizeBitmap(bitmap);
                ivImageSelected.setImageBitmap(bmpView);
                lyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isValid() {
        // Every check runs, with no early return, so each empty field gets its own error. Focus
        // ends on the last empty one in the order name, description, address; with all three empty
        // it lands on address. Several toasts can queue at once.
        boolean isValid = true;

        if (TextUtils.isEmpty(etName.getText().toString())) {
            etName.requestFocus();
            etName.setError(getString(R.string.error_empty_string));
            isValid = false;
        }
        if (TextUtils.isEmpty(etDesc.getText().toString())) {
            etDesc.requestFocus();
            etDesc.setError(getString(R.string.error_empty_string));
            isValid = false;
        }
        if (TextUtils.isEmpty(etAddress.getText().toString())) {
            etAddress.requestFocus();
            etAddress.setError(getString(R.string.error_empty_string));
            isValid = false;
        }
        // Submission needs a location fix, a photo and a category as well as the three text fields.
        if (myLocation == null) {
            Toast.makeText(ctx, "Can't get your location", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        if (bitmap == null) {
            Toast.makeText(ctx, "Add Photo first", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        // The spinner has no selection while the categories have not loaded.
        if (spnCategory.getSelectedItemPosition() < 0) {
            Toast.makeText(ctx, "Choose a category first", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }

    private void doAddLocation() {
        if (isValid()) {
            String name = String.valueOf(etName.getText());
            String address = String.valueOf(etAddress.getText());
            // The form has no phone or opening-hours inputs. Phone is sent as a single space, and
            // both times are sent as empty strings.
            String phone = " ";
            String desc = String.valueOf(etDesc.getText());
            // The rating is cast to int and a space is appended. For example, 3.5 stars becomes "3
            // " and an unrated form sends "0 ".
            String review = (int) ratValue + " ";
            String timeOpen = "";
            String timeClosed = "";
            String latitude = String.valueOf(myLocation.getLatitude());
            String longitude = String.valueOf(myLocation.getLongitude());
            // Maps the spinner position to a category id; isValid has checked that one is selected,
            // so listCategory has loaded.
            String category = String.valueOf(listCategory.get(spnCategory.getSelectedItemPosition()).getCategory_id());
            AddPOIApi addPOIApi = new AddPOIApi(ctx, new AddPOIApi.ApiResultListener() {
                @Override
                public void onApiResultOk(String message) {
                    progressDialog.cancel();
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                    // The screen closes only after the server's success message is shown. On error
                    // it stays open, so the user can retry with the same inputs.
                    finish();
                }

                @Override
                public void onApiPreCall() {
                    progressDialog = ProgressDialog.show(ctx, null, "Loading...");
                }

                @Override
                public void onApiResultError(String errorMessage) {
                    progressDialog.cancel();
                    Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
            // The review string and the description are each passed twice, filling two pairs of
            // parameters of addPOI.
            addPOIApi.addPOI(ctx, latitude, longitude, name, address, phone, review, review, desc, desc, category, timeOpen, timeClosed, bitmap);
        }
    }

    private void showDialogRatting() {
        // A new dialog is built on every tap. Its bar starts from the layout's value, not from
        // ratValue.
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setTitle("Add Rating");
        Button btnSubmitRating = (Button) dialog.findViewById(R.id.btnSubmitRating);
        Button btnCancelDialog = (Button) dialog.findViewById(R.id.btnCancelDialog);
        RatingBar ratingBarDialog = (RatingBar) dialog.findViewById(R.id.ratingBar);

        ratingBarDialog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // ratValue changes as soon as the bar moves, even if the dialog is then cancelled.
                // Only Submit copies the value onto the form's ratingBar.
                ratValue = rating;
            }
        });

        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A value of 0 means the bar was never moved in this or an earlier dialog, so the
                // form's bar is left unchanged.
                if (ratValue != 0) {
                    ratingBar.setRating((float) ratValue);
                } else {
                    Toast.makeText(ctx, "Rating still empty", Toast.LENGTH_LONG).show();
                }

            }
        });
        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDeleteImage:
                // Clearing bitmap makes isValid reject submission until a new photo is attached.
                // photoFile keeps its old path.
                bitmap = null;
                lyImage.setVisibility(View.GONE);
                break;
            case R.id.btnSubmit:
                doAddLocation();
                break;
            case R.id.ivAddPhoto:
                showImageDialog();
                break;
            case R.id.linRating:
                showDialogRatting();
                break;
            default:
                break;
        }
    }
}
