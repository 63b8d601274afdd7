/*
 * Shows the custom conversation list, where real conversations sit beside entry items for friends,
 * shielded friends, mod conversations, the timeline and blocked conversations. The list loads as
 * an RxJava Single on the io scheduler and is applied on the main thread. It is queried again
 * whenever the manager's chat subject emits a non-empty id. Every subscription goes into one
 * CompositeDisposable, which is disposed in onDestroy. Each time the fragment becomes visible,
 * through a visibility hint or by being unhidden, it sends null and -1 to GameAction as the
 * current conversation. Item taps open a chat or the screen that matches the entry type.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatFriendActivity;
import com.dalrolio.ecg.chatui.activity.ModConversationActivity;
import com.dalrolio.ecg.chatui.activity.ShieldFriendActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.view.swipe.SwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CustomListItem;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CustomFragment extends BaseFragment {
    private final static String TAG = CustomFragment.class.getCanonicalName();
    private ConversationAdapter mAdapter;
    /**
     * Disposed in onDestroy; anything added after that is disposed at once, so a late query is
     * cancelled.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * The last list applied, kept only so the same instance is not applied twice.
     */
    private IConversationListView mConversationList;
    private RecyclerView mRecyclerView;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_custom, container, false);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
    }

    @Override
    protected void onInitData() {
        // Null or empty ids are skipped; every other id triggers a full reload of the custom list.
        mDisposable.add(ChatApiManager.getInstance().getConversation().getChatSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String conversationId) {
                        SDKLog.d(TAG, "accept");
                        if (!TextUtils.isEmpty(conversationId)) {
                            onQueryData();
                        }
                    }
                }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both visibility hooks call the same method, because a pager reports visibility through
        // setUserVisibleHint while show and hide transactions report it through onHiddenChanged.
        if (isVisibleToUser) {
            setCurrentConversation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setCurrentConversation();
        }
    }

    private void setCurrentConversation() {
        // Sends null and -1 to GameAction each time this list becomes visible.
        GameAction.setCurrentConversationToGame(null, -1);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_custom_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                // Taps on the delete child delete the item; any other child tap opens it.
                if (R.id.ecg_chatui_fragment_messages_item_delete == view.getId()) {
                    onItemDeleteClick(position);
                } else {
                    // While SwipeLayout.getViewCache() returns a view, content taps are dropped;
                    // delete taps still proceed.
                    if (SwipeLayout.getViewCache() != null) {
                        return;
                    }
                    onItemContentClick(position);
                }
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.VERTICAL));
    }

    private void onItemContentClick(int position) {
        SDKLog.d(TAG, "onItemContentClick position:" + position);
        final IConversationView itemView = mAdapter.getItem(position);
        if (itemView == null) {
            return;
        }
        // The conversation check comes first, so any item that carries a conversation opens its
        // chat whatever its class. Only items without one are dispatched by entry class.
        if (itemView.getConversation() == null) {
            if (itemView instanceof CustomListItem.FriendItem) {
                ChatFriendActivity.showActivity(getActivity());
            } else if (itemView instanceof CustomListItem.ShieldItem) {
                ShieldFriendActivity.showActivity(getActivity());
            } else if (itemView instanceof CustomListItem.ModItem) {
                ModConversationActivity.showActivity(getActivity());
            } else if (itemView instanceof CustomListItem.TimeLineItem) {
                // timeline items open nothing
            } else if (itemView instanceof BlockConversationItem) {
                BlockConversationActivity.showActivity(getActivity());
            }else {
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
        } else {
            ChatActivity.showActivity(getActivity(), itemView.getConversation());
        }
    }

    private void onItemDeleteClick(int position) {
        SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        IConversationView itemView = mAdapter.getItem(position);
        // Entry items carry no conversation, so they are never deleted here. A conversation item
        // is deleted only when deleteEnable is true, and the item performs the deletion.
        if (itemView == null || itemView.getConversation() == null) {
            SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            return;
        } else {
            if (itemView.deleteEnable()) {
                itemView.delete();
            } else {
                SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                return;
            }
        }
    }

    @Override
    protected void onQueryData() {
        SDKLog.d(TAG, "onQueryData");
        // A single query with no type argument, and unlike the plain conversation list no unread
        // count is passed to the host.
        Single<IConversationListView> single = ChatApiManager.getInstance().getConversation().querySingleCustomConversationList();
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationListView conversationList) {
                        updateConversationList(conversationList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "onQueryData", e);
                    }
                });
    }

    private void updateConversationList(IConversationListView conversationList) {
        SDKLog.d(TAG, "updateConversationList:" + conversationList.getConversations().size());
        // Identity comparison: the same list object returned twice is not applied again.
        if (conversationList == mConversationList) {
            return;
        }
        mConversationList = conversationList;
        // replaceData swaps in the whole list, so the adapter shows only the newest result.
        mAdapter.replaceData(conversationList.getConversations());
    }

    /**
     * No arguments are set, because this class never reads any.
     */
    public static CustomFragment newInstance() {
        return new CustomFragment();
    }
}
