/*
 * Resolves translated text for a key from three sources in turn. The first is a map parsed from an
 * ECK_<code>.ini entry in a zip file, then Android string resources through LocalLanguageManager,
 * then the game through UnityManager. initLanguage and changeLanguage store the Language, mark the
 * cache stale, start an asynchronous zip load on the io scheduler and switch the resource locale
 * at once. Until refreshCache installs the new map, lookups skip the cache; the overloads fill {0}
 * and {1} placeholders in the result.
 */
package com.dalrolio.ecg.chatui.language;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.internal.Util;

public class LanguageManager {
    private static final String TAG = "LanguageManager";
    private static final int RETRY_COUNT = 3;

    /**
     * Compared by changeLanguage so a code that maps to the current language causes no reload.
     */
    private volatile Language mLanguage;
    /**
     * Cleared by prepareLanguage on the calling thread and set by refreshCache on an io thread;
     * volatile so lookups on other threads see both writes.
     */
    private volatile boolean mCacheValid;

    /**
     * A concurrent map, because an io thread refills it while other threads read it.
     */
    private Map<String, String> mCache = new ConcurrentHashMap<>();

    public static LanguageManager getInstance() {
        return LanguageManager.Instance.instance;
    }

    private LanguageManager() {
    }


    public void initLanguage(Context context, String language, String languageFilePath) {
        prepareLanguage(context, Language.from(language), languageFilePath);
    }

    public void changeLanguage(Context context, String language, String languageFilePath) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Language newLanguage = Language.from(language);
        // Unknown codes map to EN, so while EN is current an unrecognized code causes no reload.
        if (newLanguage != mLanguage) {
            prepareLanguage(context, newLanguage, languageFilePath);
        }
    }

    private void prepareLanguage(Context context, Language language, String filePath) {
        // The flag is cleared before the load starts, so lookups made meanwhile fall through to
        // resources for the new locale instead of reading the previous language's map.
        mLanguage = language;
        mCacheValid = false;
        loadLanguage(language, filePath);
        LocalLanguageManager.getInstance().init(context, mLanguage);
    }

    public String getLangByKey(String key) {
        String lang = "";
        try {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            // A valid cache that lacks the key still falls back to resources, and
            // LocalLanguageManager returns "" when no resource matches.
            if (mCacheValid && mCache.containsKey(key)) {
                lang = mCache.get(key);
            } else {
                lang = LocalLanguageManager.getLangKey(key);
            }
            //混合模式
            if (lang == null || lang.equals("") || lang.length() == 0) {
                lang = UnityManager.getInstance().getAPI().getDialogFromGame(key);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getLangKey", e);
        }
        // A null from the game lookup makes the key itself the text, while "" is returned as is.
        // After an exception, whatever lang held before it is returned.
        return lang != null ? lang : key;
    }

    /**
     * support 1 params
     */
    public String getLangByKey(String key, String params) {
        String result = getLangByKey(key);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result.replace("{0}", params);
    }

    /**
     * support 2 params
     */
    public String getLangByKey(String key, String param0, String param1) {
        String result = getLangByKey(key);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        // {0} is replaced first, so a "{1}" inside param0 is then replaced by param1; e.g. "{0} to
        // {1}" with "A" and "B" gives "A to B".
        return result.replace("{0}", param0).replace("{1}", param1);
    }

    public static String getLangKey(String key) {
        return getInstance().getLangByKey(key);
    }

    public static String getLangKey(String key, String params) {
        return getInstance().getLangByKey(key, params);
    }

    public static String getLangKey(String key, String param0, String param1) {
        return getInstance().getLangByKey(key, param0, param1);
    }

    /**
     * Normalizes Chinese spellings, e.g. "zh-Hans" or "ZH-CN" give the key "lang_zh_CN". Other
     * values pass unchanged, so "fr" gives "lang_fr" and null gives "lang_null".
     */
    public static String getOriginalLangByKey(String language) {
        if (LanguageHelper.isZhCN(language)) {
            language = "zh_CN";
        } else if (LanguageHelper.isZhTW(language)) {
            language = "zh_TW";
        }
        return LanguageManager.getLangKey("lang_" + language);
    }

    private void loadLanguage(Language language, String filePath) {
        // retry resubscribes, so the zip is read again, up to three more times after an error. If
        // all attempts fail, an empty map is delivered, which leaves the cache valid but empty so
        // every key falls back to resources.
        loadSingleLanguage(language, filePath)
                .retry(RETRY_COUNT)// 出错重试次数操作
                .onErrorReturnItem(new HashMap<String,String>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> languageMap) {
                        refreshCache(languageMap);
                    }
                });
    }

    private void refreshCache(HashMap<String, String> languageMap) {
        SDKLog.d(TAG, "refreshCache size: " + languageMap.size());
        mCache.clear();
        mCache.putAll(languageMap);
        // Set last so a lookup reaches the cache only after the whole new map is in it.
        mCacheValid = true;
    }


    /**
     * The zip file is read on subscription, so on the io scheduler.
     */
    private Single<HashMap<String, String>> loadSingleLanguage(final Language language, final String filePath) {
        return Single.fromCallable(new Callable<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> call() {
                return getLanguageMap(language, filePath);
            }
        });
    }

    private HashMap<String, String> getLanguageMap(Language language, String filePath) {
        HashMap<String, String> map = new HashMap<>();
        String eckBuffer = readLanguageBuffer(language, filePath).toString();
        // Accepts both \n and \r\n line endings. An empty buffer gives a single empty line, which
        // the loop skips, so the map is empty.
        String[] lines = eckBuffer.split("\\r?\\n");
        if (lines == null || lines.length == 0) {
            return map;
        }
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            // Only lines with exactly one "=" and text on both sides are kept: "k = v" gives k→v,
            // but "a=b=c", "k=" and "=v" are dropped. A repeated key keeps its last value.
            String[] words = line.trim().split("=");
            if (words == null || words.length != 2 || TextUtils.isEmpty(words[0]) || TextUtils.isEmpty(words[1])) {
                continue;
            }
            map.put(words[0].trim(), words[1].trim());

        }
        return map;
    }


    private StringBuffer readLanguageBuffer(Language language, String filePath) {
        StringBuffer eckBuffer = new StringBuffer();
        // A missing path or file gives an empty buffer, which becomes an empty map rather than an
        // error, so retry is not triggered.
        if (TextUtils.isEmpty(filePath)) {
            return eckBuffer;
        }
        File localLanguageFile = new File(filePath);
        if (!localLanguageFile.exists()) {
            return eckBuffer;
        }
        String eckLanguageFile = getLanguageFilePrefix(language);
        // Entry names are lowercased and compared by suffix. For ZH_CN, any entry ending in
        // "eck_zh_cn.ini", in any folder and in any case, matches, and several matches are
        // appended in archive order.
        eckLanguageFile = eckLanguageFile.toLowerCase();
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(new FileInputStream(localLanguageFile));
            ZipEntry zip = inputStream.getNextEntry();
            while (zip != null) {
                String unzipFileName = zip.getName();
                if (TextUtils.isEmpty(unzipFileName)) {
                    zip = inputStream.getNextEntry();
                    continue;
                }
                unzipFileName = unzipFileName.toLowerCase();
                if (unzipFileName.endsWith(eckLanguageFile)) {
                    // Decoded as a whole stream, so a line break or a character split across two
                    // reads stays whole.
                    InputStreamReader reader = new InputStreamReader(inputStream);
                    // The reader uses the platform default charset and is left open, because
                    // closing it would close the zip stream. read returns -1 at the end of the
                    // current entry, which ends the loop.
                    char[] data = new char[1024];
                    int count;
                    while ((count = reader.read(data)) > 0) {
                        eckBuffer.append(data, 0, count);
                    }
                }
                zip = inputStream.getNextEntry();
            }
        } catch (Exception e) {
            // An error partway through the file is logged, and the text read so far is still
            // returned.
            SDKLog.e(TAG, "readLanguageBuffer", e);
        } finally {
            Util.closeQuietly(inputStream);
        }
        return eckBuffer;
    }

    private String getLanguageFilePrefix(Language language) {
        return "ECK_" + language.value() + ".ini";
    }

    //静态内部类，实现单例
    private static class Instance {
        public static final LanguageManager instance = new LanguageManager();
    }

}
