package skin.support.load;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

import skin.support.SkinCompatManager;

/**
 * Stand-in for the skin-support library (not served by a registry): loads a skin package file
 * whose path the subclass gives. A skin package is an Android resource package (a zip file
 * holding an AndroidManifest.xml); the loaded file becomes the manager's current skin.
 */
public abstract class SkinSDCardLoader implements SkinCompatManager.SkinLoaderStrategy {

    /** Returns the skin name when the package was loaded, null when it could not be. */
    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        String path = getSkinPath(context, skinName);
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        // Only checks for the manifest entry, whereas the library parses the package and builds
        // resources from it.
        try (ZipFile zip = new ZipFile(path)) {
            if (zip.getEntry("AndroidManifest.xml") == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        SkinCompatManager.getInstance().setSkinPackage(path);
        return skinName;
    }

    protected abstract String getSkinPath(Context context, String skinName);
}
