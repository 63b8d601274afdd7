/*
 * Shows one list of conversations in a RecyclerView, choosing the default, blocked or mod list
 * from an int stored in its arguments by getBlockArgs or getModArgs. Each query runs as an RxJava
 * Single on the io scheduler and is delivered on the main thread. There it replaces the adapter
 * data and passes the unread count to a MainActivity host. onInitData subscribes to the manager's
 * chat subject so that every non-empty conversation id triggers a fresh query. All subscriptions
 * share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.MainActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.view.swipe.SwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A fragment representing a list of conversations.
 */
public class ConversationFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private static final String TAG = "ConversationFragment";
    /**
     * Argument key read by getConversationSingle and written by getBlockArgs and getModArgs.
     */
    private static final String TYPE = "conversation_type";
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_BLOCK = 1;
    private static final int TYPE_MOD = 2;
    /**
     * A disposed CompositeDisposable disposes anything added to it later, so a query subscribed
     * after onDestroy is cancelled at once.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private ConversationAdapter mAdapter;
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_messages, container, false);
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
        // Null or empty ids are ignored; any other id reloads the whole list, not a single item.
        mDisposable.add(ChatApiManager.getInstance().getConversation().getChatSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String conversationId) {
                        Log.d(TAG, "accept");
                        if (!TextUtils.isEmpty(conversationId)) {
                            onQueryData();
                        }
                    }
                }));
    }

    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_messages_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                // Taps on an item's delete child delete it; any other child tap opens the item.
                if (R.id.ecg_chatui_fragment_messages_item_delete == view.getId()) {
                    onItemDeleteClick(position);
                } else {
                    // While SwipeLayout.getViewCache() returns a view, content taps are dropped
                    // without opening anything; delete taps still go through.
                    if (SwipeLayout.getViewCache() != null) {
                        return;
                    }
                    onItemContentClick(position);
                }
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), LinearLayout.VERTICAL));
    }

    private void onItemDeleteClick(int position) {
        Log.d(TAG, "onItemDeleteClick position:" + position);
        IConversationView itemView = mAdapter.getItem(position);
        // Only items that carry a conversation and report deleteEnable are deleted, and the item
        // performs the deletion itself.
        if (itemView == null || itemView.getConversation() == null) {
            Log.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            return;
        } else {
            if (itemView.deleteEnable()) {
                itemView.delete();
            } else {
                Log.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                return;
            }
        }
    }

    private void onItemContentClick(int position) {
        Log.d(TAG, "onItemContentClick position:" + position);
        final IConversationView itemView = mAdapter.getItem(position);
        // An item with a conversation opens its chat; otherwise a BlockConversationItem opens the
        // blocked list. A null item fails both tests and only logs, because instanceof is false
        // for null.
        if (itemView != null && itemView.getConversation() != null) {
            ChatActivity.showActivity(getActivity(), itemView.getConversation());
        } else if (itemView instanceof BlockConversationItem) {
            BlockConversationActivity.showActivity(getActivity());
        } else {
            Log.e(TAG, "onItemContentClick itemView or conversation is null!");
        }
    }

    @Override
    protected void onQueryData() {
        Log.d(TAG, "onQueryData");
        // The Single emits once, to onSuccess or onError; onSubscribe adds its handle so onDestroy
        // can cancel a pending query.
        getConversationSingle()
                .subscribeOn(Schedulers.io())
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
                        Log.e(TAG, "onQueryData", e);
                    }
                });
    }

    private Single<IConversationListView> getConversationSingle() {
        // Missing arguments, a missing key, or any value other than TYPE_BLOCK or TYPE_MOD all
        // fall back to the default list; for example, a value of 5 queries the default list.
        int type = TYPE_DEFAULT;
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE, TYPE_DEFAULT);
        }
        if (type == TYPE_BLOCK) {
            return ChatApiManager.getInstance().getConversation().querySingleBlockConversationList();
        } else if (type == TYPE_MOD) {
            return ChatApiManager.getInstance().getConversation().querySingleModConversationList();
        } else {
            return ChatApiManager.getInstance().getConversation().querySingleConversationList();
        }
    }

    private void updateConversationList(IConversationListView conversationList) {
        Log.d(TAG, "updateConversationList:" + conversationList.getConversations().size());
        // Identity comparison: if the manager returns the very same list object as last time, the
        // adapter and the unread count are left as they are.
        if (conversationList == mConversationList) {
            return;
        }
        mConversationList = conversationList;
        // replaceData swaps in the whole list, so the adapter holds only the newest result.
        mAdapter.replaceData(conversationList.getConversations());
        updateUnreadCount(conversationList.getUnreadCount());
    }

    @Override
    public void onLoadMoreRequested() {
        Log.d(TAG, "onLoadMoreRequested");
    }

    private void updateUnreadCount(int unreadCount) {
        // The unread count is passed on only when the host is a MainActivity that is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateUnreadCount(unreadCount);
        }
    }

    /**
     * Created without arguments, so getConversationSingle falls back to the default list unless
     * arguments are set later.
     */
    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    /**
     * Arguments that make getConversationSingle query the blocked list once they are set on the
     * fragment.
     */
    public static Bundle getBlockArgs() {
        Bundle arguments = new Bundle();
        arguments.putInt(TYPE, TYPE_BLOCK);
        return arguments;
    }
    
    /**
     * Arguments that make getConversationSingle query the mod list once they are set on the
     * fragment.
     */
    public static Bundle getModArgs() {
        Bundle arguments = new Bundle();
        arguments.putInt(TYPE, TYPE_MOD);
        return arguments;
    }
}
