/*
 * Static helpers that cast the application context to MyApplication and pass each call on to it.
 * Any Context, such as an activity or a service, therefore reaches the same application-held
 * banner state. The helpers keep no state of their own.
 */
package dhn.test.android.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;

import dhn.test.com.photosuit.MyApplication;

/**
 * The shared banner that MyApplication holds, reached through the application object.
 */
public class AddUtils {

    private static MyApplication app(Context context) {
        // The cast throws ClassCastException if the running application object is not a
        // MyApplication.
        return (MyApplication) context.getApplicationContext();
    }

    public static boolean isAdloaded(Context context) {
        return app(context).isAdloaded();
    }

    public static boolean isAdNotNull(Context context) {
        return app(context).isAdNotNull();
    }

    public static AdView getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static void addDestory(Context context) {
        app(context).addDestory(context);
    }

    public static void resumeAdd(Context context) {
        app(context).resumeAdd();
    }

    public static void pauseAdd(Context context) {
        app(context).pauseAdd();
    }

    public static void loadAdd(Context context) {
        app(context).loadAdd(context);
    }

    /** Starts a load unless one is loaded or loading already. */
    public static void checkForloadAdd(Context context) {
        // The application object is looked up a second time for the load. Both lookups return the
        // same MyApplication.
        if (!app(context).isAdloading()) {
            app(context).loadAdd(context);
        }
    }
}
