package dhn.test.android.utils;

import android.app.Activity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends the stack trace of an uncaught exception with CrashReport, then hands on to the handler
 * that was installed before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomExceptionHandler(Activity activity) {
        this.activity = activity;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        new CrashReport(activity.getApplicationContext()).doInBackground(trace.toString());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
