/*
 * Lists photos linked to an object id, either as a gallery or as photos by users, depending on a
 * boolean extra. onCreate builds the adapter over listPhoto and requests one page of up to 10
 * items. The listener appends the returned items to that same list and refreshes the adapter. A
 * retry control on the progress view repeats the request, and tapping a row opens the item in
 * DetailGalleryActivity.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.balysv.materialmenu.MaterialMenuDrawable;

import id.welmevio.ulinapi.apis.ListPhotoByUserApi;
import id.welmevio.ulinapi.daos.PhotoUserDao;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.adapters.MyAdapterPhotoByUser;
import net.dalrilio.bali.views.MyProgressView;

public class ListPhotosByUserActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    ListView listView;
    Context ctx = this;
    /**
     * Shared with the adapter: items are added to this list in place, which is why
     * notifyDataSetChanged is enough to show them.
     */
    List<PhotoUserDao> listPhoto = new ArrayList<>();
    MyAdapterPhotoByUser adapter;
    ListPhotoByUserApi listPhotoObjectByUserApi;
    /**
     * Sent with every request and never changed in this class, so each call asks for page 1 with
     * up to 10 items.
     */
    int limit = 10, page = 1;
    /**
     * The keys are private, so startThisActivity is the way to build a matching intent.
     */
    private static final String EXTRA_ID = "extra_id", EXTRA_GALLERY = "extra_gallery";
    boolean isGallery = false;
    MyProgressView myProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        setContentView(R.layout.activity_list_photos_by_user);

        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        listView = (ListView) findViewById(android.R.id.list);
        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        listView.setOnItemClickListener(this);
        listPhotoObjectByUserApi = new ListPhotoByUserApi(ctx, apiListener);

        final String object_id = getIntent().getStringExtra(EXTRA_ID);
        // A missing flag defaults to false, which gives the "Photo By User" mode.
        isGallery = getIntent().getBooleanExtra(EXTRA_GALLERY, false);

        adapter = new MyAdapterPhotoByUser(ctx, listPhoto, isGallery);
        listView.setAdapter(adapter);
        // The retry listener below reuses the same object_id, flag, limit and page.
        listPhotoObjectByUserApi.getCoverList(object_id, isGallery, limit, page);

        if (isGallery) {
            setTitle("Gallery");
        } else {
            setTitle("Photo By User");
        }
        myProgressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the identical request; object_id is final so the anonymous listener can
                // capture it.
                listPhotoObjectByUserApi.getCoverList(object_id, isGallery, limit, page);
            }
        });
    }

    public static void startThisActivity(Context ctx, String object_id, boolean isGallery) {
        Intent intent = new Intent(ctx, ListPhotosByUserActivity.class);
        intent.putExtra(EXTRA_ID, object_id);
        intent.putExtra(EXTRA_GALLERY, isGallery);
        ctx.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ListPhotoByUserApi.ApiResultListener apiListener = new ListPhotoByUserApi.ApiResultListener() {
        @Override
        public void onApiResultError(String errorMessage) {
            // The error view shows the message, and its retry control runs the listener set in
            // onCreate.
            myProgressView.stopAndError(errorMessage, true);
        }

        @Override
        public void onApiPreCall() {
            myProgressView.startProgress();
        }

        @Override
        public void onApiResultOk(List<PhotoUserDao> listData) {
            // Appends rather than replaces, so results add to any items already in the list.
            listPhoto.addAll(listData);
            adapter.notifyDataSetChanged();
            myProgressView.stopAndGone();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isGallery) {
            // Passes the clicked item and the mode flag; in the else branch the flag is false
            // anyway.
            DetailGalleryActivity.startThisActivity(ctx, listPhoto.get(position), isGallery);
        } else {
            DetailGalleryActivity.startThisActivity(ctx, listPhoto.get(position), false);
        }
    }
}
