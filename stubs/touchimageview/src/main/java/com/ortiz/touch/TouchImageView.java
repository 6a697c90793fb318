package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for TouchImageView (com.ortiz.touch), which is not served from Maven Central: a small
 * working replacement. An ImageView that fits its image to the view, zooms it with a pinch (1x to
 * 4x), pans a zoomed image with a drag (keeping the parent, such as a ViewPager, from taking the
 * drag meanwhile), and has the one member the app calls beyond ImageView's, resetZoom.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix zoomMatrix;
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateImageMatrix();
                return true;
            }
        });
    }

    /** Back to the whole image fitted in the view. */
    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix != null) {
            updateImageMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            updateImageMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        return true;
    }

    /** The fit-centre matrix followed by the zoom, moved so the zoomed image leaves no gap it could fill. */
    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), view, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        float dx = image.width() <= view.width() ? view.centerX() - image.centerX() : Math.min(0, view.left - image.left) + Math.max(0, view.right - image.right);
        float dy = image.height() <= view.height() ? view.centerY() - image.centerY() : Math.min(0, view.top - image.top) + Math.max(0, view.bottom - image.bottom);
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
