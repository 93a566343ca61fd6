/*
 * Lets the logged-in user edit their name, birthday, phone, gender and country, replace the
 * profile or cover picture, or log out. onCreate binds the views, fills them from the stored user
 * record through initView, and starts the country request, whose listener fills the spinner. The
 * picture buttons set isBgCover and open a camera-or-gallery dialog; onActivityResult decodes the
 * chosen image, shows a resized copy and uploads the bitmap. Save reads the date from static
 * year/month/day fields that it shares with the nested date-picker fragment. A successful upload
 * or save sets RESULT_OK and finishes.
 */
package net.dalrilio.bali;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import id.welmevio.ulinapi.apis.ChangeUserInfoApi;
import id.welmevio.ulinapi.apis.ListCountryApi;
import id.welmevio.ulinapi.apis.UpdateUserPhotoApi;
import id.welmevio.ulinapi.daos.UserDao;
import id.welmevio.ulinapi.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dalrilio.bali.utils.ExifUtils;
import net.dalrilio.bali.utils.Util;
import net.dalrilio.bali.views.CircularImageView;
import net.dalrilio.bali.views.MyProgressView;
import net.dalrilio.bali.views.NoDefaultSpinner;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This is the update profile information activity
 */

public class UpdateProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that startThisActivity passes to startActivityForResult, so the calling
     * fragment's result carries it.
     */
    public final static int REQ_CODE = 11;

    Context ctx = this;
    EditText etName, etBirthDate, etPhone;
    RadioGroup rgGender;
    RadioButton rbGender;
    NoDefaultSpinner spnCountry;
    Button btnSetPicture, btnSetCover, btnSave, btnLogout;
    AQuery aq;

    CircularImageView ivUserProfile;
    ImageView ivBgProfile;


    //Photo Pick
    private final int SELECT_FILE = 100;
    /**
     * REQUEST_CAMERA (0) and SELECT_FILE (100) tell onActivityResult which image source the result
     * came from.
     */
    private final int REQUEST_CAMERA = 0;
    /**
     * Content URI of the last gallery pick; onActivityResult also builds tempFile from its path.
     */
    Uri _selectedImageUri;
    /**
     * Decides which image a camera or gallery result replaces: true after the cover button, false
     * after the picture button.
     */
    boolean isBgCover = false;
    /**
     * Shared by the photo-upload and info-change listeners: started on the pre-call callback,
     * stopped on either result.
     */
    MyProgressView myProgressView;

    //File pic
    File tempFile;

    //Date picker
    private static int year;
    /**
     * Static so the static nested DatePickerFragment can read and write them without a reference
     * to the activity; as statics they keep their values across instances of this activity in one
     * process. month is zero-based, as in Calendar.
     */
    private static int month;
    private static int day;


    //spinner
    List<String> listCountry = new ArrayList<String>();
    /**
     * Last decoded image; it is uploaded as is, while the image views get a further resized copy.
     */
    Bitmap _bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        aq = new AQuery(this);
        if (savedInstanceState != null) {
            // This activity may be recreated while the camera is open; its result needs both.
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
            isBgCover = savedInstanceState.getBoolean("isBgCover");
        }

        // materialMenuIcon comes from BaseActivity; the arrow state shows a back affordance.
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        ivUserProfile = (CircularImageView) findViewById(R.id.ivUserProfile);
        ivBgProfile = (ImageView) findViewById(R.id.linBgProfile);
        etName = (EditText) findViewById(R.id.etName);
        etBirthDate = (EditText) findViewById(R.id.etBirthDate);
        etPhone = (EditText) findViewById(R.id.etPhone);
        rgGender = (RadioGroup) findViewById(R.id.rgGender);
        spnCountry = (NoDefaultSpinner) findViewById(R.id.spnCountry);

        btnSetPicture = (Button) findViewById(R.id.btnSetPicture);
        btnSetCover = (Button) findViewById(R.id.btnSetCover);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnLogout = (Button) findViewById(R.id.btnLogout);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        btnLogout.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSetCover.setOnClickListener(this);
        btnSetPicture.setOnClickListener(this);
        etBirthDate.setOnClickListener(this);
        // The first tap on an EditText that can take focus usually only gives it focus, so onClick
        // does not fire. This listener opens the picker on that first focus, and onClick covers
        // later taps.
        etBirthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DatePickerFragment newFragment = new DatePickerFragment();
                    newFragment.setValue(etBirthDate);
                    newFragment.show(getSupportFragmentManager(), "datePicker");
                }
            }
        });

        // Must be set before initView and before the camera or gallery results, which all rely on
        // the logged user.
        userDao = Utils.getLoggedUser(ctx);

        // Each API reports back through a listener field below; those are field initializers, so
        // they already exist when onCreate runs.
        listCountryApi = new ListCountryApi(ctx, listCountryListener);
        updateUserPhotoApi = new UpdateUserPhotoApi(ctx, updatePhotoListener);
        changeUserInfoApi = new ChangeUserInfoApi(ctx, changeUserInfoListener);

        initView();
        // Asynchronous; the spinner stays empty until listCountryListener receives the list.
        listCountryApi.callApi();
    }

    /**
     * Loads the photo and cover by URL, fills the text fields and reformats the birthday. For
     * example, a stored "1990-05-17" is shown as "17 05 1990" and sets year 1990, month 4 and day
     * 17. Only a "female" gender (any case) changes the radio group; any other value leaves the
     * layout's default checked.
     */
    private void initView() {
        // AQuery arguments: memory cache on, file cache on, target width 0, and a fallback
        // drawable if loading fails.
        aq.id(ivUserProfile).image(userDao.getPhoto_path(), true, true, 0, R.drawable.circle_bg);
        aq.id(ivBgProfile).image(userDao.getCover_path(), true, true, 0, R.drawable.img_beach);

        SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            // First and last name are joined with one space into the single name field.
            etName.setText(userDao.getFirst_name() + " " + userDao.getLast_name());
            // The raw stored value is shown first. If parsing fails, it stays as is and the static
            // date fields keep whatever values they had before.
            etBirthDate.setText(userDao.getBirthday());
            etPhone.setText(userDao.getPhone());
            if ("female".equalsIgnoreCase(userDao.getGender())) {
                rgGender.check(R.id.rbFemale);
            }
            if (userDao.getBirthday() != null) {
                Date birthDate = sdfParse.parse(userDao.getBirthday());
                etBirthDate.setText(DateFormat.format("dd MM yyyy", birthDate));
                // Save sends the static fields, so they start from the shown birthday.
                Calendar c = Calendar.getInstance();
                c.setTime(birthDate);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

        } catch (ParseException e) {
            // A parse error is only logged; the screen still opens.
            e.printStackTrace();
        }
    }


    ListCountryApi.ApiResultListener listCountryListener = new ListCountryApi.ApiResultListener() {
        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultOk(List<String> listData) {
            // Appends to listCountry, which starts empty, and then binds the spinner to that same
            // list.
            listCountry.addAll(listData);
            populateSpinner(ctx, listCountry, spnCountry);
        }

        @Override
        public void onApiResultError(String errorMessage) {

        }
    };

    /**
     * Binds the list to the spinner through a simple ArrayAdapter, then preselects "Indonesia",
     * compared case-insensitively. If it is absent, the loop selects nothing; if it occurs twice,
     * the last match wins.
     */
    public void populateSpinner(Context context, List<String> list, Spinner spn) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, list);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spn.setAdapter(adapter);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase("Indonesia")) {
                spn.setSelection(i);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to views
        // inflated here.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity can still find the camera's output file and the target
        // image; onCreate restores both.
        outState.putSerializable("tempFile", tempFile);
        outState.putBoolean("isBgCover", isBgCover);
    }

    private void takeFromCamera() {

        // Fixed name at the external storage root, so each capture replaces the previous one.
        tempFile = new File(Environment.getExternalStorageDirectory() + "/tmp.jpg");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to tempFile; onActivityResult reads that file
        // rather than the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        cameraIntent.putExtra("return-data", true);
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // Wraps the pick intent in a chooser titled "Choose a Picture".
        startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), SELECT_FILE);
    }

    /**
     * Item index 0 opens the camera and 1 opens the gallery, matching the switch below.
     */
    protected void showImageDialog() {
        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("Attach Image")
                .setItems(new String[]{"Take Photo", "Choose from Gallery"},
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
                        }).create();

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results do nothing, so the current picture stays.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {

                // The new photo is decoded from tempFile, where the camera wrote it; if that yields
                // nothing, resizing throws and the file is decoded in ARGB_8888 instead.
                try {
                    _bitmap = Util.resizeBitmap(BitmapFactory.decodeFile(tempFile.getAbsolutePath()));
                } catch (Exception e) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    _bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                }

                // The bitmap is resized and passed with tempFile's path to ExifUtils.rotateBitmap.
                // That result is what gets uploaded, and bmpView is one more resize of it for
                // display.
                _bitmap = ExifUtils.rotateBitmap(tempFile.getAbsolutePath(), Util.resizeBitmap(_bitmap));
                Bitmap bmpView = Util.resizeBitmap(_bitmap);

                // The view shows the new image right away, before the upload result arrives.
                if (isBgCover) {
                    ivBgProfile.setImageBitmap(bmpView);
                    updateUserPhotoApi.coverProfile(ctx, _bitmap);
                } else {
                    ivUserProfile.setImageBitmap(bmpView);
                    updateUserPhotoApi.picProfile(ctx, _bitmap);
                }
            } else if (requestCode == SELECT_FILE) {
                // For a gallery result the chosen image is the intent's data URI.
                _selectedImageUri = data.getData();
                try {
                    // Loads the image through the content resolver. On either exception the user
                    // sees a toast and the method returns without uploading.
                    _bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), _selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Can't open this picture", Toast.LENGTH_LONG).show();
                    return;
                }

                // Points tempFile at the URI's path, replacing any earlier camera file reference.
                tempFile = new File(_selectedImageUri.getPath());

                Bitmap bmpView = Util.resizeBitmap(_bitmap);
                if (isBgCover) {
                    ivBgProfile.setImageBitmap(bmpView);
                    updateUserPhotoApi.coverProfile(ctx, _bitmap);
                } else {
                    ivUserProfile.setImageBitmap(bmpView);
                    updateUserPhotoApi.picProfile(ctx, _bitmap);
                }

            }
        }
    }


    /**
     * Shows a date dialog that reads and overwrites the activity's static date fields and writes
     * the chosen date into the EditText set through setValue. setValue has to be called before
     * show, because onDateSet writes to that field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        EditText inp;

        public void setValue(EditText inp) {
            this.inp = inp;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            DatePickerDialog dpd;
            // A stored date with a zero year or day counts as unset and falls back to the default;
            // month 0 is January.
            if (year != 0 && day != 0) {
                dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            } else {
                final Calendar c = Calendar.getInstance();
                // Default is today's month and day, 21 years back; for example, in year N it opens
                // on N−21.
                int year = c.get(Calendar.YEAR) - 21;
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            }
            // Hides the calendar view so the dialog shows only the date spinners.
            dpd.getDatePicker().setCalendarViewShown(false);
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int yearX, int monthX, int dayOfMonth) {
            // Overwriting the statics is what makes Save send the picked date rather than the
            // stored one.
            year = yearX;
            month = monthX;
            day = dayOfMonth;

            Calendar c = Calendar.getInstance();
            // For example, picking 3 March 1995 gives month 2 and the text "03 03 1995"; the time
            // of day is ignored by the format.
            c.set(year, month, day);

            inp.setText(DateFormat.format("dd MM yyyy", c.getTime()));
        }
    }


    /**
     * Dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etBirthDate:
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setValue(etBirthDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
                break;

            case R.id.btnSetCover:
                isBgCover = true;
                showImageDialog();
                break;

            case R.id.btnSetPicture:
                isBgCover = false;
                showImageDialog();
                break;

            case R.id.btnSave:
                // Gender is the checked radio button's label in lower case.
                int selectedId = rgGender.getCheckedRadioButtonId();
                rbGender = (RadioButton) findViewById(selectedId);
                String gender = rbGender.getText().toString().toLowerCase();
                String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                // Null until the country list has loaded; a null parameter is left out of the
                // call.
                String country = (String) spnCountry.getSelectedItem();
                // City is the name of the province stored for this device.
                String city = Utils.getProvince(ctx).getNm_province();

                // Name, phone and birth date must all be non-empty before anything is sent.
                if (etName.getText().toString() != null && !etName.getText().toString().equals("") &&
                        etPhone.getText().toString() != null && !etPhone.getText().toString().equals("") &&
                        etBirthDate.getText().toString() != null && !etBirthDate.getText().toString().equals("")) {

                    // Pads to two digits; for example, day 7 becomes "07", and month 4 becomes
                    // monthNumber 5 and then "05".
                    String dayString = day <= 9 ? "0" + day : day + "";
                    // the picker's month is zero-based
                    int monthNumber = month + 1;
                    String monthString = monthNumber <= 9 ? "0" + monthNumber : monthNumber + "";

                    // Name is passed for two parameters of the call. The date comes from the
                    // static fields, which initView sets from the stored birthday and the picker
                    // from the chosen one.
                    changeUserInfoApi.changeUserInfo(ctx, name, name, gender, dayString, monthString,
                            year + "", phone, city, country);
                } else {
                    Toast.makeText(ctx, "Please fill all form", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btnLogout:
                // Clears the local login, asks Facebook to log out as well, then opens the login
                // screen and closes this one.
                Utils.logout(ctx);

                SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
                mSimpleFacebook.logout(onLogoutListener);

                LoginActivity.startThisActivity(ctx);
                finish();
                break;
        }
    }

    /**
     * Every callback is empty, so the Facebook logout gives no feedback on screen.
     */
    OnLogoutListener onLogoutListener = new OnLogoutListener() {
        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onFail(String s) {

        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * On success, finishes with RESULT_OK so the caller can refresh. On error, the user stays here
     * and can retry.
     */
    UpdateUserPhotoApi.ApiResultListener updatePhotoListener = new UpdateUserPhotoApi.ApiResultListener() {
        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(String messages) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, messages, Toast.LENGTH_LONG).show();

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same shape as the photo listener: success shows the server message and finishes with
     * RESULT_OK, and an error only shows the message.
     */
    ChangeUserInfoApi.ApiResultListener changeUserInfoListener = new ChangeUserInfoApi.ApiResultListener() {
        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(String messages) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, messages, Toast.LENGTH_LONG).show();

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onApiResultError(String errorMessage) {
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
            myProgressView.stopAndGone();
        }
    };

    /**
     * Created in onCreate; the listeners above are wired into them at construction.
     */
    ListCountryApi listCountryApi;
    UpdateUserPhotoApi updateUserPhotoApi;
    ChangeUserInfoApi changeUserInfoApi;
    UserDao userDao;
    ProgressDialog pDialog;

    /**
     * Started from a fragment, so the result comes back to that fragment with REQ_CODE.
     */
    public static void startThisActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), UpdateProfileActivity.class);
        fragment.startActivityForResult(intent, REQ_CODE);
    }


}
