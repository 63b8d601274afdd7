/*
 * Base of the friend screens: initView builds the RecyclerView and the adapter once through
 * createAdapter, then initData() fills it from queryFriends and subscribes to the chat API's
 * friend subject. Row taps and taps on a row's action view go to onFriendClick and
 * onFriendActionClick, which subclasses override. initView must run before initData(), since the
 * latter uses mAdapter.
 */
package com.dalrolio.ecg.chatui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Base of the friend list screens: an actionbar over a friend list that is queried again on each
 * resume and on each change the friend subject reports.
 */
public abstract class FriendListActivity extends BaseActivity {
    /**
     * Created once in initView by the subclass's createAdapter.
     */
    protected FriendAdapter mAdapter;

    protected abstract FriendAdapter createAdapter();

    protected abstract List<IFriend> queryFriends();

    protected abstract CharSequence getTitleText();

    /**
     * No-op by default; subclasses override only the click kinds they handle.
     */
    protected void onFriendClick(IFriend friend) {
    }

    protected void onFriendActionClick(IFriend friend) {
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_friend_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        mActionbar.setTitle(getTitleText());
    }

    @Override
    protected void initView() {
        // A repeated initView keeps the existing adapter and listeners instead of replacing them.
        if (mAdapter != null) {
            return;
        }
        RecyclerView list = findViewById(R.id.ecg_chatui_friend_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = createAdapter();
        list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Subclasses get the item as the adapter returns it and must check for null
                // themselves.
                onFriendClick(mAdapter.getItem(position));
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                onFriendActionClick(mAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void initData() {
        mAdapter.setNewData(queryFriends());
        // The emitted value is ignored: every change re-runs queryFriends and replaces the whole
        // list. The subscription goes into mDisposable so it can be disposed with the activity.
        mDisposable.add(ChatApiManager.getInstance().getFriend().getFriendSubject().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object id) {
                mAdapter.setNewData(queryFriends());
            }
        }));
    }
}
