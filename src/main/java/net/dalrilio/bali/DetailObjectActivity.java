/*
 * Shows one place's details and lets the user act on them. The details are its name, address,
 * counters, contact rows, rating, favourite state, description and comments. The actions are
 * rating, favouriting, commenting, sharing, calling, emailing, opening the website or drawing a
 * route. One of the two startThisActivity overloads launches it. callApi then reads the intent
 * extra, fills the views from the passed object through initView, and fires requests whose
 * listeners drive MyProgressView and update shared fields. objectDao, listCommentDao, ratValue,
 * langType and loveType are shared by the click handler, the listeners and the rating dialog, so
 * most handlers assume objectDao is already set.
 */
package net.dalrilio.bali;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.CommentObjectApi;
import id.welmevio.ulinapi.apis.ListCommentObjectApi;
import id.welmevio.ulinapi.apis.ListObjectPageApi;
import id.welmevio.ulinapi.apis.RatingFavoriteApi;
import id.welmevio.ulinapi.apis.ShareCounterApi;
import id.welmevio.ulinapi.daos.CommentDao;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.fragment.ShareMenuDialogFragment;
import net.dalrilio.bali.views.CircularImageView;
import net.dalrilio.bali.views.MyProgressView;

/**
 * One click listener serves every tappable view, switching on the view id; initView adds the
 * contact rows to it only when their data is present.
 */
public class DetailObjectActivity extends BaseActivity implements View.OnClickListener {
    Context ctx = this;
    AQuery aq;
    ObjectDao objectDao;
    TextView tvContentDetail, tvPlaceName, tvPlaceAddress, tvSharedCount, tvLovedCount, tvViewCount, tvUserPhotosCount,
            tvOpenHour, tvSeeMoreComment, tvPhoneGreen, tvMailGreen;

    /**
     * 0 selects the content_id text and 1 the content_en text; ivLanguange flips it and initView
     * reads it.
     */
    int langType = 0;
    /**
     * 0 means not favourited with a white heart tint, 1 means favourited with a gray tint; it
     * decides whether a tap on ivLove sends a favourite or an unfavourite request.
     */
    int loveType = 0;
    /**
     * Set by initView from the parsed place rating; the rating dialog clears it when it opens and
     * its bar then writes it, so the submit button sees only the user's own choice.
     */
    double ratValue;
    ImageView ivObjectDetail, ivLanguange, ivLove, ivShareObject;
    MyProgressView myProgressView;
    RatingBar ratingBar;
    LinearLayout linRating, linSeeMoreComment, linComment;
    EditText etComment;
    ListObjectPageApi listObjectPageApi;
    ShareCounterApi shareCounterApi;
    CommentObjectApi postCommentObjectApi;
    ListCommentObjectApi listCommentObjectApi;
    RatingFavoriteApi ratingFavApi;

    /**
     * Keys under which the two startThisActivity overloads store their extra; callApi checks
     * EXTRA_OBJECT first and falls back to EXTRA_ID.
     */
    public static String EXTRA_OBJECT = "extra_content";
    public static String EXTRA_ID = "extra_id";
    String objectID;

    /**
     * Comments that initCommentThread renders into linComment; filled from the passed object's
     * data_comment and replaced as a whole when the comment list request succeeds.
     */
    List<CommentDao> listCommentDao = new ArrayList<CommentDao>();

    //ListObjectPageApi
    ListObjectPageApi.ApiResultListener listObjectListener = new ListObjectPageApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<ObjectDao> listData) {
            // Only the first returned object is kept; an empty list would make get(0) throw an
            // IndexOutOfBoundsException. Opened with only an id, the views are filled from it here.
            myProgressView.stopAndGone();
            objectDao = listData.get(0);
            if (objectID != null) {
                initView();
            }
        }
    };

    //Rating and favorite API
    RatingFavoriteApi.ApiResultListener ratingFavApiResultListener = new RatingFavoriteApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            // Errors only hide the spinner and show the message; loveType and the heart tint,
            // already flipped before the request, stay as they are.
            myProgressView.stopAndGone();
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(String message) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

        }
    };

    //Share counter API
    ShareCounterApi.ApiResultListener shareCounterApiResultListener = new ShareCounterApi.ApiResultListener() {
        // Hit counter results are not used; nothing on screen changes however the call ends.
        @Override
        public void onApiResultError(String errorMessage) {

        }

        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultOk(String message) {

        }
    };

    //Comment API
    CommentObjectApi.ApiResultListener commentApiResultListener = new CommentObjectApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();

        }

        @Override
        public void onApiResultOk(String message) {
            myProgressView.stopAndGone();
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
            // After a successful post the comment list is requested again so the new comment
            // appears, which needs objectDao to be set.
            listCommentObjectApi.callReviewApi(objectDao.getObject_id());

        }
    };

    //Get list comment API
    ListCommentObjectApi.ApiResultListener listCommentObjectApiResultListener = new ListCommentObjectApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            myProgressView.stopAndGone();
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();

        }

        @Override
        public void onApiResultOk(List<CommentDao> listData) {
            // Clearing and hiding the input means the next btnComment press reveals it again
            // instead of posting at once.
            etComment.getText().clear();
            etComment.setVisibility(View.GONE);
            // Clearing before addAll makes the server list replace the rows taken from
            // data_comment rather than extend them.
            listCommentDao.clear();
            listCommentDao.addAll(listData);
            myProgressView.stopAndGone();
            initCommentThread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_object);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        aq = new AQuery(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        tvTitle = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);

        tvContentDetail = (TextView) findViewById(R.id.tvContentDetail);
        tvPlaceName = (TextView) findViewById(R.id.tvPlaceName);
        tvPlaceAddress = (TextView) findViewById(R.id.tvPlaceAddress);
        tvSeeMoreComment = (TextView) findViewById(R.id.tvSeeMoreComment);

        tvSharedCount = (TextView) findViewById(R.id.tvSharedCount);
        tvLovedCount = (TextView) findViewById(R.id.tvLovedCount);
        tvViewCount = (TextView) findViewById(R.id.tvViewCount);
        tvUserPhotosCount = (TextView) findViewById(R.id.tvUserPhotosCount);
        tvUserPhotosCount = (TextView) findViewById(R.id.tvUserPhotosCount);
        tvPhoneGreen = (TextView) findViewById(R.id.tvPhoneGreen);
        tvMailGreen = (TextView) findViewById(R.id.tvMailGreen);
        tvOpenHour = (TextView) findViewById(R.id.tvOpenHour);

        ivShareObject = (ImageView) findViewById(R.id.ivShareObject);
        ivObjectDetail = (ImageView) findViewById(R.id.ivObjectDetail);
        ivLanguange = (ImageView) findViewById(R.id.ivLanguange);
        ivLove = (ImageView) findViewById(R.id.ivLove);
        linRating = (LinearLayout) findViewById(R.id.linRating);

        linSeeMoreComment = (LinearLayout) findViewById(R.id.linSeeMoreComment);
        etComment = (EditText) findViewById(R.id.etComment);

        linComment = (LinearLayout) findViewById(R.id.linComment);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        findViewById(R.id.btnComment).setOnClickListener(this);
        findViewById(R.id.linSharedCount).setOnClickListener(this);
        findViewById(R.id.linViewCount).setOnClickListener(this);
        findViewById(R.id.linLovedCount).setOnClickListener(this);
        findViewById(R.id.linPhotosUser).setOnClickListener(this);
        findViewById(R.id.ivSightseeingBack).setOnClickListener(this);
        findViewById(R.id.ivShareObject).setOnClickListener(this);
        findViewById(R.id.linReport).setOnClickListener(this);
        ivObjectDetail.setOnClickListener(this);
        ivLanguange.setOnClickListener(this);
        ivLove.setOnClickListener(this);
        linRating.setOnClickListener(this);

        // The API clients must exist before callApi runs, because both of its branches and
        // initView call them directly.
        listCommentObjectApi = new ListCommentObjectApi(ctx, listCommentObjectApiResultListener);
        postCommentObjectApi = new CommentObjectApi(ctx, commentApiResultListener);
        shareCounterApi = new ShareCounterApi(ctx, shareCounterApiResultListener);
        listObjectPageApi = new ListObjectPageApi(ctx, listObjectListener);
        ratingFavApi = new RatingFavoriteApi(ctx, ratingFavApiResultListener);

        callApi();
        setTitle("Sightseeing");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The action bar's up arrow just closes this screen, the same as ivSightseeingBack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    public void callApi() {
        // With an ObjectDao extra the views are filled at once from local data while the full
        // record is still requested; with only an id the request is made and its answer fills
        // them.
        if (getIntent().getSerializableExtra(EXTRA_OBJECT) != null) {
            objectDao = (ObjectDao) getIntent().getSerializableExtra(EXTRA_OBJECT);
            listObjectPageApi.callApiById(ctx, objectDao.getCategory_id(), objectDao.getMainmenu_id(), objectDao.getSubmenu_id(), objectDao.getObject_id());
            initView();

        } else {
            objectID = getIntent().getStringExtra(EXTRA_ID);
            listObjectPageApi.callApiById(ctx, objectID);
        }
    }

    private void initView() {
        // Title and address may carry HTML markup, so both go through Html.fromHtml.
        tvPlaceName.setText(Html.fromHtml(objectDao.getTitle()));
        tvPlaceAddress.setText(Html.fromHtml(objectDao.getAddress()));
        // Concatenating with "" turns the numbers into strings; passing a bare int to setText
        // would be read as a resource id.
        tvSharedCount.setText("" + objectDao.getCount_hit());
        tvLovedCount.setText("" + objectDao.getCount_favourite());
        tvUserPhotosCount.setText("" + objectDao.getTotal_photos());

        tvPlaceAddress.setText(Html.fromHtml(objectDao.getAddress()));


        // Email and website rows get a click listener only when the value is non-null, and the
        // phone row only when it is non-empty, so tapping those rows does nothing otherwise.
        if (objectDao.getEmail() != null) {
            tvMailGreen.setText(objectDao.getEmail());
            findViewById(R.id.linEmailGreen).setOnClickListener(this);
            findViewById(R.id.linEmail).setOnClickListener(this);

        } else {
            tvMailGreen.setText("");
        }

        if (!TextUtils.isEmpty(objectDao.getPhone())) {
            tvPhoneGreen.setText(objectDao.getPhone());
            findViewById(R.id.linPhoneGreen).setOnClickListener(this);
        } else {
            tvPhoneGreen.setText("");
        }

        if (objectDao.getWebsite() != null) {
            findViewById(R.id.linWebsite).setOnClickListener(this);
        }

        findViewById(R.id.linCompass).setOnClickListener(this);

        tvOpenHour = (TextView) findViewById(R.id.tvOpenHour);
        tvOpenHour.setText(objectDao.getOpening());
        // For example "3.5" gives 3.5 stars and null gives 0 stars; a parse failure is caught and
        // leaves the bar and ratValue at their previous values.
        try {
            if (objectDao.getCount_rating() != null) {
                ratValue = Double.parseDouble(objectDao.getCount_rating());
                ratingBar.setRating((float) ratValue);
            } else {
                ratingBar.setRating(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (objectDao.getUser_favorite() != null) {
            // Any value other than the exact string "false" counts as favourited; a null value
            // leaves loveType and the tint unchanged.
            if (objectDao.getUser_favorite().equals("false")) {
                loveType = 0;
                ivLove.setColorFilter(Color.WHITE);
            } else {
                loveType = 1;
                ivLove.setColorFilter(Color.GRAY);

            }
        }

        // Because this reads langType, the language toggle re-runs the whole of initView to switch
        // the description text.
        if (langType == 0) {
            tvContentDetail.setText(Html.fromHtml(objectDao.getContent_id()));
        } else {
            tvContentDetail.setText(Html.fromHtml(objectDao.getContent_en()));
        }

        if (objectDao.getCover_path() != null) {
            String imgPath = objectDao.getCover_path().getResize();
            aq.id(ivObjectDetail).image(imgPath);
        }
        // The local comments are drawn at once, and the list request issued below later replaces
        // them.
        if (objectDao.getData_comment() != null) {
            listCommentDao.addAll(objectDao.getData_comment());
            initCommentThread();

        }
        // These run on every initView call, including re-runs from the language toggle, so each
        // toggle also fetches the comments again and sends another hit.
        listCommentObjectApi.callReviewApi(objectDao.getObject_id());
        shareCounterApi.callApiHit(ctx, objectDao.getObject_id());
    }

    public void initCommentThread() {
        // Old rows are removed first, so repeated calls rebuild the list instead of stacking
        // copies.
        linComment.removeAllViews();
        for (int i = 0; i < listCommentDao.size(); i++) {
            // linComment only becomes visible when there is at least one comment; an empty list
            // leaves its visibility as it was.
            linComment.setVisibility(View.VISIBLE);
            View vComment = getLayoutInflater().inflate(R.layout.row_comment, null);
            CircularImageView ivUserComment = (CircularImageView) vComment.findViewById(R.id.ivUser);
            TextView tvCommentContent = (TextView) vComment.findViewById(R.id.tvCommentContent);
            TextView tvCommentTime = (TextView) vComment.findViewById(R.id.tvTime);
            CommentDao item = listCommentDao.get(i);
            if (item.getPhoto_path() != null) {
                String imgPath = item.getPhoto_path().getThumbs();
                // AQuery loads the thumbnail with memory and file caching at a target width of
                // 100, falling back to ic_ulin.
                aq.id(ivUserComment).image(imgPath, true, true, 100, R.drawable.ic_ulin);
            }
            // The commenter's name is shown plain and the message in bold, both parsed as HTML.
            tvCommentContent.setText(Html.fromHtml(item.getName() + " : " + "<b>" + item.getMessage() + "</b>"));
            tvCommentTime.setText(item.getTimelog());
            linComment.addView(vComment);
        }
        // Shows how many comment rows were drawn, turned into a string for the same resource-id
        // reason as the counters.
        tvSeeMoreComment.setText("" + listCommentDao.size());
    }

    public static void startThisActivity(Context ctx, ObjectDao objectDao) {
        Intent intent = new Intent(ctx, DetailObjectActivity.class);
        intent.putExtra(EXTRA_OBJECT, objectDao);
        ctx.startActivity(intent);
    }

    public static void startThisActivity(Context ctx, String objectID) {
        Intent intent = new Intent(ctx, DetailObjectActivity.class);
        intent.putExtra(EXTRA_ID, objectID);
        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linRating:
                showDialogRatting();
                break;
            case R.id.ivLove:
                // The state and tint flip before the request returns, so the heart changes at once
                // whether or not the server call succeeds.
                if (loveType == 0) {
                    loveType = 1;
                    ivLove.setColorFilter(Color.GRAY);
                    ratingFavApi.callApiFav(ctx, objectDao.getObject_id());
                } else {
                    loveType = 0;
                    ivLove.setColorFilter(Color.WHITE);
                    ratingFavApi.callApiUnFav(ctx, objectDao.getObject_id());
                }
                break;
            case R.id.btnComment:
                // Not logged in opens LoginActivity with request code 11. Logged in without a
                // first name shows a prompt. Otherwise the first press reveals the input and the
                // second press posts its text.
                if (Utils.isLoggedIn(ctx)) {
                    if (Utils.getFirstName(ctx) != null) {
                        if (etComment.getVisibility() == View.GONE) {
                            etComment.setVisibility(View.VISIBLE);
                        } else {
                            if (etComment.getText() != null && etComment.getText().length() > 0) {
                                postCommentObjectApi.review(ctx, objectDao.getObject_id(), etComment.getText().toString());
                            } else {
                                Toast.makeText(ctx, "Comment form still empty", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage("Your name still empty, please update your profile");
                        builder.setPositiveButton("OK", null);
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                            //don't crash when the dialog can't be shown
                        }
                    }
                } else {
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.REQ_CODE);
                }
                break;
            case R.id.ivSightseeingBack:
                finish();
                break;
            case R.id.ivShareObject:
                showShareDialog();
                break;
            case R.id.ivObjectDetail:
                ListPhotosByUserActivity.startThisActivity(ctx, objectDao.getObject_id(), true);
                break;
            case R.id.ivLanguange:

                // The flag must change before initView runs, since initView picks the description
                // by langType.
                if (langType == 0) {
                    langType = 1;
                    ivLanguange.setImageDrawable(getResources().getDrawable(R.drawable.ic_lang_en));
                    initView();
                } else {
                    langType = 0;
                    ivLanguange.setImageDrawable(getResources().getDrawable(R.drawable.ic_lang_id));
                    initView();
                }
                break;
            case R.id.linPhotosUser:
                ListPhotosByUserActivity.startThisActivity(ctx, objectDao.getObject_id(), false);
                break;
            case R.id.linPhoneGreen:
                makeCall();
                break;
            case R.id.linEmailGreen:
                doShareEmail();
                break;
            case R.id.linWebsite:
                goToWebsite();
                break;
            case R.id.linCompass:
                doIntentMaps();
                break;
            case R.id.linEmail:
                doShareEmail();
                break;
            case R.id.linReport:
                ReportActivity.startThisActivity(ctx, objectDao);
                break;

            default:

        }


    }

    private void goToWebsite() {

        // Exceptions such as no activity able to open the address are logged instead of crashing
        // the screen.
        try {
            String websiteUrl = objectDao.getWebsite();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
            startActivity(intent);

        } catch (Exception e) {
            Log.e("web intent", e.toString());
        }


    }


    private void doShareEmail() {

        // Builds a mailto URI with the place's email as recipient; the chooser lets the user pick
        // an email app.
        startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", objectDao.getEmail(), null)
                ), "Share to Email..."));
    }

    private void makeCall() {
        // Only reached through linPhoneGreen, whose listener initView sets just for a non-empty
        // phone. ACTION_CALL starts the call directly instead of opening the dialer, which on
        // Android needs the CALL_PHONE permission.
        if (!objectDao.getPhone().equalsIgnoreCase("")) {
            String phoneNumber = objectDao.getPhone();
            String uri = "tel:" + phoneNumber.trim();
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);

        }

    }

    private void doIntentMaps() {
        objectDao.getAddress();
        // The route screen gets the place's latitude, longitude and title.
        DrawRouteActivity.startThisActivity(ctx, objectDao.getLatitude(), objectDao.getLongitude(), objectDao.getTitle());

    }

    private void showDialogRatting() {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setTitle("Add Rating");
        final Button btnSubmitRating = (Button) dialog.findViewById(R.id.btnSubmitRating);
        final Button btnCancelDialog = (Button) dialog.findViewById(R.id.btnCancelDialog);

        final RatingBar ratingBarDialog = (RatingBar) dialog.findViewById(R.id.ratingBar);
        ratValue = 0;

        // Every change of the dialog bar is written into the shared ratValue field, which the
        // submit button then reads.
        ratingBarDialog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratValue = rating;
            }
        });
        btnSubmitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If the dialog bar is never moved, ratValue is still zero, which means no rating.
                // The int cast truncates, so 3.5 is sent as 3 while the page bar shows 3.5.
                if (ratValue != 0) {
                    int ratValueInt = (int) ratValue;
                    ratingBar.setRating((float) ratValue);
                    ratingFavApi.callApiRating(ctx, objectDao.getObject_id(), ratValueInt);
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

    private void showShareDialog() {
        // The share dialog gets the whole objectDao, so sharing before objectDao is set would pass
        // null.
        DialogFragment newFragment = ShareMenuDialogFragment.newInstance(objectDao);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // LoginActivity.REQ_CODE is the request code used by btnComment; after a successful
            // login the comment box opens so the user can type straight away.
            case LoginActivity.REQ_CODE:
                if (resultCode == RESULT_OK) {
                    etComment.setVisibility(View.VISIBLE);
                    etComment.setFocusable(true);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
