/*
 * Static helpers for an Android photo app, covering four areas: typed access to one private
 * preferences file, picture files on storage, image-loader setup, and device or format queries.
 * Three ad gates share one scheme: an increment method bumps paired counters in preferences, and a
 * matching canShow method reads them, compares them with a position and a randomly drawn
 * threshold, and resets them. Because of this, the increment must be called for each event before
 * the check. The file helpers save, list, look up and delete pictures in a named folder, sorting
 * listings newest first by modification time. Failures are mostly caught and logged, so callers
 * get a fallback value such as null, an empty string or false.
 */
package dhn.test.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dhn.test.android.Objetcs.FontModel;
import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.alarmservice.AlarmReceiver;
import dhn.test.com.photosuit.MyApplication;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Has no instance state and every method is static. The only shared state is the preferences file
 * named after the package, plus the files on disk.
 */
public class Utils {
    public static String TAG = "Utils";
    /**
     * Preference key for the counter that incrementCommonCounter raises and broadcasts.
     */
    public static final String COMMON_COUNTER = "Common_Counter";
    /**
     * Action of the broadcast sent after each common-counter increment. Receivers must register
     * for this exact string.
     */
    public static final String COMMON_PREFERENCES_ACTION = "android.intent.action.SETCOMMONPREF";

    /**
     * Adds one to the common counter and broadcasts the new value. A missing key counts from 0, so
     * the first call stores and sends 1.
     */
    public static void incrementCommonCounter(Activity context) {
        // apply() updates the in-memory preferences at once, so the read inside the broadcast
        // below already sees the incremented value. For example, a stored 4 becomes 5, and 5 is
        // sent.
        setPref(context, COMMON_COUNTER, getPref(context, COMMON_COUNTER, 0) + 1);
        try {
            // The new count travels as the int extra "some_msg". A failed broadcast is printed and
            // swallowed after the counter has already been saved.
            Intent i = new Intent(COMMON_PREFERENCES_ACTION)
                    .putExtra("some_msg", getPref(context, COMMON_COUNTER, 0));
            context.sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every setter and getter here uses the same private file named after the package, so all keys
     * share one namespace. apply() writes to disk in the background, and any exception is printed
     * and swallowed, so a failed write is silent to the caller.
     */
    public static void setPref(Context c, String pref, String val) {
        try {
            SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.putString(pref, val);
            e.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds, but does not create, a .jpg path in the photo folder. It uses the external storage
     * root when it is mounted read/write, and the system root directory otherwise.
     */
    public static File getOutputMediaFile() {
        File mediaStorageDir;
        File mediaFile = null;
        try {
            if (isSDcardMounted()) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Teeth Braces Photo Booth");
            } else {
                mediaStorageDir = new File(Environment.getRootDirectory(), "Teeth Braces Photo Booth");
            }

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // Returns null when the folder is missing and cannot be made, so callers must
                // check for null before writing.
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // Create a media file name
            String timeStamp = Long.toString(new Date().getTime());
            // The name is the current epoch time in milliseconds, as "<millis>.jpg". Two calls
            // within the same millisecond therefore yield the same path.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + ".jpg");
        } catch (Exception e) {
            return null;
        }
        return mediaFile;
    }

    /**
     * Shuffles the list in place with a Fisher–Yates pass and returns the same list object, not a
     * copy. An empty list leaves the loop unentered.
     */
    public static ArrayList<FontModel> shuffleListFont(ArrayList<FontModel> list){
        int n = list.size();
        Random random = new Random();
        random.nextInt();
        for (int i = 0; i < n; i++) {
            // Picks an index from i up to n-1, so each slot is swapped with itself or a later one.
            // For n = 3, i = 0 draws from 0..2, i = 1 from 1..2, and i = 2 only from 2.
            int change = i + random.nextInt(n - i);
            swap(list, i, change);
        }
        return list;
    }

    /**
     * Exchanges the entries at the two indexes. Equal indexes leave the list unchanged.
     */
    private static void swap(ArrayList<FontModel> list, int i, int change) {
        FontModel helper = list.get(i);
        list.set(i,list.get(change));
        list.set(change, helper);
    }

    /**
     * Joins the ids with commas after trimming each one, then strips every remaining space,
     * including inner ones. For example, " a1 " and "b 2" give "a1,b2". An empty list gives "",
     * and a null id throws. StringToArray splits this format back.
     */
    public static String ArrayImageDataToString(ArrayList<ImageData> list) {

        StringBuilder sb = new StringBuilder();

        for (ImageData s : list)
        {
            // A comma goes only before the second and later ids, so the result has no leading or
            // trailing comma.
            if(sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(s.id.trim());
        }

        String returnedItems = sb.toString().replace(" ","");
        Debug.e("A",""+returnedItems);
        return returnedItems;
    }

    /**
     * Configures the shared ImageLoader singleton only when isInited() is false, so later calls
     * return the instance as first set up. Any exception is printed, and the loader may then come
     * back unconfigured.
     */
    public static ImageLoader initImageLoaderWithCacheFolder(Context mContext) {
        ImageLoader imageLoader = null;
        try {
            imageLoader = ImageLoader.getInstance();
            if (imageLoader != null) {
                if (!imageLoader.isInited()) {
                    // Passing true asks StorageUtils to prefer an external cache directory when
                    // one is usable.
                    File cacheDir = StorageUtils.getCacheDirectory(mContext, true);
                    Debug.e(TAG, "cacheDir:" + cacheDir.getAbsolutePath());
                    // The defaults cache on disk and in memory, honour EXIF orientation, scale to
                    // the exact target size, and clear the view before each load. They decode to
                    // ARGB_8888 at 4 bytes per pixel.
                    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                            .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                            .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    // Load threads run at NORM_PRIORITY - 2, which is 3. The task queue is LIFO,
                    // so the most recently requested image loads first. Only one size per image is
                    // kept in memory, the disk cache has no size limit, and the memory cache holds
                    // weak references.
                    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext)
                            .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                            .diskCache(new UnlimitedDiskCache(cacheDir))
                            .defaultDisplayImageOptions(defaultOptions)
                            .tasksProcessingOrder(QueueProcessingType.LIFO)
                            .memoryCache(new WeakMemoryCache());
                    ImageLoaderConfiguration config = builder.build();
                    // Fetches the same singleton again before init. The value equals the one read
                    // above.
                    imageLoader = ImageLoader.getInstance();
                    imageLoader.init(config);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageLoader;
    }

    /**
     * Title-cases the first character of the input and the first character after each run of space
     * characters. It leaves all other characters as they are. For example, "hello wORLD" gives
     * "Hello WORLD".
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            // isSpaceChar covers Unicode space, line and paragraph separators but not tab or
            // newline. So "a\tb" gives "A\tb".
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    /**
     * Returns the default when the key is absent. These getters have no catch, so a key stored
     * under another type throws ClassCastException to the caller.
     */
    public static String getPref(Context c, String pref, String val){
        SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(pref, val);
    }

    /**
     * Same storage path as the String setter, for int values.
     */
    public static void setPref(Context c, String pref, int val){
        try {
            SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.putInt(pref,val);
            e.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls such as getPref(c, key, 0) resolve to this int overload. A key saved as long needs a
     * long default (0L) to reach the long getter; otherwise the type mismatch throws.
     */
    public static int getPref(Context c, String pref, int val){
        SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(pref,val);
    }

    /**
     * Stores a long under the key, using the same file and silent failure as the other setters.
     */
    public static void setPref(Context c, String pref, long val){
        try {
            SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.putLong(pref,val);
            e.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reached only with a long default argument such as 0L.
     */
    public static long getPref(Context c, String pref, long val){
        SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getLong(pref,val);
    }

    /**
     * The Boolean is unboxed for putBoolean. A null value throws inside the try, so it is only
     * printed and nothing is stored.
     */
    public static void setPref(Context c, String pref, Boolean val){
        try {
            SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.putBoolean(pref,val);
            e.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A literal true or false default resolves here through boxing. A null default throws on
     * unboxing, and nothing here catches it.
     */
    public static boolean getPref(Context c, String pref, Boolean val){
        SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean(pref,val);
    }

    /**
     * Removes one key, after which each getter returns its default for it.
     */
    public static void delPref(Context c, String pref){
        try {
            SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.remove(pref);
            e.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wipes every key in the file, including all ad counters and thresholds. After this, each
     * canShow method starts again from its defaults.
     */
    public static void ClearAllPreference(Context c) {
        try {
            SharedPreferences preferences = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor e = preferences.edit();
            e.clear();
            e.apply();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the package manager whether the device declares the camera feature.
     */
    public static boolean isDeviceSupportCamera(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Reads the flag stored under Constant.DISABLE_ACCOUNT, defaulting to false when unset.
     */
    public static boolean IsAccountDisabled(Context context) {
        return getPref(context, Constant.DISABLE_ACCOUNT,false);
    }

    /**
     * Reads the flag stored under Constant.DISABLE_AD, defaulting to false when unset.
     */
    public static boolean IsAdViewDisabled(Context context) {
        return getPref(context, Constant.DISABLE_AD,false);
    }

    /**
     * Decides whether ads may load, from the day gap since the stored date and the
     * "show_ad_after_days" setting. It reads that stored date but never writes it.
     */
    public static boolean checkForAdLoad(Context mContext){
        String last_update = getPref(mContext,"last_user_ad_update_date","01-01-2016");
        String current_update = format(new Date().getTime(),"dd-MM-yyyy");
        // Both dates are rewritten from dd-MM-yyyy to yyyy-MM-dd, the form getDayDifference
        // parses. If either conversion fails it yields "", the parse then fails, and the gap
        // counts as 0.
        int day_different = getDayDifference(format(last_update,"dd-MM-yyyy","yyyy-MM-dd"),format(current_update, "dd-MM-yyyy","yyyy-MM-dd"));
        Debug.e("checkForAdLoad","last_update:" + last_update);
        Debug.e("checkForAdLoad","current_update:" + current_update);
        Debug.e("checkForAdLoad","day_different:" + day_different);
        // Returns true when the setting is 0 or unset, or when the gap is strictly greater than
        // it. With a setting of 3, a gap of 3 gives false and a gap of 4 gives true.
        if (((getPref(mContext,"show_ad_after_days",0) == 0) ||
                (day_different > getPref(mContext,"show_ad_after_days",0)))){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Picks ad source 1 or 2 by weight from two stored ratios, defaulting to 100 and 0. With those
     * defaults the draw never exceeds 100, so the result is always 1.
     */
    public static int getRandomAd(Context mContext){
        int google_ratio = getPref(mContext,"google_ad_ratio",100);
        int facebook_ratio = getPref(mContext,"facebook_ad_ratio",0);
        // The draw spans 1 to the sum of both ratios. With ratios 70 and 30, draws 71..100 give 2.
        // The weights follow random() below, so the two ends are not hit evenly.
        int random_number = random(1, google_ratio + facebook_ratio);
        Debug.e("GetRandomAd","Google Ratio: " + google_ratio);
        Debug.e("GetRandomAd","Facebook Ratio: " + facebook_ratio);
        Debug.e("GetRandomAd","Random Number: " + random_number);
        // If both ratios are 0, random(1, 0) yields 0, which is not above 0, so 1 is returned.
        if (random_number > google_ratio) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Puts plain text on the system clipboard. An empty message does nothing, and a null message
     * throws inside the try and is only logged.
     */
    public static void settxtClipboardtoCopy(Activity mcontex, String message) {
        try {
            if (message.length() != 0) {
                // Before Honeycomb only the text-package ClipboardManager exists. Later releases
                // use ClipData with the label "Clip".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mcontex.getSystemService(mcontex.CLIPBOARD_SERVICE);
                    clipboard.setText(message);

                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mcontex.getSystemService(mcontex.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Clip", message);
                    clipboard.setPrimaryClip(clip);

                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(mcontex, "settxtClipboardtoCopy", e);

        }

    }

    /**
     * Loads a font asset from the fonts folder and returns null if it is missing or unreadable.
     * Each call builds a new Typeface, with no caching here.
     */
    public static Typeface getSplashFont(Context c) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + "Effortless Tattoo" + ".otf");
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return typeface;
    }

    /**
     * Loads the OpenSans-Regular asset and returns null if it cannot be read.
     */
    public static Typeface getBold(Context c) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(c.getAssets(), "fonts/OpenSans-Regular.ttf");
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return typeface;
    }

    /**
     * Loads the Roboto-Regular asset and returns null if it cannot be read.
     */
    public static Typeface getNormal(Context c) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return typeface;
    }

    /**
     * Checks only the mobile and Wi-Fi network types. Either one connected or connecting counts as
     * online. Other network types, or a missing ConnectivityManager, give false.
     */
    public static boolean isInternetConnected(Context mContext) {
        try {
            ConnectivityManager connect = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                NetworkInfo resultMobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo resultWifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is tested first; Wi-Fi is checked only when mobile is absent or down.
                if (resultMobile != null && resultMobile.isConnectedOrConnecting()) {
                    return true;
                } else {
                    if (resultWifi != null && resultWifi.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return false;
    }

    /**
     * Returns the platform's ANDROID_ID. A null or empty value, or any exception, yields the fixed
     * text "No DeviceId", so callers cannot tell those cases apart.
     */
    public static String getUserId(Context c) {
        String deviceID;
        try {
            //ANDROID DEVICE ID
            deviceID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceID == null) {
                deviceID = "No DeviceId";
            } else {
                if (deviceID.length() <= 0) {
                    deviceID = "No DeviceId";
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
            deviceID = "No DeviceId";
        }
        return deviceID;
    }

    /**
     * Returns this package's versionName, or "Undefined" when the lookup throws.
     */
    public static String getAppVersion(Context c) {
        String version;
        try {
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Debug.PrintException(e);
            version = "Undefined";
        }
        return version;
    }

    /**
     * Returns this package's versionCode, or 0 when the lookup throws.
     */
    public static int getAppVersionCode(Context c) {
        int version = 0;
        try {
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return version;
    }

    //GET DEVICE WIDTH
    public static int getDeviceWidth(Context context) {
        // Reads the width in pixels from the resources' display metrics. It falls back to 480 when
        // that throws.
        int width = 480;
        try {
            DisplayMetrics displayMetrics;
            displayMetrics = context.getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
        } catch (Exception e) {
            Debug.PrintException(e);
            width = 480;
        }
        return width;
    }

    /**
     * Returns a percentage of the device width.
     */
    public static int getDeviceWidth(Context context, int percentage) {
        int width = getDeviceWidth(context);
        // The product is divided as ints before the float cast, so the result truncates. For
        // example, 1080 × 33 / 100 = 35640 / 100 = 356.
        float actualWidth = (width * percentage) / 100;
        return (int) actualWidth;
    }

    //GET DEVICE HEIGHT
    public static int getDeviceHeight(Context context) {
        // Reads the height in pixels from the display metrics and falls back to 480 on an
        // exception. Like the width, this comes from resources, not a window measurement.
        int height = 480;

        try {
            DisplayMetrics displayMetrics;
            displayMetrics = context.getResources().getDisplayMetrics();
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            Debug.PrintException(e);
            height = 480;
        }
        return height;
    }

    /**
     * Returns a percentage of the device height, truncated the same way: 1920 × 15 / 100 = 288.
     */
    public static int getDeviceHeight(Context context, int percentage) {
        int height = getDeviceHeight(context);
        float actualHeight = (height * percentage) / 100;
        return (int) actualHeight;
    }

    /**
     * Adds one to the stored notification count, starting from 0 when the key is unset.
     */
    public static void incrementNotificationCounter(Context context) {
        setPref(context, "notification_generate_count", getPref(context, "notification_generate_count", 0) + 1);
    }

    /**
     * Zeroes both interstitial counters and draws a new threshold for canShowAd. With the default
     * position 7 it draws from 5..7.
     */
    public static void resetAdCounter(Context context) {
        int interstitial_position = Utils.getPref(context, "interstitial_position", 7);
        Utils.setPref(context, "progress_ad_counter", 0);
        Utils.setPref(context, "ad_counter_progress", 0);
        // Positions above 3 draw from position-2 to position. Smaller positions draw from 1 to
        // position, so position 2 gives 1 or 2, with 2 three times as likely.
        if (interstitial_position > 3) {
            Utils.setPref(context, "progress_ad_count", random(interstitial_position - 2, interstitial_position));
        } else {
            Utils.setPref(context, "progress_ad_count", random(1, interstitial_position));
        }
        int progress_ad_count = Utils.getPref(context, "progress_ad_count", 0);
        Debug.e(TAG, "canShowAd set after progress_ad_count:" + progress_ad_count);
    }

    /**
     * Raises both interstitial counters together. Only canShowAd and resetAdCounter zero them, and
     * they may zero just one, so the two can drift apart.
     */
    public static void incrementAdCounter(Context context) {
        Utils.setPref(context, "progress_ad_counter", Utils.getPref(context, "progress_ad_counter", 0) + 1);
        Utils.setPref(context, "ad_counter_progress", Utils.getPref(context, "ad_counter_progress", 0) + 1);
        Debug.e(TAG, "PROGRESS_AD_COUNTER *** " + getPref(context, "progress_ad_counter", 0));
        Debug.e(TAG, "AD_COUNTER_PROGRESS *** " + getPref(context, "ad_counter_progress", 0));
    }

    /**
     * Has three outcomes. It returns true when ad_counter_progress equals the position. It returns
     * false and redraws when progress_ad_counter has reached the position. It returns true when
     * ad_counter_progress has reached the drawn threshold. Any exception gives false.
     */
    public static boolean canShowAd(Context context) {
        try {
            int progress_ad_counter = Utils.getPref(context, "progress_ad_counter", 0);
            int interstitial_position = Utils.getPref(context, "interstitial_position", 7);

            int ad_counter_progress = Utils.getPref(context, "ad_counter_progress", 0);
            // Before any threshold is drawn, the threshold defaults to the position itself. With
            // the default 7, the first true comes at the seventh increment through the first
            // branch.
            int progress_ad_count = Utils.getPref(context, "progress_ad_count", interstitial_position);
            Debug.e(TAG, "#### canShowAd progress_ad_counter:" + progress_ad_counter);
            Debug.e(TAG, "#### canShowAd interstitial_position:" + interstitial_position);
            Debug.e(TAG, "#### canShowAd ad_counter_progress:" + ad_counter_progress);
            Debug.e(TAG, "#### canShowAd progress_ad_count:" + progress_ad_count);

            // Reaching the position zeroes both counters; the overflow branch clears only
            // progress_ad_counter.
            if (ad_counter_progress == interstitial_position) {
                Utils.setPref(context, "progress_ad_counter", 0);
                Utils.setPref(context, "ad_counter_progress", 0);

                // Redraws the threshold the same way as resetAdCounter. With position 7 this gives
                // 5, 6 or 7.
                if (interstitial_position > 3) {
                    Utils.setPref(context, "progress_ad_count", random(interstitial_position - 2, interstitial_position));
                } else {
                    Utils.setPref(context, "progress_ad_count", random(1, interstitial_position));
                }

                progress_ad_count = Utils.getPref(context, "progress_ad_count", 0);
                Debug.e(TAG, "canShowAd set after progress_ad_count:" + progress_ad_count);
                return true;
            } else if (progress_ad_counter >= interstitial_position) {
                Utils.setPref(context, "progress_ad_counter", 0);

                if (interstitial_position > 3) {
                    Utils.setPref(context, "progress_ad_count", random(interstitial_position - 2, interstitial_position));
                } else {
                    Utils.setPref(context, "progress_ad_count", random(1, interstitial_position));
                }

                progress_ad_count = Utils.getPref(context, "progress_ad_count", 0);
                Debug.e(TAG, "canShowAd set without progress_ad_count:" + progress_ad_count);
                return false;
            } else {
                // Re-reads the same key read above, so the value is unchanged at this point.
                ad_counter_progress = Utils.getPref(context, "ad_counter_progress", 0);
                Debug.e(TAG, "canShowAd check ad_counter_progress:" + ad_counter_progress);

                // This branch does not zero ad_counter_progress. With position 7 and threshold 6,
                // the sixth increment returns true here and sets the threshold to 8. The seventh
                // increment then equals the position, so the first branch returns true again and
                // resets.
                if (ad_counter_progress >= progress_ad_count) {
                    // Position + 1 lies above the equality test in the first branch. That branch
                    // therefore fires first unless the counter skips past the position between
                    // checks.
                    Utils.setPref(context, "progress_ad_count", interstitial_position + 1);
                    progress_ad_count = Utils.getPref(context, "progress_ad_count", 0);
                    Debug.e(TAG, "canShowAd set rotate progress_ad_count:" + progress_ad_count);
                    return true;
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return false;
    }

    /**
     * Raises both direct-ad counters. canShowDirectAd reads them; call this before each check.
     */
    public static void incrementDirectAdCounter(Context context) {
        Utils.setPref(context, "rotate_ad_direct_counter", Utils.getPref(context, "rotate_ad_direct_counter", 0) + 1);
        Utils.setPref(context, "ad_direct_counter_rotate", Utils.getPref(context, "ad_direct_counter_rotate", 0) + 1);
    }

    /**
     * Follows the same three-branch scheme as canShowAd with a default position of 5. Its second
     * branch zeroes both counters, and its third branch zeroes only ad_direct_counter_rotate.
     */
    public static boolean canShowDirectAd(Context context) {
        try {
            int rotate_ad_direct_counter = Utils.getPref(context, "rotate_ad_direct_counter", 0);
            int direct_position = Utils.getPref(context, "direct_position", 5);

            int ad_direct_counter_rotate = Utils.getPref(context, "ad_direct_counter_rotate", 0);
            // Before any draw, the threshold defaults to the position, so the fifth increment from
            // fresh returns true through the first branch.
            int direct_ad_count = Utils.getPref(context, "direct_ad_count", direct_position);
            Debug.e(TAG, "canShowDirectAd #######################################");
            Debug.e(TAG, "canShowDirectAd rotate_ad_direct_counter:" + rotate_ad_direct_counter);
            Debug.e(TAG, "canShowDirectAd direct_position:" + direct_position);
            Debug.e(TAG, "canShowDirectAd ad_direct_counter_rotate:" + ad_direct_counter_rotate);
            Debug.e(TAG, "canShowDirectAd direct_ad_count:" + direct_ad_count);

            // Equality with the position returns true, zeroes both counters and draws a new
            // threshold. With the default 5 the draw is 3, 4 or 5.
            if (ad_direct_counter_rotate == direct_position) {
                Utils.setPref(context, "rotate_ad_direct_counter", 0);
                Utils.setPref(context, "ad_direct_counter_rotate", 0);

                if (direct_position > 3) {
                    Utils.setPref(context, "direct_ad_count", random(direct_position - 2, direct_position));
                } else {
                    Utils.setPref(context, "direct_ad_count", random(1, direct_position));
                }

                direct_ad_count = Utils.getPref(context, "direct_ad_count", 0);
                Debug.e(TAG, "canShowDirectAd set after direct_ad_count:" + direct_ad_count);
                return true;
            } else if (rotate_ad_direct_counter >= direct_position) {
                Utils.setPref(context, "rotate_ad_direct_counter", 0);
                Utils.setPref(context, "ad_direct_counter_rotate", 0);

                if (direct_position > 3) {
                    Utils.setPref(context, "direct_ad_count", random(direct_position - 2, direct_position));
                } else {
                    Utils.setPref(context, "direct_ad_count", random(1, direct_position));
                }

                direct_ad_count = Utils.getPref(context, "direct_ad_count", 0);
                Debug.e(TAG, "canShowDirectAd set without direct_ad_count:" + direct_ad_count);
                return false;
            } else {
                ad_direct_counter_rotate = Utils.getPref(context, "ad_direct_counter_rotate", 0);
                Debug.e(TAG, "canShowDirectAd check ad_direct_counter_rotate:" + ad_direct_counter_rotate);


                // Compares against the drawn threshold. Reaching it zeroes only
                // ad_direct_counter_rotate, which is why the other counter can later trip the
                // second branch.
                if (ad_direct_counter_rotate >= direct_ad_count) {
                    Utils.setPref(context, "ad_direct_counter_rotate", 0);
                    // Sets the threshold one above the position, so the equality branch normally
                    // fires before it.
                    Utils.setPref(context, "direct_ad_count", direct_position + 1);
                    direct_ad_count = Utils.getPref(context, "direct_ad_count", 0);
                    Debug.e(TAG, "canShowDirectAd set rotate direct_ad_count:" + direct_ad_count);
                    return true;
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return false;
    }

    /**
     * Raises both rotate-ad counters used by canShowRotateAd.
     */
    public static void incrementRotateAdCounter(Context context) {
        Utils.setPref(context, "rotate_ad_counter", Utils.getPref(context, "rotate_ad_counter", 0) + 1);
        Utils.setPref(context, "ad_counter_rotate", Utils.getPref(context, "ad_counter_rotate", 0) + 1);
    }

    /**
     * Mirrors canShowDirectAd exactly, using the rotate keys and a default position of 7. The
     * first branch fires at counter 7, redraws from 5..7 and returns true.
     */
    public static boolean canShowRotateAd(Context context) {
        try {
            int rotate_ad_counter = Utils.getPref(context, "rotate_ad_counter", 0);
            int rotate_position = Utils.getPref(context, "rotate_position", 7);

            int ad_counter = Utils.getPref(context, "ad_counter_rotate", 0);
            int rotate_ad_count = Utils.getPref(context, "rotate_ad_count", rotate_position);
            Debug.e(TAG, "canShowRotateAd #######################################");
            Debug.e(TAG, "canShowRotateAd rotate_ad_counter:" + rotate_ad_counter);
            Debug.e(TAG, "canShowRotateAd rotate_position:" + rotate_position);
            Debug.e(TAG, "canShowRotateAd ad_counter:" + ad_counter);
            Debug.e(TAG, "canShowRotateAd rotate_ad_count:" + rotate_ad_count);

            // Equality on ad_counter_rotate zeroes both rotate counters and draws a fresh
            // threshold.
            if (ad_counter == rotate_position) {
                Utils.setPref(context, "rotate_ad_counter", 0);
                Utils.setPref(context, "ad_counter_rotate", 0);

                if (rotate_position > 3) {
                    Utils.setPref(context, "rotate_ad_count", random(rotate_position - 2, rotate_position));
                } else {
                    Utils.setPref(context, "rotate_ad_count", random(1, rotate_position));
                }

                rotate_ad_count = Utils.getPref(context, "rotate_ad_count", 0);
                Debug.e(TAG, "canShowRotateAd set after rotate_ad_count:" + rotate_ad_count);
                return true;
            } else if (rotate_ad_counter >= rotate_position) {
                Utils.setPref(context, "rotate_ad_counter", 0);
                Utils.setPref(context, "ad_counter_rotate", 0);

                if (rotate_position > 3) {
                    Utils.setPref(context, "rotate_ad_count", random(rotate_position - 2, rotate_position));
                } else {
                    Utils.setPref(context, "rotate_ad_count", random(1, rotate_position));
                }

                rotate_ad_count = Utils.getPref(context, "rotate_ad_count", 0);
                Debug.e(TAG, "canShowRotateAd set without rotate_ad_count:" + rotate_ad_count);
                return false;
            } else {
                ad_counter = Utils.getPref(context, "ad_counter_rotate", 0);
                Debug.e(TAG, "canShowRotateAd check ad_counter:" + ad_counter);


                // Reaching the drawn threshold zeroes only ad_counter_rotate and sets the
                // threshold to the position plus one before returning true.
                if (ad_counter >= rotate_ad_count) {
                    Utils.setPref(context, "ad_counter_rotate", 0);
                    Utils.setPref(context, "rotate_ad_count", rotate_position + 1);
                    rotate_ad_count = Utils.getPref(context, "rotate_ad_count", 0);
                    Debug.e(TAG, "canShowRotateAd set rotate rotate_ad_count:" + rotate_ad_count);
                    return true;
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return false;
    }

    /**
     * Lists saved works in the photo folder under public Pictures, falling back to the external
     * storage root when that folder cannot be made. It returns them newest first, or an empty list
     * when no folder is usable.
     */
    public static ArrayList<FrameData> getMyWorksFromSdcard() {
        ArrayList<FrameData> filelist = new ArrayList<FrameData>();
        boolean success = true;
        File dir;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // When this folder already exists it is used directly, and the fallback is never tried.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Teeth Braces Photo Booth");

        Log.e(TAG, "getMyWorksFromSdcard: @@@" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        if (!dir.exists()) {
            success = dir.mkdirs();
            if (!success) {
                Debug.e("savePicture", dir + " not success");
                // Success is reset so the fallback folder counts as usable if it already exists.
                // The method gives up only when creating the fallback also fails.
                success = true;
                dir = new File(root, "Teeth Braces Photo Booth");
                if (!dir.exists()) {
                    success = dir.mkdirs();
                }
                Log.e(TAG, "getMyWorksFromSdcard: dir "+ dir.getName());
            }
        }
        if (success) {
            if (dir.isDirectory()) {
                Log.e(TAG, "getMyWorksFromSdcard: ***" + dir.listFiles().length);
                File[] listFile = dir.listFiles();
                Log.e(TAG, "getMyWorksFromSdcard: list of files:: "+listFile.length);
                for (int i = 0; i < listFile.length; i++) {

                    FrameData frameData = new FrameData();

                    Debug.e(TAG, "path:" + listFile[i].getAbsolutePath());

                    // Every entry's path contains the folder name through its parent directory, so
                    // the name-prefix test below does the actual filtering.
                    if (listFile[i].getAbsolutePath().contains("Teeth Braces Photo Booth")) {
                        // Only files whose own name starts with the folder name are listed. Other
                        // files in the folder are skipped.
                        if (listFile[i].getName().startsWith("Teeth Braces Photo Booth")) {
                            frameData.sdcardPath = listFile[i].getAbsolutePath();
                            frameData.lastModified = listFile[i].lastModified();

                            Log.e(TAG, "getMyWorksFromSdcard: ------ "+frameData.sdcardPath+" "+frameData.lastModified);
                            filelist.add(frameData);

                            Log.e(TAG, "getMyWorksFromSdcard: ******** "+filelist.get(filelist.size() - 1).sdcardPath);

                        }
                    }
                }

                // Newest first
                Collections.sort(filelist, new Comparator<FrameData>() {
                    @Override
                    public int compare(FrameData object1, FrameData object2) {
                        // Uses comparisons rather than subtracting the long times, which avoids
                        // int overflow. An item modified at 100 against one at 200 gives 1, so the
                        // 200 item sorts first.
                        return object1.lastModified < object2.lastModified ? 1 : (object1.lastModified == object2.lastModified ? 0 : -1);

                    }
                });

            }
        }

        return filelist;
    }

    /**
     * Deletes the file if it exists, and logs whether it was present or deleted. It then asks the
     * application to refresh the gallery for that path in every case, even when nothing was
     * deleted.
     */
    public static void deletefromSDCard(Context mcontex, File file) {
        try {


            if (file.exists()) {
                Debug.e("removeFromDownload", "exists");
                if (file.delete()) {
                    Debug.e("removeFromDownload", " deleted from download folder");
                }
            } else {
                Debug.e("removeFromDownload", " file not exist to delete from download folder");
            }

            refreshdeleteGallery(mcontex, file);
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    /**
     * Forwards to the application object, which must be MyApplication. Any other application class
     * throws ClassCastException here, and it is only logged.
     */
    public static void refreshdeleteGallery(Context mcontex, File file) {
        try {
            MyApplication application = (MyApplication) mcontex.getApplicationContext();
            application.refreshdeleteGallery(file);

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Forwards a newly written file to MyApplication for a gallery refresh, with the same cast and
     * logging as the delete variant.
     */
    public static void refreshGallery(Context mcontex, File file) {
        try {
            MyApplication application = (MyApplication) mcontex.getApplicationContext();
            application.refreshGallery(file);

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Derives the extension from the URL and looks up its MIME type in the platform table. An
     * unknown or absent extension yields null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Wraps the activity in a light dialog theme without an action bar on Honeycomb and later, and
     * in a light no-title theme before that. Activity arguments pick this overload over the
     * Context one, with the same result.
     */
    public static ContextThemeWrapper GetDialogContext(Activity act) {
        ContextThemeWrapper themedContext = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(act, android.R.style.Theme_Light_NoTitleBar);
        }
        return themedContext;
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage that is mounted read-only reports false.
     */
    public static boolean isSDcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Scans the photo folder directly under the external storage root, not the Pictures folder
     * that savePicture tries first. It returns true on the first entry whose full path contains
     * the id.
     */
    public static boolean isPhotoExistInSDCard(Context mContext, String photoId) {
        File file = new File(Environment.getExternalStorageDirectory(), "Teeth Braces Photo Booth");
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                String sdcardPath = listFile[i].getAbsolutePath();
                // This is a substring test on the whole path, so an id matching part of the folder
                // path matches every entry, and an empty id matches the first file.
                if (sdcardPath.contains(photoId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first path containing the id, in whatever order listFiles gives, or null when
     * there is no match or no folder.
     */
    public static String getSDCardPath(Context mContext, String photoId) {
        File file = new File(Environment.getExternalStorageDirectory(), "Teeth Braces Photo Booth");
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                String sdcardPath = listFile[i].getAbsolutePath();
                if (sdcardPath.contains(photoId)) {
                    return sdcardPath;
                }
            }
        }
        return null;
    }

    /**
     * Counts underscores. For example, "x_42_smile.jpg" gives 2, the count getFromSdcard requires.
     */
    public static int Count_under_Score(String s) {
        int counter = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '_') {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Returns an int from min to max, but not uniformly. It rounds min + r·(max-min+1) and clamps
     * at max, so min gets half a slot and max gets one and a half. For random(1, 3) the odds are
     * 1/6, 1/3 and 1/2.
     */
    public static int random(int min, int max) {
        int random = Math.round((float) (min + Math.random() * ((max - min) + 1)));
        // The clamp folds every rounded value above max, up to max + 1, back onto max.
        if (random >= max) {
            random = max;
        }
        return random;
    }

    /**
     * Removes all spaces and splits on commas, returning a modifiable list. An empty string gives
     * one empty entry, "a,,b" keeps an empty middle entry, and trailing empty parts are dropped by
     * split.
     */
    public static ArrayList<String> StringToArray(String returnedItems) {
        String s = returnedItems.replace(" ","");
        ArrayList<String> sellItems = new ArrayList<String>(Arrays.asList(s.split(",")));
        return sellItems;
    }


    /**
     * Returns the epoch milliseconds of a random time of day freq days ahead. If building it
     * throws, it returns Constant.Repeat_Notification_Call.
     */
    public static long getFirestUpdateAlarmTime(int freq) {
        long repeat_time = Constant.Repeat_Notification_Call;
        try {
            Debug.e(TAG, "freq:" + freq);
            Calendar calendar = Calendar.getInstance();
            Date today = calendar.getTime();
            // Days are added first, then the clock fields are overwritten, so only the calendar
            // day depends on now. With freq 0 the result can already be in the past.
            calendar.add(Calendar.DAY_OF_YEAR, freq);
            // The hour is drawn from 6..18 and the minute from 1..59, using random's weighting, so
            // hour 18 and minute 59 are the most likely. Seconds and milliseconds are zeroed.
            calendar.set(Calendar.HOUR_OF_DAY, Utils.random(6, 18));
            calendar.set(Calendar.MINUTE, Utils.random(1, 59));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date alarmDate = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.US);
            String todayAsString = dateFormat.format(today);
            String alarmDateAsString = dateFormat.format(alarmDate);
            Debug.e(TAG, todayAsString);
            Debug.e(TAG, alarmDateAsString);
            repeat_time = alarmDate.getTime();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return repeat_time;
    }

    /**
     * The stored REPEAT_TIME value is read only for logging. true reschedules the notification
     * alarm, and false cancels it.
     */
    public static void changeNotificationAlarm(boolean state, Context mContext) {
        String repeatdateString = getPref(mContext,"REPEAT_TIME", "N/A");
        Debug.e(TAG, "notification service previous repeated "+repeatdateString);
        if (state) {
            restartNotificationAlarm(mContext);
        } else {
            stopNotificationAlarm(mContext);
        }
    }

    /**
     * Cancels before setting, so a restart always passes through cancelAlarm first. Each step
     * catches and logs its own failure.
     */
    public static void restartNotificationAlarm(Context mContext) {
        stopNotificationAlarm(mContext);
        startNotificationAlarm(mContext);
    }

    /**
     * Uses a fresh AlarmReceiver instance to schedule. A failure is logged with the same "In Stop
     * Profile" text as the stop path.
     */
    public static void startNotificationAlarm(Context mContext) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.setAlarm(mContext);
        } catch (Exception e) {
            Debug.e(TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * Uses a fresh AlarmReceiver to cancel. The "not active" message is logged whenever
     * cancelAlarm returns without throwing.
     */
    public static void stopNotificationAlarm(Context context) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.cancelAlarm(context);
            Debug.e(TAG, "after stoping : Alarm is not active");
        } catch (Exception e) {
            Debug.e(TAG, "In Stop Profile " + e.toString());
        }
    }

    /**
     * Parses two yyyy-MM-dd strings and returns whole days from start to stop. It is negative when
     * stop comes first, and 0 if either string fails to parse.
     */
    public static int getDayDifference(String dateStart, String dateStop) {
        int dayDiff = 0;
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        try {
            Date fromDate = format.parse(dateStart);
            Date toDate = format.parse(dateStop);
            if (fromDate != null && toDate != null) {
                // 1000·60·60·24 = 86,400,000 fits in an int. Integer division truncates toward
                // zero, so 36 hours gives 1 and -36 hours gives -1.
                dayDiff = (int)((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return dayDiff;
    }


    /**
     * Reparses a time string from one pattern into another in the default locale, returning ""
     * when parsing fails. The formats are lenient, so an out-of-range day rolls into the next
     * month instead of failing.
     */
    public static String format(String timeStr, String fromPattern, String toPattern) {
        String newTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat(fromPattern, Locale.getDefault());
        try {
            Date d = sdf.parse(timeStr);
            SimpleDateFormat sdf1 = new SimpleDateFormat(toPattern, Locale.getDefault());
            newTime = sdf1.format(d);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return newTime;
    }

    /**
     * Formats epoch milliseconds with the pattern in the default locale. An invalid pattern throws
     * from the constructor, which sits outside the try, so it reaches the caller.
     */
    public static String format(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        String datetime = "";
        try {
            datetime = sdf.format(new Date(time));
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return datetime;
    }

    /**
     * Reports installed when the package lookup succeeds. Only NameNotFoundException is caught, so
     * any other exception propagates.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Starts the package's launch activity. If the package has none or the start fails, the
     * exception is only logged.
     */
    public static void openApp(Activity context, String packgName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packgName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Narrows an implicit intent to the first matching activity whose lower-cased package name
     * starts with the prefix. The prefix is not lower-cased, so it must be given in lower case.
     * With no match the intent is left unchanged.
     */
    public static void filterByPackageName(Context context, Intent intent, String prefix) {
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            Debug.e("packageName:", "" + info.activityInfo.packageName.toLowerCase());
            // The first hit in the order PackageManager returns wins, and the loop stops there.
            if (info.activityInfo.packageName.toLowerCase().startsWith(prefix)) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
    }


    /**
     * True only when Play Services reports SUCCESS. Any other result code, such as missing or
     * needing an update, gives false.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Returns one of two fixed sentences reporting Play Services availability, for attaching to
     * ad-failure details.
     */
    public static String getFailAddDetails(Context context) {
        String details = "";
        if (checkPlayServices(context)) {
            details += "Google Play Services Util Available";
        } else {
            details += "Google Play Services Util Not Available";
        }
        return details;
    }


    /**
     * Counts installed applications without the system flag. It returns 0 when listing throws.
     */
    public static int getInstalledAppCount(Context c) {
        int count = 0;
        try {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = c.getPackageManager();
            //get a list of installed apps.
            packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            Iterator<ApplicationInfo> itr = packages.iterator();
            while (itr.hasNext()) {
                ApplicationInfo applicationInfo = itr.next();
                // Preinstalled apps that have been updated still carry FLAG_SYSTEM, so they are
                // not counted.
                if (!isSystemPackage(applicationInfo)) {
                    count++;
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
            count = 0;
        }
        return count;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the application's flags.
     */
    private static boolean isSystemPackage(ApplicationInfo pkgInfo) {
        return (pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Same mounted read/write test as isSDcardMounted.
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reports free space on the data partition as a formatted string, or "" when the stat fails.
     */
    public static String getAvailableInternalMemorySize() {
        String size = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so the byte product cannot overflow int before formatting.
            size = formatSize(availableBlocks * blockSize);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return size;
    }

    /**
     * Reports the data partition's total size as available blocks do above: block count times
     * block size, formatted, or "" on failure.
     */
    public static String getTotalInternalMemorySize() {
        String size = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = formatSize(totalBlocks * blockSize);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return size;
    }

    /**
     * Free bytes on external storage, formatted. It returns "" when storage is not mounted
     * read/write or the stat throws.
     */
    public static String getAvailableExternalMemorySize() {
        String size = "";
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                size = formatSize(availableBlocks * blockSize);
            } else {
                size = "";
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return size;
    }

    /**
     * Total bytes on external storage, formatted. It returns "" under the same conditions as the
     * free-space method.
     */
    public static String getTotalExternalMemorySize() {
        String size = "";
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                size = formatSize(totalBlocks * blockSize);
            } else {
                size = "";
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return size;
    }

    /**
     * Scales bytes to KB or MB by integer division, groups digits with commas and appends the unit
     * with no space. MB is the largest unit, so 2 TiB gives "2,097,152MB".
     */
    public static String formatSize(long size) {
        String format_data = "";
        String suffix = null;
        try {
            // Below 1024 no unit is added, so 500 gives "500". 1536 gives "1KB", and 5,000,000,000
            // gives 4,882,812 KB, then 4,768 MB.
            if (size >= 1024) {
                suffix = "KB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "MB";
                    size /= 1024;
                }
            }
            StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
            // Commas are inserted from the right, and each insert lies left of the earlier ones,
            // so offsets stay valid. "4882812" becomes "4882,812", then "4,882,812".
            int commaOffset = resultBuffer.length() - 3;
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',');
                commaOffset -= 3;
            }

            if (suffix != null) resultBuffer.append(suffix);
            format_data = resultBuffer.toString();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return format_data;
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE for the calling process or this app.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Creates an empty, uniquely named .jpg in the Pictures photo folder. The name is "JPEG_" plus
     * a yyyyMMdd_HHmmss stamp, an underscore and random digits added by createTempFile. It returns
     * null on failure.
     */
    public static File getOutputCameraFile() {
        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File folder = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Teeth Braces Photo Booth");
            if (folder.exists() || folder.mkdirs()) {
                // Unlike getOutputMediaFile, the file is created on disk here, so repeated calls
                // in the same second still get distinct names.
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        folder      /* directory */
                );
            }
        } catch (Exception e) {
            image = null;
        }
        return image;
    }

    /**
     * Writes the bitmap as PNG into the app cache directory and returns the path. The path is
     * returned even if the write failed, so it does not confirm the file exists.
     */
    public static String saveCropBmp(Context context, Bitmap image) {
        // Names use whole seconds, so two saves within the same second write to the same file.
        String file_path = context.getCacheDir() + "/" + "cropped_" + System.currentTimeMillis() / 1000 + ".png";
        try {
            FileOutputStream fos = new FileOutputStream(file_path);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Debug.PrintException(e);
            Debug.e(TAG, "FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            Debug.PrintException(e);
            Debug.e(TAG, "IOException " + e.getMessage());
        }
        return file_path;
    }

    /**
     * Saves PNG bytes under a ".data" name in the "stickers/00_my Work" folder under
     * Constant.RootDirPath. That folder is not created here, and when it is absent the method
     * returns null.
     */
    public static String saveCropTattoo(Context context, Bitmap image) {
        // The subpath is appended without a separator, so Constant.RootDirPath must end with one.
        File file = new File(Constant.RootDirPath+"stickers/00_my Work");
        String file_path = null;
        if (file.exists()) {
            // The seconds timestamp makes names collide within one second, and the later save
            // overwrites the earlier.
            file_path = file.getPath() + "/" + "cropped_" + System.currentTimeMillis() / 1000 + ".data";
            Debug.e(TAG, "file_path: "+file_path);
            try {
                FileOutputStream fos = new FileOutputStream(file_path);
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Debug.PrintException(e);
                Debug.e(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                Debug.PrintException(e);
                Debug.e(TAG, "IOException " + e.getMessage());
            }
        }
        return file_path;
    }

    /**
     * Keeps a single scratch crop as "cropped.data" in Constant.RootDirPath, replacing any earlier
     * one. It returns null when that root is missing.
     */
    public static String saveCropTattooTemp(Context context, Bitmap image) {
        File file = new File(Constant.RootDirPath);
        String file_path = null;
        if (file.exists()) {
            file_path = file.getPath() + "/" + "cropped.data";

            File f=new File(file_path);
            // Deleting first leaves no stale copy. The write below recreates the file.
            if( f.exists() ){
                f.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(file_path);
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Debug.PrintException(e);
                Debug.e(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                Debug.PrintException(e);
                Debug.e(TAG, "IOException " + e.getMessage());
            }
        }
        return file_path;
    }

    /**
     * Snapshots the view through its drawing cache. An unlaid-out view has no cache, and the
     * resulting exception makes this return null.
     */
    public static Bitmap getCacheBitMap(RelativeLayout rl) {
        Bitmap bitmap = null;
        try {
            rl.setDrawingCacheEnabled(true);
            rl.buildDrawingCache();
            // Copies the cache so the snapshot survives destroyDrawingCache below. Turning the
            // cache off afterwards leaves the view as it was.
            bitmap = Bitmap.createBitmap(rl.getDrawingCache());
            rl.destroyDrawingCache();
            rl.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            bitmap = null;
            Debug.PrintException(e);
        }
        return bitmap;
    }

    /**
     * Same snapshot steps as the RelativeLayout overload, for a FrameLayout.
     */
    public static Bitmap getCacheBitMap(FrameLayout rl) {
        Bitmap bitmap = null;
        try {
            rl.setDrawingCacheEnabled(true);
            rl.buildDrawingCache();
            bitmap = Bitmap.createBitmap(rl.getDrawingCache());
            rl.destroyDrawingCache();
            rl.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            bitmap = null;
            Debug.PrintException(e);
        }
        return bitmap;
    }

    /**
     * Same snapshot steps as the RelativeLayout overload, for an ImageView.
     */
    public static Bitmap getCacheBitMap(ImageView rl) {
        Bitmap bitmap = null;
        try {
            rl.setDrawingCacheEnabled(true);
            rl.buildDrawingCache();
            bitmap = Bitmap.createBitmap(rl.getDrawingCache());
            rl.destroyDrawingCache();
            rl.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            bitmap = null;
            Debug.PrintException(e);
        }
        return bitmap;
    }

    /**
     * Saves the bitmap as file_name.photo_type in the Pictures photo folder, falling back to the
     * storage root. It overwrites any same-named file, asks for a gallery refresh and returns the
     * path, or null if anything fails.
     */
    public static String savePicture(Context context, Bitmap bmp, String file_name, int image_quality, String photo_type) {

        String root;
        String file_path = null;
        root = Environment.getExternalStorageDirectory().getAbsolutePath();

        // An existing Pictures folder is used as is. Only a failed mkdirs switches to the root
        // fallback.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Teeth Braces Photo Booth");
        boolean success = true;
        if (!dir.exists()) {
            success = dir.mkdirs();
            if (!success) {
                Debug.e("savePicture", dir + " not success");
                // Resets success so an already-existing fallback folder counts as usable.
                success = true;
                dir = new File(root, "Teeth Braces Photo Booth");
                if (!dir.exists()) {
                    success = dir.mkdirs();
                }
            }
        }
        if (success) {
            Debug.e("savePicture", dir + " is success");
            // The extension is photo_type exactly as given, whatever encoding is chosen below.
            File file = new File(dir, file_name + "." + photo_type);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // "png" and "jpg" match case-insensitively. PNG ignores the quality value, so
                    // it matters only for JPEG.
                    if (photo_type.equalsIgnoreCase("png")) {
                        bmp.compress(Bitmap.CompressFormat.PNG, image_quality, fos);
                    } else if (photo_type.equalsIgnoreCase("jpg")) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, image_quality, fos);
                    } else {
                        // Any other type, such as "jpeg", is still encoded as PNG while keeping
                        // that extension.
                        bmp.compress(Bitmap.CompressFormat.PNG, image_quality, fos);
                    }
                    fos.close();
                    // The gallery is refreshed only after the stream is closed, so the scan sees
                    // the complete file.
                    refreshGallery(context, file);
                    file_path = file.toString();
                } catch (Exception e) {
                    Debug.e("savePicture", "cannot save picture");
                    Debug.printStackTrace(context, "savePicture", e);
                }
            } catch (IOException e) {
                Debug.e("savePicture", "cannot save picture");
                Debug.printStackTrace(context, "savePicture", e);
            }
        } else {
            Debug.e("savePicture", dir + " not success");
        }
        return file_path;
    }

    /**
     * Delegates to MyApplication's toast. A different application class throws ClassCastException
     * here, and it is only logged.
     */
    public static void showToast(Activity mcontex, String text) {
        try {
            MyApplication application = (MyApplication) mcontex.getApplicationContext();
            application.showToast(mcontex, text);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Context overload of the dialog-theme wrapper, choosing the same theme by API level.
     */
    public static ContextThemeWrapper GetDialogContext(Context act) {
        ContextThemeWrapper themedContext = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(act, android.R.style.Theme_Light_NoTitleBar);
        }
        return themedContext;
    }

    /**
     * Shows a long toast through the themed wrapper of the given context.
     */
    public static void ShowToast(Context c, String Message) {
        Toast.makeText(GetDialogContext(c), Message, Toast.LENGTH_LONG).show();
    }


    public static String SaveFinalEffectImage(Context context,Bitmap finalBitmap, String filename) {
        String FinalImagePath = null;

        // Without the write permission nothing touches storage, and null is returned.
        if(Utils.hasExternalStoragePermission(context)) {

            String root = Constant.RootDirPath;
            File myDir = new File(root + "Temp/TempImage/");
            myDir.mkdirs();
            String fname = "Image_" + filename + ".png";
            File file = new File(myDir, fname);
            // Deleting first guarantees the new save is not appended to or mixed with an old file.
            if (file.exists()) file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            Debug.e(TAG,"******Image Path :- " +
                    ""+file.getAbsolutePath());
            // The URI is built even when compress threw, so a non-null result does not prove the
            // file was written.
            FinalImagePath = "file://" + file.getAbsolutePath();

        }else {
            Debug.e(TAG, "Storage Permission Denied");
        }

        return FinalImagePath;
    }

    public static String DeletePertImage(Context context,String filename) {
        String imagePath = null;
        if(Utils.hasExternalStoragePermission(context)){

            String root = Constant.RootDirPath;
            File myDir = new File(root + "Temp/TempImage/");
            myDir.mkdirs();
            String fname = "Image_" + filename + ".png";
            File file = new File(myDir, fname);
            if (file.exists()) file.delete();
            Debug.e(TAG,"******Image Path :- " +
                    ""+file.getAbsolutePath());
            imagePath = "file://" + file.getAbsolutePath();

        }else {
            Debug.e(TAG, "Storage Permission Denied");
        }

        return imagePath;
    }
    /**
     * Deletes the whole Temp tree under Constant.RootDirPath, which includes TempImage and every
     * saved effect image.
     */
    public static void DeleteTempImageArray() {
        File dir = new File(Constant.RootDirPath + "Temp/");
        removeDirectory(dir);
    }
    /**
     * Deletes a directory depth first and reports success. It stops at the first entry that cannot
     * be removed, leaving the rest in place.
     */
    public static boolean removeDirectory(File directory) {
        if (directory == null) return false;
        // A missing directory counts as already removed.
        if (!directory.exists()) return true;
        // A plain file is refused, not deleted, and the method returns false.
        if (!directory.isDirectory()) return false;

        String[] list = directory.list();

        // list() returns null on an I/O error.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File entry = new File(directory, list[i]);

                if (entry.isDirectory()) {
                    // A failed subdirectory aborts the whole removal, so the parent is never
                    // deleted over leftovers.
                    if (!removeDirectory(entry))
                        return false;
                } else {
                    if (!entry.delete())
                        return false;
                }
            }
        }
        boolean deleted = directory.delete();
        Debug.d(TAG,"Temp Image Dir Deleted :- " + deleted);
        return deleted;
    }

    /**
     * Rounds to the nearest multiple, with halves going up. For example, 17 / 5 = 3.4 gives 15,
     * 17.5 gives 20, and -12.5 / 5 = -2.5 gives -10. A multipleOf of 0 returns 0.
     */
    public static int roundToNearestMultiple(double num, int multipleOf) {
        return (int) (Math.round(num / multipleOf) * multipleOf);
    }


    /**
     * Configures the ImageLoader singleton every time it is called, with no isInited check. It
     * uses a disk cache in a folder named after the photo folder and RGB_565 decoding at 2 bytes
     * per pixel.
     */
    public static ImageLoader initImageLoader(Context mContext) {
        ImageLoader imageLoader=null;
        try{
            // The cache directory comes from a path string passed to StorageUtils. If that step or
            // the build throws, control moves to the fallback below.
            File cacheDir =  StorageUtils.getOwnCacheDirectory(mContext, Environment.getExternalStorageDirectory().getAbsolutePath()+"/Teeth Braces Photo Booth");

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)  // default
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder( mContext )
                    .defaultDisplayImageOptions(defaultOptions)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache());
            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init( config );

        }catch (Exception e){

            // Retry without the custom disk cache
            try{

                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(true)
                        .resetViewBeforeLoading(false)  // default
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // The fallback leaves out diskCache, so the library picks its own default disk
                // cache. A second failure is swallowed, and the singleton is returned as it
                // stands.
                ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext)
                        .defaultDisplayImageOptions(defaultOptions)
                        .memoryCache( new WeakMemoryCache());
                ImageLoaderConfiguration config = builder.build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init( config );

            }catch (Exception e1){

            }

        }


        return imageLoader;
    }

    /**
     * Ensures the photo folder under Constant.storagePath exists and returns its absolute path, or
     * "" when storage is unmounted, permission is missing or the folder cannot be made. It may
     * also ask the user to scan storage.
     */
    public static String CreateDir(final Activity activity, boolean isScan){
            String dirPath = "";
            Debug.e(TAG, "canReadWritePermission");
            // Both storage mounted read/write and the write permission are required; otherwise
            // nothing is created.
            if (isSDcardMounted() && hasExternalStoragePermission(activity)) {
                Debug.e(TAG, "isSDcardMounted && hasExternalStoragePermission");

                File file = new File(Constant.storagePath, "Teeth Braces Photo Booth");
                Debug.e(TAG, "External Storage: " + file.getAbsolutePath());

                if (!file.exists()) {
                    Debug.e(TAG, "!file.exists() try 1");
                    if (!file.mkdirs()) {
                        Debug.e(TAG, "Problem creating wallpaper folder");
                    }
                }

                file = new File(Constant.storagePath, "Teeth Braces Photo Booth");
                if (!file.exists()) {
                    Debug.e(TAG, "!file.exists() try 2");
                    if (!file.mkdirs()) {
                        Debug.e(TAG, "Problem creating wallpaper folder");
                    }
                }

                file = new File(Constant.storagePath, "Teeth Braces Photo Booth");

                // Only a folder that really exists after the two attempts is returned.
                if (file.exists()) {
                    dirPath = file.getAbsolutePath();
                    Debug.e(TAG, "External Storage dirPath: " + dirPath);
                }

                File sdcard_file = new File(Constant.storagePath);
                // The dialog appears only when isScan is set, the storage root exists and the
                // folder is still missing. Its positive button refreshes the gallery for the
                // storage root.
                if (sdcard_file.exists() && !file.exists() && isScan) {
                    try {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(GetDialogContext(activity));

                        alertbuilder.setMessage(R.string.sdcard_scan_message);

                        alertbuilder.setCancelable(true);

                        alertbuilder.setPositiveButton(R.string.btn_sdcard_scan,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // Scans the storage so the media store finds the
                                            // saved pictures.
                                            refreshGallery(activity, sdcard_file);
                                        } catch (Exception e) {
                                            Debug.printStackTrace(activity, "CreateDir", e);
                                        }
                                    }
                                });

                        alertbuilder.setNegativeButton(R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (dialog != null) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                Debug.PrintException(e);
                                            }
                                        }
                                    }
                                });

                        final AlertDialog materialDialog = alertbuilder.create();
                        // show() must come first, because the dialog's buttons only exist once it
                        // is shown; getButton would otherwise find nothing to colour.
                        materialDialog.show();
                        // The colour comes from the APP_COLOR_THEME preference, defaulting to
                        // grey. An unparseable value throws after the dialog is already visible,
                        // leaving its buttons uncoloured.
                        final int currentThemeColor = Color.parseColor(getPref(activity, "APP_COLOR_THEME", "#7f7e7e"));
                        materialDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(currentThemeColor);
                        materialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(currentThemeColor);

                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }

            }
        return dirPath;
   }
    /**
     * Lists photos in the folder under Constant.storagePath whose names have exactly two
     * underscores, reading an id and a name from them. It returns the list newest first, or empty
     * when storage is unmounted or the folder is absent.
     */
    public static ArrayList<ImageData> getFromSdcard() {
        ArrayList<ImageData> filelist = new ArrayList<ImageData>();
        if(isSDcardMounted()){
            File file = new File(Constant.storagePath,"Teeth Braces Photo Booth");
            if (file.isDirectory()) {
                File[] listFile = file.listFiles();
                for (int i = 0; i < listFile.length; i++) {
                    ImageData imageData = new ImageData();
                    if (listFile[i].getAbsolutePath().contains("Teeth Braces Photo Booth")) {
                        String s = ""+listFile[i].getName();
                        // Exactly two underscores are required, so "x_42_smile.jpg" qualifies
                        // while "x_42.jpg" and "a_b_c_d.jpg" are skipped.
                        if(Count_under_Score(s) == 2){
                            // The limit of 3 yields the prefix, the id and the rest.
                            // "x_42_smile.jpg" gives id "42", and "a__b.jpg" gives an empty id.
                            String[] result =s.split("_", 3);
                            String photoid = result[1];
                            // Only ".jpg" is stripped, every occurrence of it, so "x_1_y.png"
                            // keeps "y.png" as its name.
                            String photoname = result[2].replace(".jpg", "");
                            if (photoid != null && photoname != null) {
                                imageData.id = photoid;
                                imageData.file = photoname;
                                imageData.sdcardPath = listFile[i].getAbsolutePath();
                                imageData.lastModified = listFile[i].lastModified();
                                filelist.add(imageData);
                            }
                        }
                    }
                }

                // Same newest-first ordering by lastModified as the works listing, using
                // comparisons instead of subtraction.
                Collections.sort(filelist, new Comparator<ImageData>() {
                    @Override
                    public int compare(ImageData object1, ImageData object2) {
                        return object1.lastModified < object2.lastModified ? 1 : (object1.lastModified == object2.lastModified ? 0 : -1);
                    }
                });

            }
        }
        return filelist;
    }
}
