/*
 * Runs a full-screen, three-page introduction in a ViewPager with one action button. The
 * page-change listener keeps pos in step with the visible page and relabels the button. A click
 * either advances one page or, on the last page, leaves the introduction for region selection or
 * the main screen. Leaving records through Utils.saveHelpOpened that the help was seen.
 */
package net.dalrilio.bali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import id.welmevio.ulinapi.utils.Utils;

import net.dalrilio.bali.fragment.FragmentHelp;

public class HelpActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Page count for the adapter; the value 2 checked in onClick and changeButtonText is the last
     * index of these pages.
     */
    private static final int NUM_PAGES = 3;
    Button btnAction;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Context ctx = this;
    /**
     * Index of the current page; it is 0 until the first page change and is updated only by
     * onPageSelected.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView because requestWindowFeature must run
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_help);

        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new GettingStartedPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pos = position;
                changeButtonText(pos);
            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnAction.getId()) {
            // On the last page the button finishes the introduction: with no saved province it
            // sends the user to ChooseRegionActivity first, otherwise straight to MainActivity.
            if (pos == 2 ) {
                if (Utils.getProvince(ctx) == null) {
                    ChooseRegionActivity.startThisActivity(ctx);
                } else {
                    MainActivity.startThisActivity(ctx);
                }
                Utils.saveHelpOpened(ctx);
                // finish() removes the introduction from the back stack so Back does not return to
                // it.
                finish();
            } else {
                // Advancing the pager fires onPageSelected, which updates pos and the button text.
                mPager.setCurrentItem(pos + 1);
            }
        }
    }

    private void changeButtonText(int position) {
        if (position == 2) {
            btnAction.setText("FINISH");
        } else {
            btnAction.setText("SKIP");
        }
    }


    private class GettingStartedPagerAdapter extends FragmentStatePagerAdapter {
        public GettingStartedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter asks for pages on demand, so each call builds a new FragmentHelp
            // for that index.
            return FragmentHelp.create(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    public static void startThisActivity(Context ctx) {
        Intent intent = new Intent(ctx, HelpActivity.class);
        ctx.startActivity(intent);
    }
}
