package dhn.test.com.photosuit;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * External storage as on a device: mounted, with the public folders (Pictures) under its root.
 * Robolectric gives each test a new storage folder, while FileProvider keeps the roots it resolved
 * in a static cache shared by the whole run: that cache is emptied too.
 */
final class TestStorage {
    private TestStorage() {
    }

    static void mount() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
