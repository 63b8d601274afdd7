/*
 * Calls ChatSDKApi.showChatActivity the way the game would, from a plain Activity, and builds the
 * screen from the intent it starts, then checks which tab page or conversation opens, unread
 * badges, dragon-mate lists and titles, avatar taps and the alliance tab of a player in no
 * alliance. setUp gives each test a fresh GameCalls recorder, started rig and game activity;
 * tearDown closes the rig. open, pages and chat find the screen, its page adapter and a page's
 * child chat fragment; laidOut measures a list so its rows exist, and mateCards reads their texts.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameCalls;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.ecg.chatui.adapter.ChatMainAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.lib.R;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.ECKDBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {
    /** What makes a message a dragon-mate one: its show type and the extra its card is drawn from. */
    private static final Map<String, Object> MATE = new HashMap<>();

    static {
        // Passed as the extra map to bob.send; the dragon-mate tests depend on both entries being
        // there.
        MATE.put("showType", 1);
        MATE.put("appExtra", "{\"contentInfo\":{\"contentType\":1}}");
    }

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
        // ALLIANCE opens page 1, and the game is told tab 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.ecg_chatui_chat_view_pager)).getCurrentItem());
        await(() -> game.calls.contains("notifyCurrentChatTab 1"));
        // COUNTRY opens page 0.
        assertEquals(0, tabOf(open(ECKChannelType.COUNTRY.value(), null, ChatMainActivity.class)));
        await(() -> game.calls.contains("notifyCurrentChatTab 0"));
        // A type of -1 opens page 2.
        assertEquals(2, tabOf(open(-1, null, ChatMainActivity.class)));

        // A SINGLE type with an id starts ChatActivity instead, carrying the id and
        // ConversationType.SINGLE's value as extras.
        ChatActivity single = open(ECKChannelType.SINGLE.value(), "bob", ChatActivity.class);
        assertEquals(ConversationType.SINGLE.value(), single.getIntent().getIntExtra("conversation_type", 0));
        assertEquals("bob", single.getIntent().getStringExtra("conversation_id"));
        // 1000 is the channel type the game is told for the single chat with bob.
        await(() -> game.calls.contains("notifyRoomJoin {\"channelId\":\"bob\",\"channelType\":1000}"));
        assertEquals(View.VISIBLE, single.findViewById(R.id.ecg_chatui_actionbar_detail).getVisibility());
        ChatActivity group = open(ECKChannelType.GROUP.value(), "g1", ChatActivity.class);
        assertEquals(ConversationType.GROUP.value(), group.getIntent().getIntExtra("conversation_type", 0));
        // chat info shows a single chat's partner only, so a group offers no Info
        assertEquals(View.GONE, group.findViewById(R.id.ecg_chatui_actionbar_detail).getVisibility());
        // DRAGON_MATE_COUNTRY opens ChatActivity even with an empty id.
        assertEquals(ConversationType.DRAGON_MATE_COUNTRY.value(),
                open(ECKChannelType.DRAGON_MATE_COUNTRY.value(), "", ChatActivity.class).getIntent().getIntExtra("conversation_type", 0));
    }

    @Test
    public void unreadMessagesOfHiddenTabsShowOnTheirBadges() {
        ChatMainActivity main = open(-1, null, ChatMainActivity.class);
        TabLayout tabs = main.findViewById(R.id.ecg_chatui_chat_tab_layout);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        // Two messages sent with 1 to "7" and one with 2 to "7_wolves" should make tab 0's badge
        // read "2" and tab 1's read "1".
        bob.send(1, "7", "one");
        bob.send(1, "7", "two");
        bob.send(2, "7_wolves", "three");
        await(() -> "2".equals(badge(tabs, 0).getText().toString()) && "1".equals(badge(tabs, 1).getText().toString()));
        assertEquals(View.VISIBLE, badge(tabs, 0).getVisibility());

        // Selecting tab 0 hides its badge, while tab 1 keeps its own.
        tabs.getTabAt(0).select();
        await(() -> badge(tabs, 0).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, badge(tabs, 1).getVisibility());
        bob.close();
    }

    @Test
    public void dragonMateConversationsOpenWithTheirMessagesAndTitles() {
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1, "7", "country mating", MATE);
        bob.send(2, "7_wolves", "alliance mating", MATE);
        // Waits until both mate messages are stored; a null argument makes the query return them
        // from both channels.
        await(() -> ECKDBManager.getInstance().getMessageDB().queryDragonMateMessageList(null).size() == 2);

        // Each mate view lists only its own channel's card: "country mating" here, "alliance
        // mating" in the alliance view.
        ChatActivity country = open(ECKChannelType.DRAGON_MATE_COUNTRY.value(), "", ChatActivity.class);
        assertEquals("Dragon mating", ((TextView) country.findViewById(R.id.ecg_chatui_actionbar_title)).getText().toString());
        assertEquals(Arrays.asList("country mating"), mateCards(country.findViewById(R.id.ecg_chatui_chat_message_list)));
        ChatActivity alliance = open(ECKChannelType.DRAGON_MATE_ALLIANCE.value(), null, ChatActivity.class);
        assertEquals("Alliance dragon mating", ((TextView) alliance.findViewById(R.id.ecg_chatui_actionbar_title)).getText().toString());
        assertEquals(Arrays.asList("alliance mating"), mateCards(alliance.findViewById(R.id.ecg_chatui_chat_message_list)));
        bob.close();
    }

    @Test
    public void liveMateMessagesShowInTheOpenMateViewAndNotInTheCountryList() {
        ChatMainActivity main = open(ECKChannelType.COUNTRY.value(), null, ChatMainActivity.class);
        // Tapping the sub-layout of page 0 opens its dragon-mate chat, the child fragment tagged
        // "tab_sub".
        pages(main).getItem(0).getView().findViewById(R.id.ecg_chatui_tab_sub_layout).performClick();
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1, "7", "live mating", MATE);
        bob.send(1, "7", "plain");
        // The mate message should appear in the sub chat only, and "plain" in the main country
        // chat only.
        RecyclerView mate = chat(main, "tab_sub").findViewById(R.id.ecg_chatui_chat_message_list);
        await(() -> mateCards(mate).equals(Arrays.asList("live mating")));
        RecyclerView country = chat(main, "tab_main").findViewById(R.id.ecg_chatui_chat_message_list);
        // Waits for the country list to have rows before reading them.
        await(() -> country.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("plain"), mateCards(country));
        bob.close();
    }

    @Test
    public void aTapOnAnotherPlayersAvatarShowsThePlayerInTheGame() {
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1000, rig.me, "hi");
        ChatActivity chat = open(ECKChannelType.SINGLE.value(), "bob", ChatActivity.class);
        RecyclerView list = chat.findViewById(R.id.ecg_chatui_chat_message_list);
        // A single row, bob's "hi".
        await(() -> laidOut(list).getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ecg_chatui_message_avatar).performClick();
        // The game is asked to show the sender by id.
        await(() -> game.calls.contains("showPlayer bob"));
        bob.close();
    }

    @Test
    public void theAllianceTabOfAPlayerInNoAllianceOffersToJoinOne() {
        // Empty alliance values in updateUser leave the player in no alliance.
        api.updateUser(rig.me, "Me", "", 7, 1, 1, "en", 3, "", "", 1, "k7");
        ChatMainActivity main = open(ECKChannelType.ALLIANCE.value(), null, ChatMainActivity.class);
        View alliance = chat(main, "tab_main");
        assertEquals(View.GONE, alliance.findViewById(R.id.ecg_chatui_chat_input_bar).getVisibility());
        assertEquals("You are in no alliance yet.", ((TextView) alliance.findViewById(R.id.ecg_chatui_chat_no_alliance_tip)).getText().toString());
        alliance.findViewById(R.id.ecg_chatui_chat_join_alliance).performClick();
        await(() -> game.calls.contains("joinAlliance"));
        // Checks the whole recorded call list as a string: no room join was sent for the alliance
        // channel.
        assertFalse(game.calls.toString().contains("notifyRoomJoin {\"channelType\":2}"));
    }

    /** The game calls showChatActivity; the screen it starts is built from the started intent. */
    private <T extends Activity> T open(int type, String id, Class<T> screen) {
        api.showChatActivity(gameActivity, type, id);
        Intent intent = shadowOf(gameActivity).getNextStartedActivity();
        // Fails when showChatActivity starts a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        await(() -> true);
        return activity;
    }

    private static ChatMainAdapter pages(ChatMainActivity main) {
        return (ChatMainAdapter) ((ViewPager) main.findViewById(R.id.ecg_chatui_chat_view_pager)).getAdapter();
    }

    /** A chat of the shown tab page: its main chat ("tab_main") or its dragon-mate chat ("tab_sub"). */
    private static View chat(ChatMainActivity main, String tag) {
        ViewPager pager = main.findViewById(R.id.ecg_chatui_chat_view_pager);
        // The current page's fragment holds its chats as child fragments, found by tag.
        return pages(main).getItem(pager.getCurrentItem()).getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The texts of a message list: a dragon-mate card's text, or a message's. */
    private static List<String> mateCards(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < laidOut(list).getChildCount(); i++) {
            TextView card = list.getChildAt(i).findViewById(R.id.ecg_chatui_dragon_mate_content);
            // A dragon-mate row has the mate content view; any other row falls back to the message
            // content view, so plain messages are read too.
            texts.add((card != null ? card : (TextView) list.getChildAt(i).findViewById(R.id.ecg_chatui_message_content)).getText().toString());
        }
        return texts;
    }

    private static int tabOf(ChatMainActivity main) {
        TabLayout tabs = main.findViewById(R.id.ecg_chatui_chat_tab_layout);
        // The tab layout's selection has to agree with the shown page.
        assertTrue(tabs.getTabAt(tabs.getSelectedTabPosition()).isSelected());
        return ((ViewPager) main.findViewById(R.id.ecg_chatui_chat_view_pager)).getCurrentItem();
    }

    private static TextView badge(TabLayout tabs, int position) {
        // Each tab uses a custom view that holds its badge.
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.ecg_chatui_tab_badge);
    }
}
