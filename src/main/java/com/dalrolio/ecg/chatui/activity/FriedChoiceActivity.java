/*
 * Lists friends minus those disabled by the caller, toggles a chosen-id list on each tap, and on
 * the add button hands that list back with RESULT_OK. The chosen list is the same object the
 * adapter holds, so changing it and calling notifyDataSetChanged is enough to redraw the marks. It
 * is saved with the instance state and restored in initData(Bundle), which must run before
 * createAdapter so the adapter gets the restored list and not the discarded one.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.ArrayList;
import java.util.List;

import skin.support.annotation.Skinable;

/**
 * The friend picker: tapping a friend chooses or unchooses it, and the actionbar's add button
 * returns the chosen ids in the "extra_result" extra. Disabled ids are not offered.
 */
@Skinable
public class FriedChoiceActivity extends FriendListActivity {
    private static final String TAG = "FriedChoiceActivity";
    /**
     * Public because the caller reads the result intent under this key.
     */
    public static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_DISABLE = "extra_disable";

    /**
     * Shared by reference with the FriendAdapter; replacing this field after the adapter exists
     * would leave the adapter showing the old list.
     */
    private ArrayList<String> mChosen = new ArrayList<>();
    private ArrayList<String> mDisabled;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null when the launcher passed no disabled ids, which queryFriends treats as none
        // disabled.
        mDisabled = getIntent().getStringArrayListExtra(EXTRA_DISABLE);
        // Restores the picks across recreation only when a saved list exists; otherwise the empty
        // list stays.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(EXTRA_RESULT) != null) {
            mChosen = savedInstanceState.getStringArrayList(EXTRA_RESULT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_RESULT, mChosen);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        // The add button is what confirms the choice; back and close leave without a result.
        mActionbar.setAddEnable(true);
        final View.OnClickListener actionbarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_add) {
                    // An empty list is still returned with RESULT_OK when nothing was chosen.
                    setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, mChosen));
                    finish();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        };
        mActionbar.setOnClickListener(actionbarListener);
    }

    @Override
    protected FriendAdapter createAdapter() {
        return new FriendAdapter(null, mChosen);
    }

    @Override
    protected List<IFriend> queryFriends() {
        List<IFriend> friends = new ArrayList<>();
        for (IFriend friend : ChatApiManager.getInstance().getFriend().queryFriendList().getFriendList()) {
            // Ids the caller already has (for example current members) are left out of the picker.
            if (mDisabled == null || !mDisabled.contains(friend.getFriendId())) {
                friends.add(friend);
            }
        }
        return friends;
    }

    @Override
    protected CharSequence getTitleText() {
        return LanguageManager.getLangKey(LanguageKey.KEY_CHOICE_MEMBER);
    }

    @Override
    protected void onFriendClick(IFriend friend) {
        if (friend == null) {
            return;
        }
        // remove returns true when the id was present, so one tap toggles: with chosen [a],
        // tapping a gives [] and tapping b gives [a, b].
        if (!mChosen.remove(friend.getFriendId())) {
            mChosen.add(friend.getFriendId());
        }
        // The whole list is redrawn because the adapter reads the chosen marks from mChosen at
        // bind time.
        mAdapter.notifyDataSetChanged();
    }

    public static void showActivityForResult(Activity activity, int requestCode) {
        showActivityForResult(activity, requestCode, null);
    }

    public static void showActivityForResult(Activity activity, int requestCode, ArrayList<String> disabledIds) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, FriedChoiceActivity.class);
            // A null list is allowed and reads back as null in initData.
            intent.putStringArrayListExtra(EXTRA_DISABLE, disabledIds);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivityForResult", e);
        }
    }
}
