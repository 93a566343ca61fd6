/*
 * Stand-in for material-menu (com.balysv.materialmenu): the up/drawer icon drawn as three bars
 * (burger) or a left arrow, and in between by a transformation offset. Written from the app's
 * callers; only what they use.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /** The two shapes the icon settles on. */
    public enum IconState {
        BURGER, ARROW
    }

    /** The morph a transformation offset runs along: 0 is the first state, 1 the second. */
    public enum AnimationState {
        BURGER_ARROW(IconState.BURGER, IconState.ARROW);

        private final IconState first;
        private final IconState second;

        AnimationState(IconState first, IconState second) {
            this.first = first;
            this.second = second;
        }
    }

    /** Width of the bars, in dp. */
    public enum Stroke {
        THIN(2);

        private final int strokeWidthDp;

        Stroke(int strokeWidthDp) {
            this.strokeWidthDp = strokeWidthDp;
        }
    }

    /** The icon is laid out on a 24 x 24 grid and scaled to the bounds. */
    private static final float GRID = 24f;
    private static final int SIZE_DP = 24;

    // Each bar is x1, y1, x2, y2 on the grid: top, middle, bottom.
    private static final float[][] BURGER = {
            {3, 6, 21, 6},
            {3, 12, 21, 12},
            {3, 18, 21, 18}};
    private static final float[][] ARROW = {
            {4, 12, 12, 4},
            {4, 12, 20, 12},
            {4, 12, 12, 20}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    private IconState iconState = IconState.BURGER;
    private float transformationValue = 0f;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.strokeWidthDp * density);
    }

    /** Shows the given shape at once. */
    public void setIconState(IconState state) {
        iconState = state;
        // Offsets run along BURGER_ARROW, the only morph.
        transformationValue = state == AnimationState.BURGER_ARROW.first ? 0f : 1f;
        invalidateSelf();
    }

    /**
     * Draws the icon part way along the morph: 0 is the morph's first shape, 1 its second. At 0
     * or 1 the icon state becomes that shape.
     */
    public void setTransformationOffset(AnimationState state, float offset) {
        transformationValue = Math.max(0f, Math.min(1f, offset));
        if (transformationValue == 0f) {
            iconState = state.first;
        } else if (transformationValue == 1f) {
            iconState = state.second;
        }
        invalidateSelf();
    }

    /** The shape last settled on (the state set, or the end a transformation last reached). */
    public IconState getIconState() {
        return iconState;
    }

    /** How far along the last morph the icon is drawn, 0 to 1. */
    public float getTransformationValue() {
        return transformationValue;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        if (side <= 0) {
            return;
        }
        float scale = side / GRID;
        float left = bounds.left + (bounds.width() - side) / 2f;
        float top = bounds.top + (bounds.height() - side) / 2f;
        float t = transformationValue;
        for (int bar = 0; bar < BURGER.length; bar++) {
            float[] from = BURGER[bar];
            float[] to = ARROW[bar];
            float x1 = from[0] + (to[0] - from[0]) * t;
            float y1 = from[1] + (to[1] - from[1]) * t;
            float x2 = from[2] + (to[2] - from[2]) * t;
            float y2 = from[3] + (to[3] - from[3]) * t;
            canvas.drawLine(left + x1 * scale, top + y1 * scale,
                    left + x2 * scale, top + y2 * scale, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
