/*
 * Adapts the SDK's user data, read through UserHelper and ECKUserManager, into IFriend lists and
 * single friends for the chat UI. List queries wrap only users passing CheckHelper.checkUser into
 * BaseFriend or ShieldFriend objects inside a FriendList. The four mutating calls run their
 * private implementation and then emit the given id on the friend subject, so subscribers
 * re-query. Shielding and unshielding start a background server request and change local shield
 * state straight away without waiting for it.
 */
package com.cyvalia.data.api.impl;

import android.text.TextUtils;

import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.data.model.impl.friend.FriendList;
import com.cyvalia.data.model.impl.friend.ShieldFriend;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.manager.ChatCommonManager;
import com.cyvalia.service.model.ShieldInfo;
import com.cyvalia.utils.CheckHelper;
import com.cyvalia.utils.UserHelper;
import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FriendApiImpl implements FriendApi {

    /**
     * Receives the letter or user id after every accept, refuse, shield or unshield call,
     * including calls whose implementation returned early for an empty id.
     */
    private Subject<String> mSubject;

    public FriendApiImpl() {
        mSubject = PublishSubject.create();
    }

    /**
     * Nothing is registered, so init and the following destroy have no effect.
     */
    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject getFriendSubject() {
        return mSubject;
    }

    /**
     * False for a null or empty id; otherwise a plain equality test against the current user's id.
     */
    @Override
    public boolean isCurrentFriend(String userId) {
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        return userId.equals(UserHelper.getCurrentUserId());
    }

    @Override
    public IFriend getCurrentFriend() {
        return BaseFriend.wrap(UserHelper.getCurrentUser());
    }

    @Override
    public IFriend getFriend(String userId) {
        return BaseFriend.wrap(UserHelper.getUser(userId));
    }

    /**
     * Lists friend members except the current user and users failing checkUser; a null or empty
     * member list gives an empty FriendList.
     */
    @Override
    public IFriendList queryFriendList() {
        List<ECKUserItem> memberList = UserHelper.getFriendMember();
        int count = memberList == null ? 0 : memberList.size();
        List<IFriend> friends = new ArrayList<>(count);
        if(memberList != null && !memberList.isEmpty()){
            for(ECKUserItem userItem : memberList){
                if(CheckHelper.checkUser(userItem) && !UserHelper.isCurrentUser(userItem)){
                    BaseFriend baseFriend = BaseFriend.wrap(userItem);
                    friends.add(baseFriend);
                }
            }
        }
        return new FriendList(friends);
    }

    @Override
    public IFriendList queryNewFriendList() {
        List<IFriend> iFriends = queryNewFriendImpl();
        return new FriendList(iFriends);
    }

    @Override
    public IFriendList queryShieldFriendList() {
        List<IFriend> iFriends = queryShieldFriendImpl();
        return new FriendList(iFriends);
    }

    /**
     * Combines friend members and alliance @-members into one list, both wrapped with the true
     * flag. The current user is removed from the friend members only, by userId, and no
     * de-duplication is done, so a user in both lists appears twice.
     */
    @Override
    public IFriendList queryAllFriendList() {
        List<ECKUserItem> memberList = UserHelper.getFriendMember();
        int count = memberList == null ? 0 : memberList.size();
        List<ECKUserItem> atMemberList = UserHelper.getAllianceAtMemberList();
        int atCount = atMemberList != null ? atMemberList.size() : 0;
        List<IFriend> friends = new ArrayList<>(count + atCount);
        if(memberList != null && !memberList.isEmpty()){
            for(ECKUserItem userItem : memberList){
                // Requires each member and the current user item to have non-null user info; a
                // null there throws NullPointerException before checkUser runs.
                if(StringUtils.equals(userItem.getUserInfo().userId, ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().userId)){
                    continue;
                }
                if(CheckHelper.checkUser(userItem)){
                    BaseFriend baseFriend = BaseFriend.wrap(userItem , true);
                    friends.add(baseFriend);
                }
            }
        }
        if(atMemberList != null){
            for(ECKUserItem userItem : atMemberList){
                if(CheckHelper.checkUser(userItem)){
                    BaseFriend baseFriend = BaseFriend.wrap(userItem , true);
                    friends.add(baseFriend);
                }
            }
        }
        return new FriendList(friends);
    }

    /**
     * Looks the user up in ECKUserManager directly, while the overload below resolves the user
     * within a conversation type.
     */
    @Override
    public IFriend queryFriend(String userId) {
        return BaseFriend.wrap(ECKUserManager.getInstance().getUserItem(userId) , true);
    }

    @Override
    public IFriend queryFriend(String userId, int conversationType) {
        return BaseFriend.wrap(UserHelper.getConversationUser(userId , conversationType) , true);
    }

    @Override
    public void acceptFriend(String letterId) {
        acceptFriendImpl(letterId);
        mSubject.onNext(letterId);
    }

    @Override
    public void refuseFriend(String letterId) {
        refuseFriendImpl(letterId);
        mSubject.onNext(letterId);
    }

    @Override
    public void unShieldFriend(String userId) {
        unShieldFriendImpl(userId);
        mSubject.onNext(userId);
    }

    /**
     * The id is emitted once shieldFriendImpl has started the request and updated local state, not
     * after the server responds.
     */
    @Override
    public void shieldFriend(String userId) {
        shieldFriendImpl(userId);
        mSubject.onNext(userId);
    }

    @Override
    public boolean isShieldFriend(String userId) {
        return isShieldFriendImpl(userId);
    }


    /**
     * Returns a new empty list for a null or empty source, and wraps the rest with
     * BaseFriend.wrapNew.
     */
    private List<IFriend> queryNewFriendImpl(){
        List<ECKUserItem> itemList = UserHelper.getNewFriendList();
        if(itemList == null || itemList.isEmpty()){
            return new ArrayList<>();
        }

        List<IFriend> friends = new ArrayList<>(itemList.size());

        for(ECKUserItem userItem : itemList){
            if(CheckHelper.checkUser(userItem)){
                BaseFriend baseFriend = BaseFriend.wrapNew(userItem);
                friends.add(baseFriend);
            }
        }

        return friends;
    }

    /**
     * The manager returns List<Object>; the cast through the raw List lets the loop treat each
     * element as ECKUserItem, so a non-user element throws ClassCastException during iteration.
     */
    private List<IFriend> queryShieldFriendImpl(){
        List<Object> memberList = ECKUserManager.getInstance().getShieldUserList();
        int count = memberList == null ? 0 : memberList.size();
        List<IFriend> friends = new ArrayList<>(count);
        if(memberList != null){
            for(ECKUserItem userItem : (List<ECKUserItem>) (List) memberList){
                if(CheckHelper.checkUser(userItem)){
                    ShieldFriend shieldFriend = ShieldFriend.wrapShield(userItem);
                    friends.add(shieldFriend);
                }
            }
        }
        return friends;
    }

    /**
     * This and refuseFriendImpl only return early on an empty id and do nothing else, so accept
     * and refuse just emit the letter id.
     */
    private void acceptFriendImpl(String userId){
        if(TextUtils.isEmpty(userId)){
            return;
        }
    }

    private void refuseFriendImpl(String userId){
        if(TextUtils.isEmpty(userId)){
            return;
        }
    }

    /**
     * The server call runs on the io scheduler and is observed on the main thread; retry(3)
     * resubscribes up to three more times, then onErrorReturnItem(false) turns the error into
     * false, which the empty consumer ignores. Local state is unshielded immediately, before the
     * request completes.
     */
    private void unShieldFriendImpl(String userId){
        if(TextUtils.isEmpty(userId)){
            return;
        }

        ShieldInfo shieldInfo = new ShieldInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), ECKUserManager.getInstance().getCurrentUserId(), userId);
        ChatCommonManager.getInstance().unShieldUser(shieldInfo)
                .retry(3L)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                });

        ECKUserManager.getInstance().unshieldUserItem(userId);
    }

    /**
     * Same request pattern as unShieldFriendImpl; the server request is sent either way, but the
     * local shield is applied only when ECKUserManager knows the user.
     */
    private void shieldFriendImpl(String userId){
        if(TextUtils.isEmpty(userId)){
            return;
        }

        ShieldInfo shieldInfo = new ShieldInfo(ChatSDKManager.getInstance().getGameContext().getAppId(), ECKUserManager.getInstance().getCurrentUserId(), userId);

        ChatCommonManager.getInstance().shieldUser(shieldInfo)
                .retry(3L)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                });

        ECKUserItem userItem = ECKUserManager.getInstance().getUserItem(userId);
        if(userItem == null){
            return;
        }

        ECKUserManager.getInstance().shieldUserItem(userItem, userId);
    }

    /**
     * An empty id answers false without asking the manager.
     */
    private boolean isShieldFriendImpl(String userId){
        if(TextUtils.isEmpty(userId)){
            return false;
        }

        return ECKUserManager.getInstance().isShieldUser(userId);
    }
}
