/*
 * Runs the app under Robolectric the way a device would start it, then reports the texts visible
 * on the screen and saves a picture of it. It asserts nothing; its output is meant for a person to
 * read.
 */
package dhn.test.com.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start, not a test (surefire's default names leave it out): Robolectric plays the
 * host. It launches the manifest's launcher activity with the real MyApplication, runs the main
 * looper past MainActivity's 2 s and 3 s posts (waiting for the server's answer), prints the texts
 * on screen and writes target/screens/main.png. Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest's launch intent rather than named here, so
        // a change of launcher activity is picked up.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view is laid out and has a size to draw
        // into.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        // 50 rounds of 100 ms move the looper clock 5 s in all; the 20 ms real sleeps give
        // background threads time to post their results back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen (" + launcher.getSimpleName() + "):");
        printTexts(root);
        // The decor view must be laid out: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        // The path is relative to the working directory, and its folder is made on first use.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and stops at any view that is not shown, which skips its whole
     * subtree; a TextView with text prints that text, and any other view with a content
     * description prints it in brackets.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
