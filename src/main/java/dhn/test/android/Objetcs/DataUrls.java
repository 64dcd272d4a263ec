package dhn.test.android.Objetcs;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import dhn.test.android.utils.Utils;
import dhn.test.com.ApiClient.ApiClient;

import java.util.HashMap;
import java.util.Locale;

public class DataUrls {

    /**
     * The /awstart form fields, named as ApiInterface.getIdeas spells them out.
     */
    public static HashMap<String, String> getawstart(Context context) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", context.getPackageName());
        param.put("device_id", Utils.getUserId(context));
        param.put("app_version", Utils.getAppVersion(context));
        param.put("os_version", Build.VERSION.RELEASE);
        param.put("app_store", "Google Play Store");
        param.put("notify_count", "" + Utils.getPref(context, "notification_generate_count", 0));
        param.put("notify_open", "" + Utils.getPref(context, "notification_open", 0));
        param.put("phone_brand", Build.MANUFACTURER);
        param.put("phone_model", Build.MODEL);
        param.put("language", Locale.getDefault().getLanguage());
        param.put("lang_region", Locale.getDefault().getCountry());
        return param;
    }

    /**
     * URI of a saved work.
     */
    public static String getImageUrl(Context context, FrameData frameData) {
        return "file://" + frameData.sdcardPath;
    }

    public static String getDownloadImageUrl(Activity activity, ImageData imageData, int height, int width) {
        return ApiClient.BASE_URL + "images/" + imageData.id + ".jpg?height=" + height + "&width=" + width;
    }
}
