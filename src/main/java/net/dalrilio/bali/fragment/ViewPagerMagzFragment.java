package net.dalrilio.bali.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.dalrilio.bali.R;
import net.dalrilio.bali.views.CirclePageIndicator;
import net.dalrilio.bali.views.PageIndicator;

/**
 * The type View pager magz fragment.
 */
public class ViewPagerMagzFragment extends Fragment {
    /**
     * The Category id.
     */
    String category_id;
    /**
     * The Menu id.
     */
    String menu_id;
    /**
     * The Submenu id.
     */
    String submenu_id;
    /**
     * The M indicator.
     */
    PageIndicator mIndicator;
    /**
     * The pager data.
     */
    String pagerData;
    /**
     * The Ctx.
     */
    Context ctx;
    /**
     * The List pager title.
     */
    List<String> listPagerTitle = new ArrayList<>();
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Each call to onCreateView sets the two titles afresh, and getCount follows the list size, so
     * a recreated view still pages over two entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        View v = inflater.inflate(R.layout.fragment_viewpager, container, false);

        // The titles serve only to set the page count; their text is never read in this class.
        listPagerTitle.clear();
        listPagerTitle.add("Random");
        listPagerTitle.add("Magazine");
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mPager);

        return v;
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Instantiates a new Screen slide pager adapter.
         *
         * @param fm the fm
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Every page gets a fresh MagazineFragment, whatever the position.
         */
        @Override
        public Fragment getItem(int position) {
            return new MagazineFragment();
        }

        @Override
        public int getCount() {
            return listPagerTitle.size();
        }
    }
}
