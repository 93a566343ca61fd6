/*
 * Shows one image from a URL full screen with zoom support. startThisActivity puts the URL into
 * the intent under EXTRA_URL. onCreate configures the action bar, reads the URL, attaches a
 * PhotoViewAttacher to the ImageView, loads the image with AQuery and then calls update on the
 * attacher.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import net.dalrilio.bali.photoview.PhotoViewAttacher;

public class ZoomImageActivity extends BaseActivity {


    /**
     * Intent extra key for the image URL, shared by startThisActivity and onCreate.
     */
    public static String EXTRA_URL = "extra_url";

    Context ctx = this;
    /**
     * Built when the activity instance is created, before onCreate runs.
     */
    AQuery aq = new AQuery(this);

    PhotoViewAttacher mAttacher;

    String imgObjectUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up button plus a custom action-bar layout in place of the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        setContentView(R.layout.activity_zoom_image);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        imgObjectUrl = getIntent().getStringExtra(EXTRA_URL);

        ImageView ivObject = (ImageView) findViewById(R.id.ivZoom);

        // The attacher wraps the ImageView, which must be found before loading the image into it.
        mAttacher = new PhotoViewAttacher(ivObject);

        aq.id(ivObject).image(imgObjectUrl);
        mAttacher.update();
    }

    public static void startThisActivity(Context ctx, String imgObjectUrl) {
        Intent intent = new Intent(ctx, ZoomImageActivity.class);
        intent.putExtra(EXTRA_URL, imgObjectUrl);
        ctx.startActivity(intent);
    }

}
