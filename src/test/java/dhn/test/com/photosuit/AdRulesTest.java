/*
 * Checks the ad rules in Utils, which live entirely in preferences: counters are bumped once per
 * action and compared with a random target and a fixed position, the network is picked by ratio,
 * and loading waits a number of days. It also builds MainActivity to follow processDirectAd and
 * onDownloadInterstitalAD. On every path those must end by calling the caller's onAdsDismissed,
 * whether or not an ad shows. idle() moves the main looper's clock so that delayed ads can show
 * and close.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;

import java.time.Duration;
import java.util.Date;

/**
 * The ad gates that every ad-driven flow rests on (Utils).
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * The -99 default tells a missing key apart from a counter reset to 0.
     */
    private int pref(String key) {
        return Utils.getPref(c, key, -99);
    }

    @Test
    public void canShowAdHitsEarlyThenAtThePositionAndResetsOnOverflow() {
        Utils.setPref(c, "interstitial_position", 7);
        Utils.setPref(c, "progress_ad_count", 5);
        boolean[] shown = new boolean[7];
        for (int i = 0; i < 7; i++) {
            Utils.incrementAdCounter(c);
            // shown[i] is the answer after the (i+1)th increment.
            shown[i] = Utils.canShowAd(c);
        }
        // The 5th check is the early hit (target moves to 8), the 7th the exact position.
        assertTrue(shown[4]);
        assertFalse(shown[5]);
        assertTrue(shown[6]);
        assertFalse(shown[0] || shown[1] || shown[2] || shown[3]);
        // The hit at the position zeroes progress_ad_counter and draws a new target from 5 to 7,
        // never above the position of 7.
        assertEquals(0, pref("progress_ad_counter"));
        int target = pref("progress_ad_count");
        assertTrue(target >= 5 && target <= 7);

        // Overflow: progress_ad_counter past the position without ad_counter_progress on it.
        Utils.setPref(c, "progress_ad_counter", 9);
        Utils.setPref(c, "ad_counter_progress", 2);
        Utils.setPref(c, "progress_ad_count", 8);
        // Only progress_ad_counter is zeroed; ad_counter_progress keeps its 2.
        assertFalse(Utils.canShowAd(c));
        assertEquals(0, pref("progress_ad_counter"));
        assertEquals(2, pref("ad_counter_progress"));
    }

    @Test
    public void canShowDirectAdAndRotateAdZeroTheirCounters() {
        Utils.setPref(c, "direct_position", 5);
        Utils.setPref(c, "direct_ad_count", 4);
        for (int i = 0; i < 3; i++) {
            Utils.incrementDirectAdCounter(c);
            assertFalse(Utils.canShowDirectAd(c));
        }
        Utils.incrementDirectAdCounter(c);
        assertTrue(Utils.canShowDirectAd(c));
        // The fourth increment reaches the target of 4. One counter is zeroed, the other keeps the
        // 4, and the target moves to 6, past the position of 5.
        assertEquals(0, pref("ad_direct_counter_rotate"));
        assertEquals(4, pref("rotate_ad_direct_counter"));
        assertEquals(6, pref("direct_ad_count"));
        // The next increment puts the running counter on the position: reset, no ad.
        Utils.incrementDirectAdCounter(c);
        assertFalse(Utils.canShowDirectAd(c));
        assertEquals(0, pref("rotate_ad_direct_counter"));
        assertEquals(0, pref("ad_direct_counter_rotate"));

        // The target of 9 lies above the position of 3. The third increment hits the position,
        // which zeroes both rotate counters and draws a target from 1 to 3.
        Utils.setPref(c, "rotate_position", 3);
        Utils.setPref(c, "rotate_ad_count", 9);
        for (int i = 0; i < 2; i++) {
            Utils.incrementRotateAdCounter(c);
            assertFalse(Utils.canShowRotateAd(c));
        }
        Utils.incrementRotateAdCounter(c);
        assertTrue(Utils.canShowRotateAd(c));
        assertEquals(0, pref("rotate_ad_counter"));
        assertEquals(0, pref("ad_counter_rotate"));
        int target = pref("rotate_ad_count");
        assertTrue(target >= 1 && target <= 3);
    }

    @Test
    public void resetAdCounterDrawsATargetBelowThePosition() {
        Utils.setPref(c, "progress_ad_counter", 4);
        Utils.setPref(c, "ad_counter_progress", 4);
        // Thirty draws make a target outside 5..7 likely to show up; both counters, set to 4, end
        // at 0.
        for (int i = 0; i < 30; i++) {
            Utils.resetAdCounter(c);
            int target = pref("progress_ad_count");
            assertTrue(target >= 5 && target <= 7);
        }
        assertEquals(0, pref("progress_ad_counter"));
        assertEquals(0, pref("ad_counter_progress"));
        // With position 2 the draws fall to 1..2, so the target stays at or below the position.
        Utils.setPref(c, "interstitial_position", 2);
        for (int i = 0; i < 30; i++) {
            Utils.resetAdCounter(c);
            int target = pref("progress_ad_count");
            assertTrue(target >= 1 && target <= 2);
        }
    }

    @Test
    public void getRandomAdFollowsTheRatios() {
        assertEquals(1, Utils.getRandomAd(c));
        Utils.setPref(c, "google_ad_ratio", 0);
        Utils.setPref(c, "facebook_ad_ratio", 100);
        // A Google ratio of 0 leaves only network 2, whatever the random draw.
        for (int i = 0; i < 20; i++) {
            assertEquals(2, Utils.getRandomAd(c));
        }
        Utils.setPref(c, "google_ad_ratio", 50);
        Utils.setPref(c, "facebook_ad_ratio", 50);
        boolean seen1 = false, seen2 = false;
        // At 50/50, both networks turn up within 200 draws.
        for (int i = 0; i < 200; i++) {
            int network = Utils.getRandomAd(c);
            seen1 |= network == 1;
            seen2 |= network == 2;
        }
        assertTrue(seen1 && seen2);
    }

    @Test
    public void checkForAdLoadWaitsTheGivenDays() {
        assertTrue(Utils.checkForAdLoad(c));
        Utils.setPref(c, "show_ad_after_days", 3);
        Utils.setPref(c, "last_user_ad_update_date", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        // Three days from today have not passed. Ten days ago has passed, and a date that does not
        // parse as dd-MM-yyyy blocks loading.
        assertFalse(Utils.checkForAdLoad(c));
        long tenDaysAgo = new Date().getTime() - 10L * 24 * 60 * 60 * 1000;
        Utils.setPref(c, "last_user_ad_update_date", Utils.format(tenDaysAgo, "dd-MM-yyyy"));
        assertTrue(Utils.checkForAdLoad(c));
        Utils.setPref(c, "last_user_ad_update_date", "not a date");
        assertFalse(Utils.checkForAdLoad(c));
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock and runs every task due by then, so
        // delays in the code under test pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void processDirectAdReleasesItsCallerOnEveryPath() {
        Utils.setPref(c, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        // The interstitials are static and outlive activities and tests. Clearing them before
        // building MainActivity makes the ad state come from its own loading, which idle(10) lets
        // finish.
        LocalBaseActivity.googleInterstitialAd = null;
        LocalBaseActivity.fbInterstitialAd = null;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        // A one-element array lets the anonymous listener count how often the caller was released.
        final int[] released = {0};
        LocalBaseActivity.OnAdsListner caller = new LocalBaseActivity.OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                released[0]++;
            }
        };
        // A loaded ad, the counter below its target: released at once.
        Utils.setPref(a, "progress_ad_count", 5);
        // Below the target, no ad is shown and the caller is released before processDirectAd
        // returns.
        a.processDirectAd(a, caller);
        assertEquals(1, released[0]);

        // Target reached: the Google ad is shown and the caller goes on when it closes.
        Utils.setPref(a, "ad_counter_progress", 5);
        // At the target, the ad is shown first. The release comes only after idle(10) lets it
        // close, and the counter starts again at 0.
        a.processDirectAd(a, caller);
        assertEquals(1, released[0]);
        idle(10);
        assertEquals(2, released[0]);
        assertEquals(0, pref("ad_counter_progress"));

        // With show_progress, the ad comes after PROGRESS_DELAY behind the progress dialog.
        a.LoadGoogleInterstital();
        idle(10);
        Utils.setPref(a, "show_progress", true);
        Utils.setPref(a, "progress_ad_count", 5);
        Utils.setPref(a, "ad_counter_progress", 5);
        a.processDirectAd(a, caller);
        // Not released after 900 ms but released by 1100 ms, so the delay lies in between.
        idle(900);
        assertEquals(2, released[0]);
        idle(200);
        assertEquals(3, released[0]);

        // Only a Facebook ad loaded: the caller goes on when it is dismissed.
        Utils.setPref(a, "show_progress", false);
        // With no Google ad but a loaded Facebook one, the Facebook ad is shown instead.
        LocalBaseActivity.googleInterstitialAd = null;
        a.LoadAdFbInterstitial();
        idle(10);
        Utils.setPref(a, "progress_ad_count", 5);
        Utils.setPref(a, "ad_counter_progress", 5);
        a.processDirectAd(a, caller);
        idle(10);
        assertEquals(4, released[0]);
        assertEquals(0, pref("ad_counter_progress"));

        // Nothing to show: no interstitial, ads disabled, offline.
        LocalBaseActivity.googleInterstitialAd = null;
        LocalBaseActivity.fbInterstitialAd = null;
        a.processDirectAd(a, caller);
        assertEquals(5, released[0]);
        a.LoadGoogleInterstital();
        idle(10);
        Utils.setPref(a, "ad_counter_progress", 5);
        // Even with an ad loaded and the target reached, DISABLE_AD releases the caller at once.
        Utils.setPref(a, Constant.DISABLE_AD, true);
        a.processDirectAd(a, caller);
        assertEquals(6, released[0]);
        Utils.setPref(a, Constant.DISABLE_AD, false);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        // Removing the active network and all networks makes the device look offline, which also
        // releases the caller at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        a.processDirectAd(a, caller);
        assertEquals(7, released[0]);
    }

    @Test
    public void canShowAdStartsANewCycleAfterThePosition() {
        Utils.setPref(c, "interstitial_position", 7);
        Utils.setPref(c, "progress_ad_count", 5);
        for (int i = 0; i < 7; i++) {
            Utils.incrementAdCounter(c);
            Utils.canShowAd(c);
        }
        // The next cycle counts from zero again: no interstitial before its new target (5 at least).
        for (int i = 0; i < 4; i++) {
            Utils.incrementAdCounter(c);
            assertFalse(Utils.canShowAd(c));
        }
    }

    @Test
    public void onDownloadInterstitalADShowsTheFacebookAdWithoutAGoogleOne() {
        Utils.setPref(c, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        LocalBaseActivity.fbInterstitialAd = null;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBaseActivity.googleInterstitialAd = null;
        a.LoadAdFbInterstitial();
        idle(10);
        Utils.setPref(a, "ad_counter_progress", 5);
        a.onDownloadInterstitalAD(a);
        // Showing the ad leaves it no longer loaded.
        assertFalse(LocalBaseActivity.fbInterstitialAd.isAdLoaded());
        // Its dismissal starts the count again and a new load.
        idle(10);
        assertEquals(0, pref("ad_counter_progress"));
        // The dismissal loaded a new Google interstitial.
        assertTrue(LocalBaseActivity.googleInterstitialAd != null);
    }
}
