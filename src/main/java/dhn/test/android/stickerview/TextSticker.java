package dhn.test.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker. The drawable is its background and gives the box size; the text is wrapped
 * inside the box, less a margin, and resizeText picks the largest size from the maximum down to
 * the minimum at which the wrapped text fits the box height. Sizes are in sp.
 */
public class TextSticker extends Sticker {
    /**
     * Box used when the background has no size of its own.
     */
    private static final int DEFAULT_BOX_DP = 200;
    private final Context context;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect realBounds = new Rect();
    private final Rect textRect = new Rect();
    private Drawable drawable;
    private StaticLayout staticLayout;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private String text = "";
    private float maxTextSizePixels;
    private float minTextSizePixels;

    public TextSticker(Context context) {
        this.context = context;
        maxTextSizePixels = convertSpToPx(30);
        minTextSizePixels = convertSpToPx(6);
        textPaint.setTextSize(maxTextSizePixels);
        int box = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BOX_DP,
                context.getResources().getDisplayMetrics()));
        setBounds(box, box / 2);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            setBounds(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    private void setBounds(int width, int height) {
        realBounds.set(0, 0, width, height);
        int margin = Math.min(width, height) / 10;
        textRect.set(margin, margin, width - margin, height - margin);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Sets the whole color, alpha included; setAlpha afterwards changes the alpha alone.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setMaxTextSize(float size) {
        maxTextSizePixels = convertSpToPx(size);
    }

    public void setMinTextSize(float size) {
        minTextSizePixels = convertSpToPx(size);
    }

    /**
     * Starts at the maximum size and steps down while the wrapped text is taller than the box,
     * stopping at the minimum. A maximum below the minimum is used as it is.
     */
    public void resizeText() {
        int availableWidth = Math.max(1, textRect.width());
        float size = maxTextSizePixels;
        textPaint.setTextSize(size);
        staticLayout = makeLayout(availableWidth);
        while (staticLayout.getHeight() > textRect.height() && size > minTextSizePixels) {
            size = Math.max(minTextSizePixels, size - 1);
            textPaint.setTextSize(size);
            staticLayout = makeLayout(availableWidth);
        }
    }

    private StaticLayout makeLayout(int width) {
        return new StaticLayout(text, textPaint, width, alignment, 1.0f, 0f, true);
    }

    private float convertSpToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getWidth() {
        return realBounds.width();
    }

    @Override
    public int getHeight() {
        return realBounds.height();
    }

    @Override
    protected void drawContent(@NonNull Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        if (staticLayout == null) {
            resizeText();
        }
        canvas.save();
        // The wrapped text sits in the middle of the box.
        canvas.translate(textRect.left, textRect.top + (textRect.height() - staticLayout.getHeight()) / 2f);
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
