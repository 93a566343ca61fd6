/*
 * Shows the favourites screen. It inflates the layout, switches the menu icon to a back arrow,
 * replaces the action bar title with a custom view, and keeps references to an AQuery helper and
 * the progress view. No data is loaded in this class.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import net.dalrilio.bali.views.MyProgressView;

public class FavoriteActivity extends BaseActivity {


    Context ctx = this;
    MyProgressView myProgressView;
    AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        aq = new AQuery(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);

        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        setTitle("Favorite");
    }

    /**
     * Puts no extras on the intent, since the activity reads nothing from its caller.
     */
    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, FavoriteActivity.class);
        ctx.startActivity(intent);
    }
}
