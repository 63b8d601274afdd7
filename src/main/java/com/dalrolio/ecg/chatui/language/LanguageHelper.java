/*
 * Recognizes simplified and traditional Chinese identifiers written in several styles, so callers
 * can normalize them to zh_CN or zh_TW.
 */
package com.dalrolio.ecg.chatui.language;

import android.text.TextUtils;

public class LanguageHelper {

    /**
     * Matches four spellings, ignoring case: "ZH-HANS" gives true, but "zh" gives false, and null
     * or empty gives false.
     */
    public static boolean isZhCN(String language){
        if(TextUtils.isEmpty(language)){
            return false;
        }else{
            return "zh-CN".equalsIgnoreCase(language)
                    || "zh_CN".equalsIgnoreCase(language)
                    || "zh-Hans".equalsIgnoreCase(language)
                    || "zh-CHS".equalsIgnoreCase(language);
        }
    }

    public static boolean isZhTW(String language){
        if(TextUtils.isEmpty(language)){
            return false;
        }else{
            return "zh-TW".equalsIgnoreCase(language)
                    || "zh_TW".equalsIgnoreCase(language)
                    || "zh-Hant".equalsIgnoreCase(language)
                    || "zh-CHT".equalsIgnoreCase(language);
        }
    }
}
