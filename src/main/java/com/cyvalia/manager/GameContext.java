/*
 * GameContext is an immutable holder that the game builds once and passes to ChatSDKManager.init.
 * Its nested Config carries two boolean switches, read back through getters.
 */
package com.cyvalia.manager;

import android.app.Activity;

/**
 * What the game tells the chat SDK about itself: its app id on the chat server, the device id,
 * its activity (the chat returns to it) and its switches.
 */
public class GameContext {
    /**
     * Kept for the object's whole life, so the activity stays referenced as long as this
     * GameContext is held, for example by ChatSDKManager.
     */
    private final Activity mActivity;
    private final String mAppId;
    private final String mDeviceId;
    private final Config mConfig;

    public GameContext(Activity activity, String appId, String deviceId, Config config) {
        mActivity = activity;
        mAppId = appId;
        mDeviceId = deviceId;
        mConfig = config;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * The game's switches: the dragon-mate channels, and whether each new last message is pushed
     * to the game (notifyLastMessage).
     */
    public static class Config {
        /**
         * Both switches are fixed at construction; changing one means building a new Config and a
         * new GameContext.
         */
        private final boolean mMateEnable;
        private final boolean mNotifyLastMessageEnable;

        public Config(boolean mateEnable, boolean notifyLastMessageEnable) {
            mMateEnable = mateEnable;
            mNotifyLastMessageEnable = notifyLastMessageEnable;
        }

        public boolean isMateEnable() {
            return mMateEnable;
        }

        public boolean isNotifyLastMessageEnable() {
            return mNotifyLastMessageEnable;
        }
    }
}
