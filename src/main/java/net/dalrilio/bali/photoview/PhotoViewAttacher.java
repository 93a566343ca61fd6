package net.dalrilio.bali.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Pinch zoom and pan for the image of an ImageView. The view is switched to ScaleType.MATRIX; its
 * image matrix is a base fit-centre matrix followed by the user's zoom and pan. The image is
 * fitted again by update(), and by itself when the view's size or the image changes (the image of
 * a URL usually arrives after the attacher is made).
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    // What the last fit was computed for, so a layout pass refits only when these change.
    private int fittedViewWidth;
    private int fittedViewHeight;
    private Drawable fittedDrawable;
    private int fittedDrawableWidth;
    private int fittedDrawableHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        scaleBy(factor, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        suppMatrix.postTranslate(-distanceX, -distanceY);
                        checkBoundsAndApply();
                        return true;
                    }
                });

        update();
    }

    /**
     * Drops the user's zoom and pan and fits the current image to the centre of the view. Call it
     * when the image has changed.
     */
    public void update() {
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();

        fittedDrawable = drawable;
        fittedViewWidth = viewWidth;
        fittedViewHeight = viewHeight;
        fittedDrawableWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        fittedDrawableHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;

        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && fittedDrawableWidth > 0 && fittedDrawableHeight > 0) {
            RectF src = new RectF(0, 0, fittedDrawableWidth, fittedDrawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public void onGlobalLayout() {
        Drawable drawable = imageView.getDrawable();
        int drawableWidth = drawable != null ? drawable.getIntrinsicWidth() : 0;
        int drawableHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
        if (getImageViewWidth() != fittedViewWidth || getImageViewHeight() != fittedViewHeight
                || drawable != fittedDrawable || drawableWidth != fittedDrawableWidth
                || drawableHeight != fittedDrawableHeight) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture while the image is handled.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The user's zoom on top of the fit, between MIN_SCALE and MAX_SCALE.
     */
    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        suppMatrix.postScale(applied, applied, focusX, focusY);
        checkBoundsAndApply();
    }

    /**
     * Moves the image back so it never leaves a gap at an edge it covers, and keeps it centred
     * along a side where it is smaller than the view.
     */
    private void checkBoundsAndApply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            applyMatrix();
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);

        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        float dx = 0;
        float dy = 0;

        if (displayRect.height() <= viewHeight) {
            dy = (viewHeight - displayRect.height()) / 2f - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            dy = viewHeight - displayRect.bottom;
        }

        if (displayRect.width() <= viewWidth) {
            dx = (viewWidth - displayRect.width()) / 2f - displayRect.left;
        } else if (displayRect.left > 0) {
            dx = -displayRect.left;
        } else if (displayRect.right < viewWidth) {
            dx = viewWidth - displayRect.right;
        }

        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
