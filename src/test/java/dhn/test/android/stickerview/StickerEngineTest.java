/*
 * Exercises StickerView under Robolectric by passing synthetic MotionEvents straight to
 * onTouchEvent, then checking the sticker's mapped bound, centre and corners, the pixels the view
 * draws, and the listener callbacks it fires. setUp lays out a 400x400 view, installs the icons
 * and a proxy listener that appends each callback name to calls, and adds the starting sticker.
 * log() drains calls, so each check on it sees only what happened since the previous one. tap and
 * drag move a shared fake clock forward before each gesture, so event times keep rising.
 */
package dhn.test.android.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sticker engine's rules on a 400x400 view with a 100x100 sticker in the middle: its corners
 * are at 150 and 250, so delete sits at (150,150), flip/edit at (250,150) and zoom at (250,250).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEngineTest {
    private StickerView view;
    private DrawableSticker sticker;
    private final List<String> calls = new ArrayList<>();
    /**
     * Fake event time in milliseconds. Each tap adds 50 and each drag adds 1000, so two taps in a
     * row start 50 ms apart, which the view reports as a double tap, while a drag starts well
     * clear of the gesture before it.
     */
    private long clock = 1000;

    /** The stickers a view holds, for the activity tests. */
    public static List<Sticker> stickersOf(StickerView v) {
        // Reads the view's private stickers field by reflection, since the view offers no accessor
        // for it.
        return ReflectionHelpers.getField(v, "stickers");
    }

    public static PointF centreOf(Sticker s) {
        return s.getMappedCenterPoint();
    }

    /** Left-top, right-top, left-bottom, right-bottom corners on the view, as x, y pairs. */
    public static float[] cornersOf(Sticker s) {
        return s.getMappedBoundPoints();
    }

    public static TextPaint paintOf(TextSticker s) {
        return ReflectionHelpers.getField(s, "textPaint");
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickerView(activity, null);
        // Measuring and laying out at exactly 400x400 before any sticker is added gives addSticker
        // the size it centres against, which is why the first sticker lands at 150..250.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.configStickerIcons();
        // Records each callback's name without its "onSticker" prefix.
        view.setOnStickerOperationListener((StickerView.OnStickerOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.OnStickerOperationListener.class},
                (proxy, method, args) -> calls.add(method.getName().substring(9)) ? null : null));
        // Adding the red square fires Added. Checking and draining it here leaves calls empty, so
        // each test's first log() holds only its own callbacks.
        sticker = square(100, Color.RED);
        view.addSticker(sticker);
        assertEquals("Added", log());
    }

    @Test
    public void addCentresSelectsAndReportsAndTransformFitsHalfTheView() {
        assertEquals(new RectF(150, 150, 250, 250), sticker.getMappedBound());
        DrawableSticker big = square(800, Color.BLUE);
        // An 800-wide sticker placed with POSITION_CENTER is scaled by 0.5 to fill the whole view.
        view.addSticker(big, StickerView.POSITION_CENTER);
        assertEquals(new RectF(0, 0, 400, 400), big.getMappedBound());
        // transformSticker refits it to half the view: 800 scaled by 0.25 is 200 wide, and centred
        // at 200 it spans 100..300.
        view.transformSticker(big);
        assertEquals(new RectF(100, 100, 300, 300), big.getMappedBound());
    }

    @Test
    public void tapsAndDragReportTheirCallbacks() {
        tap(200, 200);
        tap(200, 200);
        assertEquals("TouchedDown,Clicked,TouchedDown,Clicked,DoubleTapped", log());
        // Moving the centre by (60, 30) drags the sticker to 210..310 by 180..280, reporting
        // DragFinished and no Clicked.
        drag(200, 200, 260, 230);
        assertEquals("TouchedDown,DragFinished", log());
        assertEquals(new PointF(260, 230), sticker.getMappedCenterPoint());
        // A touch beside every sticker selects none, so the icons are gone.
        tap(20, 20);
        // (212,182) is beside the moved sticker's left-top corner (210,180), where the delete icon
        // would be, yet this touch reports a plain click.
        tap(212, 182);
        assertEquals("TouchedDown,Clicked", log());
    }

    @Test
    public void twoFingersScaleAndRotateAroundTheirMiddle() {
        long t = clock;
        send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 170, 200, 0));
        // The second finger is pointer index 1, encoded in the action bits. The fingers are 60
        // apart, with their middle on the sticker centre (200,200).
        send(twoFinger(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 200, 230, 200));
        // Twice as far apart and turned by 90 degrees.
        send(twoFinger(t, MotionEvent.ACTION_MOVE, 200, 140, 200, 260));
        // The fingers end 120 apart, twice the starting distance. The line between them has turned
        // from horizontal to vertical, with its middle still at (200,200).
        send(twoFinger(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 140, 200, 260));
        send(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 200, 140, 0));
        assertEquals("TouchedDown,ZoomFinished", log());
        RectF bound = sticker.getMappedBound();
        assertEquals(200, bound.width(), 0.5f);
        assertEquals(new PointF(200, 200), sticker.getMappedCenterPoint());
        // Once doubled, the left-top corner sits at (-100,-100) from the centre. A quarter turn
        // clockwise in screen coordinates maps (x, y) to (-y, x), giving (100,-100), which is
        // (300,100) on the view.
        float[] p = sticker.getMappedBoundPoints();
        // Left-top corner after a quarter turn clockwise: (300, 100).
        assertEquals(300, p[0], 0.5f);
        assertEquals(100, p[1], 0.5f);
    }

    @Test
    public void zoomFlipEditAndDeleteIcons() {
        // Dragging the zoom icon from (250,250) to (300,300) doubles its distance from the centre,
        // from about 70.7 to 141.4. The sticker becomes 200 wide and spans 100..300, so its
        // right-top corner, the flip icon, is at (300,100).
        drag(250, 250, 300, 300);
        assertEquals("ZoomFinished", log());
        assertEquals(200, sticker.getMappedBound().width(), 0.5f);
        tap(300, 100);
        assertTrue(sticker.isFlipped());
        view.configTextIcons();
        // After configTextIcons the same corner holds the edit icon: the tap reports EditClick and
        // leaves the flip as it was.
        tap(300, 100);
        assertTrue(sticker.isFlipped());
        tap(100, 100);
        assertEquals("Flipped,EditClick,Deleted", log());
        assertTrue(stickersOf(view).isEmpty());
        tap(200, 200);
        assertEquals("", log());
    }

    @Test
    public void lockedIgnoresTouchesAndDrawsNoBorderOrIcons() {
        // (150,140) is on the delete icon, above the sticker; (200,149) on the border.
        Bitmap open = render();
        assertEquals(0xD3, Color.red(open.getPixel(150, 140)), 12);
        assertNotEquals(0, open.getPixel(200, 149));
        view.setLocked(true);
        drag(200, 200, 300, 300);
        tap(150, 150);
        assertEquals("", log());
        assertEquals(new PointF(200, 200), sticker.getMappedCenterPoint());
        Bitmap locked = render();
        // render starts from a transparent bitmap, so 0 means nothing was drawn there: no icon and
        // no border, while the sticker body still draws red.
        assertEquals(0, locked.getPixel(150, 140));
        assertEquals(0, locked.getPixel(200, 149));
        assertEquals(Color.RED, locked.getPixel(200, 200));
    }

    @Test
    public void constrainedKeepsTheStickerInside() {
        drag(200, 200, 390, 10);
        assertEquals(new RectF(340, -40, 440, 60), sticker.getMappedBound());
        // A resize keeps it where it was against the middle.
        view.layout(0, 0, 400, 300);
        // The height drops from 400 to 300 and the middle moves from y 200 to 150. The sticker
        // moves up by 50, and x stays put because the width is unchanged.
        assertEquals(new RectF(340, -90, 440, 10), sticker.getMappedBound());
        view.setConstrained(true);
        // Grabbing (390,-40) inside the sticker and moving by (5,5) would give 345..445 by
        // -85..15. Constrained, the sticker is pushed back into the view at 300..400 by 0..100.
        drag(390, -40, 395, -35);
        assertEquals(new RectF(300, 0, 400, 100), sticker.getMappedBound());
    }

    @Test
    public void replaceKeepsPlacementSizeRotationAndFlip() {
        drag(200, 200, 220, 240);
        // The sticker now centres on (220,240). Dragging its zoom corner from (270,290) to
        // (320,340) doubles the corner's distance from the centre, making it 200 wide at 120..320
        // by 140..340, so (320,140) is the flip icon.
        drag(270, 290, 320, 340);
        tap(320, 140);
        DrawableSticker small = square(50, Color.GREEN);
        // The 50x50 replacement comes out 100 wide: it keeps the factor of 2, not the 200-pixel
        // width on screen. It also takes over the centre and the flip.
        view.replace(small);
        assertEquals(new PointF(220, 240), small.getMappedCenterPoint());
        assertEquals(100, small.getMappedBound().width(), 0.5f);
        assertTrue(small.isFlipped());
        assertEquals(Collections.singletonList(small), stickersOf(view));
    }

    @Test
    public void textIsSizedToItsBoxBetweenMinAndMax() {
        TextSticker text = new TextSticker(view.getContext());
        text.setDrawable(shape(320, 120, 0));
        text.setMinTextSize(20f);
        text.setText("Hi");
        text.resizeText();
        assertEquals(30f, paintOf(text).getTextSize(), 0.01f);
        // Ten copies of "words ", 60 characters, made by replacing each of ten NUL characters.
        String words = new String(new char[10]).replace("\0", "words ");
        text.setText(words);
        // This text no longer fits at 30, so resizeText lowers the size to a value strictly
        // between 30 and the minimum of 20. Twice as much text is then held at 20.
        text.resizeText();
        float fitted = paintOf(text).getTextSize();
        assertTrue(fitted < 30f && fitted > 20f);
        text.setText(words + words);
        text.resizeText();
        assertEquals(20f, paintOf(text).getTextSize(), 0.01f);
    }

    /** The callbacks since the last call, in order. */
    private String log() {
        // Joins and then clears, so a second call in a row returns an empty string.
        String log = String.join(",", calls);
        calls.clear();
        return log;
    }

    private Bitmap render() {
        // ARGB_8888 starts fully transparent, so any pixel the view does not draw reads as 0.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static DrawableSticker square(int size, int color) {
        return new DrawableSticker(shape(size, size, color));
    }

    private static ShapeDrawable shape(int w, int h, int color) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(w);
        drawable.setIntrinsicHeight(h);
        return drawable;
    }

    private void tap(float x, float y) {
        long t = clock += 50;
        send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        send(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void drag(float x1, float y1, float x2, float y2) {
        long t = clock += 1000;
        send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        send(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        send(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private void send(MotionEvent event) {
        view.onTouchEvent(event);
        event.recycle();
    }

    private static MotionEvent twoFinger(long t, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1 match the pointer indices. For POINTER_DOWN and POINTER_UP, the
        // action passed in already carries index 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xy = {x0, y0, x1, y1};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Two pointers, no meta or button state, precision 1 on both axes, and zero for device,
        // edge flags, source and flags. The event time is 5 ms after the down time t.
        return MotionEvent.obtain(t, t + 5, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
