package dhn.test.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Press back twice to leave: the first press opens a window of the given length in which the
 * second press exits.
 */
public class ExitStrategy {
    private static boolean canExit;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable closeWindow = new Runnable() {
        @Override
        public void run() {
            canExit = false;
        }
    };

    public static boolean canExit() {
        return canExit;
    }

    public static void startExitDelay(long ms) {
        canExit = true;
        handler.removeCallbacks(closeWindow);
        handler.postDelayed(closeWindow, ms);
    }
}
