/*
 * Checks that a sender shielded from the message quick-action menu is listed in
 * ShieldFriendActivity, and that tapping the row's action removes the shield on the server and the
 * row from the list. It reuses QuickActionFactoryTest's helpers to put bob's message on screen and
 * shield him first.
 */
package com.cyvalia.quickaction;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.activity.ShieldFriendActivity;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.quickaction.QuickActionType;
import com.lanvetor.ChatEngineRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShieldListTest {

    @Test
    public void shieldedSenderIsListedUntilUnshielded() throws Exception {
        try (ChatEngineRig rig = new ChatEngineRig()) {
            TextView content = QuickActionFactoryTest.showMessageFromBob(rig);
            QuickActionFactoryTest.click(content, QuickActionType.SHIELD);
            ChatEngineRig.await(() -> rig.server.shieldsOf(rig.me).contains("bob"));

            ShieldFriendActivity shieldList = Robolectric.setupActivity(ShieldFriendActivity.class);
            RecyclerView list = shieldList.findViewById(R.id.ecg_chatui_friend_list);
            FriendAdapter adapter = (FriendAdapter) list.getAdapter();
            // Exactly one row, since bob is the only user shielded.
            assertEquals(1, adapter.getItemCount());
            assertEquals("bob", adapter.getItem(0).getFriendId());

            // RecyclerView creates view holders only after measure and layout; without these two
            // calls findViewHolderForAdapterPosition(0) returns null.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ecg_chatui_friend_item_action).performClick();
            ChatEngineRig.await(() -> !rig.server.shieldsOf(rig.me).contains("bob"));
            // Read after the server change is seen, so the adapter has to drop the row on its own,
            // with no reopening of the screen.
            assertEquals(0, adapter.getItemCount());
            assertTrue(rig.server.shieldsOf(rig.me).isEmpty());
        }
    }
}
