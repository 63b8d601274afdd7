/*
 * Keeps downloadable resources current on disk. checkUpdate compares a server-supplied
 * DynamicResourceVersion with the copy saved in the dynamic_resources SharedPreferences, and
 * checks the file's MD5; it downloads when either differs and records the new version only after a
 * successful download. Each resource lives at resource dir/name/md5, so a new MD5 means a new file
 * path. getLocalDynamicResourceFile resolves that path from the saved version alone, without
 * checking the file. The single instance is created lazily by the holder-class idiom.
 */
package com.dalrolio.ecg.chatui.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.download.DownloadManager;
import com.dalrolio.ecg.chatui.utils.JsonUtils;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

public class DynamicResourceManager {

    public static DynamicResourceManager getInstance() {
        return Instance.instance;
    }

    private DynamicResourceManager() {
    }

    /**
     * Emits true only when a download ran and reported success. It emits false with no network
     * work when the version is null or incomplete, when the saved version matches and the file's
     * MD5 checks out, or when no local path can be built.
     */
    public Single<Boolean> checkUpdate(final Context context, final DynamicResourceVersion version) {
        if (version == null || version.isEmpty()) {
            return Single.just(false);
        }

        boolean update = !checkResourceInfo(context, version) || !checkResourceFile(context, version);
        if (!update) {
            return Single.just(false);
        }

        String localResourceFile = getLocalResourceFile(context, version);
        if (TextUtils.isEmpty(localResourceFile)) {
            return Single.just(false);
        }
        return DownloadManager.getInstance().downloadFile(version.getUrl(), localResourceFile)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean result) throws Exception {
                        if (result != null && result) {
                            // The version is saved only after a true download result, so a failed
                            // download leaves the old record and the next check tries again.
                            saveLocalVersion(context, version);
                        }
                        return result;
                    }
                });
    }

    public String getLocalDynamicResourceFile(Context context, String key) {
        DynamicResourceVersion localVersion = getLocalVersion(context, key);
        if (localVersion == null || localVersion.isEmpty()) {
            return null;
        }
        return getLocalResourceFile(context, localVersion);
    }

    private boolean checkResourceInfo(Context context, DynamicResourceVersion version) {
        if (version == null || version.isEmpty()) {
            return false;
        }
        // Compares all five fields through equals, where null and empty strings count as equal.
        return version.equals(getLocalVersion(context, version));
    }

    private boolean checkResourceFile(Context context, DynamicResourceVersion version) {
        String resourceFile = getLocalResourceFile(context, version);
        if (TextUtils.isEmpty(resourceFile)) {
            return false;
        }
        return ResourceFileHelper.checkFileMd5(resourceFile, version.getMd5());
    }

    private String getLocalResourceFile(Context context, DynamicResourceVersion version) {
        if (context == null || version == null || version.isEmpty()) {
            return null;
        }
        String localResourceDir = ResourceFileHelper.getDynamicResourceDir(context);
        if (TextUtils.isEmpty(localResourceDir)) {
            return null;
        }
        return getDynamicResFile(localResourceDir, version);
    }

    private String getDynamicResFile(String dir, DynamicResourceVersion version)
    {
        // The name segment and the md5 segment are each checked to stay inside their parent after
        // canonicalization. For example, a name of ../x gives null instead of a path outside the
        // resource directory.
        File file = new File(dir + File.separator + version.getName());
        String resFile = dir + File.separator + version.getName() + File.separator + version.getMd5();
        if (!isInsideDir(new File(dir), file) || !isInsideDir(file, new File(resFile))) {
            return null;
        }
        // Only the per-name folder is created here; mkdir's result is ignored, and the md5 file
        // itself is left for the download to create.
        if (!file.exists()) {
            file.mkdir();
        }
        return resFile;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A separator is added before the prefix test, so a sibling such as /data/res2 does
            // not pass as being inside /data/res.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    private DynamicResourceVersion getLocalVersion(Context context, DynamicResourceVersion version) {
        return getLocalVersion(context, version.getKey());
    }

    private DynamicResourceVersion getLocalVersion(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.fromJson(json, DynamicResourceVersion.class);
    }

    private void saveLocalVersion(Context context, DynamicResourceVersion version) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE).edit();
        String json = JsonUtils.toJson(version);
        editor.putString(version.getKey(), json);
        editor.apply();
    }

    private static class Instance {
        public static final DynamicResourceManager instance = new DynamicResourceManager();
    }

    public static final String DYNAMIC_RESOURCE = "dynamic_resources";
}
