/*
 * Robolectric test of the custom tab's conversation list. A single conversation with a user named
 * Bob is created in the rig, then ChatMainActivity is launched through showCustomTab.
 * listOpenAndDelete finds Bob's row with findRowOrNone and taps it to start ChatActivity. It then
 * swipes the row left with raw touch events to open its menu and taps delete. The test waits for
 * the row to leave the adapter, then checks that the channel is gone from ECKChannelManager and
 * that SwipeLayout no longer caches an open row.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.swipe.SwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.user.ECKUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {
    @Test
    public void customTabListsOpensAndDeletesConversations() throws Exception {
        try (ChatEngineRig rig = new ChatEngineRig()) {
            rig.startSdk(false);
            ECKUserInfo bob = new ECKUserInfo();
            bob.userId = "u2";
            bob.userName = "Bob";
            // Bob is the title that findRowOrNone matches; u2 is the channel id that findChannel
            // matches.
            ECKUserManager.getInstance().updateUserInfo(bob);
            // getChannelController is called only for its effect of registering the single channel
            // for u2; the returned controller is not kept.
            ECKChannelManager.getInstance().getChannelController("u2", ECKChannelType.SINGLE);
            listOpenAndDelete();
        }
    }

    private void listOpenAndDelete() {
        Activity game = Robolectric.setupActivity(Activity.class);
        ChatMainActivity.showCustomTab(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class, intent).setup().get();

        RecyclerView list = main.findViewById(R.id.ecg_chatui_custom_list);
        final ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        // The row appears asynchronously; its index is looked up again after layout instead of
        // being reused from this wait.
        ChatEngineRig.await(() -> findRowOrNone(adapter, "Bob") >= 0);
        // Measure and layout make holders exist for the rows; the 1600 height leaves room for
        // Bob's row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        int row = findRowOrNone(adapter, "Bob");

        // A tap on the conversation opens it.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ecg_chatui_fragment_messages_item_content).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        // A swipe to the left opens its menu, whose delete button deletes it.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The gesture drags along y 10 from x 400 to x 100 over 30 ms: a down, moves of 100 and
        // then 200 pixels, and an up, a 300 pixel swipe to the left.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 10, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 10, 0));
        // SwipeLayout keeps one static cache of the open row; it must hold this row after the
        // swipe and be cleared once the row is deleted.
        assertSame(item, SwipeLayout.getViewCache());
        item.findViewById(R.id.ecg_chatui_fragment_messages_item_delete).performClick();
        // Deletion removes the row asynchronously, so the test waits before checking the channel
        // and the cache.
        ChatEngineRig.await(() -> findRowOrNone(adapter, "Bob") < 0);
        assertNull(findChannel("u2"));
        assertNull(SwipeLayout.getViewCache());
    }

    private static Object findChannel(String id) {
        for (Object c : ECKChannelManager.getInstance().getChannelList()) {
            // Elements are iterated as plain objects and cast to ECKChannelController to read
            // their channel id.
            if (id.equals(((com.lanvetor.channel.ECKChannelController) c).channelInfo.getChannelId())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first row that has a conversation and whose title equals the text,
     * or -1; rows with no conversation are skipped.
     */
    private static int findRowOrNone(ConversationAdapter adapter, String title) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            IConversationView item = adapter.getItem(i);
            // contentEquals compares the String with whatever CharSequence getTitle returns, not
            // only a String.
            if (item.getConversation() != null && title.contentEquals(item.getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
