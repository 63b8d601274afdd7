/*
 * Reads the conversation id and type from the launching intent, adds a ChatFragment for them on
 * first creation, and fills the actionbar from the conversation the chat API returns. The static
 * showActivity overloads are the way in: one takes an IConversation and pulls its channel id from
 * the underlying ECKChannelController, the other writes the id and type extras and starts the
 * screen with a slide animation. Back, close and detail clicks all come through this activity's
 * onClick.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.AllianceItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CountryItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.lanvetor.channel.ECKChannelController;

import skin.support.annotation.Skinable;

/**
 * One conversation on its own screen (single, group or dragon mate): the title bar and a
 * ChatFragment with the messages and the input. Detail opens the chat info of a single chat (the
 * one kind ChatInfoActivity shows).
 */
@Skinable
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Also the fragment tag, so a recreated activity can find the fragment it added before.
     */
    private static final String TAG = "ChatActivity";
    /**
     * Extra keys written by showActivity and read in onCreate; both must stay in step.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    private String mConversationId;
    private int mConversationType;
    private ChatFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_activity_chat);
        mConversationId = getIntent().getStringExtra(ID);
        // A missing type extra falls back to a single chat.
        mConversationType = getIntent().getIntExtra(TYPE, ConversationType.SINGLE.value());
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack a second ChatFragment; it is looked up by tag instead.
        if (savedInstanceState == null) {
            mFragment = ChatFragment.newInstance(mConversationId, mConversationType);
            // commitNow makes the fragment attached before onCreate returns, so mFragment is
            // usable immediately.
            getSupportFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, mFragment, TAG).commitNow();
        } else {
            mFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        }
        initActionbar();
    }

    private void initActionbar() {
        Actionbar actionbar = findViewById(R.id.ecg_chatui_actionbar);
        IConversation conversation = ChatApiManager.getInstance().getConversation().queryConversation(mConversationId, mConversationType);
        // the dragon-mate conversations bear the titles of the mate tabs
        actionbar.setTitle(mConversationType == ConversationType.DRAGON_MATE_COUNTRY.value() ? CountryItem.getTitle(true)
                : mConversationType == ConversationType.DRAGON_MATE_ALLIANCE.value() ? AllianceItem.getTitle(true)
                : ChatUIManager.getInstance().getUIApi().getConversationTitle(conversation));
        // Only single chats get the detail button, matching the one kind ChatInfoActivity shows.
        actionbar.setDetailEnable(mConversationType == ConversationType.SINGLE.value());
        // One listener serves every actionbar button; onClick tells them apart by view id.
        actionbar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ecg_chatui_actionbar_detail) {
            ChatInfoActivity.showActivity(this, mConversationId, mConversationType);
        } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
            onBack();
        } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
            onClose();
        }
    }

    public boolean isSoftKeyBoardShow() {
        // False until a fragment is set, for example if the tag lookup after recreation finds
        // nothing.
        return mFragment != null && mFragment.isSoftKeyBoardShow();
    }

    public static void showActivity(Activity activity, IConversation conversation) {
        ECKChannelController controller = (ECKChannelController) conversation.getConversation();
        // A null controller or channel info gives a null id, which is still passed on to the
        // screen.
        String id = controller == null || controller.channelInfo == null ? null : controller.channelInfo.getChannelId();
        showActivity(activity, id, conversation.getType().value());
    }

    /**
     * Works only from an Activity context; any other context is just logged.
     */
    public static void showActivity(Context context, String id, int conversationType) {
        try {
            // A finishing activity cannot start another, so that case is only logged.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra(ID, id);
                intent.putExtra(TYPE, conversationType);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Log.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            // Any exception from starting the activity is logged and swallowed, so callers never
            // see it.
            Log.e(TAG, "showActivity", e);
        }
    }
}
