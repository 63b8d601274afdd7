/*
 * Opens ChatActivity on the single conversation with peer bob and checks the round trip: bob's
 * message shows, a typed message is sent to bob's peer, cleared from the input and shown, a
 * further message from bob arrives live, and pausing tells the game the room was left. setUp
 * installs the GameCalls recorder and starts the rig; tearDown closes the rig after each test.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalia.manager.GameCalls;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.lib.R;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private ChatEngineRig rig;
    private GameCalls game;

    @Before
    public void setUp() throws Exception {
        game = GameCalls.install();
        rig = new ChatEngineRig();
        rig.startSdk(false);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void typedMessageIsSentAndShownAndTheOtherUsersMessageArrives() {
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1000, rig.me, "hello me");
        // Waits for the channel created by bob's message before the screen is opened on it.
        await(() -> ECKChannelManager.getInstance().getChannelList().size() > 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("conversation_id", "bob").putExtra("conversation_type", ConversationType.SINGLE.value());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        EditText input = chat.findViewById(R.id.ecg_chatui_chat_input);
        RecyclerView list = chat.findViewById(R.id.ecg_chatui_chat_message_list);
        await(() -> shown(list).contains("hello me"));

        input.setText("hello bob");
        chat.findViewById(R.id.ecg_chatui_chat_send).performClick();
        // pushed returns non-null once bob's peer has received the text.
        await(() -> bob.pushed(1000, "hello bob") != null);
        assertEquals("", input.getText().toString());
        await(() -> shown(list).contains("hello bob"));

        bob.send(1000, rig.me, "and again");
        await(() -> shown(list).contains("and again"));
        // Three rows: the first message from bob, the sent one and the second from bob.
        assertEquals(3, list.getAdapter().getItemCount());

        controller.pause();
        // Pausing the screen makes the game receive notifyRoomQuit with the channel's id and type
        // as JSON; 1000 is the same type bob.send used for this chat.
        await(() -> game.calls.contains("notifyRoomQuit {\"channelId\":\"bob\",\"channelType\":1000}"));
        bob.close();
    }

    /**
     * Lays the list out at an exact 480 by 800 so its rows exist as children, then reads each
     * row's content text; only rows placed on screen are read.
     */
    private static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.ecg_chatui_message_content);
            texts.add(content.getText().toString());
        }
        return texts;
    }
}
