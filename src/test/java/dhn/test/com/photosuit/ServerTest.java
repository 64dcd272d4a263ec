/*
 * Tests how the app works with a local HTTP server that holds a copy of stubs/server/data. The
 * first setUp compiles stubs/server/StubServer.java with the system Java compiler, starts it on a
 * free port through reflection and builds baseUrl from the bound address; the server and its
 * temporary folders last for the whole class until stopServer. Each setUp points
 * ApiClient.BASE_URL and the pack zip URLs at that server, resets static dialog and ad state,
 * writes back the original awstart.json and empties the app's storage root. tearDown restores the
 * saved statics. Tests steer the server's settings reply by rewriting awstart.json and use await
 * to wait for background work.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import dhn.test.android.Objetcs.ResponceData;
import dhn.test.android.downloadimage.CustomDownloadingDialog;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.ApiClient.ApiInterface;
import dhn.test.com.async.DownloadPiercFromServerAsync;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the app does with its server, against the real stand-in
 * (stubs/server/StubServer.java, compiled and started here on a free port over a copy of its data).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Held as Object because the HttpServer type is reached only through reflection on the
     * platform class loader.
     */
    private static Object server;
    private static String baseUrl;
    private static File data, classes;
    /**
     * Original awstart.json text; setUp writes it back each time so one test's rewrite never
     * reaches the next.
     */
    private static String awstart;
    private Application app;
    /**
     * These three are captured when JUnit builds each test instance, before setUp changes the
     * statics, so tearDown can put them back.
     */
    private final String savedBase = ApiClient.BASE_URL;
    private final String[][] savedUrls = {ChangeConstants.Sticker_zipUrl, ChangeConstants.braces_zipUrl};
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        // Static, so only the first test starts the server and the rest reuse it.
        if (server == null) {
            startServer();
        }
        app = RuntimeEnvironment.getApplication();
        // Code that checks the external storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiClient.BASE_URL = baseUrl;
        ChangeConstants.Sticker_zipUrl = new String[]{baseUrl + "packs/stickers_1.zip", baseUrl + "packs/stickers_2.zip"};
        ChangeConstants.braces_zipUrl = new String[]{baseUrl + "packs/braces_1.zip", baseUrl + "packs/braces_2.zip"};
        // Resets statics that an earlier test or activity may have changed, so each test starts
        // from the same launch state.
        MainActivity.showUpdateDialog = true;
        LocalBaseActivity.googleInterstitialAd = null;
        LocalBaseActivity.fbInterstitialAd = null;
        writeAwstart(awstart);
        // Removes any earlier crash report, so the crash test reads only its own.
        new File(data, "crashreports.txt").delete();
        // Deletes every pack folder, so each test seeds exactly the categories it counts on.
        deleteTree(new File(Constant.RootDirPath));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        ApiClient.BASE_URL = savedBase;
        ChangeConstants.Sticker_zipUrl = savedUrls[0];
        ChangeConstants.braces_zipUrl = savedUrls[1];
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            // Stops with a zero-second delay; the HttpServer class is looked up on the platform
            // loader, the same loader StubServer's loader delegates to.
            Class.forName("com.sun.net.httpserver.HttpServer", false, ClassLoader.getPlatformClassLoader())
                    .getMethod("stop", int.class).invoke(server, 0);
            server = null;
            deleteTree(data);
            deleteTree(classes);
        }
    }

    private static void startServer() throws Exception {
        data = Files.createTempDirectory("stubdata").toFile();
        Path src = new File("stubs/server/data").toPath();
        // Files.walk visits a directory before its contents, so each target directory exists
        // before files are copied into it.
        try (java.util.stream.Stream<Path> walk = Files.walk(src)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path to = data.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else if (!p.getFileName().toString().equals("crashreports.txt")) {
                    Files.copy(p, to);
                }
            }
        }
        // Read after the copy, so it holds the data file's exact text, which the tests edit with
        // string replace.
        awstart = new String(Files.readAllBytes(new File(data, "awstart.json").toPath()), StandardCharsets.UTF_8);
        classes = Files.createTempDirectory("stubserver").toFile();
        // The compiler returns 0 on success; the null streams fall back to the standard input,
        // output and error.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), "stubs/server/StubServer.java"));
        // With the platform loader as parent, StubServer sees the JDK's classes but not the app or
        // test classpath.
        ClassLoader loader = new URLClassLoader(new URL[]{classes.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
        // Port 0 lets the system choose a free port.
        server = loader.loadClass("StubServer").getMethod("start", int.class, File.class).invoke(null, 0, data);
        Method address = Class.forName("com.sun.net.httpserver.HttpServer", false, ClassLoader.getPlatformClassLoader())
                .getMethod("getAddress");
        baseUrl = "http://127.0.0.1:" + ((InetSocketAddress) address.invoke(server)).getPort() + "/";
    }

    private static void writeAwstart(String json) throws IOException {
        Files.write(new File(data, "awstart.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Deletes depth first, because File.delete does not remove a non-empty directory; listFiles
     * gives null for plain files and absent paths.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Runs the main looper until the condition holds, giving background threads time (10 s at most). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idling plus a 20 ms sleep, so roughly 10 s before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private String today() {
        return Utils.format(new Date().getTime(), "dd-MM-yyyy");
    }

    /** Opens MainActivity and lets its 2 s post fetch the settings and apply them. */
    private MainActivity startAndFetch() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The fetch records today's date in LAST_META_DATE, so waiting for it marks the point
        // where the settings have been applied; the "" default keeps it false until then.
        await(() -> Utils.getPref(app, "LAST_META_DATE", "").equals(today()));
        return a;
    }

    private static TextView alertMessage() {
        // android.R.id.message is the text view of the latest AlertDialog's message.
        return (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    }

    @Test
    public void settingsAreAppliedAndMoreAppsGridOpensMarket() throws Exception {
        MainActivity a = startAndFetch();
        // These values come from the copied awstart.json as served.
        assertEquals(70, Utils.getPref(a, "google_ad_ratio", 0));
        assertEquals(30, Utils.getPref(a, "facebook_ad_ratio", 0));
        assertEquals(4, Utils.getPref(a, "rate_us_count", 0));
        assertEquals(6, Utils.getPref(a, "interstitial_position", 0));
        assertEquals(4, Utils.getPref(a, "direct_position", 0));
        assertEquals(8, Utils.getPref(a, "rotate_position", 0));
        assertEquals("stub-admob-banner", Utils.getPref(a, Constant.addUnitBannerId, ""));
        assertEquals("stub-fb-interstitial", ChangeConstants.addUnitFbInterstitialId);
        // The stored more-apps data must hold icon URLs on this server's base URL.
        assertTrue(Utils.getPref(a, "updateappdata", "").contains(baseUrl + "icons/red.png"));

        RecyclerView grid = (RecyclerView) a.findViewById(R.id.rv_moreApp);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnMoreApp).getVisibility());
        // Three apps give three items in three columns.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Lets the RecyclerView bind its view holders before one is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        assertEquals("Green App", ((TextView) second.itemView.findViewById(R.id.tvappName)).getText().toString());
        second.itemView.performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.example.stub.green", market.getDataString());

        // Fewer than three apps: one column.
        writeAwstart(awstart.replace(",\n      {\"package_name\": \"com.example.stub.blue\", \"image\": \"{base}icons/blue.png\", \"name\": \"Blue App\"}", ""));
        // If the replaced text did not match the data file exactly, nothing would be removed and
        // the await below would time out.
        a.UpdateAppData();
        await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void statusThreeDisablesTheAppUntilStatusOneOrTwo() throws Exception {
        // The replace depends on the file's exact spacing around statuscode.
        writeAwstart(awstart.replace("\"statuscode\": 1", "\"statuscode\": 3"));
        MainActivity a = startAndFetch();
        assertTrue(Utils.getPref(a, Constant.DISABLE_ACCOUNT, false));
        assertEquals(a.getString(R.string.no_service_available), alertMessage().getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // The next day's launch shows it again at once; the server's status 1 then clears it.
        Utils.setPref(app, "LAST_META_DATE", "01-01-2000");
        writeAwstart(awstart);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog appears during setup from the stored flag, before the 2 s fetch has run.
        assertEquals(app.getString(R.string.no_service_available), alertMessage().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Waits for status 1 from the server to clear the stored flag.
        await(() -> !Utils.getPref(app, Constant.DISABLE_ACCOUNT, true));

        // Clearing the shadow dialog record lets a null below prove that this launch showed no
        // dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was dismissed rather than showing.
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void updateDialogForANewerVersion() throws Exception {
        // Version code 99 is above the installed one, and an update_url is needed for the update
        // button's link.
        String newer = awstart.replace("\"current_version_code\": 1", "\"current_version_code\": 99")
                .replace("\"update_url\": \"\"", "\"update_url\": \"https://example.com/new.apk\"");
        // 1: optional, "Later" only closes the dialog.
        writeAwstart(newer.replace("\"update_app\": 0", "\"update_app\": 1"));
        MainActivity a = startAndFetch();
        Dialog d = updateDialog();
        TextView later = (TextView) d.findViewById(R.id.txt_cancel);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        // 2: forced, either button closes the app; the next process start shows it again.
        Utils.setPref(app, "LAST_META_DATE", "01-01-2000");
        writeAwstart(newer.replace("\"update_app\": 0", "\"update_app\": 2"));
        a = startAndFetch();
        updateDialog().findViewById(R.id.txt_cancel).performClick();
        assertTrue(a.isFinishing());
        // Setting the static flag back acts as a new process start, which the forced update must
        // survive.
        MainActivity.showUpdateDialog = true;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        updateDialog().findViewById(R.id.txt_update).performClick();
        // The update button opens the update_url.
        assertEquals("https://example.com/new.apk", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());

        // Once the newer version is installed, a start shows it no more.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 99;
        MainActivity.showUpdateDialog = true;
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void getIdeasPostsTheStartForm() throws Exception {
        // Builds the Retrofit interface on baseUrl and runs the call synchronously with execute(),
        // parsing the body into ResponceData.
        ResponceData r = ApiClient.getClient().create(ApiInterface.class).getIdeas("1", "device", "1.0", "15",
                "google", 0, 0, "brand", "model", "en", "US").execute().body();
        assertEquals(1, r.statuscode);
        // meta_values carries interstitial_position as a string, while the app stores it as the
        // int 6.
        assertEquals("6", r.meta_values.interstitial_position);
    }

    @Test
    public void uncaughtExceptionReachesTheCrashReportFile() throws Exception {
        final List<Throwable> handedOn = new ArrayList<>();
        // Stands in as the prior default handler; the app's handler is installed during activity
        // setup and must pass the throwable on to it exactly once.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An exception thrown on a plain thread goes to the default uncaught exception handler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the app");
        });
        worker.start();
        worker.join();
        final File reports = new File(data, "crashreports.txt");
        // The report reaches the server asynchronously, so this waits for a file that contains the
        // message.
        await(() -> reports.exists() && new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8).contains("boom in the app"));
        String report = new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8);
        // Only the value after each ": " is checked, not the label in front of it.
        assertTrue(report, report.contains(": " + a.getString(R.string.app_name) + "(dhn.test.com.photosuit)\n"));
        assertTrue(report, report.contains("User-Agent header: " + Utils.getPref(a, "User_Agent", "") + "\n"));
        assertTrue(report, report.contains(": " + Build.MANUFACTURER + ":" + Build.MODEL));
        assertTrue(report, report.contains(": 1.0\n"));
        assertTrue(report, report.contains(": Android:" + Build.VERSION.RELEASE + "\n"));
        assertTrue(report, report.contains(": " + Build.VERSION.SDK_INT + "\n"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom in the app\n\tat "));
        assertEquals(1, handedOn.size());
    }

    // Add-on packs

    private void seed(String folder, String... categories) throws IOException {
        for (String c : categories) {
            File dir = new File(Constant.RootDirPath + folder + "/" + c);
            dir.mkdirs();
            // Each category gets a one-byte data file and a matching thumb file.
            Files.write(new File(dir, "a.data").toPath(), new byte[]{1});
            Files.write(new File(dir, "a_thumb.data").toPath(), new byte[]{1});
        }
    }

    private static Activity picker(Class<? extends Activity> type) {
        // The pickers need an image_path extra, so a file URI is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(Constant.image_path, "file:///photo.png");
        Activity p = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static List<String> tabs(Activity p) {
        TabLayout tabs = (TabLayout) p.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The picker keeps one title for each page, so no title is left over past the tabs. */
    private static void assertTitlesMatchTabs(Activity p) throws Exception {
        // Reads the private title list by reflection and compares it to the visible tab titles.
        Field titles = p.getClass().getDeclaredField("txt_Category_List");
        titles.setAccessible(true);
        assertEquals(tabs(p), titles.get(p));
    }

    /** Selects the "More" tab and returns its page. */
    private static View moreTab(Activity p) {
        TabLayout tabs = (TabLayout) p.findViewById(R.id.tabs);
        int last = tabs.getTabCount() - 1;
        assertEquals("More", tabs.getTabAt(last).getText());
        tabs.getTabAt(last).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Pages carry the tag "View" plus their index, so the last page is "View" + last.
        return p.findViewById(R.id.viewpager).findViewWithTag("View" + last);
    }

    private void downloadBothPacks(Class<? extends Activity> type, String folder, String[] countKeys, String[] zipNames,
                                   String... newCategories) throws Exception {
        seed(folder, "01_plain", "02_wire");
        for (int pack = 0; pack < 2; pack++) {
            Activity p = picker(type);
            // 2 seeded categories plus the More tab give 3 before pack 1 and 5 before pack 2.
            assertEquals(3 + 2 * pack, tabs(p).size());
            assertTitlesMatchTabs(p);
            final TextView size = (TextView) moreTab(p).findViewById(R.id.tvfilesize);
            // Waits for the size request to finish; the line below expects 0.01 MB for pack 1 and
            // 0.02 MB for pack 2.
            await(() -> size.getText().toString().endsWith(" MB"));
            // The packs are 9 KB and 23 KB: the server's Content-Length in MB, two decimals.
            assertEquals(p.getString(R.string.download_sub_mb_msg) + " 0.0" + (pack + 1) + " MB", size.getText().toString());

            // The click starts the download and shows a CustomDownloadingDialog.
            moreTab(p).findViewById(R.id.tv1).performClick();
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof CustomDownloadingDialog && progress.isShowing());
            final String key = countKeys[pack];
            // Done once the count is stored and the progress dialog has closed.
            await(() -> Utils.getPref(app, key, 0) != 0 && !progress.isShowing());
            // The count is the total number of category folders: 2 seeded plus 2 new gives 4, then
            // 6.
            assertEquals(4 + 2 * pack, Utils.getPref(app, key, 0));
            // The zip is removed after unpacking.
            assertFalse(new File(Constant.RootDirPath + folder, zipNames[pack]).exists());
        }
        Activity p = picker(type);
        List<String> titles = tabs(p);
        // 2 seeded plus 4 new categories, with the More tab gone once no pack is left.
        assertEquals(6, titles.size());
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(newCategories)));
        assertTrue(Utils.getPref(app, "noMoreDown", false));
    }

    @Test
    public void bracesPacksDownloadFromTheMoreTabUntilItGoes() throws Exception {
        downloadBothPacks(PiercingActivity.class, "braces_sticker", ChangeConstants.braces_COUNT, ChangeConstants.braces_zipName,
                "Gold", "Silver", "Ruby", "Sapphire");
    }

    @Test
    public void stickerPacksDownloadFromTheMoreTabUntilItGoes() throws Exception {
        downloadBothPacks(StickerActivity.class, "stickers", ChangeConstants.STICKER_COUNT, ChangeConstants.Sticker_zipName,
                "Hearts", "Stars", "Leaves", "Waves");
    }

    @Test
    public void packThatCannotBeFetchedOrUnpackedReportsFail() throws Exception {
        // A pack the server lacks, then a file that is no zip.
        for (String url : new String[]{baseUrl + "packs/missing.zip", baseUrl + "icons/red.png"}) {
            ChangeConstants.braces_zipUrl = new String[]{url};
            final List<String> states = new ArrayList<>();
            // Runs the task against the one URL the loop has just set in braces_zipUrl.
            new DownloadPiercFromServerAsync(app, false, 0, new DownloadPiercFromServerAsync.OnTaskStateListner() {
                public void onTaskStarted() {
                }

                public void onTaskRunning() {
                }

                public void onTaskCompleted() {
                    states.add("completed");
                }

                public void onTaskFail() {
                    states.add("fail");
                }
            }).execute();
            await(() -> !states.isEmpty());
            // Exactly one callback, and it must be the fail callback.
            assertEquals(url, Arrays.asList("fail"), states);
        }
    }

    @Test
    public void offlineDownloadShowsTheNoInternetDialog() throws Exception {
        seed("braces_sticker", "01_plain", "02_wire");
        Activity p = picker(PiercingActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // With no active network and no networks, the app's connectivity check reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        moreTab(p).findViewById(R.id.tv1).performClick();
        assertEquals(p.getString(R.string.connection_not_available), alertMessage().getText().toString());
    }

    @Test
    public void aFailedSizeRequestShowsNoSize() throws Exception {
        int closed;
        // Binding port 0 and closing the socket leaves a port that refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String[] nowhere = {"http://127.0.0.1:" + closed + "/1.zip", "http://127.0.0.1:" + closed + "/2.zip"};
        ChangeConstants.braces_zipUrl = nowhere;
        ChangeConstants.Sticker_zipUrl = nowhere;
        seed("braces_sticker", "01_plain", "02_wire");
        seed("stickers", "01_plain", "02_wire");
        for (Class<? extends Activity> type : Arrays.asList(PiercingActivity.class, StickerActivity.class)) {
            Activity p = picker(type);
            TextView size = (TextView) moreTab(p).findViewById(R.id.tvfilesize);
            Field task = type.getDeclaredField("retrieveFeedTask");
            task.setAccessible(true);
            // Waits until the size task has finished, so the empty text is its final result and
            // not a request still pending.
            await(() -> ((AsyncTask<?, ?, ?>) task.get(p)).getStatus() == AsyncTask.Status.FINISHED);
            assertEquals("", size.getText().toString());
        }
    }

    @Test
    public void checkForNextDownloadLinkRules() throws Exception {
        Object[][] kinds = {{PiercingActivity.class, "braces_sticker", ChangeConstants.braces_COUNT},
                {StickerActivity.class, "stickers", ChangeConstants.STICKER_COUNT}};
        for (Object[] kind : kinds) {
            @SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) kind[0];
            String folder = (String) kind[1];
            String[] count = (String[]) kind[2];
            Field pos = type.getDeclaredField("pos");
            pos.setAccessible(true);

            // No folder is left while pack 1's count is stored: no tabs, and every count resets.
            Utils.setPref(app, count[0], 4);
            Activity p = picker(type);
            assertTrue(tabs(p).isEmpty());
            // The stored count is reset to 0.
            assertEquals(0, Utils.getPref(app, count[0], -1));

            // Both packs were in (6 folders), now 2 are left, no more than half + 1 of pack 1's 4:
            // every count resets and pack 1 is next again.
            seed(folder, "01_a", "02_b");
            Utils.setPref(app, count[0], 4);
            Utils.setPref(app, count[1], 6);
            p = picker(type);
            assertTitlesMatchTabs(p);
            // pos 0 means pack 1 is the next download.
            assertEquals(0, pos.getInt(p));
            assertEquals(0, Utils.getPref(app, count[0], -1));
            assertEquals(0, Utils.getPref(app, count[1], -1));
            // The More tab stays while a pack is still to fetch.
            assertEquals("More", tabs(p).get(tabs(p).size() - 1));

            // 5 of 6 left, more than half + 1 of pack 2's 6: both packs still count as in, the tab goes.
            seed(folder, "03_c", "04_d", "05_e");
            Utils.setPref(app, count[0], 4);
            Utils.setPref(app, count[1], 6);
            p = picker(type);
            // pos 1 means pack 2 is the next download.
            assertEquals(1, pos.getInt(p));
            assertFalse(tabs(p).contains("More"));
            assertTrue(Utils.getPref(app, "noMoreDown", false));
            // Pack 2's count stays at 6.
            assertEquals(6, Utils.getPref(app, count[1], -1));
        }
    }

    @Test
    public void statusOneWithoutMetaValuesIsNotCachedForResume() throws Exception {
        // A status 1 reply with no meta_values.
        writeAwstart("{\"statuscode\": 1, \"disabled_ad\": 0}");
        startAndFetch();
        // The next start's resume reads the cache for the more-apps grid.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no cached meta values, the more-apps section stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.lnMoreApp).getVisibility());
    }
}
