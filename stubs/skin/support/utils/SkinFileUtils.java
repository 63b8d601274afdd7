package skin.support.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the skin-support library (not served by a registry): the folder where skin package
 * files are kept.
 */
public class SkinFileUtils {
    public static String getSkinDir(Context context) {
        // Always uses internal cache, whereas the library prefers mounted external cache.
        File dir = new File(context.getCacheDir(), "skins");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
