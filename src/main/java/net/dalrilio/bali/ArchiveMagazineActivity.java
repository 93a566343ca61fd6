/*
 * Shows the "Articles" screen: an action bar with a back arrow, the logo and the custom title. It
 * also holds an AQuery bound to the activity and the progress view from the layout.
 * startThisActivity is the entry point.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import net.dalrilio.bali.views.MyProgressView;

public class ArchiveMagazineActivity extends BaseActivity {
    Context ctx = this;
    AQuery aq;
    MyProgressView myProgressView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_magazine);
        aq = new AQuery(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The action bar custom view is set again here even though BaseActivity.setContentView
        // already sets it, so the title view is looked up again in the new one.
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        tvTitle = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);

        // Relies on materialMenuIcon, which setContentView created above.
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        myProgressView = (MyProgressView) findViewById(R.id.progress_view);

        setTitle("Articles");
    }

    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, ArchiveMagazineActivity.class);
        ctx.startActivity(intent);
    }
}
