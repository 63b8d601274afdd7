/*
 * Keeps one holder for the whole process, created when the class loads, through which the chat
 * views reach the tab manager and the two game APIs. init has to run before any view asks for an
 * API, because the getters return whatever init stored, and that is null before init.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.ui.api.UIApi;

/**
 * Holds what the chat screens are drawn with: the tab order, the game's UI hooks (UIApi) and
 * avatars (AvatarApi), set once by the SDK's init. The screens read the mate and debug switches
 * where they live (the game context, ECKSwitchManager), so init keeps only the two APIs.
 */
public class ChatUIManager {
    private static final ChatUIManager INSTANCE = new ChatUIManager();

    /**
     * This is built together with the holder, so getChatTab never returns null, unlike the two API
     * getters.
     */
    private ChatTabManager mChatTab = new ChatTabManager();
    private UIApi mUIApi;
    private AvatarApi mAvatarApi;

    private ChatUIManager() {
    }

    public static ChatUIManager getInstance() {
        return INSTANCE;
    }

    public void init(boolean isMate, boolean isDebug, UIApi uiApi, AvatarApi avatarApi) {
        mUIApi = uiApi;
        mAvatarApi = avatarApi;
    }

    public ChatTabManager getChatTab() {
        return mChatTab;
    }

    public UIApi getUIApi() {
        return mUIApi;
    }

    public AvatarApi getAvatarApi() {
        return mAvatarApi;
    }
}
