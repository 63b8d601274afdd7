/*
 * Group chat commands keyed by group id and lists of user ids, plus one subject through which
 * group events arrive as string maps.
 */
package com.dalrolio.ecg.chatui.data.api;

import java.util.List;
import java.util.Map;

import io.reactivex.subjects.Subject;

/**
 * Group chat operations for the chat UI.
 */
public interface GroupApi {

    /**
     * Emits group events as maps: action_name (e.g. "group_create"), group_arg_id,
     * group_arg_creator, group_arg_type.
     */
    Subject<Map<String, String>> getGroupSubject();

    void createGroup(List<String> users);

    void addMembers(String groupId, List<String> users);

    void renameGroup(String groupId, String name);

    void quitGroup(String groupId);

    /**
     * Takes a user id and answers synchronously.
     */
    boolean isCurrentCreator(String userId);
}
