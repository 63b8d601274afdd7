/*
 * Lists the shielded friends through the FriendListActivity base, with an unshield action text on
 * every row; tapping it asks that friend to unshield. The list redraws when the base re-queries it
 * on a friend change.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.List;

import skin.support.annotation.Skinable;

/**
 * The shield list; each row's unshield action unshields that friend.
 */
@Skinable
public class ShieldFriendActivity extends FriendListActivity {
    private static final String TAG = "ShieldFriendActivity";

    @Override
    protected FriendAdapter createAdapter() {
        // The same unshield text on every row, and no chosen set, so the action view is always
        // visible.
        return new FriendAdapter(LanguageManager.getLangKey(LanguageKey.KEY_UNSHIELD), null);
    }

    @Override
    protected List<IFriend> queryFriends() {
        return ChatApiManager.getInstance().getFriend().queryShieldFriendList().getFriendList();
    }

    @Override
    protected CharSequence getTitleText() {
        return LanguageManager.getLangKey(LanguageKey.KEY_SHIELD_LIST);
    }

    @Override
    protected void onFriendActionClick(IFriend friend) {
        if (friend != null) {
            // The row stays until the list is queried again.
            friend.unShieldFriend();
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
            activity.startActivity(new Intent(activity, ShieldFriendActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
