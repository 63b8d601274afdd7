/*
 * A loader strategy for the skin library that takes the skin package path from SkinHelper and is
 * registered under its own strategy type, Integer.MAX_VALUE.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import skin.support.load.SkinSDCardLoader;

/**
 * SkinSDCardLoader 从SD卡加载皮肤
 */
@Deprecated
public class SkinCustomLoader extends SkinSDCardLoader {

    public static final int SKIN_LOADER_STRATEGY_SDCARD = Integer.MAX_VALUE;
    private static final String TAG = "SkinCustomLoader";

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        return super.loadSkinInBackground(context, skinName);
    }

    @Override
    protected String getSkinPath(Context context, String skinName) {
        // The skinName argument is ignored. The result is null when SkinHelper has no saved MD5,
        // has no skin directory, or the path would leave that directory.
        String skinPath = SkinHelper.getSkinPath(context);
        if(TextUtils.isEmpty(skinPath)){
            return null;
        }
        return new File(skinPath).getAbsolutePath();
    }

    @Override
    public int getType() {
        return SKIN_LOADER_STRATEGY_SDCARD;
    }
}
