/*
 * Binds to a ViewPager through setViewPager, which hooks a page-change listener on the pager and a
 * data-set observer on its adapter and unhooks those of any pager bound before. Page selection
 * only changes currentPage and redraws, while adapter changes also ask for a new layout, because
 * the measured width depends on the page count. onMeasure and onDraw both derive the row from the
 * same count, radius and gap, so changes to the spacing must be made in both places.
 */
package net.dalrilio.bali.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page of the bound ViewPager, centred in the view: the current page's dot
 * is filled, the others are outlined. It follows page changes and changes of the adapter's page
 * count.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and gap are in pixels, converted from 3dp and 6dp in init().
     */
    private float radius;
    private float gap;

    private ViewPager viewPager;
    /**
     * Kept apart from viewPager so the observer is unregistered from the very adapter it was
     * registered on, even if the pager's adapter has been replaced since.
     */
    private PagerAdapter observedAdapter;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The page count is unchanged here, so a redraw is enough and no new layout is needed.
            currentPage = position;
            invalidate();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager != null) {
                // A change in the page count can move the pager's current item, so it is read
                // again.
                currentPage = viewPager.getCurrentItem();
            }
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        radius = dp(3);
        gap = dp(6);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(dp(1));
        paintStroke.setColor(Color.WHITE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener and the observer are never
        // registered twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(pageChangeListener);
        observedAdapter = view.getAdapter();
        observedAdapter.registerDataSetObserver(dataSetObserver);
        currentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float stroke = paintStroke.getStrokeWidth();
        // The stroke is added once because outlined dots reach half a stroke beyond the radius on
        // each side; e.g. at density 2 with 4 pages: 4*2*6 + 3*12 + 2 = 86 px plus padding.
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * gap + stroke);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Guards against a currentPage left beyond a count that has shrunk, so one dot is still
        // filled.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // startX is the centre of the first dot; e.g. inner width 100 and row width 84 with radius
        // 6 give padding + 8 + 6.
        float startX = getPaddingLeft() + (innerWidth - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * (2 * radius + gap);
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, paintFill);
            } else {
                canvas.drawCircle(cx, cy, radius, paintStroke);
            }
        }
    }
}
