package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.ui.api.UIApi;

/**
 * Holds what the chat screens are drawn with: the tab order, the game's UI hooks (UIApi) and
 * avatars (AvatarApi), set once by the SDK's init.
 */
public class ChatUIManager {
    private static final ChatUIManager INSTANCE = new ChatUIManager();

    private ChatTabManager mChatTab = new ChatTabManager();
    private boolean mMate;
    private boolean mDebug;
    private UIApi mUIApi;
    private AvatarApi mAvatarApi;

    private ChatUIManager() {
    }

    public static ChatUIManager getInstance() {
        return INSTANCE;
    }

    public void init(boolean isMate, boolean isDebug, UIApi uiApi, AvatarApi avatarApi) {
        mMate = isMate;
        mDebug = isDebug;
        mUIApi = uiApi;
        mAvatarApi = avatarApi;
    }

    public ChatTabManager getChatTab() {
        return mChatTab;
    }

    public boolean isMate() {
        return mMate;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public UIApi getUIApi() {
        return mUIApi;
    }

    public AvatarApi getAvatarApi() {
        return mAvatarApi;
    }
}
