/*
 * One process-wide ChatSDKManager holds the application context and GameContext given to init, and
 * one ChatSDKApiImpl created with the manager. init must run first, or getContext and
 * getGameContext return null.
 */
package com.cyvalia.manager;

import android.content.Context;

import com.cyvalia.manager.api.ChatSDKApi;
import com.cyvalia.manager.api.impl.ChatSDKApiImpl;

/**
 * The chat SDK's entry for the game: init with the application context and the game's context
 * (app id, device id, activity, switches), then the game calls getChatSDKApi().
 */
public class ChatSDKManager {
    private static final ChatSDKManager INSTANCE = new ChatSDKManager();

    private Context mContext;
    private GameContext mGameContext;
    private final ChatSDKApi mChatSDKApi = new ChatSDKApiImpl();

    private ChatSDKManager() {
    }

    public static ChatSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, GameContext gameContext) {
        // Keeping the application context rather than the one passed in keeps this singleton from
        // holding an activity.
        mContext = context.getApplicationContext();
        mGameContext = gameContext;
    }

    public Context getContext() {
        return mContext;
    }

    public GameContext getGameContext() {
        return mGameContext;
    }

    public ChatSDKApi getChatSDKApi() {
        return mChatSDKApi;
    }
}
