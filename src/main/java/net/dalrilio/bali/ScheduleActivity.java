/*
 * Shows the schedule screen with its layout, a back-arrow menu icon and a custom action bar view
 * in place of the built-in title.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import net.dalrilio.bali.views.MyProgressView;

public class ScheduleActivity extends BaseActivity {

    MyProgressView myProgressView;

    AQuery aq;
    Context ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);
        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);

        aq = new AQuery(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The built-in title is hidden and custom views are enabled, so the layout set by
        // setCustomView below takes its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);


        getSupportActionBar().setCustomView(R.layout.actionbar_all);

        myProgressView = (MyProgressView)findViewById(R.id.progress_view);

        setTitle("Schedule");
    }

    /**
     * Starts the screen with a plain intent and no extras.
     */
    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx,ScheduleActivity.class);
        ctx.startActivity(intent);
    }
}
