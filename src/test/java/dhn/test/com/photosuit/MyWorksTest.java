/*
 * Builds My Works scenes from real PNG files and checks them through MyworkActivity,
 * ImageDetailWork and Utils.getMyWorksFromSdcard. saveWork writes each file with its own width and
 * modified time; openViewer grants storage, opens the grid and taps a tile; awaitShown then polls
 * until the drawable with the expected width is on screen, since pictures load off the main
 * thread. Order is newest modified time first, so the first tile is the file with the largest
 * time. Zoom is checked by reading the image matrix after gestures built by touch and doubleTap,
 * and setUp clears the shared static state before every test.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.mywork.ImageDetailWork;
import dhn.test.com.mywork.MyworkActivity;

/**
 * My Works: the saved-work grid, the full-screen viewer and its zoom. A saved work is a
 * PNG in the folder Utils.getMyWorksFromSdcard reads, named with its prefix; each test work has
 * its own width, so the width of the shown drawable tells which one the viewer shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    /**
     * Used both as the folder name under Pictures and as the file name prefix; the listing test
     * shows that only files carrying it count as works.
     */
    private static final String PREFIX = "Teeth Braces Photo Booth";
    /**
     * Always granted or denied together, since the screens need to read and to delete.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Robolectric's application for the current test, filled by setUp and used for permissions,
     * preferences and services.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestStorage.mount();
        // No settings fetch from the home screen and no interstitial left over from another test.
        Utils.setPref(app, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        // Static fields outlive a test; clearing them keeps an ad from standing between a tap and
        // the expected screen.
        LocalBaseActivity.googleInterstitialAd = null;
        LocalBaseActivity.fbInterstitialAd = null;
    }

    // ---- what the screens do ----

    @Test
    public void homeMyWorksButtonOpensGridWithOneTilePerWorkNewestFirst() {
        // Times 1000 and 2000, so b is the newest and comes first.
        saveWork("a", 100, 1000);
        File newest = saveWork("b", 120, 2000);
        // Granted before the home screen is built, so the grid can read storage as soon as it
        // opens.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivWork).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyworkActivity.class.getName(), intent.getComponent().getClassName());

        MyworkActivity works = Robolectric.buildActivity(MyworkActivity.class, intent).setup().visible().get();
        idle();
        RecyclerView grid = works.findViewById(R.id.rv_mywork);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, works.findViewById(R.id.ll_imgNoMedia).getVisibility());
        // Tile 0 opens the newest work, which shows the newest-first order reaches the grid.
        assertEquals(newest.getAbsolutePath(), pathOf(tapTile(works, 0)));
    }

    @Test
    public void tileOpensViewerAndArrowsPageWithDimmedEnds() {
        // Times 1000, 2000 and 3000 give the order 140, 120, 100 by width.
        saveWork("a", 100, 1000);
        saveWork("b", 120, 2000);
        saveWork("c", 140, 3000);
        ImageDetailWork viewer = openViewer(0);
        awaitShown(viewer, 140);
        // At the first picture only the previous arrow is dimmed.
        assertTrue(dimmed(viewer, R.id.img_previous));

        viewer.findViewById(R.id.frm_next).performClick();
        awaitShown(viewer, 120);
        assertFalse(dimmed(viewer, R.id.img_previous));
        assertFalse(dimmed(viewer, R.id.img_next));

        viewer.findViewById(R.id.frm_next).performClick();
        awaitShown(viewer, 100);
        assertTrue(dimmed(viewer, R.id.img_next));
        // Next on the last picture does nothing, so the width stays 100.
        viewer.findViewById(R.id.frm_next).performClick();
        idle();
        assertEquals(100, shownWidth(viewer));

        viewer.findViewById(R.id.frm_previous).performClick();
        awaitShown(viewer, 120);
        assertFalse(dimmed(viewer, R.id.img_next));
    }

    @Test
    public void deleteMovesToNeighbourThenClosesAfterLast() {
        // Order by time: 120 (newest), 110, 100.
        File newest = saveWork("a", 120, 3000);
        File middle = saveWork("b", 110, 2000);
        File oldest = saveWork("c", 100, 1000);
        ImageDetailWork viewer = openViewer(0);
        awaitShown(viewer, 120);

        // The first one deleted: the one after it moves into its place.
        viewer.findViewById(R.id.frmDownload).performClick();
        awaitShown(viewer, 110);
        assertFalse(newest.exists());

        // The last one deleted: the one before it.
        viewer.findViewById(R.id.frm_next).performClick();
        awaitShown(viewer, 100);
        // Deleting the last one moves back to the one before it, 110.
        viewer.findViewById(R.id.frmDownload).performClick();
        awaitShown(viewer, 110);
        assertFalse(oldest.exists());
        assertFalse(viewer.isFinishing());

        // With only one work left, deleting it also closes the viewer.
        viewer.findViewById(R.id.frmDownload).performClick();
        idle();
        assertFalse(middle.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerOpenedWithoutAPictureShowsTheOneAtStart() {
        saveWork("a", 100, 1000);
        saveWork("b", 120, 2000);
        shadowOf(app).grantPermissions(STORAGE);
        // Extras are passed as strings and there is no picture extra; with a at 1000 and b at 2000
        // the list is 120, 100, so start "1" shows width 100.
        Intent intent = new Intent(app, ImageDetailWork.class).putExtra("start", "1").putExtra("total", "2");
        ImageDetailWork viewer = Robolectric.buildActivity(ImageDetailWork.class, intent).setup().visible().get();
        awaitShown(viewer, 100);
    }

    @Test
    public void shareSendsPictureThroughFileProviderWithChooser() {
        File work = saveWork("a", 100, 1000);
        ImageDetailWork viewer = openViewer(0);
        awaitShown(viewer, 100);
        viewer.findViewById(R.id.frmShare).performClick();
        idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's own file provider, and its path ends with the work's
        // file name.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(work.getName()));
    }

    /** Stands in for the system media scanner: it answers every scan with a media-store URI. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path is answered, with the fixed URI that the set-as test looks for.
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/7"));
        }
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void setAsWallpaperOffersSetAsChooser() {
        saveWork("a", 100, 1000);
        ImageDetailWork viewer = openViewer(0);
        awaitShown(viewer, 100);
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://media/external/images/media/7", attach.getData().toString());
    }

    @Test
    public void pinchAndDoubleTapZoomAndUpdateFitsTheNextPicture() {
        // Widths 100 and 60 are both smaller than the view, so each should fit at scale 1.
        saveWork("a", 100, 2000);
        saveWork("b", 60, 1000);
        ImageDetailWork viewer = openViewer(0);
        awaitShown(viewer, 100);
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        // CENTER_INSIDE: a picture smaller than the view keeps its size and is centred.
        assertFit(photo);

        // Two fingers start 180 px apart around the centre; each of the six moves adds 10 px on
        // each side, so the span grows to 300 px, about 1.67 times, well past the 1.1 that is
        // asserted.
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(photo, t, t, MotionEvent.ACTION_DOWN, cx - 90, cy);
        // The pointer index 1 is shifted into the action, so this marks the second finger going
        // down.
        touch(photo, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 90, cy, cx + 90, cy);
        for (int i = 1; i <= 6; i++) {
            touch(photo, t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - 90 - 10 * i, cy, cx + 90 + 10 * i, cy);
        }
        touch(photo, t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 150, cy, cx + 150, cy);
        touch(photo, t, t + 210, MotionEvent.ACTION_UP, cx - 150, cy);
        assertTrue(scale(photo) > 1.1f);

        // A double tap on a zoomed picture returns it to the fit; one on a fitted picture zooms it
        // to 2.
        doubleTap(photo, cx, cy);
        assertFit(photo);
        doubleTap(photo, cx, cy);
        assertEquals(2f, scale(photo), 0.01f);

        // The next picture is fitted again, so the zoom does not carry over.
        viewer.findViewById(R.id.frm_next).performClick();
        awaitShown(viewer, 60);
        assertFit(photo);
    }

    @Test
    public void scanButtonOfTheMissingFolderDialogScansTheStorage() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // A dangling link in the folder's place, so the folder cannot be made and the dialog shows.
        // Constant keeps the storage of the run's first test: a folder there is set aside meanwhile.
        File folder = new File(Constant.storagePath, PREFIX), aside = new File(Constant.storagePath, "aside");
        // Moves any existing works folder out of the way; when there is none, renameTo returns
        // false and the test goes on.
        folder.renameTo(aside);
        // The link points at a name that does not exist, so the folder reads as absent but nothing
        // can be made at its path.
        Files.createSymbolicLink(folder.toPath(), new File(Constant.storagePath, "gone").toPath());
        try {
            MyworkActivity works = Robolectric.buildActivity(MyworkActivity.class).setup().get();
            // The empty result shows the folder could not be made, and the call also shows the
            // dialog whose button is tapped next.
            assertEquals("", Utils.CreateDir(works, true));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Scanning opens no screen; it only passes the storage root to the media scanner.
            assertNull(shadowOf(works).getNextStartedActivity());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Constant.storagePath));
        } finally {
            // delete removes the link itself, after which the set-aside folder goes back in its
            // place.
            folder.delete();
            aside.renameTo(folder);
        }
    }

    // ---- rules underneath ----

    @Test
    public void myWorksAreOnlyPrefixedFilesNewestFirst() throws Exception {
        File old = saveWork("a", 100, 1000);
        File mid = saveWork("b", 100, 2000);
        File newest = saveWork("c", 100, 3000);
        // holiday.png lacks the prefix, so it is left out and the count is 3, not 4.
        assertTrue(new File(old.getParentFile(), "holiday.png").createNewFile());
        ArrayList<FrameData> works = Utils.getMyWorksFromSdcard();
        assertEquals(3, works.size());
        assertEquals(newest.getAbsolutePath(), works.get(0).sdcardPath);
        assertEquals(mid.getAbsolutePath(), works.get(1).sdcardPath);
        assertEquals(old.getAbsolutePath(), works.get(2).sdcardPath);
    }

    @Test
    public void emptyMessageWithoutWorksOrWithoutPermission() {
        // First case: permission granted but no works saved.
        shadowOf(app).grantPermissions(STORAGE);
        MyworkActivity works = Robolectric.buildActivity(MyworkActivity.class).setup().visible().get();
        idle();
        assertEmptyMessage(works);

        saveWork("a", 100, 1000);
        // Second case: a work exists but permission is denied, and the grid still shows the empty
        // message.
        shadowOf(app).denyPermissions(STORAGE);
        works = Robolectric.buildActivity(MyworkActivity.class).setup().visible().get();
        idle();
        assertEmptyMessage(works);
    }

    @Test
    public void offlinePagingAndDeleteWithoutPermissionKeepThePicture() {
        File older = saveWork("a", 100, 1000);
        saveWork("b", 120, 2000);
        ImageDetailWork viewer = openViewer(0);
        awaitShown(viewer, 120);

        // Both mobile and Wi-Fi are reported as disconnected, so a check of either network type
        // finds no connection.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // Offline, paging does nothing and the width stays 120.
        viewer.findViewById(R.id.frm_next).performClick();
        idle();
        assertEquals(120, shownWidth(viewer));

        viewer.findViewById(R.id.frm_previous).performClick();
        // Denied just before the delete tap, so the tap asks for permission instead of removing a
        // file.
        shadowOf(app).denyPermissions(STORAGE);
        viewer.findViewById(R.id.frmDownload).performClick();
        idle();
        assertTrue(older.exists());
        assertNotNull(shadowOf(viewer).getLastRequestedPermission());
    }

    // ---- helpers ----

    /** Writes a real PNG of the given width into the My Works folder, with its modified time. */
    private File saveWork(String name, int width, long modified) {
        // The folder sits under the public Pictures directory and is named after the prefix, made
        // on first use.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PREFIX);
        dir.mkdirs();
        File file = new File(dir, PREFIX + "_" + name + ".png");
        try {
            // The height is always 50; the width is what tells the works apart on screen.
            ImageIO.write(new BufferedImage(width, 50, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The modified time sets the order, with the largest time first.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the grid with storage permission and taps the tile at index; returns the viewer. */
    private ImageDetailWork openViewer(int index) {
        // Granted first, so the grid can list the works.
        shadowOf(app).grantPermissions(STORAGE);
        MyworkActivity works = Robolectric.buildActivity(MyworkActivity.class).setup().visible().get();
        idle();
        Intent intent = tapTile(works, index);
        assertEquals(ImageDetailWork.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageDetailWork.class, intent).setup().visible().get();
    }

    private Intent tapTile(MyworkActivity works, int index) {
        RecyclerView grid = works.findViewById(R.id.rv_mywork);
        // The view holder exists only once the grid is laid out, which visible() and the idle
        // before this call ensure.
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.frmImage01).performClick();
        idle();
        return shadowOf(works).getNextStartedActivity();
    }

    private static String pathOf(Intent intent) {
        // The viewer's intent carries the chosen work as JSON under "Category", which Gson decodes
        // into FrameData.
        return new Gson().fromJson(intent.getStringExtra("Category"), FrameData.class).sdcardPath;
    }

    private static void idle() {
        // Runs only the tasks already due and never moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shownWidth(ImageDetailWork viewer) {
        Drawable d = ((ImageView) viewer.findViewById(R.id.imgFullPhoto)).getDrawable();
        // -1 when nothing is shown, a value that never matches a test width.
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    /** The picture loads on the image loader's threads; waits until the one of that width shows. */
    private static void awaitShown(ImageDetailWork viewer, int width) {
        // Up to 250 rounds of 20 ms of looper time plus 20 ms of real sleep, about 5 s; the final
        // assert reports the width that was shown if it never matched.
        for (int i = 0; i < 250 && shownWidth(viewer) != width; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(width, shownWidth(viewer));
    }

    private boolean dimmed(ImageDetailWork viewer, int id) {
        // A dimmed arrow carries a MULTIPLY filter with the gray color, and PorterDuffColorFilter
        // equality compares both the color and the mode.
        PorterDuffColorFilter gray = new PorterDuffColorFilter(
                ContextCompat.getColor(app, R.color.gray), PorterDuff.Mode.MULTIPLY);
        return gray.equals(((ImageView) viewer.findViewById(id)).getColorFilter());
    }

    private static void assertEmptyMessage(MyworkActivity works) {
        assertEquals(View.VISIBLE, works.findViewById(R.id.ll_imgNoMedia).getVisibility());
        assertEquals(works.getString(R.string.no_download_work),
                ((TextView) works.findViewById(R.id.imgNoMedia)).getText().toString());
        // An empty adapter backs the message, so it is not only the text being shown over stale
        // tiles.
        assertEquals(0, ((RecyclerView) works.findViewById(R.id.rv_mywork)).getAdapter().getItemCount());
    }

    private static float[] values(ImageView v) {
        // The 3x3 image matrix is read row by row into nine values.
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m;
    }

    private static float scale(ImageView v) {
        return values(v)[Matrix.MSCALE_X];
    }

    private static void assertFit(ImageView v) {
        float[] m = values(v);
        Drawable d = v.getDrawable();
        // Fit means scale 1 and a centred picture: a 400 px view with a 100 px drawable gives a
        // translation of 150.
        assertEquals(1f, m[Matrix.MSCALE_X], 0.001f);
        assertEquals((v.getWidth() - d.getIntrinsicWidth()) / 2f, m[Matrix.MTRANS_X], 0.5f);
        assertEquals((v.getHeight() - d.getIntrinsicHeight()) / 2f, m[Matrix.MTRANS_Y], 0.5f);
    }

    private static void doubleTap(View v, float x, float y) {
        // Two taps 100 ms apart, each held for 20 ms, at the same point, so a gesture detector
        // sees them as one double tap.
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t, t + 20, MotionEvent.ACTION_UP, x, y);
        touch(v, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t + 100, t + 120, MotionEvent.ACTION_UP, x, y);
    }

    /** Sends one touch event with a pointer at each (x, y) pair. */
    private static void touch(View v, long down, long time, int action, float... xy) {
        // Each (x, y) pair is one pointer; an odd value left at the end is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0..n-1 in the order the pairs are given.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Built as a touchscreen event with unit precision and no meta state, edge flags or
        // buttons.
        MotionEvent e = MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        // Recycled after dispatch, since the view has handled the event by then.
        e.recycle();
    }
}
