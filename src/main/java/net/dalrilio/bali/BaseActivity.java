/*
 * Common base for the app's action-bar screens. Installing a layout by resource id also swaps the
 * default title for a custom action bar view, creates the material menu icon and caches the title
 * TextView. setTitle, onPostCreate and onSaveInstanceState then use those fields. The base context
 * is wrapped by Calligraphy, and the home button acts as back.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends ActionBarActivity {
    protected MaterialMenuIconCompat materialMenuIcon;
    TextView tvTitle, tvSubTitle;
    protected Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
        setupActionBar();

        tvTitle = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // tvTitle is set only by setContentView(int), so this must run after it.
        tvTitle.setText(title);
        super.setTitle(title);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_all);
    }

    protected void setupActionBar() {
        materialMenuIcon = new MaterialMenuIconCompat(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restores the icon state saved in onSaveInstanceState, after the subclass's onCreate has
        // set its initial state.
        materialMenuIcon.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        materialMenuIcon.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The action bar's up/home button takes the same path as the system back button, including
        // any onBackPressed or finish override in a subclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
