/*
 * Robolectric tests for the group screens: the chat info screen of a single conversation and the
 * add button of the main screen. Each test drives the friend picker and checks what reaches
 * rig.server. start seeds the SDK with two known friends. pickFriends builds FriedChoiceActivity
 * from a captured request intent, taps its rows and returns its result intent. clickRow lays a
 * list out so its holders exist before a tap. Results are fed back with receiveResult, after which
 * the tests poll the server's groups map and the channel controllers for the new group's members,
 * name and membership.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.user.ECKUserManager;

import org.junit.Test;

import chatserver.ScreensStandIn;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Test
    public void chatInfoShowsMemberAndSettingsAndAddingAMemberCreatesAGroup() throws Exception {
        // start returns a rig whose SDK is running and whose user manager already knows both
        // friends.
        try (ChatEngineRig rig = start()) {
            Activity game = Robolectric.setupActivity(Activity.class);
            ChatInfoActivity.showActivity(game, "bob", ConversationType.SINGLE.value());
            ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            RecyclerView members = info.findViewById(R.id.ecg_chatui_chat_info_member_list);
            final BaseQuickAdapter memberAdapter = (BaseQuickAdapter) members.getAdapter();
            // Two member rows are expected: the chat partner and, at position 1, the add tile that
            // clickRow taps below.
            ChatEngineRig.await(() -> memberAdapter.getItemCount() == 2);
            RecyclerView settings = info.findViewById(R.id.ecg_chatui_chat_info_setting_list);
            // The first settings item is read straight from the adapter's data as the string
            // Shield, not from a row view.
            assertEquals("Shield", ((BaseQuickAdapter) settings.getAdapter()).getItem(0));

            // The add tile opens the picker without bob; carol is picked.
            clickRow(members, 1);
            // getNextStartedActivityForResult pops the picker request and keeps the intent that
            // the result must be matched against.
            ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
            // pickFriends asserts that the picker lists exactly the given ids, so the partner
            // already in the chat must be left out for a count of one.
            Intent result = pickFriends(pick.intent, "carol");
            shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, result);
            ChatEngineRig.await(() -> rig.server.groups.size() == 1);
            Map<String, Object> group = rig.server.groups.values().iterator().next();
            // The order is asserted as a list: the current user first, then the picked friend,
            // then the partner of the single chat.
            assertEquals(Arrays.asList(rig.me, "carol", "bob"), group.get("members"));
        }
    }

    @Test
    public void mainScreenCreatesAGroupWithPickedFriendsThenItIsRenamedAndQuit() throws Exception {
        try (ChatEngineRig rig = start(); ScreensStandIn screens = ScreensStandIn.install(rig.server)) {
            Activity game = Robolectric.setupActivity(Activity.class);
            ChatMainActivity.showCustomTab(game);
            ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            main.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            // A for-result start is also recorded as a plain started activity, so this call pops
            // the same intent and leaves the queue empty for the chat intent awaited below.
            assertEquals(pick.intent, shadowOf(main).getNextStartedActivity());
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, pickFriends(pick.intent, "bob", "carol"));

            // The created group opens for its creator.
            ChatEngineRig.await(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // The server holds exactly one group at this point, so the first key is the id of the
            // created group.
            final String groupId = (String) rig.server.groups.keySet().iterator().next();
            final ECKChannelController channel = ECKChannelManager.getInstance().getChannelController(groupId, ECKChannelType.GROUP);
            // Members are compared as sets because the test asserts no order for the channel's
            // member list.
            assertEquals(new HashSet<>(Arrays.asList(rig.me, "bob", "carol")), new HashSet<>(channel.channelInfo.memberUids));

            // The group is reached through the conversation API, and the recipient of a group
            // conversation is cast to IGroup.
            IGroup group = (IGroup) ChatApiManager.getInstance().getConversation()
                    .queryConversation(groupId, ConversationType.GROUP.value()).getRecipient().getRecipient();
            group.renameGroup("Den");
            // renameGroup completes asynchronously, and both the channel info and the server
            // record must end up with the new name.
            ChatEngineRig.await(() -> "Den".equals(channel.channelInfo.groupName));
            assertEquals("Den", rig.server.groups.get(groupId).get("name"));

            group.quiteGroup();
            // Quitting removes the controller from the manager's channel list and the current user
            // from the server's members, while the group record stays on the server.
            ChatEngineRig.await(() -> !ECKChannelManager.getInstance().getChannelList().contains(channel));
            assertFalse(((List<?>) rig.server.groups.get(groupId).get("members")).contains(rig.me));
        }
    }

    /** Starts the SDK with two known friends, bob and carol. */
    private static ChatEngineRig start() throws Exception {
        ChatEngineRig rig = new ChatEngineRig();
        rig.startSdk(false);
        // Each friend's user name is set to its id.
        for (String id : new String[]{"bob", "carol"}) {
            ECKUserInfo user = new ECKUserInfo();
            user.userId = id;
            user.userName = id;
            ECKUserManager.getInstance().updateUserInfo(user);
        }
        return rig;
    }

    /** Runs the friend picker of the intent, taps the friends, confirms; returns its result. */
    private static Intent pickFriends(Intent intent, String... ids) {
        // The picker is built from the intent the screen under test started, so that intent's
        // extras decide which friends it lists.
        FriedChoiceActivity choice = Robolectric.buildActivity(FriedChoiceActivity.class, intent).setup().get();
        RecyclerView list = choice.findViewById(R.id.ecg_chatui_friend_list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        assertEquals(ids.length, adapter.getItemCount());
        for (int i = 0; i < ids.length; i++) {
            // Rows 0 to ids.length - 1 are tapped; with the count check above, this selects every
            // listed friend.
            clickRow(list, i);
        }
        // The action bar add button confirms, and the picked ids come back as a string list under
        // extra_result.
        choice.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // Compared as sets because the picker may return the ids in its own order.
        assertEquals(new HashSet<>(Arrays.asList(ids)), new HashSet<>(shadowOf(choice).getResultIntent().getStringArrayListExtra("extra_result")));
        return shadowOf(choice).getResultIntent();
    }

    private static void clickRow(RecyclerView list, int position) {
        // Measure and layout at a fixed 480 by 800 size make the RecyclerView create holders;
        // without them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
