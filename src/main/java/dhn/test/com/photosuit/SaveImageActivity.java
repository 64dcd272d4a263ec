/*
 * Shows the image whose path arrives in the "image_path" intent extra and offers ways to share it.
 * Before display, any cached copy under the image's file URI is evicted from the loader's memory
 * and disk caches. Each share button for a specific app runs the ad hooks, turns on a progress
 * indicator and passes the path and a package name to ChangeConstants.shareImageDialog; these
 * buttons are hidden when that package is not installed. onActivityResult turns the indicator off
 * again. Close counts the save in a preference, then runs a direct ad and returns to MainActivity
 * once it is dismissed, while back simply finishes.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

public class SaveImageActivity extends LocalBaseActivity {

    private ImageView iv_close;
    private ImageView iv_back;

    String imPath_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_image);

        // Runs before initView, which reads imageLoader's memory and disk caches and displays
        // through it.
        initImageLoader();

        initView();

        // The ad is loaded into adLayout only when a connection is present. Offline, that
        // container is left alone.
        if (Utils.isInternetConnected(getActivity()))
            startLoadAdd(R.id.adLayout);
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        // The launching intent must carry "image_path". getStringExtra returns null when it is
        // absent, and the startsWith call below would then throw.
        imPath_result = getIntent().getStringExtra("image_path");
        ImageView imageView = (ImageView) findViewById(R.id.crop_photo);
        if (imPath_result.startsWith("file://")) {
            MemoryCacheUtils.removeFromCache(imPath_result,
                    imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(imPath_result,
                    imageLoader.getDiskCache());
            imageLoader.displayImage(imPath_result, imageView);
        } else {
            MemoryCacheUtils.removeFromCache("file://" + imPath_result,
                    imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + imPath_result,
                    imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + imPath_result, imageView);
        }

        ImageView share_facebook = (ImageView) findViewById(R.id.share_facebook);
        // The five app-specific handlers differ only in the target package. Any exception from the
        // progress or share call is logged through Debug.PrintException rather than propagated.
        share_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processAd();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    ChangeConstants.shareImageDialog(getActivity(), imPath_result, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        ImageView share_whatup = (ImageView) findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processAd();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    ChangeConstants.shareImageDialog(getActivity(), imPath_result, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        ImageView share_instagram = (ImageView) findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processAd();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    ChangeConstants.shareImageDialog(getActivity(), imPath_result, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        ImageView share_gplus = (ImageView) findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processAd();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    ChangeConstants.shareImageDialog(getActivity(), imPath_result, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        ImageView share_twitter = (ImageView) findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processAd();
                rotateAd();
                try {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    ChangeConstants.shareImageDialog(getActivity(), imPath_result, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
        // Unlike the app buttons, this one skips processAd and rotateAd, has no try/catch and uses
        // the shareImageDialog overload without a package.
        ImageView share_other = (ImageView) findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setProgress(true, getResources().getColor(R.color.colorPrimary));
                ChangeConstants.shareImageDialog(getActivity(), imPath_result, getString(R.string.app_name));
            }
        });

        // All five checks share one try block. If one throws, it and the checks after it are
        // skipped, and those buttons keep the visibility set in the layout.
        try {
            if (Utils.isAppInstalled(getActivity(), "com.facebook.katana"))
                share_facebook.setVisibility(View.VISIBLE);
            else
                share_facebook.setVisibility(View.GONE);

            if (Utils.isAppInstalled(getActivity(), "com.whatsapp"))
                share_whatup.setVisibility(View.VISIBLE);
            else
                share_whatup.setVisibility(View.GONE);

            if (Utils.isAppInstalled(getActivity(), "com.instagram.android"))
                share_instagram.setVisibility(View.VISIBLE);
            else
                share_instagram.setVisibility(View.GONE);

            if (Utils.isAppInstalled(getActivity(), "com.google.android.apps.plus"))
                share_gplus.setVisibility(View.VISIBLE);
            else
                share_gplus.setVisibility(View.GONE);

            if (Utils.isAppInstalled(getActivity(), "com.twitter.android"))
                share_twitter.setVisibility(View.VISIBLE);
            else
                share_twitter.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-increment-write with a default of 0, so the first close stores 1 and the
                // third stores 3.
                Utils.setPref(
                        getActivity(),
                        "save_image_count",
                        Utils.getPref(getActivity(), "save_image_count", 0) + 1);
                // The logged value is read back from the preference, so it shows what was actually
                // stored.
                Debug.e(TAG, "!!! SAVE_IMAGE_COUNT: " + Utils.getPref(getActivity(), "save_image_count", 0));

                // Built before the ad runs and declared final, so the dismissal callback can
                // launch it later.
                final Intent intent = new Intent(SaveImageActivity.this, MainActivity.class);
                // CLEAR_TASK has no effect without NEW_TASK, so only CLEAR_TOP applies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Nothing navigates until onAdsDismissed is called. If the listener never fires,
                // the user stays on this screen.
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        // MainActivity is started once the ad is dismissed, and this activity
                        // finishes then.
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

        // Back only finishes, with no count update and no ad, returning to whatever activity is
        // below in the stack.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clears the indicator that the share buttons turned on. It does this for any request and
     * result code, since neither is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The color argument is passed the same value as when the indicator was turned on.
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }
}
