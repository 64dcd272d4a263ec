/*
 * Places banner ads in a layout, preloads and shows full-screen interstitials from two ad
 * networks, asks for storage permissions, shows progress spinners, and unpacks zip archives
 * shipped in assets. Banner work runs through one Handler: startLoadAdd posts a delayed runnable,
 * loadAdd chooses between the AddUtils banner and a banner built here, and hideUnhideAd toggles
 * the layout's visibility on a timer. The two interstitials sit in static fields shared by every
 * instance, so an ad loaded in one activity can be shown from another; each show path first
 * installs listeners that decide how one network falls back to the other. Lifecycle callbacks
 * pause, resume and destroy the banner views and cancel pending runnables. COPYAZIP stores paths
 * in fields that extractZIP reads once the asset copy has finished.
 */
package dhn.test.com.photosuit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.dialog.AlertDialogManager;
import dhn.test.android.progressview.MaterialProgressDialog;
import dhn.test.android.utils.AddUtils;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LocalBaseActivity extends AppCompatActivity {
    /**
     * getClass() is resolved at run time, so each subclass logs under its own class name rather
     * than this base class.
     */
    public String TAG = getClass().getName();
    /**
     * Static, so every activity that extends this class appends to the same list, and it lives as
     * long as the process does; addImageArray adds to it and never removes entries.
     */
    public static ArrayList<String> imageArray = new ArrayList<String>();
    public static ArrayList<String> imageArrayRedo = new ArrayList<String>();
    // Alert dialog manager
    public AlertDialogManager alert = new AlertDialogManager();
    /**
     * Created with no looper argument during construction, which for an activity happens on the
     * main thread, so every runnable posted here runs on the UI thread and may touch views.
     */
    public Handler handler = new Handler();
    public ImageLoader imageLoader;
    /**
     * True between onResume and onPause; the delayed show runnables check it so an interstitial is
     * not shown while the activity is in the background.
     */
    public boolean showAd_isinfore = true;
    protected LinearLayout addLayout;
    /**
     * Both interstitial fields are static: a load started by one activity is visible to every
     * other activity of this type, and whichever listener was set last handles its events.
     */
    static InterstitialAd fbInterstitialAd;
    static com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    private AdView mAdmobAdView;
    private com.facebook.ads.AdView mFbAdView;
    /**
     * Set by the two banner loaders; when true, a failure on one network causes exactly one
     * attempt on the other, which is made with false so a second failure stops the chain.
     */
    private boolean isRetry = false;
    /* Google AdView listener */
    private AdListener adGoogleListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            // Marks the banner as not loaded and drops the failed view, so loadBannerAd will try
            // again on its next call because mAdmobAdView is null or isAdloaded is false.
            try {
                isAdloaded = false;
                if (mAdmobAdView != null) {
                    mAdmobAdView.destroy();
                    mAdmobAdView = null;
                }
                Debug.e("LocalBaseActivity", "isRetry:|| " + isRetry);
                // Example: loadBannerAd calls loadGoogleBannerAdd(true); if it fails, isRetry is
                // true, is cleared, and the Facebook banner loads with false. If that also fails,
                // its listener sees isRetry false and loads nothing more.
                if (isRetry) {
                    isRetry = false;
                    loadFacebookBannerAdd(false);// if Google failed, load Facebook ad
                }

            } catch (Exception e) {
                Log.e(TAG, "onAdFailedToLoad: -----" + e.getMessage());
                Debug.PrintException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            try {
                // Read by loadBannerAd, which skips building a new banner while this is true, and
                // by rotateAd, which only rotates a loaded banner.
                isAdloaded = true;
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }
    };
    private ProgressDialog progressDialog;
    /**
     * Mirrors the Google banner listener: on error it destroys the Facebook view and, when this
     * was a first attempt, falls back once to the Google banner with retry off.
     */
    com.facebook.ads.AdListener adFacebookListener = new com.facebook.ads.AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                isAdloaded = false;
                // On ad failed, destroy it when have previous one
                if (mFbAdView != null) {
                    mFbAdView.destroy();
                    mFbAdView = null;
                }
                if (isRetry) {
                    isRetry = false;
                    loadGoogleBannerAdd(false);// Load Google Ad
                }

            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                isAdloaded = true;
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }


    };
    /**
     * Checks the connection again when it runs, because up to 1.5 seconds pass between the post in
     * startLoadAdd and this run.
     */
    protected Runnable startLoadAdd = new Runnable() {
        @Override
        public void run() {
            if (Utils.isInternetConnected(getActivity())) {
                loadAdd();
            }
        }
    };
    /**
     * Re-enters loadAdd, which posts this runnable again while the AddUtils ad is not ready, so it
     * forms a poll every 1.5 seconds until the ad loads or clearAdView, removeAd or onDestroy
     * cancels it.
     */
    protected Runnable waitforloadAD = new Runnable() {
        @Override
        public void run() {
            loadAdd();
        }
    };
    protected boolean isAdloaded = false;
    /**
     * Toggle state for hideUnhideAd: true means the next run shows the layout and stops, false
     * means the next run hides it and schedules another run.
     */
    protected boolean isHide = true;
    /**
     * Copied from the rotate_data preference; when true, hideUnhideAd only forces the layout
     * visible and stops toggling.
     */
    protected boolean isHideUnhideStop = false;
    private boolean isFromGoogle = false; // Set when the Facebook ad is shown because Google failed
    private boolean isFromFB = false; // Set when the Google ad is shown because Facebook failed
    /**
     * Returns this activity itself; AppCompatActivity extends FragmentActivity, so no cast is
     * needed.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Both caches are emptied on every call, so images shown after this are fetched and decoded
     * again.
     */
    public void initImageLoader() {
        try {
            imageLoader = Utils.initImageLoader(getActivity());
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Needs a connection and a non-null addLayout. With reload_ad_view set, a banner is built here
     * only when none exists or the last one did not load; a random value of 1 picks Google, 2
     * picks Facebook, anything else Google, and true allows one fallback. Without the preference,
     * the view supplied by AddUtils is placed instead.
     */
    protected void loadBannerAd() {
        Debug.e(TAG, "loadBannerAd ||");
        if (Utils.isInternetConnected(getActivity()) && addLayout != null) {

            try {
                if (Utils.getPref(getActivity(), "reload_ad_view", false)) {
                    if (mAdmobAdView == null
                            || !isAdloaded) {
                        Debug.e(TAG, "loadBannerAd  IN ||");
                        int rendomNumber = Utils.getRandomAd(getApplicationContext());
                        Debug.e(TAG, "*** getRandomAd **" + rendomNumber);
                        if (rendomNumber == 1) {
                            loadGoogleBannerAdd(true);
                        } else if (rendomNumber == 2) {
                            loadFacebookBannerAdd(true);
                        } else {
                            loadGoogleBannerAdd(true);
                        }

                    }
                } else {
                    Debug.e(TAG, "AddUtils.getAdView Call");
                    // Empties the layout first so the AddUtils view is the only banner in it.
                    addLayout.removeAllViews();
                    addLayout.setVisibility(View.VISIBLE);
                    addLayout.addView(AddUtils.getAdView(getActivity()));
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    /************************* Google Banner Ad **********************************/
    private void loadGoogleBannerAdd(boolean isretry) {
        // Clears the loaded flag and records whether a failure may fall back to Facebook; the
        // lookup below runs only when no layout has been found yet.
        Debug.e(TAG, "loadGoogleBannerAdd Call||");
        isAdloaded = false;
        isRetry = isretry;
        if (addLayout == null) {
            addLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // Software layering is applied on exactly API 21 or any model whose name contains
                // "nexus"; startLoadAdd applies it from API 21 upward.
                boolean android5Lollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean brokenICS = Build.MODEL.toLowerCase().contains("nexus");
                if (android5Lollipop || brokenICS) {
                    addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
        // A new AdView is built on every call and takes its unit id from preferences, falling back
        // to the ChangeConstants default.
        mAdmobAdView = new AdView(getActivity());
        mAdmobAdView.setAdUnitId(Utils.getPref(getActivity(), Constant.addUnitBannerId, ChangeConstants.addUnitBannerId));
        Log.e(TAG, "loadGoogleBannerAdd: banner ");
        // A first attempt (true) uses the fixed BANNER size; the fallback call from the Facebook
        // listener passes false and gets SMART_BANNER.
        if (isretry) {
            mAdmobAdView.setAdSize(AdSize.BANNER);
        } else {
            mAdmobAdView.setAdSize(AdSize.SMART_BANNER);
        }

        mAdmobAdView.setAdListener(adGoogleListener);
        // Requests from the three listed test devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_1)
                .addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_2)
                .addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_3)
                .build();
        mAdmobAdView.loadAd(adRequest);
        Log.e(TAG, "loadGoogleBannerAdd: *****");
        // The view is only attached when a layout was found; without one the request still runs,
        // with nothing placed on screen.
        if (addLayout != null) {
            addLayout.removeAllViews();
            addLayout.addView(mAdmobAdView);
            if (addLayout.getVisibility() == View.GONE) {
                addLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /************************* Facebook Banner Ad **********************************/
    public void loadFacebookBannerAdd(boolean isretry) {
        // Only Resources.NotFoundException is caught here, so any other exception goes back to the
        // caller.
        try {

            Debug.e(TAG, "loadFacebookBannerAdd Call ||");
            isAdloaded = false;
            isRetry = isretry;
            if (addLayout == null) {
                addLayout = (LinearLayout) findViewById(R.id.adLayout);
                try {
                    boolean android5Lollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                    boolean brokenICS = Build.MODEL.toLowerCase().contains("nexus");
                    if (android5Lollipop || brokenICS) {
                        addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
            // Fixed at true, so a fallback load always uses BANNER_HEIGHT_90 and BANNER_HEIGHT_50
            // is never picked.
            boolean isTablet = true;
            Debug.e("LocalBaseActivity", "isRetry:|| " + isretry);
            // A first attempt (true) uses the 250-high rectangle size; the fallback from the
            // Google listener passes false and gets the 90-high banner.
            if (isretry) {
                mFbAdView = new com.facebook.ads.AdView(getActivity(), Utils.getPref(getActivity(), Constant.addUnitFbBannerId, ChangeConstants.addUnitFbBannerId), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
            } else {
                mFbAdView = new com.facebook.ads.AdView(getActivity(), Utils.getPref(getActivity(), Constant.addUnitFbBannerId, ChangeConstants.addUnitFbBannerId), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }
            mFbAdView.setAdListener(adFacebookListener);
            mFbAdView.loadAd();
            if (addLayout != null) {
                addLayout.removeAllViews();
                addLayout.addView(mFbAdView);
                if (addLayout.getVisibility() == View.GONE) {
                    addLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            Debug.PrintException(e);

        }
    }

    //Load Add after 1.5 sec
    public void startLoadAdd(int resourceId) {
        isHideUnhideStop(Utils.getPref(getActivity(), "rotate_data", false));
        if (addLayout == null) {
            addLayout = (LinearLayout) findViewById(resourceId);
            try {
                boolean android5Lollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                boolean brokenICS = Build.MODEL.toLowerCase().contains("nexus");
                if (android5Lollipop || brokenICS) {
                    addLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
        try {
            if (Utils.checkForAdLoad(getActivity())) {
                if (!Utils.IsAccountDisabled(getActivity()) && !Utils.IsAdViewDisabled(getActivity())
                        && Utils.isInternetConnected(getActivity())) {
                    // Removing before posting keeps at most one pending startLoadAdd, even when
                    // this is called on every resume.
                    handler.removeCallbacks(startLoadAdd);
                    handler.postDelayed(startLoadAdd, 1500);
                } else {
                    removeAd();
                }
            } else {
                removeAd();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * With reload_ad_view set, goes straight to loadBannerAd. Otherwise, if AddUtils reports its
     * ad ready, places it, marks it loaded and starts the hide and show cycle after 3 seconds; if
     * not ready, hides the layout, asks AddUtils to load and checks again 1.5 seconds later.
     */
    protected void loadAdd() {
        if (Utils.isInternetConnected(getActivity())) {
            // Cancels any pending poll first so a direct call and the poll never leave two checks
            // queued.
            handler.removeCallbacks(waitforloadAD);
            if (Utils.getPref(getActivity(), "reload_ad_view", false)) {
                loadBannerAd();
            } else {
                if (AddUtils.isAdloaded(getActivity())) {
                    loadBannerAd();
                    isAdloaded = true;

                    handler.removeCallbacks(hideUnhideAd);
                    handler.postDelayed(hideUnhideAd, 3000);
                } else {
                    isAdloaded = false;
                    if (addLayout != null && addLayout.getVisibility() == View.VISIBLE) {
                        addLayout.setVisibility(View.GONE);
                    }
                    AddUtils.checkForloadAdd(getActivity());
                    handler.postDelayed(waitforloadAD, 1500);
                }
            }
        }
    }

    protected void isHideUnhideStop(boolean isHideUnhideStop) {
        this.isHideUnhideStop = isHideUnhideStop;
    }

    /**
     * Example from the start, isHide true: loadAdd posts this after 3 seconds, the else branch
     * shows the layout and sets isHide false, and nothing is rescheduled. After rotateAd sets
     * isHide false, a run hides the layout, sets isHide true and reposts; 3 seconds later the
     * layout shows again and the cycle ends.
     */
    protected Runnable hideUnhideAd = new Runnable() {
        @Override
        public void run() {

            // When rotation is turned off, the layout is forced visible and no further run is
            // scheduled, whatever isHide was.
            if (isHideUnhideStop) {
                isHide = false;
                if (addLayout != null && addLayout.getVisibility() == View.GONE)
                    addLayout.setVisibility(View.VISIBLE);

                return;
            }

            if (!isHide) {
                isHide = true;
                if (addLayout != null && addLayout.getVisibility() == View.VISIBLE)
                    addLayout.setVisibility(View.GONE);
                handler.postDelayed(hideUnhideAd, 3000);
            } else {
                isHide = false;
                if (addLayout != null && addLayout.getVisibility() == View.GONE)
                    addLayout.setVisibility(View.VISIBLE);
            }

        }
    };
    /**
     * Counts each call and, when a banner is attached and loaded and Utils allows a rotation,
     * hides the banner for 3 seconds through hideUnhideAd. The rotate_data preference is read
     * again first, so a change there takes effect here.
     */
    public void rotateAd() {
        try {
            Debug.e(TAG, "rotateAd Call");
            if (addLayout != null && isAdloaded) {
                Debug.e(TAG, "rotateAd Call with add loaded");
                Utils.incrementRotateAdCounter(getActivity());
                if (Utils.canShowRotateAd(getActivity())) {
                    isHideUnhideStop(Utils.getPref(getActivity(), "rotate_data", false));
                    Debug.e(TAG, "canShowRotateAd Now");
                    isHide = false;
                    // Removing before posting restarts the cycle from a hide step instead of
                    // adding a second run beside a pending one.
                    handler.removeCallbacks(hideUnhideAd);
                    handler.post(hideUnhideAd);
                }

            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }



    /**
     * Always cancels the three runnables. The layout is emptied only when reload_ad_view is off;
     * gone true uses GONE so the layout gives up its space, false uses INVISIBLE so the space
     * stays.
     */
    public void clearAdView(boolean gone) {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
        } catch (Exception e) {
            Debug.PrintException(e);
        }

        try {
            if (!Utils.getPref(getActivity(), "reload_ad_view", false) && addLayout != null) {
                addLayout.removeAllViews();
                if (gone) {
                    if (addLayout.getVisibility() == View.VISIBLE) {
                        addLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (addLayout.getVisibility() == View.VISIBLE) {
                        addLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Cancels the runnables, empties and hides the layout, destroys the AddUtils ad when present
     * and loaded, and destroys the Google banner built here, leaving isAdloaded false.
     */
    public void removeAd() {
        try {
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
            if (addLayout != null) {
                addLayout.removeAllViews();
                if (addLayout.getVisibility() == View.VISIBLE) {
                    addLayout.setVisibility(View.GONE);
                }
            }

            try {
                if (AddUtils.isAdNotNull(getActivity()) && AddUtils.isAdloaded(getActivity())) {
                    AddUtils.addDestory(getActivity());
                }
                isAdloaded = false;

                if (mAdmobAdView != null) {
                    mAdmobAdView.destroy();
                    mAdmobAdView = null;
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }


        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Starts an interstitial preload on every resume, so an ad is ready, or loading, before
        // processDirectAd or onDownloadInterstitalAD runs.
        super.onResume();
        showAd_isinfore = true;
        Debug.e(TAG, "LocalBaseActivity :: onResume");
        LoadBothInterstitalAd();
        Log.e(TAG, "0");
        try {
            // Banner scheduling restarts only when the AddUtils ad exists and is loaded; the
            // Google banner built here is resumed separately below.
            if (AddUtils.isAdNotNull(getActivity()) && AddUtils.isAdloaded(getActivity())) {
                AddUtils.resumeAdd(getActivity());
                Log.e(TAG, "1");
                startLoadAdd(R.id.adLayout);
            }
            if (mAdmobAdView != null) {
                Log.e(TAG, "2");
                mAdmobAdView.resume();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the delayed show runnables can run, so an ad that becomes ready while
        // paused only dismisses the dialog.
        showAd_isinfore = false;

        try {
            if (AddUtils.isAdNotNull(getActivity()) && AddUtils.isAdloaded(getActivity())) {
                AddUtils.pauseAdd(getActivity());
            }

            if (mAdmobAdView != null) {
                mAdmobAdView.pause();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The handler would still run these after destruction and they touch views of this
            // activity, so they are cancelled first.
            handler.removeCallbacks(startLoadAdd);
            handler.removeCallbacks(waitforloadAD);
            handler.removeCallbacks(hideUnhideAd);
            Log.e(TAG, "Desttoy");
            if (mAdmobAdView != null) {
                mAdmobAdView.destroy();
                mAdmobAdView = null;
            }
            if (mFbAdView != null) {
                mFbAdView.destroy();
                mFbAdView = null;
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        // fbInterstitialAd is static, so the object destroyed here is the same one every other
        // instance of this class refers to.
        if (fbInterstitialAd != null)
            fbInterstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Needs progressDialog set by initProgressDialog. Shows the dialog, waits PROGRESS_DELAY ms
     * (default 1000), then shows the ad only if it is still loaded and the activity is in front.
     * In the background the dialog is dismissed; if the ad is gone it is dismissed too and a new
     * load starts. Otherwise the listener dismisses the dialog when the ad opens.
     */
    public void ShowGoogleAdAfterDelay() {
        try {
            if (googleInterstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleInterstitialAd != null
                                && googleInterstitialAd.isLoaded()) {
                            if (showAd_isinfore) {
                                googleInterstitialAd.show();
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                            LoadGoogleInterstital();
                        }
                    }
                }, Utils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Same flow as ShowGoogleAdAfterDelay for the Facebook interstitial: progressDialog must
     * already be set by initProgressDialog, the ad is shown after PROGRESS_DELAY ms only if still
     * loaded and in front, and onInterstitialDisplayed dismisses the dialog.
     */
    public void ShowFBAdAfterDelay() {
        try {
            if (fbInterstitialAd != null) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fbInterstitialAd != null
                                && fbInterstitialAd.isAdLoaded()) {
                            if (showAd_isinfore) {
                                fbInterstitialAd.show();
                            } else {
                                progressDialog.dismiss();
                            }
                        } else {
                            progressDialog.dismiss();
                            LoadAdFbInterstitial();
                        }
                    }
                }, Utils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Replaces any listener on the shared Google interstitial. Closing the ad resets the ad
     * counter and releases the caller, if any; opening it dismisses the progress dialog. A failed
     * load falls back to a loaded Facebook ad, and otherwise starts a Facebook load only when
     * google_ad_ratio is exactly 100.
     */
    private void HandleGoogleInters(final Activity activity,
                                    final OnAdsListner onAdsListner) {
        if (googleInterstitialAd != null) {
            Debug.e(TAG, "HandleGoogleInters: ----" + googleInterstitialAd.isLoaded());
            googleInterstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    super.onAdClosed();
                    Debug.e(TAG, "process ******* onAdClosed");
                    Utils.resetAdCounter(activity);
                    if (onAdsListner != null) {
                        onAdsListner.onAdsDismissed();
                    }

                }

                public void onAdOpened() {
                    super.onAdOpened();
                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isFromFB) {
                        isFromFB = false;
                    }
                    Debug.e(TAG, "process---Localbase onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Debug.e(TAG, "process ------ onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e(TAG, "onAdFailedToLoad: google " + googleInterstitialAd.isLoaded());
                    // After a failure isLoaded is normally false, so the Facebook ad takes over;
                    // the else branch shows the Google ad if it reports loaded anyway.
                    if (!googleInterstitialAd.isLoaded()) {
                        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                            // Marks that the Facebook ad stands in for Google;
                            // onInterstitialDisplayed clears the flag again.
                            isFromGoogle = true;
                            // If facebook adview is loaded,shown it
                            fbInterstitialAd.show();
                        } else {
                            Log.e(TAG, "onAdFailedToLoad: --- ratio of google :" + Utils.getPref(getActivity(), "google_ad_ratio", 0));
                            if (Utils.getPref(getActivity(), "google_ad_ratio", 0) == 100) {
                                LoadAdFbInterstitial(); // Means Only facebook ad load
                            }
                        }
                    } else {
                        googleInterstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Replaces any listener on the shared Facebook interstitial. A dismissal resets the counter
     * and releases the caller, if any. On error a loaded Google ad is shown instead; otherwise a
     * Google load starts only when facebook_ad_ratio is exactly 100.
     */
    private void HandleFbInters(final Activity activity, final OnAdsListner onAdsListner) {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad paramAd, AdError adError) {
                    Log.e(TAG, "FacebookInterstial processdir onError: ");
                    // Mirrors the Google failure path: isFromFB marks a Google ad shown in place
                    // of Facebook, and onAdOpened clears it.
                    if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                        isFromFB = true;
                        googleInterstitialAd.show();
                    } else {
                        if (Utils.getPref(getActivity(), "facebook_ad_ratio", 0) == 100) {
                            LoadGoogleInterstital(); // Means Only Google add load
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Debug.e(TAG, "ProcessDir fb");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad paramAd) {

                    if (progressDialog != null
                            && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isFromGoogle) {
                        isFromGoogle = false;
                    }

                }

                @Override
                public void onInterstitialDismissed(Ad paramAd) {

                    Utils.resetAdCounter(activity);
                    if (onAdsListner != null) {
                        onAdsListner.onAdsDismissed();
                    }
                }
            });
        }
    }

    /**
     * Shows a preloaded interstitial before the caller continues. Every path that shows nothing
     * calls onAdsDismissed at once: offline, ad view disabled, no interstitial object, DISABLE_AD
     * set, nothing loaded, or counter below threshold. When an ad is shown, the callback comes
     * from the close listener set up in HandleGoogleInters or HandleFbInters. onAdsListner must
     * be non-null; a null one makes these calls throw, and the catch below swallows it.
     */
    public void processDirectAd(final Activity activity,
                                final OnAdsListner onAdsListner) {
        try {
            if (Utils.isInternetConnected(getActivity())
                    && !Utils.IsAdViewDisabled(activity)) {
                Debug.e(TAG, "ProcessDir");
                // With neither interstitial created, nothing can be shown, so the caller continues
                // at once.
                if (googleInterstitialAd == null
                        && fbInterstitialAd == null) {
                    onAdsListner.onAdsDismissed();
                } else {

                    // Listeners are installed before any show so that closing the ad reaches this
                    // caller. A missing interstitial is loaded instead, and that load installs a
                    // listener with no caller, so it only matters for a later call.
                    if (googleInterstitialAd != null) {
                        Debug.e(TAG, "processDirectAd: googleInterstial is not null....");
                        HandleGoogleInters(activity, onAdsListner);
                    } else {
                        Debug.e(TAG, "processDirectAd: googleInterstial is null....");
                        LoadGoogleInterstital();
                    }
                    if (fbInterstitialAd != null) {
                        Debug.e(TAG, "processDirectAd: FaceboookInterstial is not null....");
                        HandleFbInters(activity, onAdsListner);
                    } else {
                        Debug.e(TAG, "processDirectAd: FaceboookInterstial is null....");
                        LoadAdFbInterstitial();
                    }
                    boolean isGoogleAdLoaded = false;

                    boolean isFacebookAdLoaded = false;
                    boolean isAdLoaded = false;
                    boolean isShowGoogle = false;

                    // The DISABLE_AD preference blocks interstitials entirely; the caller is
                    // released at once.
                    if (!Utils.getPref(activity,
                            Constant.DISABLE_AD, false)) {
                        if (googleInterstitialAd != null) {
                            isGoogleAdLoaded = googleInterstitialAd.isLoaded();
                        }
                        if (fbInterstitialAd != null) {
                            isFacebookAdLoaded = fbInterstitialAd.isAdLoaded();
                        }
                        // Google wins when both are loaded; Facebook is used only when Google is
                        // not ready.
                        if (isGoogleAdLoaded) {
                            isAdLoaded = true;
                            isShowGoogle = true;
                        } else if (isFacebookAdLoaded) {
                            isAdLoaded = true;
                            isShowGoogle = false;
                        }
                        Debug.e(TAG, "*******************************************************");
                        Debug.e(TAG, "*** isAdLoaded : " + isAdLoaded);
                        Debug.e(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                        Debug.e(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                        Debug.e(TAG, "*** isShowGoogle: " + isShowGoogle);
                        Debug.e(TAG, "*******************************************************");

                        if (isAdLoaded) {
                            Debug.e("LocalBaseActivity", "counter: " + Utils.getPref(activity, "ad_counter_progress", 0));
                            Debug.e("LocalBaseActivity", "PROGRESS_AD_COUNT: " + Utils.getPref(activity, "progress_ad_count", 1));

                            // Shows only when the counter has reached the threshold. Example:
                            // progress_ad_count 3 and ad_counter_progress 2 gives 3 <= 2 false, so
                            // the caller continues with no ad; once the counter reaches 3 the ad
                            // shows, and its close listener resets the counter through
                            // Utils.resetAdCounter.
                            if (Utils.getPref(activity, "progress_ad_count", 1) <= Utils.getPref(activity, "ad_counter_progress", 0)) {
                                // With show_progress set, a fresh dialog is made and the ad
                                // follows after the delay; otherwise the loaded ad is shown at
                                // once.
                                if (Utils.getPref(activity, "show_progress", false)) {
                                    progressDialog = initProgressDialog();
                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            ShowGoogleAdAfterDelay();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            ShowFBAdAfterDelay();
                                        }
                                    }

                                } else {
                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            Debug.e(TAG, "isGoogleAdLoaded");
                                            googleInterstitialAd.show();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            fbInterstitialAd.show();
                                        }
                                    }
                                }
                            } else {
                                onAdsListner.onAdsDismissed();
                            }
                        } else {
                            onAdsListner.onAdsDismissed();
                        }
                    } else {
                        onAdsListner.onAdsDismissed();
                    }
                }
            } else {
                onAdsListner.onAdsDismissed();
            }

        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }



    /* Download and process Add */
    public void onDownloadInterstitalAD(final Activity activity) {
        try {
            if (Utils.isInternetConnected(getActivity()) && !Utils.IsAdViewDisabled(activity)) {
                if (googleInterstitialAd != null
                        || fbInterstitialAd != null) {
                    if (googleInterstitialAd != null) {
                        googleInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Debug.e(TAG, "onAdClosed");
                                Utils.resetAdCounter(activity);
                                LoadBothInterstitalAd();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (isFromFB) {
                                    isFromFB = false;
                                }
                                Debug.e(TAG, "onAdOpened");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Debug.e(TAG, "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                // Falls back to a loaded Facebook ad after a Google failure;
                                // unlike HandleGoogleInters, nothing new is loaded when Facebook
                                // is not ready.
                                if (!googleInterstitialAd.isLoaded()) {
                                    if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                                        isFromGoogle = true;
                                        // If facebook adview is loaded,shown it
                                        fbInterstitialAd.show();
                                    }
                                } else {
                                    googleInterstitialAd.show();
                                }
                            }
                        });
                    }
                    if (fbInterstitialAd != null) {
                        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onError(Ad paramAd, AdError adError) {
                                if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                                    isFromFB = true;
                                    googleInterstitialAd.show();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDisplayed(Ad paramAd) {
                                if (progressDialog != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (isFromGoogle) {
                                    isFromGoogle = false;
                                }

                            }

                            @Override
                            public void onInterstitialDismissed(Ad paramAd) {
                                Utils.resetAdCounter(activity);
                                // Closing a Facebook ad starts the next preload so one is waiting
                                // for the following show.
                                LoadBothInterstitalAd();
                            }
                        });
                    }
                    boolean isAdLoaded = false;

                    boolean isGoogleAdLoaded = false;
                    boolean isFacebookAdLoaded = false;
                    boolean isShowGoogle = false;
                    if (!Utils.getPref(activity,
                            Constant.DISABLE_AD, false)) {
                        // Value 1 prefers Google, 2 prefers Facebook, and any other value prefers
                        // Google.
                        int rendomNumber = Utils.getRandomAd(getApplicationContext());
                        Debug.e(TAG, "*** getRandomAd **" + rendomNumber);
                        isGoogleAdLoaded = googleInterstitialAd != null && googleInterstitialAd.isLoaded();

                        if (fbInterstitialAd != null) {
                            isFacebookAdLoaded = fbInterstitialAd.isAdLoaded();
                        }
                        // Example: value 2 with Facebook not loaded and Google loaded gives
                        // isAdLoaded false after the Facebook check, so the branch switches to
                        // Google, isAdLoaded becomes true and the Google ad is shown.
                        if (rendomNumber == 1) {
                            // load Google
                            isAdLoaded = isGoogleAdLoaded;
                            isShowGoogle = true;
                            if (fbInterstitialAd != null && !isAdLoaded) {
                                isAdLoaded = fbInterstitialAd.isAdLoaded();
                                isShowGoogle = false;
                            }
                        } else if (rendomNumber == 2) {
                            // load Facebook
                            if (fbInterstitialAd != null) {
                                isAdLoaded = fbInterstitialAd.isAdLoaded();

                            }
                            isShowGoogle = false;
                            if (!isAdLoaded) {
                                isAdLoaded = isGoogleAdLoaded;
                                isShowGoogle = true;
                            }
                        } else {
                            // load Normal Google Add
                            isAdLoaded = isGoogleAdLoaded;
                            isShowGoogle = true;
                            if (!isAdLoaded) {
                                isAdLoaded = isFacebookAdLoaded;
                                isShowGoogle = false;
                            }
                        }


                        Debug.e(TAG, "*******************************************************");
                        Debug.e(TAG, "*** isAdLoaded : " + isAdLoaded);
                        Debug.e(TAG, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                        Debug.e(TAG, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                        Debug.e(TAG, "*** isShowGoogle: " + isShowGoogle);
                        Debug.e(TAG, "*******************************************************");

                        if (isAdLoaded) {
                            if (Utils.getPref(activity, "show_progress", false)) {
                                progressDialog = initProgressDialog();
                                if (isShowGoogle) {
                                    if (isGoogleAdLoaded) {
                                        ShowGoogleAdAfterDelay();
                                    }
                                } else {
                                    if (isFacebookAdLoaded) {
                                        ShowFBAdAfterDelay();
                                    }
                                }
                            } else {
                                if (isShowGoogle) {
                                    if (isGoogleAdLoaded) {
                                        Debug.e(TAG, "isGoogleAdLoaded");
                                        googleInterstitialAd.show();
                                    }
                                } else {
                                    if (isFacebookAdLoaded) {
                                        fbInterstitialAd.show();
                                    }
                                }
                            }
                        } else {
                            // Nothing is loaded on either network, so a preload is started for the
                            // next call.
                            LoadBothInterstitalAd();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    /**
     * Starts a load on one network only, chosen by the random value: 1 or any unexpected value
     * loads Google, 2 loads Facebook.
     */
    public void LoadBothInterstitalAd() {
        int rendomNumber = Utils.getRandomAd(getApplicationContext());
        Debug.e(TAG, "*** getRandomAd **" + rendomNumber);
        if (rendomNumber == 1) {
            LoadGoogleInterstital();

        } else if (rendomNumber == 2) {
            LoadAdFbInterstitial();

        } else {
            LoadGoogleInterstital();
        }
    }

    /**
     * Only counts: when ads are allowed, the account and ad view are enabled and a connection
     * exists, both counters are increased and canShowAd is called, with its return value not used
     * here.
     */
    public void processAd() {
        try {
            if (Utils.checkForAdLoad(getActivity())) {
                if (!Utils.IsAccountDisabled(getActivity()) && !Utils.IsAdViewDisabled(getActivity())
                        ) {
                    if (Utils.isInternetConnected(getActivity())) {
                        Utils.incrementCommonCounter(getActivity());
                        Utils.incrementAdCounter(getActivity());
                        Utils.canShowAd(getActivity());
                    }
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    /**
     * Keeps a Google interstitial that is already loaded. Otherwise a new object replaces the
     * field, so any earlier unloaded object is dropped, and its listener is set with no caller;
     * processDirectAd must install its own listener later for a dismissal to reach a caller.
     */
    public void LoadGoogleInterstital() {

        try {
            if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                Log.e(TAG, "LoadGoogleInterstital: loaded ");
            } else {
                Log.e(TAG, "LoadGoogleInterstital: not loaded ");
                googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(LocalBaseActivity.this);
                googleInterstitialAd.setAdUnitId(Utils.getPref(getActivity(), Constant.addUnitInterstitialId, ChangeConstants.addUnitInterstitialId));
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitialAd.loadAd(adRequest);
                HandleGoogleInters(getActivity(), null);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }
    /**
     * Same rule for Facebook: a loaded ad is kept, otherwise a new object loads with the unit id
     * from preferences or the ChangeConstants default, with a listener that releases no caller.
     */
    public void LoadAdFbInterstitial() {
        try {
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                Log.e(TAG, "LoadAdFbInterstitial: loaded ");
            } else {
                Log.e(TAG, "LoadAdFbInterstitial: not loaded ");
                fbInterstitialAd = new InterstitialAd(LocalBaseActivity.this, Utils.getPref(getActivity(), Constant.addUnitFbInterstitialId, ChangeConstants.addUnitFbInterstitialId));
                fbInterstitialAd.loadAd();
                HandleFbInters(getActivity(), null);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }
    /**
     * Dismisses a dialog still showing so only one is on screen, then assigns the field and
     * returns the same object; the Show...AfterDelay methods depend on this field. The dialog
     * cannot be cancelled by the user when rotate_data is set.
     */
    public ProgressDialog initProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(
                Utils.GetDialogContext(getActivity()));
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);
        if (Utils.getPref(getActivity(), "rotate_data",
                false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }
    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after
     * the user chose not to be asked again, so the firstTimePermission preference tells these
     * apart: the first time both permissions are requested, and later the app's own dialog from
     * AlertDialogManager is shown instead. A pending rationale for write is handled before one for
     * read.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openReadWritePermissionDialog(int permission_constant) {

        boolean firstTimePermission = Utils.getPref(getActivity(), "firstTimePermission", true);

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permission_constant);
        } else {
            if (firstTimePermission) {
                Utils.setPref(getActivity(), "firstTimePermission", false);

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        permission_constant);

            } else {
                alert.showReadWritePermissionDialog(getActivity());
            }
        }


    }

    /**
     * Below API 23 storage permissions are granted at install, so true is returned; from API 23
     * both write and read must be granted.
     */
    public boolean canReadWritePermission() {
        boolean isCheck = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isCheck = true;
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else {
                isCheck = true;
            }
        }
        return isCheck;
    }

    MaterialProgressDialog materialProgressDialog;

    /**
     * The spinner is created once with the first color given; later calls reuse it, so a different
     * color passed later has no effect. flag false closes it when it exists.
     */
    public void setProgress(boolean flag, int color) {
        if (flag) {
            try {
                if (materialProgressDialog == null) {
                    materialProgressDialog = new MaterialProgressDialog(getActivity(), color);
                }
                materialProgressDialog.run();
            } catch (Exception e) {
                try {
                    Log.e(TAG, "setProgress: exception::::" + e.getMessage());
                    Debug.printStackTrace(getActivity(), TAG, e);
                } catch (Exception e1) {
                    Debug.printStackTrace(getActivity(), TAG, e1);
                }
            }
        } else {
            try {
                if (materialProgressDialog != null) {
                    materialProgressDialog.ClosePD();
                }
            } catch (Exception e) {
                try {
                    Debug.printStackTrace(getActivity(), TAG, e);
                } catch (Exception e1) {
                    Debug.printStackTrace(getActivity(), TAG, e1);
                }
            }
        }
    }

    /**
     * Implemented by callers of processDirectAd; onAdsDismissed is the single signal that the
     * caller may continue, whether or not an ad was shown.
     */
    public interface OnAdsListner {
        public void onAdsDismissed();
    }

    // Override Backbutton
    @Override
    public void onBackPressed() {
        // Counts the exit as an ad opportunity and may start a banner rotation before the activity
        // finishes.
        processAd();
        rotateAd();
        getActivity().finish();
    }
    public void addImageArray(String path) {
        imageArray.add(path);
        Debug.e(TAG, "imageArray: " + imageArray.size() + " " + path);

    }
    /**
     * Set in COPYAZIP's onPreExecute and read by extractZIP; frameRootFolder and UnZiproot hold
     * the same path.
     */
    String frameRootFolder;
    private String filename;
    String UnZiproot;
    private File frameRootDir;
    String Ziproot;
    /**
     * Copies the files under assets/<folderName>/ into Constant.RootDirPath, then unzips
     * RootDirPath + folderName + ".zip" into RootDirPath + folderName. For a folder "frames" the
     * archive must arrive as RootDirPath + "frames.zip", so the asset folder has to contain a file
     * named "frames.zip".
     * extractZIP reads the path fields set here, so they must not change until its background step
     * runs.
     */
    public void COPYAZIP(String folderName) {
        filename = folderName;
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Example with folderName "frames": the folder and UnZiproot are RootDirPath +
                // "frames" and Ziproot is RootDirPath + "frames.zip".
                frameRootFolder = Constant.RootDirPath + filename;
                UnZiproot = Constant.RootDirPath + filename;
                Ziproot = Constant.RootDirPath + filename + ".zip";
                frameRootDir = new File(frameRootFolder);
                // mkdirs creates any missing parents, so the later single-level mkdir in
                // extractFolder finds this folder already there.
                if (!frameRootDir.exists()) {
                    frameRootDir.mkdirs();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    CopyAssets(filename);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread after doInBackground returns, so
                // extraction starts only once the copy has finished.
                extractZIP();
            }

            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);
            }

        }.execute();
    }

    /**
     * Copies every entry listed under the asset folder straight into RootDirPath, keeping only the
     * file name, so files land beside the target folder and not inside it.
     */
    private void CopyAssets(String folderName) {
        AssetManager assetManager = getApplicationContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folderName);
        } catch (IOException e) {
            Debug.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(folderName + "/" + filename);
                Debug.e(TAG, "assets Path : " + folderName + "/" + filename);

                // Example: asset "frames/frames.zip" is written to RootDirPath + "frames.zip",
                // which is the Ziproot path extractZIP opens.
                out = new FileOutputStream(Constant.RootDirPath + filename);
                Debug.e(TAG, "Storage Path: " + Constant.RootDirPath + filename);

                copyFile(in, out);
                // Closing and nulling here keeps the finally block from closing the same streams
                // twice; after a failure the finally block closes whatever is still open.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());

            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Copies in 1024-byte chunks and writes only the count actually read, so a short final chunk
     * is not padded; the caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
    /**
     * Unzips on a background thread, then on the main thread closes the progress spinner and
     * removes the archive. Deletion is tried through the file, then through its canonical path,
     * and last through Context.deleteFile, which resolves the bare name inside the app's private
     * files directory.
     */
    public void extractZIP() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    extractFolder(Ziproot, UnZiproot);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Closes a spinner a caller opened with setProgress(true, ...); if none was ever
                // created, this does nothing.
                setProgress(false, getResources().getColor(R.color.colorPrimary));
                File file = new File(Ziproot);
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
                Log.e(TAG, "Copy Done");
            }

            protected void onProgressUpdate(String... progress) {
            }

        }.execute();
    }
    /**
     * Extracts every entry of the archive under extractFolder, creating the parent folders of each
     * entry as it goes. Any exception is logged and ends extraction, leaving entries already
     * written in place, and the zip file is closed in the finally block.
     */
    public void extractFolder(String zipFile, String extractFolder) {
        ZipFile zip = null;
        try {
            int BUFFER = 2048;
            File file = new File(zipFile);
            zip = new ZipFile(file);
            // mkdir makes only the last level; COPYAZIP has already created this path with mkdirs.
            new File(extractFolder).mkdir();
            Enumeration zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(extractFolder, currentEntry);
                // Directory entries get only their parent created here; the files inside them
                // create their own parents when their turn comes.
                destFile.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    int currentByte;
                    byte data[] = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER);
                    try {
                        // Reads up to 2048 bytes per pass and writes exactly the number read,
                        // ending when read returns -1.
                        while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "ERROR: " + e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
