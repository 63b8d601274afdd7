/*
 * Sends group chat requests to the chat server and applies the answers to the local channel store.
 * Each public call passes request an action name, a path and only the arguments that action uses.
 * request posts on an io thread; onGroupResult then takes the returned group, rewrites or deletes
 * the matching channel, and publishes an event map on the shared subject. Failures are only
 * logged, so a subscriber hears nothing about a request that failed.
 */
package com.cyvalia.data.api.impl;

import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.model.SignInfo;
import com.cyvalia.utils.MessageHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.google.gson.Gson;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.DBManager;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.ECKSafe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Group chats on the chat server: create, add members, rename, quit. Each answer updates the
 * local group channel and is told on the group subject as a map (action_name, group_arg_id,
 * group_arg_creator, group_arg_type).
 */
public class GroupApiImpl implements GroupApi {
    private static final String TAG = "GroupApiImpl";

    /**
     * Serialized so that onNext calls from different io threads never overlap. As a PublishSubject
     * it replays nothing: only subscribers present when a result arrives see it, and they see it
     * on that io thread.
     */
    private final Subject<Map<String, String>> mSubject = PublishSubject.<Map<String, String>>create().toSerialized();
    private final Gson gson = new Gson();

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        return mSubject;
    }

    @Override
    public void createGroup(List<String> users) {
        request("group_create", "/group/create", null, users, null);
    }

    @Override
    public void addMembers(String groupId, List<String> users) {
        request("group_add_members", "/group/add", groupId, users, null);
    }

    @Override
    public void renameGroup(String groupId, String name) {
        request("group_rename", "/group/rename", groupId, null, name);
    }

    @Override
    public void quitGroup(String groupId) {
        request("group_quit", "/group/quit", groupId, null, null);
    }

    @Override
    public boolean isCurrentCreator(String userId) {
        // A null or empty id is never the creator.
        return !TextUtils.isEmpty(userId) && userId.equals(ECKUserManager.getInstance().getCurrentUserId());
    }

    /** Sends the request off the caller's thread; the server's group (data) updates the channel. */
    private void request(final String action, final String path, final String groupId, final List<String> users, final String name) {
        Single.fromCallable(new Callable<Map<String, Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Map<String, Object> call() throws Exception {
                String appId = ChatSDKManager.getInstance().getGameContext().getAppId();
                Map<String, Object> body = new HashMap<>();
                body.put("appId", appId);
                body.put("creator", ECKUserManager.getInstance().getCurrentUserId());
                // Arguments an action does not use stay null here, and Gson's default toJson
                // leaves null map values out. So a create sends no groupId or name, and a quit
                // sends only appId, creator and groupId.
                body.put("groupId", groupId);
                body.put("members", users);
                body.put("name", name);
                // time and sign are computed from the same appId and travel in the query string,
                // not in the body.
                SignInfo sign = new SignInfo(appId);
                return (Map<String, Object>) ECKHttpManager.getInstance().postJson(
                        path + "?time=" + sign.getTime() + "&sign=" + sign.getSign(), gson.toJson(body));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Map<String, Object>>() {
            @Override
            public void accept(Map<String, Object> group) {
                onGroupResult(action, group);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Errors end here: nothing is put on the subject and the channel is left
                // unchanged.
                SDKLog.e(TAG, action, e);
            }
        });
    }

    private void onGroupResult(String action, Map<String, Object> group) {
        String groupId = ECKSafe.stringForMapKey(group, "groupId");
        String creator = ECKSafe.stringForMapKey(group, "owner");
        ECKChannelController controller = ECKChannelManager.getInstance().getChannelController(groupId, ECKChannelType.GROUP);
        // When there is no local channel for the returned groupId, the method returns before
        // publishing, so subscribers get no event for that group.
        if (controller == null) {
            return;
        }
        if ("group_quit".equals(action)) {
            // Quitting deletes the local conversation and skips the channel update.
            MessageHelper.deleteConversation(controller);
        } else {
            controller.channelInfo.groupName = ECKSafe.stringForMapKey(group, "name");
            controller.channelInfo.chatRoomOwner = creator;
            // A new list replaces the members, so the server's list wins over anything held
            // locally. When members is not a list, the group is left with no members.
            controller.channelInfo.memberUids = new ArrayList<>();
            Object members = group.get("members");
            if (members instanceof List) {
                for (Object member : (List) members) {
                    controller.channelInfo.memberUids.add(String.valueOf(member));
                }
            }
            // The channel is stored before the channel list is announced as changed.
            DBManager.getInstance().updateChannel(controller.channelInfo);
            ECKChannelManager.getInstance().notifyChannelListDidUpdate();
        }
        Map<String, String> data = new HashMap<>();
        data.put("action_name", action);
        data.put("group_arg_id", groupId);
        data.put("group_arg_creator", creator);
        // The type travels as the decimal string of ConversationType.GROUP's value.
        data.put("group_arg_type", String.valueOf(ConversationType.GROUP.value()));
        mSubject.onNext(data);
    }
}
