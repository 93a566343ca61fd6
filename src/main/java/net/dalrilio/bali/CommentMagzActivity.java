/*
 * Shows the comments of one magazine post and lets a logged-in user add one. startThisActivity
 * packs a type and a post id into the intent, and onCreate reads them, binds the shared
 * listCommentDao to the adapter and asks ListCommentObjectApi for the post's comments. The list
 * listener appends the results and refreshes the adapter. The comment button first reveals the
 * input field and posts the text through CommentObjectApi on a later tap, after which that
 * listener clears the field. Both listeners drive the same MyProgressView, and its retry button
 * repeats the list call for the same post id.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.CommentObjectApi;
import id.welmevio.ulinapi.apis.ListCommentObjectApi;
import id.welmevio.ulinapi.daos.CommentDao;
import id.welmevio.ulinapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.adapters.MyAdapterComments;
import net.dalrilio.bali.views.MyProgressView;

public class CommentMagzActivity extends BaseActivity implements View.OnClickListener {

    MyProgressView myProgressView;
    ListView listView;
    /**
     * Field initializers run when the activity is constructed, so ctx is the activity itself and
     * is ready for the listeners and API objects created later.
     */
    Context ctx = this;
    MyAdapterComments adapter;
    /**
     * Owned by this activity and handed to the adapter by reference; it is only ever appended to,
     * and the adapter is notified after each append.
     */
    List<CommentDao> listCommentDao = new ArrayList<>();
    ListCommentObjectApi listCommentObjectApi;
    String type;
    String postId;

    public static String EXTRA_TYPE = "extra_type";
    public static String EXTRA_ID = "extra_id";

    AQuery aq = new AQuery(this);

    Button btnComment;
    EditText etComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magz_comments);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        myProgressView = (MyProgressView) findViewById(R.id.progress_view);
        listView = (ListView) findViewById(android.R.id.list);

        btnComment = (Button) findViewById(R.id.btnComment);
        etComment = (EditText) findViewById(R.id.etComment);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);

        type = getIntent().getStringExtra(EXTRA_TYPE);
        postId = getIntent().getStringExtra(EXTRA_ID);

        adapter = new MyAdapterComments(ctx, listCommentDao);
        listView.setAdapter(adapter);

        // Loading starts straight away in onCreate. The listener's pre-call, ok and error methods
        // switch the progress view between its states.
        listCommentObjectApi = new ListCommentObjectApi(ctx, listCommentListener);
        listCommentObjectApi.callMagzApi(postId);

        // Must exist before the click listener is set below, because onClick calls
        // commentObjectApi.magazine.
        commentObjectApi = new CommentObjectApi(ctx, commentApiResultListener);

        btnComment.setOnClickListener(this);

        // Retry repeats the request for the same postId, and its results are appended with addAll;
        // after a failed first load listCommentDao is still empty.
        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listCommentObjectApi.callMagzApi(postId);
            }
        });

    }

    /**
     * Entry point for other screens. For example, DetailMagzActivity passes type "magazine" and
     * its post id, and both extras travel as plain strings.
     */
    public static void startThisActivity(Context ctx, String type, String id) {
        Intent intent = new Intent(ctx, CommentMagzActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        ctx.startActivity(intent);
    }

    CommentObjectApi commentObjectApi;
    CommentObjectApi.ApiResultListener commentApiResultListener = new CommentObjectApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            // A failed post hides the progress view and only shows a toast, so the typed text
            // stays in the field and can be sent again.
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
            // After a successful post the field is emptied and loses focus; the comment list is
            // not reloaded here.
            etComment.setText("");
            etComment.clearFocus();
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Does nothing unless an EditText currently holds focus; it then hides the keyboard using
     * etComment's window token.
     */
    private void hideSoftKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        }
    }

    ListCommentObjectApi.ApiResultListener listCommentListener = new ListCommentObjectApi.ApiResultListener() {

        @Override
        public void onApiResultError(String errorMessage) {
            // The error is shown on the progress view, whose retry listener set in onCreate
            // repeats the list request.
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<CommentDao> listData) {
            myProgressView.stopAndGone();
            listCommentDao.addAll(listData);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {

        if (v == btnComment) {
            if (Utils.isLoggedIn(ctx)) {
                // Two-step flow for logged-in users: a tap while the field is GONE only makes it
                // visible, and a later tap posts.
                if (etComment.getVisibility() == View.GONE) {
                    etComment.setVisibility(View.VISIBLE);
                } else {
                    // Any text of length one or more is sent, so a single space passes; an empty
                    // field gets the toast instead.
                    if (etComment.getText() != null && etComment.getText().length() > 0) {
                        hideSoftKeyboard();
                        commentObjectApi.magazine(ctx, postId,
                                etComment.getText().toString());
                    } else {
                        Toast.makeText(ctx, "Comment form still empty", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                Intent intent = new Intent(ctx, LoginActivity.class);
                // Guests are sent to login with LoginActivity.REQ_CODE. No onActivityResult is
                // shown here, so after login the user has to tap again.
                startActivityForResult(intent, LoginActivity.REQ_CODE);
            }
        }

    }
}
