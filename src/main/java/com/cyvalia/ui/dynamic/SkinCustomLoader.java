/*
 * Adds a skin-loading strategy to the skin library that reads the skin package from the per-user
 * file reported by DynamicUIManager. Its type, Integer.MAX_VALUE, is the key that
 * DynamicUIManager.loadSkin passes to select it.
 */
package com.cyvalia.ui.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.File;

import skin.support.load.SkinSDCardLoader;

public class SkinCustomLoader extends SkinSDCardLoader {
	private static final String TAG = "SkinCustomLoader";
	public static final int SKIN_LOADER_STRATEGY_SDCARD = Integer.MAX_VALUE;

	@Override
	public String loadSkinInBackground(Context context, String skinName) {
		return super.loadSkinInBackground(context, skinName);
	}

	@Override
	protected String getSkinPath(Context context, String skinName) {
		String skinPath = DynamicUIManager.getInstance().getDynamicSkinFile(context);
		// Returns null when no local skin file is stored yet; otherwise it returns the absolute
		// form of the stored path.
		if (TextUtils.isEmpty(skinPath)) {
			return null;
		}

		SDKLog.d(TAG, "getSkinPath:" + skinPath);

		return new File(skinPath).getAbsolutePath();
	}

	@Override
	public int getType() {
		return SKIN_LOADER_STRATEGY_SDCARD;
	}
}
