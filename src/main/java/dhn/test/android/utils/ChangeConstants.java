/*
 * Holds the per-app settings as mutable statics: ad unit ids, test device ids and two downloadable
 * packs each of stickers and braces, kept in parallel arrays. Its helpers launch the store page,
 * share the app link as text, or share an image file. The pack URLs are built once, when the class
 * is initialised, from ApiClient.BASE_URL as it is at that moment, so changing BASE_URL later does
 * not change them.
 */
package dhn.test.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.photosuit.R;

import java.io.File;

/**
 * The per-app values: ad units (MainActivity overwrites them from the server), the add-on packs
 * on the server, and the store and share helpers.
 */
public class ChangeConstants {
    /**
     * These are not final, so code can replace them at run time; readers get whatever value was
     * assigned last.
     */
    public static String addUnitBannerId = "admob-banner-unit";
    public static String addUnitInterstitialId = "admob-interstitial-unit";
    public static String addUnitFbBannerId = "fb-banner-placement";
    public static String addUnitFbInterstitialId = "fb-interstitial-placement";
    public static String FbNativeAd = "fb-native-placement";
    public static String TEST_AD_DEVICE_ID_1 = "TEST_DEVICE_1";
    public static String TEST_AD_DEVICE_ID_2 = "TEST_DEVICE_2";
    public static String TEST_AD_DEVICE_ID_3 = "TEST_DEVICE_3";

    // Add-on packs, indexed by pack: the pref keys of the folder count after the download and of
    // the zip size, the zip on the server and its file name.
    public static String[] STICKER_COUNT = {"STICKER_COUNT_1", "STICKER_COUNT_2"};
    /**
     * Index i of every array in a group describes the same pack, so the arrays must keep the same
     * length and order.
     */
    public static String[] STICKER_ZIP_SIZE = {"STICKER_ZIP_SIZE_1", "STICKER_ZIP_SIZE_2"};
    public static String[] Sticker_zipName = {"stickers_1.zip", "stickers_2.zip"};
    /**
     * Each URL is BASE_URL followed by "packs/" and the zip name at the same index, for example
     * BASE_URL + "packs/stickers_1.zip".
     */
    public static String[] Sticker_zipUrl = {ApiClient.BASE_URL + "packs/" + Sticker_zipName[0],
            ApiClient.BASE_URL + "packs/" + Sticker_zipName[1]};
    public static String[] braces_COUNT = {"braces_COUNT_1", "braces_COUNT_2"};
    public static String[] braces_ZIP_SIZE = {"braces_ZIP_SIZE_1", "braces_ZIP_SIZE_2"};
    public static String[] braces_zipName = {"braces_1.zip", "braces_2.zip"};
    public static String[] braces_zipUrl = {ApiClient.BASE_URL + "packs/" + braces_zipName[0],
            ApiClient.BASE_URL + "packs/" + braces_zipName[1]};

    public static void openMarketLink(Activity activity) {
        openMarketLink(activity, activity.getPackageName());
    }

    /**
     * The store app's page of the package, or its web page when no store app is there.
     */
    public static void openMarketLink(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareAppUrl(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser asks the user each time which app gets the text, and is titled with the app
        // name.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void shareImageDialog(Activity activity, String path, String title) {
        shareImageDialog(activity, path, title, null);
    }

    /**
     * Sends the image to the given package, or through a chooser when packageName is null.
     */
    public static void shareImageDialog(Activity activity, String path, String title, String packageName) {
        try {
            File file = new File(path.replace("file://", ""));
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // This lets the receiving app open the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (packageName != null) {
                // The intent is limited to that one app; if the app is missing, startActivity
                // throws and the catch below logs it.
                intent.setPackage(packageName);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, title));
            }
        } catch (Exception e) {
            // Any failure here, such as a file outside the provider's paths or no app to receive
            // it, is only logged; the user sees nothing.
            Debug.PrintException(e);
        }
    }

    public static String getNotificationText(Context context) {
        return "Try new braces on your smile with " + context.getString(R.string.app_name) + "!";
    }

    public static int getDefaultThumbImageWidth(Activity activity) {
        // Uses integer division, so a device width of 1080 gives 360 and a width of 1000 gives
        // 333.
        return Utils.getDeviceWidth(activity) / 3;
    }
}
