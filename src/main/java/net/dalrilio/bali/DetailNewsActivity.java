/*
 * Shows one news item passed in through the launching Intent: its title, time, HTML body in a
 * WebView, cover image and comment thread, along with a comment form, a share dialog and a cover
 * zoom. onCreate binds the views and reads the NewsDao extra, then initView renders the item and
 * requests the comment list. The list listener refills listCommentDao and rebuilds the comment
 * rows. The post listener requests a fresh list after a comment is accepted, so a new comment
 * shows up without leaving the screen. Users who are not logged in go through LoginActivity, and
 * onActivityResult reveals the comment field when they return.
 */
package net.dalrilio.bali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import id.welmevio.ulinapi.daos.NewsDao;
import id.welmevio.ulinapi.daos.ObjectDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.fragment.ShareMenuDialogFragment;
import net.dalrilio.bali.views.CircularImageView;
import net.dalrilio.bali.views.MyProgressView;

public class DetailNewsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key under which startThisActivity stores the Serializable NewsDao and onCreate reads
     * it back.
     */
    public static String EXTRA_OBJECT = "extra_content";
    NewsDao newsDao;
    /**
     * Field initializers run during construction, so ctx is this activity; it serves as the
     * Context for the APIs, toasts and intents.
     */
    Context ctx = this;
    EditText etComment;
    LinearLayout linComment;
    TextView tvNewsTitle, tvNewsTime, tvSeeMoreComment;
    AQuery aq;
    WebView myWebView;
    ImageView ivShareNews;
    ImageView ivNewsDetail;
    CommentObjectApi commentObjectApi;
    ListCommentObjectApi listCommentObjectApi;

    MyProgressView myProgressView;
    LinearLayout linSeeMoreComment;

    /**
     * Latest comment list; each successful list response replaces it wholesale, and only
     * initCommentThread reads it.
     */
    List<CommentDao> listCommentDao = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_news);

        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        aq = new AQuery(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        tvTitle = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);

        myWebView = (WebView) findViewById(R.id.myWebView);
        tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
        tvNewsTime = (TextView) findViewById(R.id.tvNewsTime);
        tvSeeMoreComment = (TextView) findViewById(R.id.tvSeeMoreComment);
        ivShareNews = (ImageView) findViewById(R.id.ivShareObject);
        ivNewsDetail = (ImageView) findViewById(R.id.ivNewsDetail);
        linSeeMoreComment = (LinearLayout) findViewById(R.id.linSeeMoreComment);
        etComment = (EditText) findViewById(R.id.etComment);
        linComment = (LinearLayout) findViewById(R.id.linComment);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        findViewById(R.id.btnComment).setOnClickListener(this);
        findViewById(R.id.ivSightseeingBack).setOnClickListener(this);
        ivNewsDetail.setOnClickListener(this);
        ivShareNews.setOnClickListener(this);

        // The activity must be started with EXTRA_OBJECT set, as startThisActivity does, because
        // initView calls methods on newsDao without a null check.
        newsDao = (NewsDao) getIntent().getSerializableExtra(EXTRA_OBJECT);
        setTitle("News");

        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button closes the screen the same way the ivSightseeingBack image
        // does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the header text and renders the body only when content is non-null, then loads the
     * cover. Last, it fires the first comment-list request and creates the post API whose listener
     * reloads that list.
     */
    private void initView() {

        tvNewsTitle.setText(newsDao.getTitle());
        tvNewsTime.setText(newsDao.getTime_entry());

        if (newsDao.getContent() != null) {
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setScrollContainer(false);
            // The replaces rewrite fixed inline sizes; for example, an embed styled "width: 740px;
            // height: 500px" becomes "width: 100%; height: 200px". Only these exact substrings
            // match, so "width:740px" without the space is left unchanged.
            String html = "<html><body>" + newsDao.getContent() + "</html>";
            html = html.replace("width: 740px", "width: 100%");
            html = html.replace("height: 500px", "height: 200px");
            myWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            myWebView.setVerticalScrollBarEnabled(false);
            myWebView.setHorizontalScrollBarEnabled(false);
            myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Swallow move events so the WebView itself does not scroll
            myWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Down and up events return false, so they still reach the WebView's own
                    // handling and taps keep working; only drags are consumed.
                    return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
                }
            });
        }
        if (newsDao.getCover_path() != null) {
            // The full-size original is used both here and for the zoom screen opened from
            // onClick.
            String imgPath = newsDao.getCover_path().getOriginal();
            aq.id(ivNewsDetail).image(imgPath);
        }

        listCommentObjectApi = new ListCommentObjectApi(ctx, listCommentObjectApiResultListener);
        // The result arrives through listCommentObjectApiResultListener, which rebuilds the
        // comment rows.
        listCommentObjectApi.callNewsApi(newsDao.getNews_id());
        commentObjectApi = new CommentObjectApi(ctx, commentApiResultListener);
    }

    /**
     * Rebuilds all rows from scratch. removeAllViews runs first so that a reload after posting
     * does not duplicate rows. Visibility is only set inside the loop, so an empty list leaves
     * linComment as it was. With 3 comments, three row_comment views are added and
     * tvSeeMoreComment shows "3".
     */
    public void initCommentThread() {
        linComment.removeAllViews();
        for (int i = 0; i < listCommentDao.size(); i++) {
            linComment.setVisibility(View.VISIBLE);
            View vComment = getLayoutInflater().inflate(R.layout.row_comment, null);
            CircularImageView ivUserComment = (CircularImageView) vComment.findViewById(R.id.ivUser);
            TextView tvCommentContent = (TextView) vComment.findViewById(R.id.tvCommentContent);
            TextView tvCommentTime = (TextView) vComment.findViewById(R.id.tvTime);

            CommentDao item = listCommentDao.get(i);

            if (item.getPhoto_path() != null) {
                String imgPath = item.getPhoto_path().getThumbs();
                // AQuery loads the thumbnail with memory and file caching, a target width of 100
                // and ic_ulin as the fallback image.
                aq.id(ivUserComment).image(imgPath, true, true, 100, R.drawable.ic_ulin);
            }
            // Shows the name followed by the message in bold, parsed as HTML, so markup inside
            // either string is interpreted.
            tvCommentContent.setText(Html.fromHtml(item.getName() + " : <b>" + item.getMessage() + "</b>"));
            tvCommentTime.setText(item.getTimelog());
            linComment.addView(vComment);
        }
        // Shows the comment count rather than a label.
        tvSeeMoreComment.setText("" + listCommentDao.size());
    }

    ListCommentObjectApi.ApiResultListener listCommentObjectApiResultListener = new ListCommentObjectApi.ApiResultListener() {
        // Errors are ignored here and the progress view is left as it is.
        @Override
        public void onApiResultError(String errorMessage) {

        }

        @Override
        public void onApiPreCall() {
        }

        @Override
        public void onApiResultOk(List<CommentDao> listData) {
            // Posting a comment leads back here through the reload, so clearing the field empties
            // the form after a post; it is also cleared on the first load.
            etComment.setText("");
            listCommentDao.clear();
            listCommentDao.addAll(listData);
            myProgressView.stopAndGone();
            initCommentThread();
        }
    };

    CommentObjectApi.ApiResultListener commentApiResultListener = new CommentObjectApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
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
            // Refetches the thread so the new comment appears; the list listener then clears the
            // input and hides the progress view.
            listCommentObjectApi.callNewsApi(newsDao.getNews_id());
        }
    };

    /**
     * The NewsDao is sent as a Serializable extra and read back in onCreate with
     * getSerializableExtra.
     */
    public static void startThisActivity(Context ctx, NewsDao newsDao) {
        Intent intent = new Intent(ctx, DetailNewsActivity.class);
        intent.putExtra(EXTRA_OBJECT, newsDao);
        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Works in two steps: the first tap reveals the hidden field, and a later tap posts
            // its text. Logged-out users are sent to LoginActivity instead.
            case R.id.btnComment:
                if (Utils.isLoggedIn(ctx)) {
                    if (etComment.getVisibility() == View.GONE) {
                        etComment.setVisibility(View.VISIBLE);
                    } else {
                        // Only zero-length text is rejected, so text made up only of spaces is
                        // still posted.
                        if (etComment.getText() != null && etComment.getText().length() > 0) {
                            commentObjectApi.news(ctx, newsDao.getNews_id(), etComment.getText().toString());
                        } else {
                            Toast.makeText(ctx, "Comment form still empty", Toast.LENGTH_LONG).show();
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
                shareNews();
                break;
            case R.id.ivNewsDetail:
                if (newsDao.getCover_path() != null) {
                    ZoomImageActivity.startThisActivity(ctx, newsDao.getCover_path().getOriginal());
                }
                break;
        }
    }

    /**
     * Maps the news item onto an ObjectDao for the share dialog, putting the description into both
     * content_en and content_id.
     */
    private void shareNews() {
        ObjectDao objectDao = new ObjectDao();
        objectDao.setTitle(newsDao.getTitle());
        objectDao.setContent_en(newsDao.getDescription());
        objectDao.setContent_id(newsDao.getDescription());
        objectDao.setUrl_link(newsDao.getUrl_link());
        DialogFragment newFragment = ShareMenuDialogFragment.newInstance(objectDao);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LoginActivity.REQ_CODE:
                // After a successful login the field is revealed, so the next btnComment tap posts
                // instead of only revealing it.
                if (resultCode == Activity.RESULT_OK) {
                    etComment.setVisibility(View.VISIBLE);
                    etComment.setFocusable(true);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
