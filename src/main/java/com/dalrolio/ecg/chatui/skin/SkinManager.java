/*
 * Sets up the skin library with SkinCustomLoader and asks the skin service for updates. init
 * always loads, checkInit loads only when nothing has loaded yet, and checkUpdate reloads after a
 * new package is fetched.
 */
package com.dalrolio.ecg.chatui.skin;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;

@Deprecated
public class SkinManager {
    private static final String URL = "https://api-config.skin-service.example/api/v2ui";
    private static final String SKIN_NAME = "com.dalrolio.ecg.chatui.skin";

    /**
     * Volatile, so a load done on the update thread is seen by checkInit on other threads.
     */
    private static volatile boolean sInit = false;

    public static void init(Context context) {
        loadSkin(context);
    }

    public static void checkInit(Context context) {
        // DynamicUIManager may have set up the skin library already; loading again here would drop its skin.
        if (!sInit && SkinCompatManager.getInstance() == null) {
            loadSkin(context);
        }
    }

    /**
     * Loads under SKIN_NAME with the custom strategy type, so the package file comes from
     * SkinHelper.getSkinPath and not from the name.
     */
    private static void loadSkin(Context context) {
        SkinCompatManager.withoutActivity((Application) context.getApplicationContext())         // 基础控件换肤初始化
                .addStrategy(new SkinCustomLoader())                // 自定义加载策略
                .addInflater(new SkinAppCompatViewInflater())       // 基础控件换肤初始化
                .setSkinStatusBarColorEnable(false)                 // 关闭状态栏换肤
                .setSkinWindowBackgroundEnable(false)               // 关闭windowBackground换肤
                .setSkinAllActivityEnable(false)                    // 设置当前所有的activity都不需要换肤
                .loadSkin(SKIN_NAME, SkinCustomLoader.SKIN_LOADER_STRATEGY_SDCARD);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        sInit = true;
    }

    public static void checkUpdate(final Context context, String appId, String userId) {
        SkinInterface skinInterface = SkinInterface.Factory.create(URL);
        skinInterface.checkUpdate(context, appId, userId, new SkinInterface.Listener() {
            @Override
            public void onResult(boolean needUpdate) {
                if (needUpdate) {
                    // Runs on the background thread that delivered the result and rebuilds the
                    // skin setup with the newly saved package.
                    loadSkin(context);
                }
            }
        });
    }
}
