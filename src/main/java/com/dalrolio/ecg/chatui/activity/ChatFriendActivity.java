/*
 * Shows the full friend list through the FriendListActivity base, which builds the list, adapter
 * and actionbar and calls back here for the data, title and clicks. Tapping a friend opens a
 * single ChatActivity keyed by that friend's id.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.List;

import skin.support.annotation.Skinable;

/**
 * The friend list; a friend opens a single chat with that friend.
 */
@Skinable
public class ChatFriendActivity extends FriendListActivity {
    private static final String TAG = "ChatFriendActivity";

    @Override
    protected FriendAdapter createAdapter() {
        // With no action text and no chosen set, each row's action view is hidden and only the
        // name shows.
        return new FriendAdapter(null, null);
    }

    @Override
    protected List<IFriend> queryFriends() {
        // The whole list, unfiltered, is queried again by the base class on each friend change.
        return ChatApiManager.getInstance().getFriend().queryFriendList().getFriendList();
    }

    @Override
    protected CharSequence getTitleText() {
        return LanguageManager.getLangKey(LanguageKey.KEY_FRIEND);
    }

    @Override
    protected void onFriendClick(IFriend friend) {
        // The base passes whatever the adapter gives for the position, so null is skipped.
        if (friend != null) {
            ChatActivity.showActivity(this, friend.getFriendId(), ConversationType.SINGLE.value());
        }
    }

    /**
     * A null or finishing activity is ignored, and exceptions from the start are only logged.
     */
    public static void showActivity(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.startActivity(new Intent(activity, ChatFriendActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
