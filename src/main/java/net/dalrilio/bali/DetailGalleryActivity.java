/*
 * Shows one photo with its author, description and comments, and posts new comments on it. A
 * PhotoUserDao arrives as a serializable extra along with a flag saying whether it is a gallery
 * item. For gallery items the image comes from photo_path and the dao's id is replaced by
 * gallery_id; otherwise the image comes from cover. Comments load through ListCommentObjectApi and
 * are drawn into linComment by initComment. A successful post through CommentObjectApi triggers
 * that same load again with the dao's current id. Tapping the image opens ZoomImageActivity with
 * the original-size path kept in imgZoom.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.CommentObjectApi;
import id.welmevio.ulinapi.apis.ListCommentObjectApi;
import id.welmevio.ulinapi.daos.CommentDao;
import id.welmevio.ulinapi.daos.PhotoUserDao;

import java.util.List;

import net.dalrilio.bali.views.MyProgressView;

public class DetailGalleryActivity extends BaseActivity implements View.OnClickListener {

    public static String EXTRA_OBJECT = "extra_content";
    public static String EXTRA_BOOLEAN = "extra_boolean";

    LinearLayout linComment;

    ImageView imgUser;
    ImageView imgGallery;
    TextView tvName;
    TextView tvTime;
    TextView tvDescription;
    TextView tvLike;
    TextView tvComment;

    /**
     * Read from the intent once in onCreate. Its id after onCreate is the one used both for
     * posting and for reloading comments.
     */
    PhotoUserDao galleryDao;
    CommentObjectApi commentApi;
    EditText inpComment;
    MyProgressView progress_view;

    /**
     * Set in onCreate from the original-size path of photo_path or cover, and passed to the zoom
     * screen when the image is tapped.
     */
    String imgZoom;

    AQuery aQuery = new AQuery(this);

    /**
     * Defaults to false when the extra is absent, so such callers get the cover branch.
     */
    boolean isGallery;

    /**
     * Progress here is shown only by toggling the view's visibility, not through startProgress or
     * stopAndGone.
     */
    CommentObjectApi.ApiResultListener commentListener = new CommentObjectApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            progress_view.setVisibility(View.GONE);
            Toast.makeText(DetailGalleryActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onApiPreCall() {
            progress_view.setVisibility(View.VISIBLE);
        }

        // The comment list is reloaded after posting, so the new comment and count show at once.
        @Override
        public void onApiResultOk(String message) {
            progress_view.setVisibility(View.GONE);
            inpComment.setText("");
            // By the time a post can be sent, onCreate has finished, so for gallery items getId()
            // already returns gallery_id.
            listCommentObjectApi.callGalleryApi(galleryDao.getId());
        }
    };

    ListCommentObjectApi listCommentObjectApi;
    ListCommentObjectApi.ApiResultListener listCommentApiResultListener = new ListCommentObjectApi.
            ApiResultListener() {
        // The pre-call and error callbacks are empty, so loading shows no progress and a failed
        // load leaves the comment rows and count as they were.
        @Override
        public void onApiResultError(String errorMessage) {

        }

        @Override
        public void onApiPreCall() {

        }

        @Override
        public void onApiResultOk(List<CommentDao> listData) {
            initComment(listData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_detail_gallery);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        imgUser = (ImageView) findViewById(R.id.imgUser);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvLike = (TextView) findViewById(R.id.tvLike);
        tvComment = (TextView) findViewById(R.id.tvComment);
        linComment = (LinearLayout) findViewById(R.id.linComment);
        inpComment = (EditText) findViewById(R.id.inpComment);
        progress_view = (MyProgressView) findViewById(R.id.progress_view);

        findViewById(R.id.ivLove).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
        findViewById(R.id.ivComment).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);

        imgGallery.setOnClickListener(this);

        // The cast expects the extra to hold a PhotoUserDao; every later step in onCreate
        // dereferences it.
        galleryDao = (PhotoUserDao) getIntent().getSerializableExtra(EXTRA_OBJECT);
        isGallery = getIntent().getBooleanExtra(EXTRA_BOOLEAN, false);

        commentApi = new CommentObjectApi(this, commentListener);
        listCommentObjectApi = new ListCommentObjectApi(this, listCommentApiResultListener);
        // For gallery items the comments are fetched by gallery_id, the id that the swap a few
        // lines further down gives the posts in btnSend.
        listCommentObjectApi.callGalleryApi(isGallery ? galleryDao.getGallery_id() : galleryDao.getId());


        // Both values and imgZoom come from one image object chosen by isGallery: the resized path
        // for display, its message as the description, and the original path for zoom.
        String imgPath,description;

        if (isGallery) {
            imgPath = galleryDao.getPhoto_path().getResize();
            description = galleryDao.getPhoto_path().getMessage();
            imgZoom = galleryDao.getPhoto_path().getOriginal();
            // From here on getId() returns gallery_id. The comment request above ran before this
            // swap, which is why it picks gallery_id explicitly.
            galleryDao.setId(galleryDao.getGallery_id());
        } else {
            imgPath = galleryDao.getCover().getResize();
            description = galleryDao.getCover().getMessage();
            imgZoom = galleryDao.getCover().getOriginal();
        }

        aQuery.id(imgGallery).image(imgPath);

        // When first_name is present, last_name is appended unless it is null.
        if (galleryDao.getFirst_name() != null) {
            tvName.setText(galleryDao.getFirst_name() + (galleryDao.getLast_name() != null ? " " + galleryDao.getLast_name() : ""));
        } else {
            tvName.setText("");
        }

        // Time and like count get fixed values: an empty time and the text "0 Like".
        tvTime.setText("");

        tvDescription.setText(description);

        tvLike.setText("0 Like");
        setTitle("GALLERY");

    }

    /**
     * Rebuilds the rows from scratch on every load, so reloading after a post does not duplicate
     * them. For example, a load of 3 comments removes the old rows, inflates 3 row_comment_new
     * views and sets "3 Comment"; an empty list leaves no rows and "0 Comment".
     */
    private void initComment(List<CommentDao> listData) {

        linComment.removeAllViews();

        for (int i = 0; i < listData.size(); i++) {

            View view = getLayoutInflater().inflate(R.layout.row_comment_new, null);
            ImageView ivUser = (ImageView) view.findViewById(R.id.ivUser);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            CommentDao itemCommentDao = listData.get(i);

            // Each row's avatar is the thumbnail size of the commenter's photo_path, loaded by
            // AQuery.
            aQuery.id(ivUser).image(itemCommentDao.getPhoto_path().getThumbs());
            tvName.setText(itemCommentDao.getName());
            tvContent.setText(itemCommentDao.getMessage());

            linComment.addView(view);

        }

        tvComment.setText(listData.size() + " Comment");
    }

    /**
     * Packs the dao and the gallery flag into the intent. The dao must be serializable to travel
     * as an extra.
     */
    public static void startThisActivity(Context ctx, PhotoUserDao photoUserDao, boolean isGallery) {
        Intent intent = new Intent(ctx, DetailGalleryActivity.class);
        intent.putExtra(EXTRA_OBJECT, photoUserDao);
        intent.putExtra(EXTRA_BOOLEAN, isGallery);
        ctx.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgGallery:
                ZoomImageActivity.startThisActivity(this, imgZoom);
                break;
            case R.id.btnSend:
                String message = inpComment.getText().toString();
                // Only an exactly empty string is skipped; whitespace-only text is sent as it is.
                if (!message.equals("")) {
                    commentApi.gallery(this, galleryDao.getId(), message);
                }

                break;
            default:
                break;
        }

    }
}
