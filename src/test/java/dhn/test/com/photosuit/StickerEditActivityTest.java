/*
 * Drives StickerEditActivity under Robolectric with native graphics. setUp writes a 40x40 red
 * sticker PNG and a 200x100 blue photo, launches the activity with both, and waits until the
 * sticker is placed and the photo fitted. Tests act through touches, clicks and the seek bar, then
 * run the main looper so posted work finishes. They check the picture written on save by decoding
 * it from the path in the last broadcast. The static helpers touch, waitFor, photo, decode and png
 * are reused by TextActivityTest.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dhn.test.android.stickerview.StickerEngineTest;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.utils.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A braces or sticker picture on the photo, StickerEditActivity opened the way the pack pickers'
 * RecyclerAdapter opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditActivityTest {
    /**
     * Robolectric's application for the running test; its shadow records the broadcasts that
     * assertSavedAndSent reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StickerEditActivity activity;
    private StickerView stickerView;

    @Before
    public void setUp() throws Exception {
        // Red and fully opaque, so any pixel of the saved picture tells sticker from photo; png
        // creates the folders under Constant.RootDirPath if they are missing.
        File sticker = png(new File(Constant.RootDirPath, "stickers/01_red/sticker.data"), 40, 40, Color.RED);
        Intent intent = new Intent(app, StickerEditActivity.class)
                .putExtra("sticker_path", sticker.getAbsolutePath())
                .putExtra(Constant.image_path, photo(Color.BLUE))
                .putExtra("isFromTattoo", true);
        // setup() runs create, start and resume; visible() attaches the window so views are
        // measured and laid out, which the height checks rely on.
        activity = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().visible().get();
        stickerView = (StickerView) activity.findViewById(R.id.sticker_view);
        // Waits for the sticker to exist and for the photo view to be at most 200 px tall, that
        // is, fitted to the 200x100 photo.
        waitFor(() -> activity.drawableSticker != null && activity.findViewById(R.id.img_sticker).getHeight() <= 200);
    }

    @Test
    public void stickerIsDraggedFadedAndSavedWithThePhoto() {
        // The frame is fitted to the 2:1 photo and the sticker sits in its middle.
        assertEquals(stickerView.getWidth() / 2, stickerView.getHeight());
        PointF centre = StickerEngineTest.centreOf(activity.drawableSticker);
        // One pixel of slack allows for rounding in the fit.
        assertEquals(stickerView.getWidth() / 2f, centre.x, 1);
        // A full down, move, up gesture moves the sticker 50 px to the right; starting at its
        // centre keeps the touch away from the corner icons.
        touch(stickerView, MotionEvent.ACTION_DOWN, centre.x, centre.y);
        touch(stickerView, MotionEvent.ACTION_MOVE, centre.x + 50, centre.y);
        touch(stickerView, MotionEvent.ACTION_UP, centre.x + 50, centre.y);
        PointF moved = StickerEngineTest.centreOf(activity.drawableSticker);
        // Half a pixel of slack: the finger's 50 px move maps one to one onto the sticker's
        // position.
        assertEquals(centre.x + 50, moved.x, 0.5f);
        ((SeekBar) activity.findViewById(R.id.seekbar_adjust)).setProgress(128);

        // Save comes after the seek bar change, so the capture shows the faded sticker.
        activity.findViewById(R.id.img_save).performClick();
        // Runs the work the save posted to the main thread, so the broadcasts and finish checked
        // next have happened.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = assertSavedAndSent();
        // Sampled at the dragged sticker's new centre.
        int half = saved.getPixel((int) moved.x, (int) moved.y);
        // A source-over blend of full red over full blue gives red and blue channels that sum to
        // 255: here red near 128 and blue near 127. The slack of 10 covers rounding.
        assertEquals(128, Color.red(half), 10);
        assertEquals(127, Color.blue(half), 10);
        // A pixel far from the sticker keeps the photo's blue exactly, since PNG is lossless.
        assertEquals(Color.BLUE, saved.getPixel(3, 3));
        // Locked for the capture: no delete icon at the sticker's corner.
        assertEquals(Color.BLUE, saved.getPixel((int) moved.x - 25, (int) moved.y - 25));
    }

    @Test
    public void backAsksFirstAndTheDialogsSaveSavesToo() {
        // The first back press does not leave; it shows the save prompt.
        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Closing the prompt dismisses it and keeps the editor open.
        prompt.findViewById(R.id.iv_close_dialog).performClick();
        assertTrue(!prompt.isShowing() && !activity.isFinishing());
        activity.onBackPressed();
        // The second back press shows a fresh prompt, again taken as the latest dialog; its save
        // button follows the same path as the toolbar save.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker was neither moved nor faded, so the centre of the saved picture is pure red.
        assertEquals(Color.RED, assertSavedAndSent().getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2));
    }

    @Test
    public void deletingTheStickerLeavesWithoutThePrompt() {
        // The first x,y pair from cornersOf is the corner whose icon deletes the sticker; a down
        // and up there is a tap on it.
        float[] corners = StickerEngineTest.cornersOf(activity.drawableSticker);
        touch(stickerView, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(stickerView, MotionEvent.ACTION_UP, corners[0], corners[1]);
        // Lets callbacks posted by the removal run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StickerEngineTest.stickersOf(stickerView).isEmpty());
        // None of the dialogs shown may be the save prompt: with no sticker left, the activity
        // finishes without asking.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.txt_save));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAStickerTheGivenPhotoShowsAndTheSeekBarIsHarmless() throws Exception {
        // No sticker_path extra here. The given photo is green, unlike the blue one setUp placed
        // as newest, so the colour proves which picture was loaded.
        String given = "file://" + png(new File(app.getFilesDir(), "given.png"), 200, 100, Color.GREEN);
        Intent intent = new Intent(app, StickerEditActivity.class).putExtra(Constant.image_path, given);
        // A second activity built in the same test; setUp's activity stays running beside it.
        StickerEditActivity bare = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().visible().get();
        ImageView photo = (ImageView) bare.findViewById(R.id.img_sticker);
        // Only the drawable is waited for, since no sticker will ever appear.
        waitFor(() -> photo.getDrawable() != null);
        // The passed photo, not the editor's newest (blue) picture.
        assertEquals(Color.GREEN, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
        ((SeekBar) bare.findViewById(R.id.seekbar_adjust)).setProgress(100);
        // Moving the seek bar with no sticker must neither throw nor add one.
        assertTrue(StickerEngineTest.stickersOf((StickerView) bare.findViewById(R.id.sticker_view)).isEmpty());
    }

    private Bitmap assertSavedAndSent() {
        // The save's two broadcasts must be the last ones sent: finish first, then dash.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("ACTION_STICKER_FINISH", sent.get(sent.size() - 2).getAction());
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        String path = dash.getStringExtra("sticker_path");
        assertTrue(path.startsWith("file://" + Constant.RootDirPath));
        assertTrue(activity.isFinishing());
        Bitmap saved = decode(path.substring("file://".length()));
        // The capture has the editor frame's width.
        assertEquals(stickerView.getWidth(), saved.getWidth());
        return saved;
    }

    static void touch(View view, int action, float x, float y) {
        // One timestamp serves as both down time and event time; the last argument is metaState 0,
        // meaning no modifier keys.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /** Lets the picture loads and the activity's delayed fit run. */
    static void waitFor(BooleanSupplier loaded) throws InterruptedException {
        // At most 500 rounds, each advancing the looper clock 20 ms and sleeping 10 ms of real
        // time so work on other threads can progress. The condition is checked before each round,
        // so a condition that is already true skips the loop.
        for (int i = 0; i < 500 && !loaded.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A further 1200 ms run in every case for the activity's delayed fit; a timeout does not
        // fail here, so the caller's assertions catch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    /** Storage granted and a 200x100 photo as the editor's newest picture; gives its URI. */
    static String photo(int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted on the shadow application before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // imageArray is static, so pictures left by earlier tests are cleared first; the photo
        // then becomes the only and newest entry.
        LocalBaseActivity.imageArray.clear();
        LocalBaseActivity.imageArray.add("file://" + png(new File(app.getFilesDir(), "photo.png"), 200, 100, color));
        return LocalBaseActivity.imageArray.get(0);
    }

    static Bitmap decode(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Wraps read failures in AssertionError, so a missing file fails the test and callers
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    static File png(File file, int w, int h, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel gets the one colour, so any pixel can be checked.
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so decoded pixels match the colour exactly; PNG ignores the quality
        // value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
