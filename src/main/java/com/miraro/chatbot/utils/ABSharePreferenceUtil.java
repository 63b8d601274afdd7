/*
 * Wraps one private SharedPreferences file that holds the chat library's persisted values under
 * the AB_ keys. Everything goes through one static handle that init fills from an Activity, so
 * init must run first. Until then, most getters return defaults ("", 0 or an empty set) and most
 * savers do nothing. saveBoolean and getBoolean have no null check, so they require init to have
 * run.
 */
package com.miraro.chatbot.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ABSharePreferenceUtil {

    private static final String FILE_NAME = "com_ab_shared_preferences";
    public static final String AB_SUUID = "suuid";
    public static final String AB_IS_FIRST_INIT = "isFirstInit";
    public static final String AB_INIT_DAU_TIME = "initDauTime";
    public static final String AB_INIT_PROXY_DAU_TIME = "initProxyDauTime";
    public static final String AB_APPID = "appId";
    public static final String AB_LOCALLANGUAGE = "localLanguage";
    public static final String AB_USERLANGUAGE = "userLanguage";
    public static final String AB_FAQDBKEYFORM = "faqDbKeyForm";
    public static final String AB_FAQDBKEY = "faqDbKey";
    public static final String AB_FAQYYDBKEY = "faqYYDbKey";
    public static final String AB_SQLITE_FAQ_LANGUAGE = "sqliteFaqLanguage";
    public static final String AB_SQLITE_FAQOP_LANGUAGE = "sqliteFaqOPLanguage";
    public static final String AB_SQLITE_UNREADCOUNT = "unreadCount";
    public static final String AB_GM_CHAT_TIME_STAMP = "gm_chat_time_stamp";

    /**
     * The handle is shared process-wide and stays null until init receives a non-null Activity.
     */
    private static SharedPreferences sharedpreferences;

    /**
     * A null activity leaves any earlier handle in place. A repeat call replaces the handle with
     * one for the same file name.
     */
    public static void init(Activity activity){
        if(activity!=null) {
            sharedpreferences = activity.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * commit writes synchronously, so the value is stored when this returns. The commit result is
     * ignored.
     */
    public static void saveSPString(String key, String value){
        if(sharedpreferences!=null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String getSPString(String key){
        if(sharedpreferences!=null){
            return  sharedpreferences.getString(key,"");
        }
        return "";
    }

    /**
     * Returns "0" when the key is absent, but "" when init has not run.
     */
    public static String getSPStringZero(String key){
        if(sharedpreferences!=null){
            return  sharedpreferences.getString(key,"0");
        }
        return "";
    }

    public static void saveLong(String key, Long value){
        if(sharedpreferences!=null){
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static long getSPLong(String key){
        if(sharedpreferences!=null){
            return  sharedpreferences.getLong(key,0);
        }
        return 0;
    }

    public static void saveInt(String key, int value){
        if(sharedpreferences!=null){
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static int getSPInt(String key){
        if(sharedpreferences!=null){
            return  sharedpreferences.getInt(key,0);
        }
        return 0;
    }

    public static void saveSetListString(String item, String key){
        if(sharedpreferences!=null){
            // The set from getStringSet is copied before adding, because SharedPreferences forbids
            // modifying that instance. Adding an item already present leaves the stored set
            // unchanged.
            Set<String> mySet = new HashSet(sharedpreferences.getStringSet(key, new HashSet()));
            mySet.add(item);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putStringSet(key, mySet);
            editor.commit();
        }
    }

    /**
     * Returns a fresh copy, so callers may modify it. The result is empty when init has not run or
     * the key is absent.
     */
    public static Set<String> getSetListString(String key){
        Set<String> mySet = new HashSet<>();
        if(sharedpreferences!=null){
            mySet =  new HashSet(sharedpreferences.getStringSet(key, new HashSet()));
        }
        return mySet;
    }

    /**
     * Returns the commit result, so false means the write failed.
     */
    public static boolean saveBoolean(String key,boolean value){

        SharedPreferences.Editor  edit = sharedpreferences.edit();
        edit.putBoolean(key,value);
        return  edit.commit();
    }

    public static boolean getBoolean(String key){
        return  sharedpreferences.getBoolean(key,false);
    }

}
