/*
 * Thin wrappers over android.util.Log. Prefixing the message with "" makes a null message print as
 * the text "null".
 */
package dhn.test.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log wrappers.
 */
public class Debug {
    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    /**
     * The stack trace is logged under the fixed tag "Exception".
     */
    public static void PrintException(Exception e) {
        Log.e("Exception", "" + e.getMessage(), e);
    }

    public static void printStackTrace(Context context, String tag, Exception e) {
        Log.e(tag, "" + e.getMessage(), e);
    }
}
