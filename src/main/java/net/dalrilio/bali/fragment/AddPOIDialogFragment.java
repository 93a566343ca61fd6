/*
 * A full-screen dialog form that collects a new point of interest and submits it through
 * AddPOIApi. On creation it binds the form views, restores tmpFile from saved state, takes the
 * last known location from GMSLocationManager or else asks for the current one, and loads the
 * categories into the spinner through ListCategoryApi. Photos come from the camera or the gallery
 * via onActivityResult and are held in _bitmap, and the opening and closing times come from
 * 24-hour time pickers. On submit, isValid checks the fields, location, photo and category before
 * sending; success closes the dialog, and the back key asks before discarding.
 */
package net.dalrilio.bali.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import id.welmevio.ulinapi.apis.AddPOIApi;
import id.welmevio.ulinapi.apis.ListCategoryApi;
import id.welmevio.ulinapi.daos.CategoryDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.utils.ExifUtils;
import net.dalrilio.bali.utils.GMSLocationManager;
import net.dalrilio.bali.utils.Util;
import net.dalrilio.bali.views.NoDefaultSpinner;

public class AddPOIDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final int REQ_CODE = 11;
    /**
     * Holds the categories in load order, so a spinner position is also an index into this list.
     */
    private List<CategoryDao> listCategory = new ArrayList<>();
    EditText etName, etAddress, etPhone, etDesc, etReview, etTimeOpen, etTimeClosed;
    private GMSLocationManager mGmsLocationManager;
    Context ctx;
    NoDefaultSpinner spnCategory;
    private ProgressDialog progressDialog;
    /**
     * The last known location or the first one reported; it stays null until one is found, and
     * isValid rejects a null value.
     */
    private Location myLocation;
    Button btnAddLocation;
    /**
     * The photo to upload; null means none has been chosen. onActivityResult sets it and the
     * delete icon clears it.
     */
    private Bitmap _bitmap = null;
    ImageView ivAddPhoto, ivImageSelected, ivDeleteImage;
    RelativeLayout lyImage;

    /**
     * onActivityResult uses these two request codes to tell a gallery result from a camera result.
     */
    private final int SELECT_FILE = 100;
    private final int REQUEST_CAMERA = 0;

    /**
     * Holds the camera output file, or the picked image's path after a gallery pick;
     * onSaveInstanceState keeps it across recreation.
     */
    private File tmpFile;

    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static AddPOIDialogFragment newInstance() {
        AddPOIDialogFragment dialog = new AddPOIDialogFragment();
        Bundle args = new Bundle(); //not bundle data
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Later callbacks read ctx, so none of them may run before onCreateDialog.
        ctx = getActivity();
        View view = LayoutInflater.from(ctx)
                .inflate(R.layout.dialog_add_poi, null);


        etName = (EditText) view.findViewById(R.id.etName);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etReview = (EditText) view.findViewById(R.id.etReview);
        etDesc = (EditText) view.findViewById(R.id.etDesc);
        etTimeOpen = (EditText) view.findViewById(R.id.etTimeOpen);
        etTimeClosed = (EditText) view.findViewById(R.id.etTimeClosed);
        lyImage = (RelativeLayout) view.findViewById(R.id.lyImage);
        btnAddLocation = (Button) view.findViewById(R.id.btnSubmit);
        ivAddPhoto = (ImageView) view.findViewById(R.id.ivAddPhoto);
        ivImageSelected = (ImageView) view.findViewById(R.id.ivImageSelected);
        ivDeleteImage = (ImageView) view.findViewById(R.id.ivDeleteImage);

        spnCategory = (NoDefaultSpinner) view.findViewById(R.id.spnCategory);

        ivDeleteImage.setOnClickListener(this);
        ivAddPhoto.setOnClickListener(this);
        btnAddLocation.setOnClickListener(this);
        etTimeOpen.setOnClickListener(this);
        etTimeClosed.setOnClickListener(this);
        // tmpFile comes back when the dialog is recreated while the camera is in front.
        if (savedInstanceState != null) {
            tmpFile = (File) savedInstanceState.getSerializable("tmpFile");
        }

        // onStart starts this manager and onStop stops it; the 5000 here is passed to timeOut.
        mGmsLocationManager = GMSLocationManager.attach(getActivity())
                .timeOut(5000);
        // A cached location is used at once; a current-location request is made only when none is
        // cached.
        myLocation = mGmsLocationManager.getLastLocation();

        if (myLocation == null) {
            mGmsLocationManager.getCurrentLocation(new GMSLocationManager.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // Only the first location reported is kept, so a late callback does not
                    // overwrite one that is already set.
                    if (location != null && myLocation == null) {
                        myLocation = location;
                    }
                }
            });
        }

        // Category loading starts as soon as the views exist, and the spinner stays empty until it
        // returns.
        initData();

        return setupDialog(view);
    }

    /**
     * Opens a 24-hour picker preset to the current time and writes the chosen time to the opening
     * or closing field, as isOpen selects. Minutes are not zero-padded, so 9 hours and 5 minutes
     * appear as "9:5".
     */
    private void showTimePicker(final boolean isOpen) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (isOpen) {
                    etTimeOpen.setText(selectedHour + ":" + selectedMinute);
                } else {
                    etTimeClosed.setText(selectedHour + ":" + selectedMinute);
                }
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    /**
     * Fetches the categories. progressDialog is created only in onApiPreCall, so the result and
     * error callbacks depend on the pre-call having run first.
     */
    private void initData() {
        ListCategoryApi.ApiResultListener categoryApiListener = new ListCategoryApi.ApiResultListener() {
            @Override
            public void onApiResultOk(List<CategoryDao> listData) {
                progressDialog.cancel();

                // Names are built in the same order as listCategory, so each spinner position maps
                // to the category at that index.
                listCategory.addAll(listData);

                List<String> listCategoryName = new ArrayList<>();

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
        };

        ListCategoryApi listCategoryApi = new ListCategoryApi(ctx, categoryApiListener);
        listCategoryApi.callApi();
    }

    /**
     * Binds the names to the spinner using the platform's simple spinner layouts; the spinner's
     * selected position then indexes listCategory.
     */
    public void populateSpinner(List<String> listCategoryName, NoDefaultSpinner spinner) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, listCategoryName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Builds a titleless dialog that fills the screen, with its window background set from the
     * given color value.
     */
    private Dialog setupDialog(View view) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(16384));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back is consumed on key up and turned into the discard prompt, so the default back
        // handling does not close the form unasked.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean keyProcessed = false;

                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    promptDiscard();
                    keyProcessed = true;
                }

                return keyProcessed;
            }
        });

        return dialog;
    }

    /**
     * Runs every check instead of stopping at the first failure, so each empty field gets an error
     * mark. Each failing field calls requestFocus, so focus ends on the last empty one in this
     * order; if name and closing time are both empty, focus lands on closing time.
     */
    private boolean isValid() {
        boolean isValid = true;

        if (TextUtils.isEmpty(etName.getText().toString())) {
            etName.requestFocus();
            etName.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etAddress.getText().toString())) {
            etAddress.requestFocus();
            etAddress.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etDesc.getText().toString())) {
            etDesc.requestFocus();
            etDesc.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etReview.getText().toString())) {
            etReview.requestFocus();
            etReview.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etTimeOpen.getText().toString())) {
            etTimeOpen.requestFocus();
            etTimeOpen.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        if (TextUtils.isEmpty(etTimeClosed.getText().toString())) {
            etTimeClosed.requestFocus();
            etTimeClosed.setError(getString(R.string.error_empty_string));
            isValid = false;
        }

        // Location, photo and category are required as well, but they report through toasts because
        // no field holds them.
        if (myLocation == null) {
            Toast.makeText(ctx, "Can't get your location", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        if (_bitmap == null) {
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

    /**
     * Yes closes the alert and then this fragment; No only closes the alert.
     */
    private void promptDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Discard");
        builder.setMessage("Are you sure want to discard this?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AddPOIDialogFragment.this.dismiss();
            }
        });

        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    /**
     * Location updates run only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGmsLocationManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGmsLocationManager.stop();
    }

    /**
     * Saving tmpFile lets a camera result that arrives after recreation still find the photo.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tmpFile", tmpFile);
    }

    /**
     * One listener serves all the clickable views and tells them apart by identity.
     */
    @Override
    public void onClick(View v) {
        if (v == btnAddLocation) {
            doAddLocation();
        } else if (v == ivAddPhoto) {
            showImageDialog();
        } else if (v == ivDeleteImage) {
            // With _bitmap cleared, isValid fails on the photo again until a new one is chosen.
            this._bitmap = null;
            lyImage.setVisibility(View.GONE);
        } else if (v == etTimeClosed) {
            showTimePicker(false);
        } else if (v == etTimeOpen) {
            showTimePicker(true);
        }
    }

    /**
     * Item 0 starts the camera and item 1 the gallery, matching the order of the labels.
     */
    protected void showImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle("Attach Image");
        builder.setItems(new String[]{"Take Photo", "Choose from Gallery"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takeFromCamera();
                                break;
                            case 1:
                                pickFromGallery();
                                break;
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The camera writes its picture to tmp.jpg at the external storage root, and onActivityResult
     * reads it back through tmpFile.
     */
    private void takeFromCamera() {
        tmpFile = new File(Environment.getExternalStorageDirectory() + "/tmp.jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));

        cameraIntent.putExtra("return-data", true);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * Picks one image from the media store through a chooser; the result arrives under
     * SELECT_FILE.
     */
    private void pickFromGallery() {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), SELECT_FILE);
    }

    /**
     * Runs only when isValid passes, so myLocation is non-null here and a category is selected.
     * All inputs are read as strings, with the coordinates taken from the location's doubles, and
     * then sent with _bitmap. On success the server message is shown and the dialog is dismissed.
     */
    private void doAddLocation() {
        if (isValid()) {

            String name = String.valueOf(etName.getText());
            String address = String.valueOf(etAddress.getText());
            String phone = String.valueOf(etPhone.getText());
            String desc = String.valueOf(etDesc.getText());
            String review = String.valueOf(etReview.getText());
            String timeOpen = String.valueOf(etTimeOpen.getText());
            String timeClosed = String.valueOf(etTimeClosed.getText());
            String latitude = String.valueOf(myLocation.getLatitude());
            String longitude = String.valueOf(myLocation.getLongitude());
            // Looks up the category by spinner index, which matches the order the categories were
            // added to listCategory; isValid has checked that one is selected.
            String category = String.valueOf(listCategory.get(spnCategory.getSelectedItemPosition()).getCategory_id());


            AddPOIApi.ApiResultListener addPOIApiListener = new AddPOIApi.ApiResultListener() {
                @Override
                public void onApiResultOk(String message) {
                    progressDialog.cancel();
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                    dismiss();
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
            };

            AddPOIApi addPOIApi = new AddPOIApi(ctx, addPOIApiListener);
            addPOIApi.addPOI(ctx, latitude, longitude, name, address, phone, review, review, desc, desc, category, timeOpen, timeClosed, _bitmap);
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera, leave the current photo unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // the new photo is decoded from tmpFile, where the camera wrote it
                    _bitmap = Util.resizeBitmap(BitmapFactory.decodeFile(tmpFile.getAbsolutePath()));
                } catch (Exception e) {
                    // if that yields nothing, decode the captured file in ARGB_8888
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    _bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
                }

                //Fixing Exif Orientation
                _bitmap = ExifUtils.rotateBitmap(tmpFile.getAbsolutePath(), Util.resizeBitmap(_bitmap));

                // The preview shows a further resized copy, while _bitmap keeps the rotated one
                // for upload.
                Bitmap bmpView = Util.resizeBitmap(_bitmap);

                this.ivImageSelected.setImageBitmap(bmpView);
                lyImage.setVisibility(View.VISIBLE);
            } else if (requestCode == SELECT_FILE) {
                // The returned intent's URI names the picked image.
                Uri _selectedImageUri = data.getData();

                try {
                    // Unlike on the camera path, this bitmap is kept as loaded, with no resize and
                    // no EXIF rotation before upload.
                    _bitmap = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), _selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                }

                // tmpFile is pointed at the URI's path, replacing any earlier camera file.
                tmpFile = new File(_selectedImageUri.getPath());

                Bitmap bmpView = Util.resizeBitmap(_bitmap);

                this.ivImageSelected.setImageBitmap(bmpView);
                lyImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
