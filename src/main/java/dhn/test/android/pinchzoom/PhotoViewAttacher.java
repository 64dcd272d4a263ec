package dhn.test.android.pinchzoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch, drag and double-tap zoom on an ImageView. The view is switched to a MATRIX scale type;
 * the picture is first fitted by the chosen scale type (the base matrix), and the user's zoom and
 * drag are kept on top of that fit (the zoom matrix), between 1x and MAX_SCALE of the fit.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The factor is cut so the zoom stays between the fit and MAX_SCALE.
                        float scale = getScale();
                        float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Only a zoomed picture is dragged; a fitted one has nowhere to go.
                        if (getScale() > 1f && !scaleDetector.isInProgress()) {
                            zoomMatrix.postTranslate(-dx, -dy);
                            applyMatrix();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Zooms in around the tap, or back to the fit when already zoomed.
                        if (getScale() > 1f) {
                            zoomMatrix.reset();
                        } else {
                            zoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                        }
                        applyMatrix();
                        return true;
                    }
                });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Fits the current drawable again by the scale type and drops any zoom; call it after a new
     * drawable is set. Nothing is fitted while the view has no size or the drawable none.
     */
    public void update() {
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale;
            switch (scaleType) {
                case CENTER:
                    scale = 1f;
                    break;
                case CENTER_CROP:
                    scale = Math.max(vw / dw, vh / dh);
                    break;
                case CENTER_INSIDE:
                    scale = Math.min(1f, Math.min(vw / dw, vh / dh));
                    break;
                default:
                    scale = 0f;
                    break;
            }
            if (scale > 0f) {
                baseMatrix.setScale(scale, scale);
                baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
            } else {
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
            }
        }
        applyMatrix();
    }

    private float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed picture over the view: a side smaller than the view is centred, a larger
     * one may not leave a gap at its edges. Then sets base and zoom on the view.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null && getScale() > 1f) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(r);
            float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            zoomMatrix.postTranslate(shift(r.left, r.right, vw), shift(r.top, r.bottom, vh));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
