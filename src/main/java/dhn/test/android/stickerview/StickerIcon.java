package dhn.test.android.stickerview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A round corner button drawn on the selected sticker: its picture, the action it starts and the
 * corner it sits on.
 */
class StickerIcon {
    static final int DELETE = 0;
    static final int ZOOM = 1;
    static final int FLIP = 2;
    static final int EDIT = 3;

    static final int LEFT_TOP = 0;
    static final int RIGHT_TOP = 1;
    static final int LEFT_BOTTOM = 2;
    static final int RIGHT_BOTTOM = 3;

    final Drawable drawable;
    final int action;
    final int corner;
    float x, y;

    StickerIcon(Drawable drawable, int action, int corner) {
        this.drawable = drawable;
        this.action = action;
        this.corner = corner;
    }

    void draw(Canvas canvas, float radius) {
        drawable.setBounds(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
        drawable.draw(canvas);
    }

    boolean isHit(float touchX, float touchY, float radius) {
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
