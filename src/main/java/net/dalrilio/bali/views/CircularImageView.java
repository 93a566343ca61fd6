/*
 * onSizeChanged rebuilds the circular clip path for the new size, and draw() clips the canvas to
 * it around the whole of super.draw(), so the background is cut to the circle as well as the
 * image.
 */
package net.dalrilio.bali.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content (background and image) is drawn clipped to the largest circle that
 * fits its padded bounds.
 */
public class CircularImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        // When the padding leaves no room, the path stays empty and draw() then paints without
        // clipping.
        if (radius > 0) {
            clipPath.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // The canvas is shared with the parent's drawing, so the clip is undone afterwards to keep
        // it from cutting off later siblings.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
