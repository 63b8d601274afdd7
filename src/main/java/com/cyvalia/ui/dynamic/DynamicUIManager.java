/*
 * Loads a downloadable skin and language pack for the chat UI and keeps them current. init applies
 * the locally stored files, skipping each part once its flag is set, then asks ConfigManager for
 * the current UI config on an IO thread. Each part of that config goes to
 * DynamicResourceManager.checkUpdate, and when it reports true the skin or language is loaded
 * again on the main thread. update switches LanguageManager to the current user's language and the
 * stored pack without checking for downloads.
 */
package com.cyvalia.ui.dynamic;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.cyvalia.config.ConfigManager;
import com.cyvalia.config.model.UIConfig;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.resource.DynamicResourceManager;
import com.dalrolio.ecg.chatui.resource.DynamicResourceVersion;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;

public class DynamicUIManager {
	private static final String TAG = "DynamicUIManager";

	public static final String SKIN = "skins";
	public static final String LANGUAGE = "languages";

	private static final String SKIN_NAME = "com.dalrolio.ecg.chatui.skin";

	/**
	 * Volatile so a value set by a reload on the main thread is seen by init on any thread.
	 */
	private volatile boolean mSkinInit;
	private volatile boolean mLanguageInit;

	/**
	 * Holder idiom: the instance is made on the first getInstance call, and class initialisation
	 * makes that thread-safe without locking.
	 */
	private static class Instance {
		public static final DynamicUIManager instance = new DynamicUIManager();
	}

	/**
	 * retry(3) resubscribes up to three times, so each remote call gets four attempts before
	 * falling back.
	 */
	private static final int RETRY_COUNT = 3;

	public static DynamicUIManager getInstance() {
		return Instance.instance;
	}

	private DynamicUIManager() {

	}

	public void init(Context context) {
		if (!mSkinInit) {
			loadSkin(context);
		}

		if (!mLanguageInit) {
			loadLanguage(context);
		}

		// Runs on every init, even when both parts are already loaded, so each call may start new
		// checks.
		checkUpdate();
	}

	public void update() {
		ECKUserItem userItem = ECKUserManager.getInstance().getCurrentUserItem();

		String user_language = null;
		if (userItem != null && userItem.getUserInfo() != null) {
			user_language = userItem.getUserInfo().userLanguage;
		}

		Context context = ChatSDKManager.getInstance().getContext();
		String res_language = getDynamicLanguageFile(context, LANGUAGE);

		LanguageManager.getInstance().changeLanguage(context, user_language, res_language);
	}

	private void checkUpdate() {
		// Without an app id and a current user id the remote check is skipped; the local files
		// loaded by init still apply.
		String appId = ChatSDKManager.getInstance().getGameContext().getAppId();
		String userId = ECKUserManager.getInstance().getCurrentUserId();

		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
			return;
		}

		// After the retries, any failure becomes a default-constructed UIConfig, so the subscriber
		// runs with it instead of receiving an error.
		ConfigManager.getInstance().queryUIConfig(appId, userId).retry(RETRY_COUNT).onErrorReturnItem(new UIConfig())
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new Consumer<UIConfig>() {
					@Override
					public void accept(UIConfig uiConfig) throws Exception {
						SDKLog.d(TAG, "checkUpdate");
						if (uiConfig != null) {
							SDKLog.d(TAG, "checkUpdate uiConfig: " + uiConfig);

							checkSkinUpdate(uiConfig);
							checkLanguageUpdate(uiConfig);
						}
					}
				});
	}

	private void checkSkinUpdate(UIConfig uiConfig) {
		final Context context = ChatSDKManager.getInstance().getContext();
		String userId = ECKUserManager.getInstance().getCurrentUserId();

		if (context == null || TextUtils.isEmpty(userId)) {
			return;
		}

		// Unlike the language version below, this one carries the user id; getDynamicSkinFile
		// reads the local file under the user id followed by SKIN.
		DynamicResourceVersion resourceVersion = new DynamicResourceVersion(SKIN, userId,
				uiConfig.getUiUrl(), uiConfig.getUiVersion(), uiConfig.getUiMd5());
		DynamicResourceManager.getInstance().checkUpdate(context, resourceVersion)
				.retry(RETRY_COUNT)
				.onErrorReturnItem(false)
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean result) throws Exception {
						SDKLog.d(TAG, "checkSkinUpdate : " + (result == null ? false : result.booleanValue()));
						// Only a true result reloads the skin. Errors have already been turned
						// into false, and this runs on the main thread.
						if (result != null && result.booleanValue()) {
							loadSkin(context);
						}
					}
				});
	}

	private void loadSkin(Context context) {
		// Configures the skin library on the application context. SkinCustomLoader is registered
		// so SKIN_LOADER_STRATEGY_SDCARD resolves to the file from getDynamicSkinFile. Status bar,
		// window background and all-activity skinning are turned off.
		SkinCompatManager.withoutActivity((Application)context.getApplicationContext())
				.addStrategy(new SkinCustomLoader())
				.addInflater(new SkinAppCompatViewInflater())
				.setSkinStatusBarColorEnable(false)
				.setSkinWindowBackgroundEnable(false)
				.setSkinAllActivityEnable(false)
				.loadSkin(SKIN_NAME, SkinCustomLoader.SKIN_LOADER_STRATEGY_SDCARD);

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// Set even when no skin file is stored yet, so init will not load again; later loads come
		// only from checkSkinUpdate.
		mSkinInit = true;
	}

	private void checkLanguageUpdate(UIConfig uiConfig) {
		final Context context = ChatSDKManager.getInstance().getContext();

		DynamicResourceVersion resourceVersion = new DynamicResourceVersion(LANGUAGE,
				uiConfig.getDialogUrl(), uiConfig.getDialogVersion(), uiConfig.getDialogMd5());
		DynamicResourceManager.getInstance().checkUpdate(context, resourceVersion)
				.retry(RETRY_COUNT)
				.onErrorReturnItem(false)
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean result) throws Exception {
						SDKLog.d(TAG, "checkLanguageUpdate : " + (result == null ? false : result.booleanValue()));
						if (result != null && result.booleanValue()) {
							loadLanguage(context);
						}
					}
				});
	}

	/**
	 * The user language is null when there is no current user or user info. initLanguage is used
	 * here, while update uses changeLanguage.
	 */
	private void loadLanguage(Context context) {
		ECKUserItem userItem = ECKUserManager.getInstance().getCurrentUserItem();
		String user_language = null;
		if (userItem != null && userItem.getUserInfo() != null) {
			user_language = userItem.getUserInfo().userLanguage;
		}

		String res_language = getDynamicLanguageFile(context, LANGUAGE);
		LanguageManager.getInstance().initLanguage(ChatSDKManager.getInstance().getContext(),
				user_language, res_language);
		mLanguageInit = true;
	}

	private String getDynamicLanguageFile(Context context,String type) {
		return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, type);
	}

	/**
	 * The local file name is the current user id followed by SKIN, so each user id has its own
	 * skin file; a null id yields "nullskins".
	 */
	public String getDynamicSkinFile(Context context) {
		String userId = ECKUserManager.getInstance().getCurrentUserId();
		return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, userId+SKIN);
	}
}
