/*
 * Stand-in for com.ortiz.touch.TouchImageView (Mike Ortiz's pinch-zoom ImageView, which the app
 * bundled and which no registry here serves). It keeps the part the gallery uses: an ImageView
 * that fits its image, zooms with a pinch, pans the zoomed image with a drag and goes back to the
 * fitted image on resetZoom(). While zoomed it keeps horizontal drags, so a pager around it only
 * turns the page when the image is not zoomed.
 */
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;

    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** Back to the image fitted in the view, unzoomed. */
    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    public boolean isZoomed() {
        return zoom != 1f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix != null) {
            applyMatrix();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return isZoomed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(isZoomed());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isZoomed() && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Fits the drawable in the view (centred), then applies the zoom and pan, kept on screen. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        setScaleType(ScaleType.MATRIX);
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        Matrix m = new Matrix(fit);
        m.postConcat(zoomMatrix);
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        m.mapRect(bounds);
        float dx = keepOnScreen(bounds.left, bounds.right, getWidth());
        float dy = keepOnScreen(bounds.top, bounds.bottom, getHeight());
        zoomMatrix.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    /** The shift that centres a side smaller than the view, or closes a gap at either edge. */
    private static float keepOnScreen(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
