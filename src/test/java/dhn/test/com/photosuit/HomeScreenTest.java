/*
 * Drives MainActivity under Robolectric through its start, its buttons, the storage permission
 * gate and the hand-off of a chosen or captured picture to DashActivity. Each test begins in
 * setUp, which prepares storage, stores today's date under LAST_META_DATE and clears both static
 * interstitials, and then builds the activity with start(). The main looper is paused, so time
 * moves only through idle. next runs the looper briefly and then reads the screen the activity
 * opened, so each click that should open a screen is followed by a call to next. Preferences last
 * for the whole test, so a count such as app_open_count carries over between the several start()
 * calls of one test.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.CustomExceptionHandler;
import dhn.test.android.utils.ExitStrategy;
import dhn.test.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

/**
 * The start, the home screen's buttons, the storage permission gate and the way from a
 * picked or captured picture to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Robolectric's application for the current test; setUp fills it before every test, and the
     * preference, network and permission helpers all go through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestStorage.mount();
        // No settings fetch (the server is not part of these tests) and no interstitial left over
        // from another test.
        Utils.setPref(app, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        // Both fields are static and so outlive a single test; clearing them keeps an ad from
        // standing between a click and the screen that next expects.
        LocalBaseActivity.googleInterstitialAd = null;
        LocalBaseActivity.fbInterstitialAd = null;
    }

    /**
     * Runs create, start and resume and returns a new instance on every call, while the
     * preferences stay, which is how the rate-prompt test counts launches.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every post that falls due in
     * that span; 3100 is used to get past a 3 s delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clears both the active network info and the network list, so a connectivity check by either
     * route finds nothing.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
    }

    /**
     * Grants both storage permissions at once, so permission checks pass without a request.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The next screen the activity opened, once an interstitial in between has closed. */
    private static Intent next(Activity a) {
        // A 10 ms idle lets posted work run before the queue of started activities is read;
        // getNextStartedActivity also removes what it returns, so each call sees only newer
        // starts.
        idle(10);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void startSeedsPrefsShowsHomeAndInstallsCrashHandler() {
        // Removes the date that setUp stored, so this start is not told that today's settings were
        // already fetched.
        Utils.delPref(app, "LAST_META_DATE");
        // Checked before start(), so these hold for what the application set up before any
        // activity existed.
        assertTrue(Utils.getPref(app, "User_Agent", "").endsWith("(1;1.0)"));
        assertTrue(ImageLoader.getInstance().isInited());
        MainActivity a = start();
        // Defaults seeded on a first launch; app_open_count is 1 after this single start.
        assertEquals(5, Utils.getPref(a, "rate_us_count", 0));
        assertEquals(7, Utils.getPref(a, "interstitial_position", 0));
        assertEquals(5, Utils.getPref(a, "direct_position", 0));
        assertEquals(100, Utils.getPref(a, "google_ad_ratio", 0));
        assertEquals(1, Utils.getPref(a, "app_open_count", 0));
        // progress_ad_count is only known to fall in 5..7, so its range is checked rather than one
        // value.
        int target = Utils.getPref(a, "progress_ad_count", 0);
        assertTrue(target >= 5 && target <= 7);
        for (int id : new int[]{R.id.ivSelectPic, R.id.ivCamera, R.id.ivWork, R.id.ivRate, R.id.ivShare, R.id.ivFeedback, R.id.tvprivacy_policy}) {
            assertTrue(a.findViewById(id).isShown());
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
    }

    @Test
    public void rateShareFeedbackAndPrivacyButtons() throws Exception {
        // A mail app whose name says Gmail is preferred for the feedback mail.
        ComponentName gmail = new ComponentName("com.example.mail.gm", "com.example.mail.GmailCompose");
        // Registers the mail activity and, below, an ACTION_SEND text/plain filter for it, so a
        // query for text senders finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        MainActivity a = start();

        a.findViewById(R.id.ivRate).performClick();
        // Tapping Rate sets the count to -1; the rate-prompt test shows that -1 keeps the prompt
        // from coming back.
        assertEquals(-1, Utils.getPref(a, "app_open_count", 0));
        assertEquals("market://details?id=dhn.test.com.photosuit", next(a).getDataString());

        a.findViewById(R.id.ivShare).performClick();
        // Share goes through a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=dhn.test.com.photosuit"));

        a.findViewById(R.id.ivFeedback).performClick();
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(a.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The component is the registered mail activity, so the feedback intent was aimed at it
        // directly instead of going through a chooser.
        assertEquals(gmail, mail.getComponent());

        a.findViewById(R.id.tvprivacy_policy).performClick();
        Intent policy = next(a);
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        // The policy screen is built from the very intent MainActivity sent, so whatever that
        // intent carries reaches PrivacyPolicy.
        PrivacyPolicy p = Robolectric.buildActivity(PrivacyPolicy.class, policy).setup().get();
        WebView web = p.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void offlineButtonsShowTheConnectionToast() {
        // Set before start(), so the activity finds no network from the moment it is built.
        offline();
        MainActivity a = start();
        for (int id : new int[]{R.id.ivRate, R.id.ivShare, R.id.ivFeedback}) {
            // Cleared each round, so the check sees this button's toast and not one left by the
            // previous button.
            ShadowToast.reset();
            a.findViewById(id).performClick();
            idle(10);
            assertEquals(a.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(next(a));
        }
        // Still 1: the offline Rate tap never reached the -1 that an online rate sets.
        assertEquals(1, Utils.getPref(a, "app_open_count", 0));
    }

    @Test
    public void ratePromptAfterRateUsCountLaunches() {
        // Worked numbers: with rate_us_count 3 and the count at 1, this start raises it to 2 and
        // shows no prompt, and the next start raises it to 3 and shows it.
        Utils.setPref(app, "rate_us_count", 3);
        Utils.setPref(app, "app_open_count", 1);
        MainActivity a = start();
        idle(3100);
        assertNull(ShadowDialog.getLatestDialog());

        // Third launch: the prompt comes 3 s after the start and resets the count.
        a = start();
        idle(3100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(0, Utils.getPref(a, "app_open_count", 0));
        // The close icon dismisses the prompt without touching the count, which stays 0.
        d.findViewById(R.id.img_close).performClick();
        assertFalse(d.isShowing());

        // Low stars lead to feedback; the count stays, so the prompt comes back.
        a.rateusDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_first3star).performClick();
        assertEquals(Intent.ACTION_SEND, next(a).getAction());
        assertEquals(0, Utils.getPref(a, "app_open_count", 0));

        // High stars go to the store and stop the prompt for good.
        for (int id : new int[]{R.id.ll_last2star, R.id.ll_rate}) {
            a.rateusDialog();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertTrue(next(a).getDataString().startsWith("market://details?id="));
            assertEquals(-1, Utils.getPref(a, "app_open_count", 0));
        }
        // Old dialog records are cleared, so the final null means this start showed nothing.
        ShadowDialog.reset();
        start();
        idle(3100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        // Close a window that an earlier test may have left open.
        ExitStrategy.startExitDelay(0);
        // Running the looper for 1 ms lets the zero-length window end before this activity's first
        // back press.
        idle(1);
        MainActivity a = start();
        // The first press only shows the exit toast and opens a 3 s window.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // 3100 ms is past the window, so the next press opens a new window instead of leaving.
        idle(3100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void galleryAsksForStorageThenPicksAndOpensTheEditor() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.ivSelectPic).performClick();
        // Without the permission, the gallery button asks for storage under the gallery request
        // code.
        assertEquals(Constant.READ_WRITE_PERMISSION_GALLERY, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action, which
        // next then removes.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());

        // Refused, then tried again: the app's own dialog leads to the app's settings page.
        a.findViewById(R.id.ivSelectPic).performClick();
        // A second tap after no grant shows the app's own dialog instead of the system request.
        AlertDialog own = (AlertDialog) ShadowDialog.getLatestDialog();
        own.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = next(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        grantStorage();
        // The result arrays are empty and the pick still follows, so the handler relies on the
        // state grantStorage set, not on these arrays.
        a.onRequestPermissionsResult(Constant.READ_WRITE_PERMISSION_GALLERY, new String[0], new int[0]);
        Intent pick = next(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A real, empty file, so the chosen URI resolves to a path that exists.
        File photo = new File(app.getExternalFilesDir(null), "picked.jpg");
        new FileOutputStream(photo).close();
        // receiveResult hands this result to onActivityResult under the request code that started
        // pick.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = next(a);
        assertEquals(DashActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image_uri"));

        // A later pick that resolves to no file shows the toast, not the earlier picture.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.none/images/1")));
        assertEquals(a.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndOpensTheEditor() throws Exception {
        // Granted up front, so the camera tap goes straight to the capture intent.
        grantStorage();
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.ivCamera).performClick();
        Intent capture = next(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's file provider and not from a plain file URI.
        assertEquals("dhn.test.com.photosuit.provider", out.getAuthority());

        // A missing capture only shows the toast.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(next(a));

        // Writing a file at fileUri makes the capture exist; the result data stays null, so the
        // activity has to find the photo through fileUri.
        new FileOutputStream(a.fileUri).close();
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = next(a);
        assertEquals(DashActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(a.fileUri.getAbsolutePath(), editor.getStringExtra("image_uri"));

        // Recreated while the camera app is in front: the new activity still finds the photo.
        String target = a.fileUri.getAbsolutePath();
        // recreate destroys the activity and builds a new one from saved state, so the photo path
        // has to come back through that saved state.
        a = c.recreate().get();
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(target, next(a).getStringExtra("image_uri"));
    }
}
