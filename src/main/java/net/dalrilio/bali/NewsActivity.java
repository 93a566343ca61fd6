/*
 * Sets up a news screen with the back-arrow menu icon and a custom action bar layout, finds its
 * progress view and sets the title to "News"; startThisActivity opens it with a plain intent.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.balysv.materialmenu.MaterialMenuDrawable;

import net.dalrilio.bali.views.MyProgressView;

public class NewsActivity extends BaseActivity {


    Context ctx = this;
    MyProgressView myProgressView;

    AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        materialMenuIcon.setState(MaterialMenuDrawable.IconState.ARROW);
        aq = new AQuery(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The title is hidden above and this custom view is shown instead, which makes setTitle
        // affect the activity title but not this bar layout.
        getSupportActionBar().setCustomView(R.layout.actionbar_all);

        myProgressView = (MyProgressView) findViewById(R.id.progress_view);
        setTitle("News");



    }

    /**
     * Unlike the other screens, this screen is opened without FLAG_ACTIVITY_CLEAR_TOP, so every
     * call stacks a new instance.
     */
    public static void startThisActivity(Context ctx){
        Intent intent = new Intent(ctx, NewsActivity.class);
        ctx.startActivity(intent);
    }

}
