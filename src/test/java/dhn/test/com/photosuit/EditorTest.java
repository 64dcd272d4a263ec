/*
 * Drives the photo editor end to end under Robolectric. Each test starts an activity, takes the
 * intent it launches, builds the next activity from that intent, hands results back by hand, and
 * then samples pixels of the shown picture. The edit history lives in the static
 * LocalBaseActivity.imageArray, whose last entry is the current picture, with imageArrayRedo
 * beside it. tearDown empties both lists and setUp wipes Constant.RootDirPath, so every test
 * begins with no saved pictures or unpacked seed packs. Some work finishes only after real time
 * passes, so checks go through waitFor, which idles the main looper and sleeps until a condition
 * holds.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;

/** The editor: from a picked photo through the pickers, Undo/Redo and Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestStorage.mount();
        // Granted up front, so no activity stops to ask for storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Wiping the root directory makes each seed pack missing again, which
        // seedPacksUnpackOneAtATimeAndOnlyWhenMissing depends on.
        Utils.removeDirectory(new File(Constant.RootDirPath));
    }

    @After
    public void tearDown() {
        // Both lists are static and outlive the activities; without this, the next test's history
        // would start with this test's pictures.
        LocalBaseActivity.imageArray.clear();
        LocalBaseActivity.imageArrayRedo.clear();
    }

    /** A gallery app's provider: answers the DATA column with the URI's path. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{u.getPath()});
            return c;
        }
        public String getType(Uri u) { return "image/png"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, before the final
        // check fails with "timed out".
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    static void write(OutputStream out, int color) throws Exception {
        // A 40x30 PNG of one colour; write closes the stream it is given.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static String png(String name, int color) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        write(new FileOutputStream(f), color);
        return f.getAbsolutePath();
    }

    static Bitmap shown(Activity a, int id) {
        ImageView iv = (ImageView) a.findViewById(id);
        // Null until a bitmap is set, which keeps waitFor polling.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    /**
     * Each channel must be within 8 either way, wide enough for the rounding of a 16-bit RGB_565
     * picture.
     */
    static boolean near(int p, int color) {
        return Math.abs(Color.red(p) - Color.red(color)) < 9 && Math.abs(Color.green(p) - Color.green(color)) < 9
                && Math.abs(Color.blue(p) - Color.blue(color)) < 9;
    }

    /** Waits until the image view's centre shows the colour (RGB_565 tolerance). */
    static void assertShows(final Activity a, int id, final int color) throws Exception {
        waitFor(() -> {
            Bitmap b = shown(a, id);
            return b != null && near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), color);
        });
    }

    static void assertShows(Activity dash, int color) throws Exception {
        assertShows(dash, R.id.img_picture, color);
    }

    static int centre(String uri) {
        Bitmap b = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static String current() {
        return LocalBaseActivity.imageArray.get(LocalBaseActivity.imageArray.size() - 1);
    }

    ActivityController<DashActivity> dashController(String photo) {
        // visible() attaches the window, so the views are laid out and drawn.
        return Robolectric.buildActivity(DashActivity.class,
                new Intent(app, DashActivity.class).putExtra("image_uri", photo)).setup().visible();
    }

    DashActivity dash(String photo) {
        return dashController(photo).get();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** MainActivity's result for the request it started reaches the editor it opens. */
    DashActivity openFromMain(MainActivity main, Intent result) throws Exception {
        // Takes the pending request and answers it with RESULT_OK and the given data. It then
        // expects MainActivity to start DashActivity and builds it from that intent.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, result);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(DashActivity.class, open).setup().visible().get();
    }

    @Test
    public void galleryPickWithFileOrContentUriOpensTheEditorShowingIt() throws Exception {
        // Registers Gallery under the authority that the content URI below uses.
        Robolectric.setupContentProvider(Gallery.class, "editortest.gallery");
        String red = png("red.png", Color.RED), blue = png("blue.png", Color.BLUE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.ivSelectPic);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        assertShows(openFromMain(main, new Intent().setData(Uri.fromFile(new File(red)))), Color.RED);
        assertEquals("file://" + red, current());

        // Clearing the history between picks makes current() refer to the second pick alone.
        tearDown();
        tap(main, R.id.ivSelectPic);
        assertShows(openFromMain(main, new Intent().setData(Uri.parse("content://editortest.gallery" + blue))), Color.BLUE);
        assertEquals("file://" + blue, current());
    }

    @Test
    public void cameraPhotoOpensTheEditorShowingIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.ivCamera);
        Intent capture = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is asked to write into a URI from the app's own provider authority.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("dhn.test.com.photosuit.provider", out.getAuthority());
        // Writes a green PNG to that URI as a camera app would. The result then carries no data,
        // so the editor has to read the output URI.
        write(app.getContentResolver().openOutputStream(out), Color.GREEN);
        assertShows(openFromMain(main, null), Color.GREEN);
    }

    /** Taps a picker button, opens the picker (after its seed pack is unpacked), taps the first
     * picture of the first tab and saves in StickerEditActivity; returns the sorted tab titles. */
    String[] compose(DashActivity dash, int button) throws Exception {
        ShadowActivity sd = shadowOf(dash);
        int before = LocalBaseActivity.imageArray.size();
        tap(dash, button);
        // The picker starts only after the seed pack is unpacked, so this waits for it.
        waitFor(() -> sd.peekNextStartedActivity() != null);
        Intent pick = sd.getNextStartedActivity();
        assertEquals(current(), pick.getStringExtra(Constant.image_path));
        // The picker's class comes from the intent, so the same steps serve both braces and
        // stickers.
        Class<? extends Activity> cls = Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = Robolectric.buildActivity(cls, pick).setup().visible().get();
        // Idling lets the picker fill its tabs and first page.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) picker.findViewById(R.id.tabs);
        // Folders come in listFiles order.
        String[] titles = {tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()};
        // Sorting makes the check independent of listFiles order.
        Arrays.sort(titles);
        View page = ((ViewPager) picker.findViewById(R.id.viewpager)).findViewWithTag("View0");
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount()); // the thumbnail file is not offered
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frmImage01).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        // Picking a picture finishes the picker and opens StickerEditActivity.
        assertTrue(picker.isFinishing());
        Activity editor = Robolectric.buildActivity(StickerEditActivity.class, edit).setup().visible().get();
        // Two seconds of looper time let the editor finish its delayed set-up before Save is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(editor, R.id.img_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(before + 1, LocalBaseActivity.imageArray.size());
        // The sticker lands in the middle of the picture the editor now shows.
        assertEquals(centre(edit.getStringExtra("sticker_path")), centre(current()));
        assertShows(dash, centre(current()));
        return titles;
    }

    @Test
    public void bracesAndStickersPickersComposeOntoThePicture() throws Exception {
        DashActivity dash = dash(png("photo.png", Color.RED));
        assertArrayEquals(new String[]{"Colour", "Metal"}, compose(dash, R.id.btn_braces));
        assertArrayEquals(new String[]{"Hearts", "Stars"}, compose(dash, R.id.btn_stickers));
        // Two compositions follow the original, so the second saved picture is Image_2 under
        // Temp/TempImage.
        assertTrue(current().endsWith("Temp/TempImage/Image_2.png"));
    }

    @Test
    public void textSaveShowsThePictureWithTheText() throws Exception {
        DashActivity dash = dash(png("photo.png", Color.WHITE));
        tap(dash, R.id.btn_text);
        // The text editor is started for a result, unlike the pickers.
        ShadowActivity.IntentForResult open = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(current(), open.intent.getStringExtra(Constant.image_path));
        TextActivity text = Robolectric.buildActivity(TextActivity.class, open.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The text entry dialog opens by itself once the two seconds have passed.
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.text)).setText("BRACES");
        entry.findViewById(R.id.done).performClick();
        tap(text, R.id.ll_img_save);
        shadowOf(Looper.getMainLooper()).idle();
        // Separately built activities are not linked, so the text editor's result is handed to
        // DashActivity by hand.
        shadowOf(dash).receiveResult(open.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertTrue(current().endsWith("Image_1.png"));
        waitFor(() -> { // dark text on the white photo
            Bitmap b = shown(dash, R.id.img_picture);
            if (b == null) return false;
            for (int x = 0; x < b.getWidth(); x++)
                for (int y = 0; y < b.getHeight(); y++)
                    if (Color.red(b.getPixel(x, y)) < 80) return true;
            return false;
        });
    }

    void sendSticker(String path) {
        // A global ACTION_DASH broadcast carrying sticker_path adds that picture to the editor's
        // history, as the later steps show; idling delivers it.
        app.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", path));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void undoAndRedoStepThroughTheHistory() throws Exception {
        String red = png("red.png", Color.RED);
        DashActivity dash = dash(red);
        tap(dash, R.id.btn_undo); // nothing to undo or redo: nothing changes
        tap(dash, R.id.btn_redo);
        assertEquals(Arrays.asList("file://" + red), LocalBaseActivity.imageArray);
        sendSticker("file://" + png("blue.png", Color.BLUE));
        assertShows(dash, Color.BLUE);
        tap(dash, R.id.btn_undo);
        assertShows(dash, Color.RED);
        // Undo at the first picture keeps one entry in the history and keeps the blue picture for
        // Redo.
        tap(dash, R.id.btn_undo);
        assertEquals(1, LocalBaseActivity.imageArray.size());
        tap(dash, R.id.btn_redo);
        assertShows(dash, Color.BLUE);
        tap(dash, R.id.btn_redo);
        assertEquals(2, LocalBaseActivity.imageArray.size());
        // A new picture after an Undo ends the redo chain.
        tap(dash, R.id.btn_undo);
        sendSticker("file://" + png("green.png", Color.GREEN));
        assertShows(dash, Color.GREEN);
        tap(dash, R.id.btn_redo);
        // Green replaced blue as the second entry, and blue can no longer be redone.
        assertEquals(2, LocalBaseActivity.imageArray.size());
        assertTrue(LocalBaseActivity.imageArrayRedo.isEmpty());
    }

    @Test
    public void saveLandsInMyWorksAndSaveImageActivitySharesIt() throws Exception {
        DashActivity dash = dash(png("photo.png", Color.GREEN));
        // Save writes the picture out and opens the next screen with its path under image_path.
        tap(dash, R.id.btn_save);
        Intent open = shadowOf(dash).getNextStartedActivity();
        String saved = open.getStringExtra("image_path");
        assertTrue(new File(saved).getName().startsWith("Teeth Braces Photo Booth"));
        boolean listed = false;
        // The saved file is among the pictures that the My Works list reads from external storage.
        for (FrameData work : Utils.getMyWorksFromSdcard()) listed |= work.sdcardPath.equals(saved);
        assertTrue(listed);

        // Installing a package named com.whatsapp makes its share button visible; the buttons for
        // packages that are not installed stay GONE.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        SaveImageActivity save = Robolectric.buildActivity(SaveImageActivity.class, open).setup().visible().get();
        assertShows(save, R.id.crop_photo, Color.GREEN);
        assertEquals(View.VISIBLE, save.findViewById(R.id.share_whatup).getVisibility());
        for (int id : new int[]{R.id.share_facebook, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter})
            assertEquals(View.GONE, save.findViewById(id).getVisibility());
        tap(save, R.id.share_whatup);
        Intent send = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream decodes to the green picture.
        assertTrue(near(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream)).getPixel(5, 5), Color.GREEN));
        tap(save, R.id.share_other);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(save).getNextStartedActivity().getAction());
        tap(save, R.id.iv_close);
        // Idling lets the close step finish, through an interstitial if one shows, before
        // MainActivity is started.
        shadowOf(Looper.getMainLooper()).idle(); // after the interstitial, if one shows
        assertEquals(MainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    // The rules underneath.

    void notice(String json) {
        // Sent locally, with the package name prefixed to both the action and the extra key; the
        // extra carries the JSON notice.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getPackageName() + ".UPDATE_ACTION")
                .putExtra(app.getPackageName() + ".SPLASH_DATA", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverNoticesReachTheEditor() throws Exception {
        DashActivity dash = dash(png("photo.png", Color.RED));
        // Status 1 with update_app set shows the update dialog. Its button opens update_url and
        // closes the dialog while the editor stays open.
        notice("{\"statuscode\":1,\"meta_values\":{\"update_app\":1,\"update_url\":\"http://example.invalid/app\"}}");
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.txt_update).performClick();
        assertEquals(Uri.parse("http://example.invalid/app"), shadowOf(dash).getNextStartedActivity().getData());
        assertFalse(update.isShowing());
        assertFalse(dash.isFinishing());

        // Status 3 shows an alert whose positive button finishes the editor.
        notice("{\"statuscode\":3}");
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void leavingTheEditorDropsItsPicturesButRecreatingKeepsThem() throws Exception {
        ActivityController<DashActivity> c = dashController(png("photo.png", Color.RED));
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // SaveFinalEffectImage saves the blue bitmap and returns its path, which is then sent as
        // the new picture.
        sendSticker(Utils.SaveFinalEffectImage(app, blue, "1"));
        tap(c.get(), R.id.btn_undo);
        // The history is static, so it survives recreate: the new activity shows red, and Redo
        // still brings back blue.
        c.recreate();
        assertShows(c.get(), Color.RED);
        tap(c.get(), R.id.btn_redo);
        assertShows(c.get(), Color.BLUE);
        // Back followed by destroy removes the Temp directory and empties the history.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        assertFalse(new File(Constant.RootDirPath + "Temp").exists());
        assertTrue(LocalBaseActivity.imageArray.isEmpty());
    }

    @Test
    public void seedPacksUnpackOneAtATimeAndOnlyWhenMissing() throws Exception {
        DashActivity dash = dash(png("photo.png", Color.RED));
        tap(dash, R.id.btn_braces);
        // The second tap comes while the braces pack is unpacking, and it starts nothing.
        tap(dash, R.id.btn_stickers); // ignored while the braces pack unpacks
        waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        assertEquals(PiercingActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(dash).getNextStartedActivity());
        // Only the braces pack is unpacked: the stickers folder is never created and the zip is
        // gone afterwards.
        assertFalse(new File(Constant.RootDirPath + "stickers").exists());
        assertFalse(new File(Constant.RootDirPath + "braces_sticker.zip").exists());
        assertTrue(new File(Constant.RootDirPath + "braces_sticker/01_metal/thumb.data").exists());
        // With the pack present, the picker starts without any wait.
        tap(dash, R.id.btn_braces); // the pack is there: the picker opens at once
        assertEquals(PiercingActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }
}
