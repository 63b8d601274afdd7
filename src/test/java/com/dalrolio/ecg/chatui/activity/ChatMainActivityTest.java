package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameCalls;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.lib.R;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.common.ECKChannelType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {
    private ChatEngineRig rig;
    private GameCalls game;
    private ChatSDKApi api;
    private Activity gameActivity;

    @Before
    public void setUp() throws Exception {
        game = GameCalls.install();
        rig = new ChatEngineRig();
        rig.startSdk(false);
        api = ChatSDKManager.getInstance().getChatSDKApi();
        gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void showChatActivityOpensEachTabAndConversation() {
        ChatMainActivity main = open(ECKChannelType.ALLIANCE.value(), null, ChatMainActivity.class);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.ecg_chatui_chat_view_pager)).getCurrentItem());
        await(() -> game.calls.contains("notifyCurrentChatTab 1"));
        assertEquals(0, tabOf(open(ECKChannelType.COUNTRY.value(), null, ChatMainActivity.class)));
        await(() -> game.calls.contains("notifyCurrentChatTab 0"));
        assertEquals(2, tabOf(open(-1, null, ChatMainActivity.class)));

        ChatActivity single = open(ECKChannelType.SINGLE.value(), "bob", ChatActivity.class);
        assertEquals(ConversationType.SINGLE.value(), single.getIntent().getIntExtra("conversation_type", 0));
        assertEquals("bob", single.getIntent().getStringExtra("conversation_id"));
        await(() -> game.calls.contains("notifyRoomJoin {\"channelId\":\"bob\",\"channelType\":1000}"));
        assertEquals(ConversationType.GROUP.value(),
                open(ECKChannelType.GROUP.value(), "g1", ChatActivity.class).getIntent().getIntExtra("conversation_type", 0));
        assertEquals(ConversationType.DRAGON_MATE_COUNTRY.value(),
                open(ECKChannelType.DRAGON_MATE_COUNTRY.value(), "", ChatActivity.class).getIntent().getIntExtra("conversation_type", 0));
    }

    @Test
    public void unreadMessagesOfHiddenTabsShowOnTheirBadges() {
        ChatMainActivity main = open(-1, null, ChatMainActivity.class);
        TabLayout tabs = main.findViewById(R.id.ecg_chatui_chat_tab_layout);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1, "7", "one");
        bob.send(1, "7", "two");
        bob.send(2, "7_wolves", "three");
        await(() -> "2".equals(badge(tabs, 0).getText().toString()) && "1".equals(badge(tabs, 1).getText().toString()));
        assertEquals(View.VISIBLE, badge(tabs, 0).getVisibility());

        tabs.getTabAt(0).select();
        await(() -> badge(tabs, 0).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, badge(tabs, 1).getVisibility());
        bob.close();
    }

    /** The game calls showChatActivity; the screen it starts is built from the started intent. */
    private <T extends Activity> T open(int type, String id, Class<T> screen) {
        api.showChatActivity(gameActivity, type, id);
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        await(() -> true);
        return activity;
    }

    private static int tabOf(ChatMainActivity main) {
        TabLayout tabs = main.findViewById(R.id.ecg_chatui_chat_tab_layout);
        assertTrue(tabs.getTabAt(tabs.getSelectedTabPosition()).isSelected());
        return ((ViewPager) main.findViewById(R.id.ecg_chatui_chat_view_pager)).getCurrentItem();
    }

    private static TextView badge(TabLayout tabs, int position) {
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.ecg_chatui_tab_badge);
    }
}
