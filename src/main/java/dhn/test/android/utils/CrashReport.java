/*
 * Gathers app, device, storage and build details, together with a crash text passed as the first
 * execute argument, and posts them to the crash endpoint of the API client. All the work runs in
 * doInBackground. Each field starts as an empty string, so a failure in any gathering step still
 * leaves a value that can be sent. The values are put into a map under keys supplied by Algorithm
 * and handed to an asynchronous Retrofit call, whose reply is only logged.
 */
package dhn.test.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import dhn.test.android.helper.Algorithm;
import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.ApiClient.ApiInterface;
import dhn.test.com.photosuit.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrashReport extends AsyncTask<String, Void, Void> {

    private Context context;

    public CrashReport(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {

        Debug.e("CustomExceptionHandler", "Sending to server...");

        // These defaults matter when the outer try below stops partway: fields assigned after the
        // throwing step keep "". For example, if getPackageInfo throws, app_version, os and sdk
        // are all sent empty.
        String application_name = "";
        String deviceid = "";
        String device_name = "";
        String stacktrace = "";
        String app_version = "";
        String os = "";
        String sdk = "";
        try {
            application_name = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
            deviceid = "" + Utils.getUserId(context);
            // Plain manufacturer and model are set first, so a failure reading the stored screen
            // information in the next step still leaves a usable device name.
            device_name = Build.MANUFACTURER + ": " + Build.MODEL;
            try {
                device_name = Build.MANUFACTURER + ":" + Build.MODEL + Utils.getPref(context, "screen_information", "");
            } catch (Exception e) {
                Debug.PrintException(e);
            }
            // The raw crash text is assigned before device statistics are added; if any statistics
            // call throws, this unprefixed text is what gets sent. params must hold at least one
            // element; otherwise the outer catch ends gathering here and the later fields stay
            // empty.
            stacktrace = params[0];
            try {
                // Statistics are joined with "<br>" tags, and the original crash text follows
                // after a newline.
                stacktrace = "USER_APP_COUNT : " + Utils.getInstalledAppCount(context) + "<br>USER_INTERNAL_FREE_MEMORY : " +
                        Utils.getAvailableInternalMemorySize() + "<br>USER_INTERNAL_AVAIL_MEMORY : " + Utils.getTotalInternalMemorySize() + "<br>USER_EXTERNAL_FREE_MEMORY : "
                        + Utils.getAvailableExternalMemorySize() + "<br>USER_EXTERNAL_AVAIL_MEMORY : " + Utils.getTotalExternalMemorySize() + "<br>\n" + params[0];
            } catch (Exception e) {
                Debug.PrintException(e);
            }
            app_version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            os = "Android" + ":" + Build.VERSION.RELEASE;
            sdk = "" + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        try {
            Algorithm algorithm = new Algorithm();
            ApiInterface mAPIService = ApiClient.getClient().create(ApiInterface.class);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("User-Agent", Utils.getPref(context, "User_Agent", ""));
            param.put(algorithm.DATAVALUE15(), application_name);
            param.put(algorithm.DATAVALUE16(), deviceid);
            param.put(algorithm.DATAVALUE17(), device_name + "");
            param.put(algorithm.DATAVALUE18(), stacktrace);
            param.put(algorithm.DATAVALUE6(), app_version);
            param.put(algorithm.DATAVALUE19(), os);
            param.put(algorithm.DATAVALUE20(), sdk);
            param.put(algorithm.DATAVALUE9(), "Google Play Store");
            param.put(algorithm.DATAVALUE21(), algorithm.DATAVALUE22());
            // The stored user agent goes both into the map and as a separate argument to the call.
            // enqueue returns at once, so doInBackground finishes before any reply arrives; the
            // reply message is only logged.
            Call<Void> call = mAPIService.getUrlCresh(Utils.getPref(context, "User_Agent", ""), param);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> responseData) {
                    Log.e("Crash Report ", "onResponse: " + responseData.message());
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        return null;
    }
}
