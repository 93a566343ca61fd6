/*
 * Stand-in for QuickReturn's QuickReturnListViewOnScrollListener
 * (com.etiennelawlor.quickreturn.library.listeners): a list scroll listener that slides a header
 * out by its translation (up, for a negative one) and a footer out by its own (down, for a positive
 * one) while the list scrolls down, and back in while it scrolls up. Every scroll event is passed
 * on to the registered extra listeners. Written from the app's callers; only what they use.
 */
package com.etiennelawlor.quickreturn.library.listeners;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnType;

import java.util.ArrayList;
import java.util.List;

public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    private static final long SLIDE_DURATION_MS = 150;

    private final View header;
    private final int headerTranslation;
    private final View footer;
    private final int footerTranslation;
    private final List<AbsListView.OnScrollListener> extraListeners =
            new ArrayList<AbsListView.OnScrollListener>();
    /** Heights of the rows seen so far, by position, to turn row offsets into a scroll distance. */
    private final SparseIntArray rowHeights = new SparseIntArray();

    private boolean canSlideInIdleScrollState = false;
    private boolean hasScrollY = false;
    private int lastScrollY;
    /** How far each view is out, 0 (fully in) to the size of its translation (fully out). */
    private int headerOut;
    private int footerOut;

    /**
     * @param type              only {@link QuickReturnType#BOTH}: both views move
     * @param header            slides out by {@code headerTranslation} (may be null)
     * @param headerTranslation its translation when fully out, e.g. minus its height
     * @param footer            slides out by {@code footerTranslation} (may be null)
     * @param footerTranslation its translation when fully out, e.g. its height
     */
    public QuickReturnListViewOnScrollListener(QuickReturnType type, View header, int headerTranslation,
                                               View footer, int footerTranslation) {
        this.header = header;
        this.headerTranslation = headerTranslation;
        this.footer = footer;
        this.footerTranslation = footerTranslation;
    }

    /** When true, a view left part way out when the list stops slides fully in or out, whichever is nearer. */
    public void setCanSlideInIdleScrollState(boolean canSlideInIdleScrollState) {
        this.canSlideInIdleScrollState = canSlideInIdleScrollState;
    }

    /** Adds a listener that gets every scroll event this one gets. */
    public void registerExtraOnScrollListener(AbsListView.OnScrollListener listener) {
        extraListeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && canSlideInIdleScrollState) {
            headerOut = settle(header, headerTranslation, headerOut);
            footerOut = settle(footer, footerTranslation, footerOut);
        }
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() > 0) {
            int scrollY = scrollY(view, firstVisibleItem);
            if (hasScrollY) {
                // Positive while the list scrolls down (its content moves up).
                int dy = scrollY - lastScrollY;
                if (dy != 0) {
                    headerOut = move(header, headerTranslation, headerOut, dy);
                    footerOut = move(footer, footerTranslation, footerOut, dy);
                }
            }
            lastScrollY = scrollY;
            hasScrollY = true;
        }
        for (AbsListView.OnScrollListener listener : extraListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** The list's scroll distance from its top, from the heights of the rows above the first one shown. */
    private int scrollY(AbsListView view, int firstVisibleItem) {
        for (int i = 0; i < view.getChildCount(); i++) {
            rowHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
        }
        View first = view.getChildAt(0);
        int above = 0;
        for (int position = 0; position < firstVisibleItem; position++) {
            above += rowHeights.get(position, first.getHeight());
        }
        return above - first.getTop();
    }

    private static int move(View target, int translation, int out, int dy) {
        if (target == null) {
            return out;
        }
        int max = Math.abs(translation);
        int newOut = Math.max(0, Math.min(max, out + dy));
        if (newOut != out) {
            target.animate().cancel();
            target.setTranslationY(Math.signum(translation) * newOut);
        }
        return newOut;
    }

    private static int settle(View target, int translation, int out) {
        int max = Math.abs(translation);
        if (target == null || out == 0 || out == max) {
            return out;
        }
        int newOut = out * 2 < max ? 0 : max;
        target.animate().translationY(Math.signum(translation) * newOut).setDuration(SLIDE_DURATION_MS);
        return newOut;
    }
}
