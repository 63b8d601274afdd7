/*
 * Process-wide holder of the five API implementations. initApi fills them, and the screens and
 * helpers read them through the getters. Every getter returns null until initApi runs.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.api.GameApi;
import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.translate.TranslateApi;

/**
 * The data the chat screens read and the calls they make, registered by the SDK's init.
 */
public class ChatApiManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ChatApiManager INSTANCE = new ChatApiManager();

    private ConversationApi mConversation;
    private FriendApi mFriend;
    private GroupApi mGroup;
    private TranslateApi mTranslate;
    private GameApi mGame;

    private ChatApiManager() {
    }

    public static ChatApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces the earlier APIs; the conversation API is started (init) and the one it
     * replaces is stopped (destroy).
     */
    public void initApi(ConversationApi conversation, FriendApi friend, GroupApi group, TranslateApi translate, GameApi game) {
        // Null on the first call, so only a replacement destroys its predecessor.
        if (mConversation != null) {
            mConversation.destroy();
        }
        mConversation = conversation;
        // The other four APIs are swapped without any stop call.
        mFriend = friend;
        mGroup = group;
        mTranslate = translate;
        mGame = game;
        // init runs after all five fields are set, so anything that reads the getters during init
        // sees the new set.
        mConversation.init();
    }

    public ConversationApi getConversation() {
        return mConversation;
    }

    public FriendApi getFriend() {
        return mFriend;
    }

    public GroupApi getGroup() {
        return mGroup;
    }

    public TranslateApi getTranslate() {
        return mTranslate;
    }

    public GameApi getGame() {
        return mGame;
    }
}
