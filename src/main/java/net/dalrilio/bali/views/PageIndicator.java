package net.dalrilio.bali.views;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator {

    /**
     * Binds the indicator to the pager, which must already have its adapter.
     */
    void setViewPager(ViewPager view);
}
