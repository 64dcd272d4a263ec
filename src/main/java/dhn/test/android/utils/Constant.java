package dhn.test.android.utils;

import android.os.Environment;

public class Constant {
    /** The sd card root. */
    public static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The app's working folder (packs, temporary pictures); ends with "/". */
    public static final String RootDirPath = storagePath + "/.Teeth Braces Photo Booth/";

    /** Intent extra key of the picture a screen works on. */
    public static final String image_path = "image_path";

    // Pref keys
    public static final String DISABLE_AD = "DISABLE_AD";
    public static final String DISABLE_ACCOUNT = "DISABLE_ACCOUNT";
    public static final String addUnitBannerId = "addUnitBannerId";
    public static final String addUnitFbBannerId = "addUnitFbBannerId";
    public static final String addUnitInterstitialId = "addUnitInterstitialId";
    public static final String addUnitFbInterstitialId = "addUnitFbInterstitialId";
    public static final String FbNativeAd = "FbNativeAd";

    // Request codes
    public static final int READ_WRITE_PERMISSION = 101;
    public static final int READ_WRITE_PERMISSION_MYWORKS = 102;
    public static final int READ_WRITE_PERMISSION_GALLERY = 103;
    public static final int READ_WRITE_PERMISSION_CAMERA = 104;

    /** One day in milliseconds. */
    public static final long Repeat_Notification_Call = 24 * 60 * 60 * 1000L;
}
