/*
 * Applies a Language's Locale to the application's Resources and looks keys up as string resources
 * named "K" plus the key in that locale. init must run first: before it, mResources is null, the
 * lookup throws inside its try block and every key yields "".
 */
package com.dalrolio.ecg.chatui.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalrolio.chat.log.SDKLog;

import java.util.Locale;

class LocalLanguageManager {
    private static final String TAG = "LocalLanguageManager";

    private Context mContext;
    private Resources mResources;

    public static LocalLanguageManager getInstance() {
        return LocalLanguageManager.Instance.instance;
    }

    private LocalLanguageManager() {
    }

    public void init(Context context, Language language) {
        // Keeps the application context rather than the one passed in, so the singleton holds no
        // shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();
        initLanguage(language);
    }

    private void initLanguage(Language language) {
        Locale locale = Language.from(language);
        Configuration config = mResources.getConfiguration();
        // Configuration.setLocale exists from API 17; older releases set the locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        SDKLog.d(TAG, "initLanguage:" + locale.getDisplayName());
        DisplayMetrics dm = mResources.getDisplayMetrics();
        // updateConfiguration applies the change, so later getString calls on these Resources use
        // the new locale.
        mResources.updateConfiguration(config, dm);
    }

    public String getLangByKey(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            // E.g. key "132112" looks up "K132112". getIdentifier returns 0 when nothing matches,
            // getString(0) then throws Resources.NotFoundException, and the catch turns that into
            // "".
            int stringId = mResources.getIdentifier("K" + key, "string", mContext.getPackageName());
            return mResources.getString(stringId);
        } catch (Exception e) {
            return "";
        }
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
     * Same normalization as LanguageManager, but only resources are consulted, e.g. "zh-CHT" looks
     * up "Klang_zh_TW".
     */
    public static String getOriginalLangByKey(String language) {
        if (LanguageHelper.isZhCN(language)) {
            language = "zh_CN";
        } else if (LanguageHelper.isZhTW(language)) {
            language = "zh_TW";
        }
        return LocalLanguageManager.getLangKey("lang_" + language);
    }

    //静态内部类，实现单例
    private static class Instance {
        public static final LocalLanguageManager instance = new LocalLanguageManager();
    }

}
