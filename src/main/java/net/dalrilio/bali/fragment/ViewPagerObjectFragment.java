/*
 * Shows a two-page pager with a circle indicator: page 0 lists objects for the category and menu
 * ids passed in, page 1 shows news. newInstance stores the four ids in the arguments bundle,
 * onCreateView copies them into fields, and the adapter's getItem reads those fields when it
 * creates page 0. The title list only sets the page count to two.
 */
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

/**
 * The type View pager object fragment.
 */
public class ViewPagerObjectFragment extends Fragment {
    /**
     * The constant ARG_CATEGORY_ID.
     */
    public static final String ARG_CATEGORY_ID = "ViewPagerObjectFragment.CategoryID";
    /**
     * The constant ARG_MENU_ID.
     */
    public static final String ARG_MENU_ID = "ViewPagerObjectFragment.MenuID";
    /**
     * The constant ARG_SUBMENU_ID.
     */
    public static final String ARG_SUBMENU_ID = "ViewPagerObjectFragment.SubMenuID";
    /**
     * The constant ARG_SUBSUBMENU_ID.
     */
    public static final String ARG_SUBSUBMENU_ID = "ViewPagerObjectFragment.SubSubMenuID";
    /**
     * The Subsubmenu id.
     */
    String subsubmenu_id;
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
     * The Ctx.
     */
    Context ctx;
    /**
     * The List pager title.
     */
    List<String> listPagerTitle = new ArrayList<>();

    /**
     * Passing the ids through the arguments bundle lets the framework restore them when it
     * recreates the fragment; any id may be null.
     */
    public static ViewPagerObjectFragment newInstance(String categoryId, String menuId, String subMenuId, String subSubMenuId) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_MENU_ID, menuId);
        args.putString(ARG_SUBMENU_ID, subMenuId);
        args.putString(ARG_SUBSUBMENU_ID, subSubMenuId);

        ViewPagerObjectFragment fragment = new ViewPagerObjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ViewPagerObjectFragment newInstance() {
        // With every id null, page 0 falls back to the no-argument ListObjectFragment.
        return newInstance(null, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ctx = getActivity();
        View v = inflater.inflate(R.layout.fragment_viewpager, container, false);

        // getArguments() is only non-null when the fragment was built through newInstance, so
        // direct construction would fail here.
        category_id = getArguments().getString(ARG_CATEGORY_ID);
        menu_id = getArguments().getString(ARG_MENU_ID);
        submenu_id = getArguments().getString(ARG_SUBMENU_ID);
        subsubmenu_id = getArguments().getString(ARG_SUBSUBMENU_ID);

        // As in the magazine pager, these titles only fix the page count, and they are set afresh
        // on every view recreation.
        listPagerTitle.clear();
        listPagerTitle.add("Random");
        listPagerTitle.add("News");
        ViewPager mPager = (ViewPager) v.findViewById(R.id.pager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        // A new adapter is created on each view creation and bound before the indicator, which
        // reads its page count from the pager.
        PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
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

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Only category_id decides the branch: when it is set, all four ids are passed on even
            // if the others are null, together with false; when it is null, the no-argument
            // variant is used. Any position other than 0 gets a NewsFragment.
            if (position == 0) {
                if (category_id != null) {
                    fragment = ListObjectFragment.newInstance(category_id, menu_id, submenu_id, subsubmenu_id, false);
                } else {
                    fragment = ListObjectFragment.newInstance();
                }
            } else {
                fragment = new NewsFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the title list, which onCreateView fills with two entries, so the pager has
            // two pages.
            return listPagerTitle.size();
        }
    }
}
