/*
 * Contract for user and shield data: lookups by user id, lists for the friend screens, actions
 * keyed by letter id or user id, and a subject that tells listeners which user an action touched.
 * querySingleFriend turns one lookup into a member tile.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.subjects.Subject;

/**
 * Friend and shield data for the chat UI (implemented by the SDK's FriendApiImpl).
 */
public interface FriendApi {

    void init();

    void destroy();

    /** Emits the user id each accept, refuse, shield or unshield acted on. */
    Subject getFriendSubject();

    boolean isCurrentFriend(String userId);

    IFriend getCurrentFriend();

    IFriend getFriend(String userId);

    IFriendList queryFriendList();

    IFriendList queryNewFriendList();

    IFriendList queryShieldFriendList();

    IFriendList queryAllFriendList();

    IFriend queryFriend(String userId);

    /**
     * Same lookup with the conversation type passed along; querySingleFriend uses this form.
     */
    IFriend queryFriend(String userId, int conversationType);

    /**
     * Accept and refuse take a letter id, while shield and unshield take a user id.
     */
    void acceptFriend(String letterId);

    void refuseFriend(String letterId);

    void unShieldFriend(String userId);

    void shieldFriend(String userId);

    boolean isShieldFriend(String userId);

    /** The chat info's member tile of a conversation's friend (queried when subscribed). */
    default Single<IFriendView> querySingleFriend(final String userId, final int conversationType) {
        // Deferred like the conversation queries. userId and conversationType are final so the
        // anonymous Callable can capture them.
        return Single.fromCallable(new Callable<IFriendView>() {
            @Override
            public IFriendView call() {
                return BaseFriendItem.wrap(queryFriend(userId, conversationType));
            }
        });
    }
}
