/*
 * A fragment bound to one conversation by the id and type in its arguments. At init it looks up
 * the conversation, adopts the channel id the engine controller reports, enters the conversation
 * and subscribes to chat changes. Every refresh rebuilds the adapter from a copy of the
 * controller's message list. The game learns the current room on show and resume, and the room is
 * cleared on pause. The unread count lives in mUnreadCount and is pushed to whichever tab fragment
 * is the parent.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalia.data.model.impl.message.BaseMessage;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.adapter.ChatMessageAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKMessageShowType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel's messages with its input box. The list follows the conversation's messages
 * (ConversationApi's chat subject); messages that arrive while the fragment is not shown count as
 * unread on its tab's badge. While shown, the game is told that this room is the current one.
 */
public class ChatFragment extends BaseFragment {
    private static final String TAG = "ChatFragment";
    /**
     * Argument keys, read back in onFragmentCreate.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    /**
     * Starts as the argument id, which may be null, and is replaced in onInitData by the
     * controller's channel id when one exists.
     */
    private String mConversationId;
    private int mConversationType;
    /**
     * Null when the query finds nothing. Then getController is null, sending does nothing and the
     * game receives type -1.
     */
    private IConversation mConversation;
    private ChatMessageAdapter mAdapter;
    private RecyclerView mMessageList;
    private EditText mInput;
    /**
     * Messages added while the fragment was hidden; onQueryData resets this to 0.
     */
    private int mUnreadCount;
    /**
     * Holds the chat-subject subscription so that onDestroy can end it.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public static ChatFragment newInstance(int conversationType) {
        // With no id, the conversation is looked up by type alone.
        return newInstance(null, conversationType);
    }

    public static ChatFragment newInstance(String conversationId, int conversationType) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ID, conversationId);
        args.putInt(TYPE, conversationType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Precondition: the fragment was created through newInstance, which always sets the
        // arguments.
        mConversationId = getArguments().getString(ID);
        mConversationType = getArguments().getInt(TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.ecg_chatui_fragment_chat, container, false);
        mMessageList = root.findViewById(R.id.ecg_chatui_chat_message_list);
        mMessageList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ChatMessageAdapter();
        mMessageList.setAdapter(mAdapter);
        mInput = root.findViewById(R.id.ecg_chatui_chat_input);
        root.findViewById(R.id.ecg_chatui_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // The alliance check runs only when the view is built, so the input bar stays hidden until
        // the view is built again.
        if (mConversationType == ConversationType.ALLIANCE.value() && !ChatApiManager.getInstance().getConversation().hasAllianceConversation()) {
            // a player in no alliance gets the tip and a button to join one instead of the input
            root.findViewById(R.id.ecg_chatui_chat_input_bar).setVisibility(View.GONE);
            root.findViewById(R.id.ecg_chatui_chat_no_alliance).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.ecg_chatui_chat_no_alliance_tip)).setText(LanguageManager.getLangKey(LanguageKey.KEY_NO_ALLIANCE_TIP));
            Button join = root.findViewById(R.id.ecg_chatui_chat_join_alliance);
            join.setText(LanguageManager.getLangKey(LanguageKey.KEY_JOIN_ALLIANCE));
            join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnityManager.getInstance().getAPI().joinAlliance();
                }
            });
        }
        return root;
    }

    @Override
    protected void onInitData() {
        // Queried with the argument id first, because the real channel id is known only from the
        // controller this returns.
        mConversation = ChatApiManager.getInstance().getConversation().queryConversation(mConversationId, mConversationType);
        ECKChannelController controller = getController();
        if (controller != null && controller.channelInfo != null) {
            mConversationId = controller.channelInfo.getChannelId();
        }
        // Entering with the adopted id means quitConversation in onDestroy passes the same id.
        ChatApiManager.getInstance().getConversation().enterConversation(mConversationId, mConversationType);
        // The Consumer treats each emission as a String. observeOn moves the handling to the main
        // thread, because it touches the adapter and the list view.
        mDisposable.add(ChatApiManager.getInstance().getConversation().getChatSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String conversationId) {
                        onMessageChanged(conversationId);
                    }
                }));
        // Fills the list at once instead of waiting for the first change notice.
        updateMessageList();
    }

    @Override
    protected void onQueryData() {
        updateMessageList();
        // A shown conversation counts as read, so the tab badge returns to zero.
        setUnreadCount(0);
        // -1 marks that no conversation was found, the same type value that onPause sends.
        GameAction.setCurrentConversationToGame(mConversationId, mConversation == null ? -1 : mConversationType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for fragments that are not shown, so only the shown one reports
        // itself as current.
        if (isFragmentShow()) {
            GameAction.setCurrentConversationToGame(mConversationId, mConversation == null ? -1 : mConversationType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared every time, even for a fragment that was not shown.
        GameAction.setCurrentConversationToGame(null, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed first, so no change notice reaches the adapter while quitting.
        mDisposable.dispose();
        // Skips quitting when no conversation API is registered.
        if (ChatApiManager.getInstance().getConversation() != null) {
            ChatApiManager.getInstance().getConversation().quitConversation(mConversationId, mConversationType);
        }
    }

    /**
     * An empty id (a deletion) or this conversation's id refreshes the list, any id a dragon-mate
     * list; a new message of this conversation while it is not shown adds to the unread count.
     */
    private void onMessageChanged(String conversationId) {
        // Example: with this fragment's id "a" and a non-mate type, an id "b" returns here, while
        // "" or "a" refreshes the list.
        if (!isMate() && !TextUtils.isEmpty(conversationId) && !TextUtils.equals(conversationId, mConversationId)) {
            return;
        }
        int before = mAdapter.getItemCount();
        updateMessageList();
        // Only growth counts. Going from 10 rows to 13 while hidden raises unread by 3; a shrink
        // after a deletion changes nothing.
        if (!isFragmentShow() && mAdapter.getItemCount() > before) {
            setUnreadCount(mUnreadCount + mAdapter.getItemCount() - before);
        }
    }

    private void updateMessageList() {
        // Null until onCreateView has built the list.
        if (mAdapter == null) {
            return;
        }
        if (isMate()) {
            // a dragon-mate conversation holds the mate messages stored when it is made
            mConversation = ChatApiManager.getInstance().getConversation().queryConversation(mConversationId, mConversationType);
        }
        // Built fresh each time and handed to setNewData, so the adapter never holds the engine's
        // own list.
        List<IMessage> messages = new ArrayList<>();
        ECKChannelController controller = getController();
        if (controller != null && controller.channelInfo != null) {
            // Iterates a copy, so the engine changing its list during the loop cannot throw
            // ConcurrentModificationException here.
            for (ECKMessageInfo info : new ArrayList<>(controller.channelInfo.getMessageList())) {
                messages.add(BaseMessage.wrap(info));
            }
        }
        mAdapter.setNewData(messages);
        if (!messages.isEmpty()) {
            // Keeps the newest message, the last row, in view after each refresh.
            mMessageList.scrollToPosition(messages.size() - 1);
        }
    }

    private void sendMessage() {
        // Trimmed, so input of only whitespace counts as empty and is not sent.
        String content = mInput.getText().toString().trim();
        ECKChannelController controller = getController();
        if (TextUtils.isEmpty(content) || controller == null || controller.channelInfo == null) {
            // On this early return the input text is kept.
            return;
        }
        SDKLog.d(TAG, "sendMessage to " + mConversationId);
        controller.sendMessage(content, ECKMessageShowType.NORMAL, null, null, 0, null, null);
        // Cleared only after the send call; the refresh then shows whatever the controller's list
        // holds.
        mInput.setText("");
        updateMessageList();
    }

    private boolean isMate() {
        // These three types re-query their conversation on every refresh and accept change notices
        // with any id.
        return mConversationType == ConversationType.MATE.value() || mConversationType == ConversationType.DRAGON_MATE_COUNTRY.value()
                || mConversationType == ConversationType.DRAGON_MATE_ALLIANCE.value();
    }

    private ECKChannelController getController() {
        // Assumes the engine object is an ECKChannelController; any other object fails the cast.
        return mConversation == null ? null : (ECKChannelController) mConversation.getConversation();
    }

    private void setUnreadCount(int count) {
        mUnreadCount = count;
        Fragment parent = getParentFragment();
        // Only the two known tab parents get the badge. With any other parent the count is stored
        // but not shown.
        if (parent instanceof ChatSubTabFragment) {
            ((ChatSubTabFragment) parent).setTabTip(this, count);
        } else if (parent instanceof ChatTabFragment) {
            ((ChatTabFragment) parent).setTabTip(this, count);
        }
    }
}
