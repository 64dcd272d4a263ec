package dhn.test.android.stickerview;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A picture sticker, drawn at the drawable's own size.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Paints the color over the picture's pixels only (SRC_ATOP), so transparent parts stay clear.
     * A fully transparent color leaves the picture as it is.
     */
    public void setColor(int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * 0 (clear) to 255 (opaque).
     */
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
