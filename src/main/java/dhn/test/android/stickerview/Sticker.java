package dhn.test.android.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * One item on a StickerView. Its own size is getWidth() x getHeight(); the matrix places it on the
 * view (position, scale and rotation). The horizontal flip is kept apart from the matrix, so the
 * corner icons stay at the same corners when the picture is mirrored.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean isFlipped;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the sticker in its own coordinates, from (0, 0) to (getWidth(), getHeight()).
     */
    protected abstract void drawContent(@NonNull Canvas canvas);

    void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (isFlipped) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    Matrix getMatrix() {
        return matrix;
    }

    boolean isFlipped() {
        return isFlipped;
    }

    void setFlipped(boolean flipped) {
        isFlipped = flipped;
    }

    /**
     * The four corners on the view: left-top, right-top, left-bottom, right-bottom (x, y pairs).
     */
    float[] getMappedBoundPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    PointF getMappedCenterPoint() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * The axis-aligned box around the sticker on the view.
     */
    RectF getMappedBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    /**
     * True when the view point (x, y) falls on the sticker, whatever its rotation.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
