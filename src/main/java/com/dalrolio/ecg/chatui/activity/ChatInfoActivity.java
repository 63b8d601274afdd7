/*
 * Shows details for one conversation. It reads the conversation id and type from the launch
 * intent, or from saved state after recreation, and looks up the friend through ChatApiManager on
 * an IO thread. On the main thread the result fills a four-column member grid (the friend plus an
 * add tile) and a settings list. The add tile opens FriedChoiceActivity with the current friend's
 * id disabled, and the ids it returns, plus this conversation's id, are passed to createGroup.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.adapter.ChatSettingAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class ChatInfoActivity extends BaseActivity {

    private static final String TAG = "ChatInfoActivity";
    /**
     * ID and TYPE are used as intent extra keys in showActivity and as saved-state keys in
     * onSaveInstanceState, so the values travel under the same names both ways.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    /**
     * Matched in onActivityResult to recognise the result of the member picker started by
     * showMemberChoiceActivity.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;

    private LinearLayout mMemberContainer;
    private RecyclerView mMemberView;
    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;

    private LinearLayout mSettingContainer;
    private RecyclerView mSettingView;
    private ChatSettingAdapter mSettingAdapter;
    private LinearLayoutManager mSettingManager;

    private String mConversationId;
    private int mConversationType;
    /**
     * Null until the friend query succeeds; showMemberChoiceActivity checks it before reading the
     * friend id to disable.
     */
    private IFriendView mFriendView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh launch reads the extras, with type defaulting to 0 when absent; a recreated
        // instance reads the values saved in onSaveInstanceState instead.
        if (savedInstanceState == null) {
            mConversationId = getIntent().getStringExtra(ID);
            mConversationType = getIntent().getIntExtra(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }

        // A null or empty id closes the screen, since the friend query and group creation both
        // need it.
        if (TextUtils.isEmpty(mConversationId)) {
            finish();
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_friend_chat_info);
    }

    @Override
    protected void initView() {
        initMemberRecyclerView();
        initSettingRecyclerView();
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled picker is ignored. The
        // chosen ids arrive under "extra_result".
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == Activity.RESULT_OK) {
            onMemberChoiceResult(data.getStringArrayListExtra("extra_result"));
        }
    }

    private void initMemberRecyclerView() {
        mMemberContainer = findViewById(R.id.ecg_chatui_chat_info_member_container);
        mMemberView = findViewById(R.id.ecg_chatui_chat_info_member_list);
        // Four members per row.
        mMemberManager = new GridLayoutManager(this, 4);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
                IFriendView item = (IFriendView) adapter.getItem(position);
                // Only the trailing add tile reacts to a tap; tapping the friend tile just logs.
                if (item != null && item instanceof BaseFriendItem.AddMemberItem) {
                    showMemberChoiceActivity();
                } else {
                    Log.e(TAG, "onItemClick itemView or conversation is null!");
                }

            }
        });
    }

    private void initSettingRecyclerView() {
        mSettingContainer = findViewById(R.id.ecg_chatui_chat_info_setting_container);
        mSettingView = findViewById(R.id.ecg_chatui_chat_info_setting_list);
        mSettingManager = new LinearLayoutManager(this);
        mSettingView.setLayoutManager(mSettingManager);
        mSettingAdapter = new ChatSettingAdapter();
        mSettingView.setAdapter(mSettingAdapter);
        mSettingView.setItemAnimator(new DefaultItemAnimator());
        // Setting rows currently only log the tapped position.
        mSettingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
            }
        });
    }

    @Override
    public void initData() {
        Log.d(TAG, "initData");
        // querySingleFriend uses the id and type set by initData(Bundle). Work runs on the IO
        // scheduler and results come back on the main thread so views can be updated. The
        // subscription is added to mDisposable so it is disposed with the activity's other
        // subscriptions. On error only a log is written and the views keep their layout defaults.
        ChatApiManager.getInstance().getFriend().querySingleFriend(mConversationId, mConversationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "onSubscribe");
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendView friendView) {
                        updateFriend(friendView);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "initData", e);
                    }
                });
    }

    private void updateFriend(IFriendView friendView) {
        // A null result leaves the views and mFriendView unchanged.
        if (friendView == null) {
            return;
        }

        mFriendView = friendView;
        updateMemberView(friendView);
        updateSettingView(friendView);
    }

    private void updateMemberView(IFriendView friendView) {
        mMemberContainer.setVisibility(View.VISIBLE);
        // Capacity 2: the friend at position 0 and the add tile at position 1, which is the tile
        // the click listener responds to.
        List<IFriendView> itemList = new ArrayList<>(2);
        itemList.add(friendView);
        itemList.add(new BaseFriendItem.AddMemberItem());
        mMemberAdapter.setNewData(itemList);
    }

    private void updateSettingView(IFriendView friendView) {
        // The settings block is shown only when the friend reports settings, and is hidden
        // otherwise.
        if (friendView.hasSetting()) {
            mSettingContainer.setVisibility(View.VISIBLE);
            mSettingAdapter.setNewData(friendView.getSettings());
        } else {
            mSettingContainer.setVisibility(View.GONE);
        }
    }

    private void onMemberChoiceResult(List<String> data) {
        // An empty selection creates no group. Picking ids [a, b] sends createGroup([a, b,
        // conversationId]); the list from the result intent is extended in place.
        if (data.size() < 1) {
            return;
        }

        Log.d(TAG, "onMemberChoiceResult members:" + data.size());
        // 加入当前成员
        data.add(mConversationId);
        ChatApiManager.getInstance().getGroup().createGroup(data);
    }

    private void showMemberChoiceActivity() {
        // The disable list holds the current friend's id, when known, so the picker treats that
        // friend as already a member. Before the query succeeds the list is empty.
        ArrayList<String> disableList = new ArrayList<>();
        if (mFriendView != null && mFriendView.getFriend() != null) {
            String id = mFriendView.getFriend().getFriendId();
            if (!TextUtils.isEmpty(id)) {
                disableList.add(id);
            }
        }

        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER, disableList);
    }

    /**
     * Does nothing for a null or finishing activity; any exception while starting is logged rather
     * than thrown.
     */
    public static void showActivity(Activity activity, String id, int type) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            Intent intent = new Intent(activity, ChatInfoActivity.class);
            intent.putExtra(ChatInfoActivity.ID, id);
            intent.putExtra(ChatInfoActivity.TYPE, type);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
