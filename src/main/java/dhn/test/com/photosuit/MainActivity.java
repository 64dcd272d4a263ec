/*
 * Runs the app's home screen. It sends each button tap through ad processing and then opens the
 * matching screen, the gallery, the camera, or the mail, store and share actions. An image path
 * from the gallery or camera result becomes fileUri, and Crop_Image and Start_Dashboard pass it on
 * to DashActivity. At most once per calendar day, the server request in sendPost loads settings
 * into preferences. The raw response is cached under "updateappdata", which DisplayMoreAppsData
 * turns into the more-apps grid on each resume. The shared handler runs two delayed runnables, the
 * data fetch and the rate-us check, and onDestroy removes both. The "app_open_count" preference
 * drives the rate-us prompt, and its value -1 means never ask again.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dhn.test.android.Objetcs.AddData;
import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.ResponceData;
import dhn.test.android.helper.Algorithm;
import dhn.test.android.utils.AddUtils;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.CustomExceptionHandler;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.ExitStrategy;
import dhn.test.android.utils.UriHelper;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.MoreAppAdapter;
import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.ApiClient.ApiInterface;
import dhn.test.com.mywork.MyworkActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends LocalBaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Static, so it starts true once per process and the first onResume sets it to false. Later
     * resumes and recreated instances skip the stored update dialog.
     */
    public static boolean showUpdateDialog = true;

    private ImageView ivSelectPic;
    private ImageView ivWork;
    private ImageView ivRate;
    private ImageView ivShare;
    private ImageView ivCamera;
    TextView tvprivacy_policy;
    private ImageView ivFeedback;


    LinearLayout ll_ads;
    LinearLayout ll_default_ads;
    RecyclerView list_ads;
    /**
     * Holds the file the camera is told to write into, or the file resolved from a gallery or
     * camera result. Crop_Image reads it, and it is saved in and restored from the instance state
     * bundle.
     */
    File fileUri;
    Algorithm algorithm;
    private ApiInterface mAPIService;
    Handler handler;
    /**
     * Height of the default display in pixels. It is used only to size the splash image.
     */
    private float heightscreen;
    private ImageView imbac_splash;
    RecyclerView rv_moreApp;
    LinearLayout lnMoreApp;
    /**
     * Has the same order as the list given to moreAppAdapter, because the item click listener uses
     * the clicked position as an index into this list.
     */
    ArrayList<AddData> adData = new ArrayList<AddData>();
    private MoreAppAdapter moreAppAdapter;
    /**
     * DisplayMoreAppsData replaces this with a new one-column or three-column manager, depending
     * on how many apps the cached response lists.
     */
    private GridLayoutManager reLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        algorithm = new Algorithm();
        // Retrofit service whose getUrlAwstart call sendPost enqueues.
        mAPIService = ApiClient.getClient().create(ApiInterface.class);
        handler = new Handler();
        // A recreation while the camera app is in front keeps the capture target.
        if (savedInstanceState != null) {
            fileUri = (File) savedInstanceState.getSerializable("fileUri");
        }

        // LAST_META_DATE is written only in onResponse, so an empty value means no server response
        // has arrived yet. That first run seeds defaults and schedules a fetch. Later, a fetch is
        // scheduled only when the stored dd-MM-yyyy day string differs from today's, so a second
        // open on the same day sends nothing.
        if (Utils.getPref(getActivity(), "LAST_META_DATE", "").equals("")) {
            Utils.setPref(getActivity(), "APP_COLOR_THEME", "#7f7e7e");
            Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);
            Utils.setPref(getActivity(), Constant.DISABLE_AD, false);
            Utils.setPref(getActivity(), "notification_open", 0);
            Utils.setPref(getActivity(), "show_ad_after_days", 0);
            Utils.setPref(getActivity(), "rotate_data", true);
            Utils.setPref(getActivity(), "reload_ad_view", false);
            Utils.setPref(getActivity(), "google_ad_ratio", 100);
            Utils.setPref(getActivity(), "facebook_ad_ratio", 0);
            Utils.setPref(getActivity(), "show_progress", true);
            Utils.setPref(getActivity(), "BlOG_DATA", 0);
            Utils.setPref(getActivity(), "PROGRESS_DELAY", 1000);
            Utils.setPref(getActivity(), "FLIP_ADS_DELAY", 8000);

            Utils.resetAdCounter(getActivity());
            // The position and count defaults below are written only when the stored value reads
            // as 0. For example, an unset rate_us_count becomes 5, while a stored 8 stays 8.
            int rate_us_count = Utils.getPref(getActivity(), "rate_us_count", 0);
            if (rate_us_count == 0) {
                Utils.setPref(getActivity(), "rate_us_count", 5);
            }

            int interstitial_position = Utils.getPref(getActivity(), "interstitial_position", 0);
            if (interstitial_position == 0) {
                Utils.setPref(getActivity(), "interstitial_position", 7);
            }

            int direct_position = Utils.getPref(getActivity(), "direct_position", 0);
            if (direct_position == 0) {
                Utils.setPref(getActivity(), "direct_position", 5);
            }

            int rotate_position = Utils.getPref(getActivity(), "rotate_position", 0);
            if (rotate_position == 0) {
                Utils.setPref(getActivity(), "rotate_position", 7);
            }

            // Removing first leaves at most one pending checkConnection. It fires 2000 ms later,
            // on the main thread.
            handler.removeCallbacks(checkConnection);
            handler.postDelayed(checkConnection, 2000);
        } else if (!Utils.getPref(getActivity(), "LAST_META_DATE", "").equals(Utils.format(new Date().getTime(), "dd-MM-yyyy"))) {
            handler.removeCallbacks(checkConnection);
            handler.postDelayed(checkConnection, 2000);
        }
        // An open from the reminder notification is counted for the next /awstart request.
        if (getIntent().hasExtra("notify_open")) {
            Utils.setPref(getActivity(), "notification_open", Utils.getPref(getActivity(), "notification_open", 0) + 1);
        }
        // Each start schedules the daily reminder afresh; the alarm keeps the chain going.
        Utils.startNotificationAlarm(getActivity());
        // The value -1 is the stop marker set when the user goes to the store to rate. Any other
        // value is incremented once per creation of this activity.
        if (Utils.getPref(getActivity(), "app_open_count", 0) != -1) {
            Utils.setPref(getActivity(), "app_open_count", Utils.getPref(getActivity(), "app_open_count", 0) + 1);
        }
        handler.removeCallbacks(showRateUsDialog);
        // The rate-us check runs 3000 ms after creation, so it sees the open count just
        // incremented above.
        handler.postDelayed(showRateUsDialog, 3000);

        // The account flag comes from preferences, set by an earlier statuscode 3 response. The
        // blocking alert appears at start without waiting for the network.
        if (Utils.getPref(getActivity(), Constant.DISABLE_ACCOUNT, false)) {
            alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
        }
        // Replaces the process-wide default handler for uncaught exceptions, on any thread that
        // has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getActivity()));
    }

    /**
     * Checks connectivity again when it fires rather than when it was posted, so a device that
     * went offline during the 2000 ms delay skips the fetch.
     */
    Runnable checkConnection = new Runnable() {
        @Override
        public void run() {
            if (Utils.isInternetConnected(getActivity())) {
                UpdateAppData();
            }
        }
    };

    private void initView() {
        ivWork = (ImageView) findViewById(R.id.ivWork);
        ivWork.setOnClickListener(mOnClickListner);
        ivSelectPic = (ImageView) findViewById(R.id.ivSelectPic);
        ivSelectPic.setOnClickListener(mOnClickListner);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivCamera.setOnClickListener(mOnClickListner);
        ivRate = (ImageView) findViewById(R.id.ivRate);//rate us
        ivRate.setOnClickListener(mOnClickListner);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivShare.setOnClickListener(mOnClickListner);
        tvprivacy_policy = (TextView) findViewById(R.id.tvprivacy_policy);
        tvprivacy_policy.setOnClickListener(mOnClickListner);
        ivFeedback = (ImageView) findViewById(R.id.ivFeedback);
        ivFeedback.setOnClickListener(mOnClickListner);

        //more app

        lnMoreApp = (LinearLayout) findViewById(R.id.lnMoreApp);
        moreAppAdapter = new MoreAppAdapter(getActivity());
        rv_moreApp = (RecyclerView) findViewById(R.id.rv_moreApp);
        reLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        rv_moreApp.setLayoutManager(reLayoutManager);
        rv_moreApp.setItemAnimator(new DefaultItemAnimator());
        rv_moreApp.setAdapter(moreAppAdapter);
        moreAppAdapter.setOnItemClickListener(new MoreAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                ChangeConstants.openMarketLink(getActivity(), adData.get(item).package_name);
            }
        });

        imbac_splash = (ImageView) findViewById(R.id.imbac_splash);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        heightscreen = size.y;
        // The splash image takes 56% of the display height, truncated. For example, 1920 px gives
        // (int) 1075.2 = 1075.
        imbac_splash.getLayoutParams().height = (int) (heightscreen * 0.56);
    }

    private View.OnClickListener mOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap runs these two ad steps before dispatch. onClickFeedback and
            // onClickShareApp call them again themselves, so for those two buttons they run twice
            // per tap.
            processAd();
            rotateAd();

            // The view ids are distinct, so at most one of these independent checks matches a
            // given view.
            if (v.getId() == R.id.ivWork) {
                OnClickMyWorks();
            }
            if (v.getId() == R.id.ivSelectPic) {
                OnClickGallery();
            }
            if (v.getId() == R.id.ivRate) {
                onClickRateUs();
            }
            if (v.getId() == R.id.ivShare) {
                onClickShareApp();
            }
            if (v.getId() == R.id.ivCamera) {
                OnClickCamera();
            }
            if (v.getId() == R.id.tvprivacy_policy) {
                onClickPolicy();
            }
            if (v.getId() == R.id.ivFeedback) {
                onClickFeedback();
            }
        }
    };

    /**
     * Any exception thrown while building or enqueuing the request is only logged. Nothing is
     * retried, and no preference changes.
     */
    public void UpdateAppData() {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                sendPost();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    /**
     * The request is asynchronous. Retrofit on Android delivers onResponse and onFailure on the
     * main thread, which is why the callbacks can touch views and create Handlers directly.
     */
    public void sendPost() {
        Log.e(TAG, "sendPost: ");
        final HashMap<String, String> param = DataUrls.getawstart(getActivity());

        Call<ResponceData> call = mAPIService.getUrlAwstart(param);
        call.enqueue(new Callback<ResponceData>() {

            @Override
            public void onResponse(Call<ResponceData> call, Response<ResponceData> apiResponse) {
                // Gson.toJson(null) yields the text "null", so an empty body, for example from an
                // error status, still gives a 4-character string. Parsing that back gives a null
                // ws, which neither status branch accepts.
                Debug.e(TAG, "onResponse: Response data : " + new Gson().toJson(apiResponse.body()));
                //Time
                Utils.setPref(getApplicationContext(), "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
                // This re-serialized body, not the raw network bytes, is what gets cached and
                // broadcast.
                final String response = new Gson().toJson(apiResponse.body());

                if (response.length() > 0) {
                    Debug.e(TAG, "UpdateAppData response:" + response);
                    Utils.setPref(getActivity(), "notification_generate_count", 0);
                    Type infoType = new TypeToken<ResponceData>() {
                    }.getType();
                    // The body is converted to JSON and back into a ResponceData, so ws is a fresh
                    // object parsed from the same text that is cached.
                    ResponceData ws = new Gson().fromJson(response, infoType);
                    // Statuses 1 and 2 both mean active and clear the disabled-account flag.
                    // Status 3 is handled below, and any other code leaves every flag as it was.
                    if (ws != null && (ws.statuscode == 1 || ws.statuscode == 2)) {
                        Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);
                        // Only the value 1 disables ads; 0, 2 and any other value enable them.
                        if (ws.disabled_ad == 1) {
                            Utils.setPref(getActivity(), Constant.DISABLE_AD, true);
                        } else {
                            Utils.setPref(getActivity(), Constant.DISABLE_AD, false);
                        }

                        Debug.e(TAG, "IsAdViewDisabled Call:" +
                                Utils.IsAdViewDisabled(getActivity()));

                        if (ws.meta_values != null) {
                            // Only a response with meta values is cached: DisplayMoreAppsData
                            // reads its more-apps list on every resume.
                            Utils.setPref(getActivity(), "updateappdata", response);
                            // ad_ratio, admob_ad_id and fb_ad_id are dereferenced without checks,
                            // so when meta_values is present the server must include all three.
                            Utils.setPref(getActivity(), "google_ad_ratio", ws.meta_values.ad_ratio.google_ad_ratio);
                            Utils.setPref(getActivity(), "facebook_ad_ratio", ws.meta_values.ad_ratio.facebook_ad_ratio);
                            Utils.setPref(getActivity(), "rate_us_count", ws.meta_values.rate_us_count);

                            Utils.setPref(getActivity(), "flickr_img", ws.meta_values.flickr_img);
                            Utils.setPref(getActivity(), "BlOG_DATA", ws.meta_values.blog_data);
                            Utils.setPref(getActivity(), "PROGRESS_DELAY", ws.meta_values.progress_delay);

                            // The mapping is inverted: rotate_data 1 stores false, and any other
                            // value stores true.
                            if (ws.meta_values.rotate_data == 1) {
                                Utils.setPref(getActivity(), "rotate_data", false);
                            } else {
                                Utils.setPref(getActivity(), "rotate_data", true);
                            }
                            if (ws.meta_values.show_progress == 1) {
                                Utils.setPref(getActivity(), "show_progress", true);
                            } else {
                                Utils.setPref(getActivity(), "show_progress", false);
                            }
                            // When reload is off, AddUtils.loadAdd runs at once. When it is on,
                            // only the flag is stored.
                            if (ws.meta_values.reload_ad_view == 1) {
                                Utils.setPref(getActivity(), "reload_ad_view", true);
                            } else {
                                Utils.setPref(getActivity(), "reload_ad_view", false);
                                AddUtils.loadAdd(getActivity());
                            }

                            // The positions arrive as strings. Null or empty falls back to the
                            // same defaults as the first run. A non-numeric value such as "7a"
                            // makes Integer.parseInt throw, nothing in this callback catches it,
                            // and the preferences after it are not written.
                            if (ws.meta_values.interstitial_position != null && ws.meta_values.interstitial_position.length() > 0) {
                                Utils.setPref(getActivity(), "interstitial_position", Integer.parseInt(ws.meta_values.interstitial_position));
                            } else {
                                Utils.setPref(getActivity(), "interstitial_position", 7);
                            }

                            if (ws.meta_values.direct_position != null && ws.meta_values.direct_position.length() > 0) {
                                Utils.setPref(getActivity(), "direct_position", Integer.parseInt(ws.meta_values.direct_position));
                            } else {
                                Utils.setPref(getActivity(), "direct_position", 5);
                            }

                            if (ws.meta_values.rotate_position != null && ws.meta_values.rotate_position.length() > 0) {
                                Utils.setPref(getActivity(), "rotate_position", Integer.parseInt(ws.meta_values.rotate_position));
                            } else {
                                Utils.setPref(getActivity(), "rotate_position", 7);
                            }

                            // An absent value resets the day count to 0, not to the previously
                            // stored number.
                            if (ws.meta_values.show_ad_after_days != null && ws.meta_values.show_ad_after_days.length() > 0) {
                                Utils.setPref(getActivity(), "show_ad_after_days", Integer.parseInt(ws.meta_values.show_ad_after_days));
                            } else {
                                Utils.setPref(getActivity(), "show_ad_after_days", 0);
                            }

                            Utils.setPref(getActivity(), "update_app", ws.meta_values.update_app);
                            Utils.setPref(getActivity(), "update_url", ws.meta_values.update_url);

                            // Update modes 1 and 2 act only when the server's version code is
                            // above the installed one. For example, server 12 with installed 10
                            // proceeds, while 10 against 10 does nothing.
                            if (ws.meta_values.update_app == 1 || ws.meta_values.update_app == 2) {
                                if (ws.meta_values.current_version_code > Utils.getAppVersionCode(getActivity())) {
                                    Log.e(TAG, "onResponse: ");
                                    // isStartApp becomes true once Start_Dashboard has run on this
                                    // instance. In that case no dialog is shown here; instead,
                                    // after 4000 ms, the response is sent in a local broadcast
                                    // with action <package>.UPDATE_ACTION and extra
                                    // <package>.SPLASH_DATA.
                                    if (isStartApp) {
                                        try {
                                            // The callback runs on the main thread, so this
                                            // Handler posts to the main looper.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Debug.e(TAG, "UpdateAppData Call:" + response);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                        Intent intent = new Intent();
                                                        intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                        intent.putExtras(bundle);
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 4000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The persisted flag lets onResume show the same update
                                        // dialog again with the stored update_app and update_url
                                        // values, while the installed version is below the
                                        // server's.
                                        Utils.setPref(getActivity(), "isshowupdateDialog", true);
                                        Utils.setPref(getActivity(), "update_version_code", ws.meta_values.current_version_code);
                                        alert.updateAPKDialog(getActivity(), ws.meta_values.update_app, ws.meta_values.update_url);
                                    }
                                }
                            }
                            // An empty id leaves both the stored preference and the in-memory
                            // ChangeConstants value as they were. A non-empty id updates both, so
                            // ads created later in this process use it without a restart.
                            if (!ws.meta_values.admob_ad_id.banner.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitBannerId, ws.meta_values.admob_ad_id.banner);
                                ChangeConstants.addUnitBannerId=ws.meta_values.admob_ad_id.banner;
                            }
                            if (!ws.meta_values.fb_ad_id.banner.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitFbBannerId, ws.meta_values.fb_ad_id.banner);
                                ChangeConstants.addUnitFbBannerId=ws.meta_values.fb_ad_id.banner;
                            }
                            if (!ws.meta_values.admob_ad_id.interstitial.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitInterstitialId, ws.meta_values.admob_ad_id.interstitial);
                                ChangeConstants.addUnitInterstitialId=ws.meta_values.admob_ad_id.interstitial;
                            }
                            if (!ws.meta_values.fb_ad_id.interstitial.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitFbInterstitialId, ws.meta_values.fb_ad_id.interstitial);
                                ChangeConstants.addUnitFbInterstitialId=ws.meta_values.fb_ad_id.interstitial;
                            }
                            if (!ws.meta_values.fb_ad_id.nativefb.equals("")) {
                                Utils.setPref(getActivity(), Constant.FbNativeAd, ws.meta_values.fb_ad_id.nativefb);
                                ChangeConstants.FbNativeAd = ws.meta_values.fb_ad_id.nativefb;
                            }

                            // The grid is refreshed right away from the response cached a few
                            // lines above, without waiting for the next resume.
                            DisplayMoreAppsData();

                        }
                    } else if (ws != null && ws.statuscode == 3) {
                        Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, true);
                        handler.removeCallbacks(showRateUsDialog);
                        handler.removeCallbacks(checkConnection);
                        // This uses the same rule as the update path: once a dashboard has been
                        // started, the blocked state goes out as a delayed broadcast rather than
                        // as a dialog here.
                        if (isStartApp) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Debug.e(TAG, "UpdateAppData Call:" + response);
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                            Intent intent = new Intent();
                                            intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                            intent.putExtras(bundle);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceData> call, Throwable t) {
                // On failure nothing is stored and LAST_META_DATE keeps its old value, so a fetch
                // is scheduled again the next time this activity is created.
                Debug.e(TAG, "onFailure: ");
            }
        });
    }

    public void OnClickGallery() {
        // Without storage permission, the permission dialog runs with this feature's request code.
        // onRequestPermissionsResult calls this method again once the permission is held.
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_GALLERY);
        } else {
            try {
                Image_From_Gallery();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    public void OnClickCamera() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_CAMERA);
        } else {
            try {
                Image_From_Camera();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    public void Image_From_Gallery() {
        try {
            // The progress indicator stays up while the picker is open, and onActivityResult hides
            // it for every result.
            setProgress(true, getResources().getColor(R.color.white));
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The picker opens only after the direct ad reports dismissal. Request code 292
            // selects the gallery branch of onActivityResult.
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 292);
                }
            });

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public void Image_From_Camera() {
        try {
            setProgress(true, getResources().getColor(R.color.white));
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            fileUri = Utils.getOutputMediaFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Debug.e(TAG, "SDK >= N 24");
                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", fileUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                Debug.e(TAG, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            }
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    // Request code 191 selects the camera branch of onActivityResult.
                    startActivityForResult(intent, 191);
                }
            });

        } catch (Exception e) {
            Debug.e(TAG, "Image_From_Camera: " + e.getMessage());
            Debug.PrintException(e);
        }
    }

    private void onClickPolicy() {
        final Intent intent = new Intent(getActivity(), PrivacyPolicy.class);
        processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                // Request code 9824 has no branch in onActivityResult; coming back only hides the
                // progress indicator.
                startActivityForResult(intent, 9824);
            }
        });
    }

    public void onClickFeedback() {
        try {
            if (!Utils.isInternetConnected(getActivity())) {
                Utils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                // The subject always names the app and "Google Play Store".
                String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
                subject += "Google Play Store";
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // Lists every activity that can handle the plain-text send, so the choice below
                // runs only among installed handlers.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                ResolveInfo best = null;
                // Prefer the Gmail client when it is installed
                for (final ResolveInfo info : matches) {
                    // No break, so the last handler in the list that matches wins. A package name
                    // ending in ".gm", or an activity class name containing "gmail", counts as a
                    // match.
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                        best = info;
                    }
                }
                // With no match, the intent stays implicit and the system resolves the handler.
                if (best != null) {
                    intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                }
                processAd();
                rotateAd();
                processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        // Request code 108 makes onActivityResult hide the progress indicator
                        // again, in the colorPrimary color used to show it.
                        startActivityForResult(intent, 108);
                    }
                });
            }
        } catch (final Exception e) {
            Debug.PrintException(e);
        }
    }

    public void onClickShareApp() {
        try {
            processAd();
            rotateAd();
            // The ad steps run even when offline, before the connectivity check.
            if (!Utils.isInternetConnected(getActivity())) {
                Utils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                ChangeConstants.shareAppUrl(getActivity());
            }
        } catch (final Exception e) {
            Debug.PrintException(e);
        }
    }

    public void onClickRateUs() {
        try {
            if (!Utils.isInternetConnected(getActivity())) {
                Utils.showToast(getActivity(), getString(R.string.connection_not_available));
            } else {
                // Writing -1 before opening the store stops both the open counter in onCreate and
                // the showRateUsDialog check for good.
                Utils.setPref(getActivity(), "app_open_count", -1);
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                ChangeConstants.openMarketLink(getActivity());
            }
        } catch (final Exception e) {
            Debug.PrintException(e);
        }
    }

    public void OnClickMyWorks() {
        if (!canReadWritePermission()) {
            openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION_MYWORKS);
        } else {
            try {
                final Intent intent = new Intent(getActivity(), MyworkActivity.class);
                // Offline, the direct ad is skipped and My Works opens immediately.
                if (Utils.isInternetConnected(getActivity())) {
                    processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            // The permission request code is reused as the activity request code,
                            // and onActivityResult has no branch for it.
                            startActivityForResult(intent, Constant.READ_WRITE_PERMISSION_MYWORKS);
                        }
                    });
                } else {
                    startActivityForResult(intent, Constant.READ_WRITE_PERMISSION_MYWORKS);
                }

            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The My Works check stands apart from the gallery/camera chain, but the codes are
        // distinct, so only one path runs. A denied permission does nothing.
        if (requestCode == Constant.READ_WRITE_PERMISSION_MYWORKS) {
            if (canReadWritePermission()) {
                OnClickMyWorks();
            }
        }

        if (requestCode == Constant.READ_WRITE_PERMISSION_GALLERY) {
            if (canReadWritePermission()) {
                OnClickGallery();
            }
        } else if (requestCode == Constant.READ_WRITE_PERMISSION_CAMERA) {
            if (canReadWritePermission()) {
                OnClickCamera();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The white progress indicator is hidden for every result, including cancelled ones and
        // request codes with no branch below.
        setProgress(false, getResources().getColor(R.color.white));
        if (requestCode == 108) {
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }
        else if (requestCode == 191) {
            // A cancelled capture skips Crop_Image, so no toast is shown.
            if (resultCode == RESULT_OK) {
                // A capture normally lands in fileUri. Only when that file is missing and the
                // camera app returned a data Uri is the path resolved through UriHelper. For
                // example, an existing target file is used as it is, and any returned Uri is
                // ignored.
                if ((fileUri == null || !fileUri.exists()) && data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Debug.e(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                    String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        fileUri = new File(selectedImagePath);
                        Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                    }
                }
                Crop_Image();
            }
        }
        else if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                // If no usable path comes back, fileUri stays null and Crop_Image shows the
                // missing-picture toast instead of opening an earlier pick or capture.
                fileUri = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Debug.e(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                    String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Debug.e(TAG, "selectedImagePath : " + selectedImagePath);
                        fileUri = new File(selectedImagePath);
                        Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                    }
                }
                Crop_Image();
            }
        }
    }


    /**
     * No cropping happens here. Crop_Image checks that fileUri exists on disk and passes its
     * absolute path on, or shows the missing-picture toast.
     */
    public void Crop_Image() {

        if (fileUri != null && fileUri.exists()) {
            String file_path = this.fileUri.getAbsolutePath();
            Debug.e(TAG, "file_path::" + file_path);
            Start_Dashboard(file_path);
        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void Start_Dashboard(String imagePath) {
        // An empty or null path shows the same toast as a missing file.
        if (imagePath != null && imagePath.length() != 0) {
            Debug.e(TAG, "imagePath::" + imagePath);
            // Set before the ad and the dashboard start, so any server response that arrives
            // afterwards is broadcast instead of being shown as a dialog on this screen.
            isStartApp = true;
            final Intent intent = new Intent(getActivity(), DashActivity.class);
            intent.putExtra("image_uri", imagePath);
            processDirectAd(getActivity(), new LocalBaseActivity.OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, 9824);
                }
            });

        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the capture target survives the activity being destroyed while
        // the camera app is in front; onCreate reads it back.
        outState.putSerializable("fileUri", fileUri);
    }

    @Override
    public void onBackPressed() {
        Debug.e(TAG, "onBackPressed: ");
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        // The activity finishes only when ExitStrategy.canExit reports true. Otherwise it shows
        // the exit message and starts a 3000 ms delay through ExitStrategy.
        if (ExitStrategy.canExit()) {
            finish();
        } else {
            Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
            ExitStrategy.startExitDelay(3000);
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: ---" + Utils.getPref(getActivity(), "isshowupdateDialog", false));
        try {
            // showUpdateDialog is static, so the stored update dialog is shown at most once per
            // process, even if this activity is recreated, and only until the version it
            // announced is installed.
            if (showUpdateDialog) {
                showUpdateDialog = false;
                // Both conditions must hold. For example, a stored update version of 12 with 12
                // installed shows nothing, even though the flag is still true.
                if (Utils.getPref(getActivity(), "isshowupdateDialog", false)
                        && Utils.getPref(getActivity(), "update_version_code", 0) > Utils.getAppVersionCode(getActivity())) {
                    alert.updateAPKDialog(getActivity(), Utils.getPref(getActivity(), "update_app", 0), Utils.getPref(getActivity(), "update_url", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The more-apps grid is rebuilt from the cached response on every resume, including the
        // first.
        DisplayMoreAppsData();

        super.onResume();
    }

    Runnable showRateUsDialog = new Runnable() {
        @Override
        public void run() {
            // The prompt appears once the open count reaches the threshold. For example, count 5
            // with rate_us_count 5 shows it, count 4 does not, and -1 never does. It also needs a
            // connection at the moment it runs.
            if (Utils.getPref(getActivity(), "app_open_count", 0) != -1
                    && Utils.isInternetConnected(getActivity())) {
                int app_open_count = Utils.getPref(getActivity(), "app_open_count", 0);
                int rate_us_count = Utils.getPref(getActivity(), "rate_us_count", 0);
                if (app_open_count >= rate_us_count) {
                    rateusDialog();
                }
            }
        }
    };

    /**
     * Per instance, so a recreated activity starts with false and shows server dialogs directly
     * again.
     */
    boolean isStartApp = false;

    public void rateusDialog() {
        try {
            // The count restarts at 0 when the dialog is built, so another prompt needs
            // rate_us_count more opens unless a choice below sets -1.
            Utils.setPref(getActivity(), "app_open_count", 0);
            final Dialog materialDialog = new Dialog(getActivity());
            materialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (materialDialog.getWindow() != null) {
                materialDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                materialDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                final View view = getLayoutInflater().inflate(R.layout.dialog_rateus, null);
                final ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
                final LinearLayout ll_last2star = (LinearLayout) view.findViewById(R.id.ll_last2star);
                final LinearLayout ll_rate = (LinearLayout) view.findViewById(R.id.ll_rate);
                final LinearLayout ll_first3star = (LinearLayout) view.findViewById(R.id.ll_first3star);
                materialDialog.setContentView(view);
                materialDialog.show();

                // The low-star choice closes the dialog and opens feedback. It leaves the count at
                // 0, so the prompt can return later.
                ll_first3star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                        }
                        onClickFeedback();
                    }
                });
                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (materialDialog != null) {
                            materialDialog.dismiss();
                        }
                    }
                });
                // Both store choices set -1 before opening the store listing, which ends all
                // future prompts.
                ll_last2star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }
                            Utils.setPref(getActivity(), "app_open_count", -1);
                            ChangeConstants.openMarketLink(getActivity());
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                });
                ll_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (materialDialog != null) {
                                materialDialog.dismiss();
                            }
                            Utils.setPref(getActivity(), "app_open_count", -1);
                            ChangeConstants.openMarketLink(getActivity());
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                });
            }
            materialDialog.show();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pending runnables are removed here so neither fires against a destroyed activity.
            AddUtils.addDestory(getActivity());
            handler.removeCallbacks(showRateUsDialog);
            handler.removeCallbacks(checkConnection);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();

    }

    public void DisplayMoreAppsData() {
        // The cache is written only when meta_values is present, so meta_values is read without a
        // null check. addDatas must also be present in that JSON.
        if (Utils.getPref(getActivity(), "updateappdata", "").length() != 0) {
            lnMoreApp.setVisibility(View.VISIBLE);
            String response = Utils.getPref(getActivity(), "updateappdata", "");
            Type infoType = new TypeToken<ResponceData>() {
            }.getType();
            ResponceData ws = new Gson().fromJson(response, infoType);
            Debug.e(TAG, "adData::IN::" + adData.size() + " " + ws.meta_values.addDatas.size());
            // adData is cleared and refilled from the cache on each call, so repeated resumes do
            // not add duplicates to it.
            adData.clear();
            // Fewer than 3 apps gives one column and a fixed container height from the more_app
            // dimension; 3 or more gives three columns. For example, 2 apps show in one column.
            // The fixed height stays in place even if a later list has 3 or more apps.
            if (ws.meta_values.addDatas.size() < 3) {
                reLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                rv_moreApp.setLayoutManager(reLayoutManager);
                LinearLayout layout = (LinearLayout) findViewById(R.id.lnMoreApp);
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = (int) (getResources().getDimension(R.dimen.more_app));
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(params);
            } else {
                reLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
                rv_moreApp.setLayoutManager(reLayoutManager);
            }
            // adData is refilled before the adapter gets it, so click positions and adapter
            // positions line up.
            adData.addAll(ws.meta_values.addDatas);
            moreAppAdapter.addAll(adData);

        } else {
            // With nothing cached, for example before the first successful server response, the
            // more-apps section is hidden.
            lnMoreApp.setVisibility(View.GONE);
        }
    }
}
