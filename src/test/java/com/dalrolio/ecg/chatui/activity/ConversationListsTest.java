/*
 * Robolectric UI tests for the chat conversation lists. They run against a ChatEngineRig whose SDK
 * is started before any screen is built. The first test launches ChatMainActivity through the
 * intent that showCustomTab starts from a plain host activity. It waits for the custom list to
 * fill, then uses open to tap entry rows chosen by view-model class and to build the activity each
 * tap started. The second test checks that a ConversationFragment replaced on the back stack fills
 * its messages list again once it is popped back.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CustomListItem;
import com.lanvetor.ChatEngineRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationListsTest {

    @Test
    public void customTabEntriesOpenTheModAndBlockLists() throws Exception {
        // try-with-resources closes the rig even when an assertion fails, so no test leaves it
        // open for the next.
        try (ChatEngineRig rig = new ChatEngineRig()) {
            rig.startSdk(false);
            Activity game = Robolectric.setupActivity(Activity.class);
            ChatMainActivity.showCustomTab(game);
            // The activity is built from the intent the host recorded as started, so it receives
            // the same extras a real launch would carry.
            ChatMainActivity main = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            RecyclerView list = main.findViewById(R.id.ecg_chatui_custom_list);
            final ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
            // The custom list fills asynchronously, so the test waits for at least four rows
            // before either entry row is looked up.
            ChatEngineRig.await(() -> adapter.getItemCount() >= 4);

            // Each open call pops the next started intent from main, so the mod entry is opened
            // before the block entry and each intent is matched with its own screen.
            Activity mod = open(main, list, CustomListItem.ModItem.class, ModConversationActivity.class);
            assertEquals("Mod", ((TextView) mod.findViewById(R.id.ecg_chatui_actionbar_title)).getText().toString());
            Activity block = open(main, list, BlockConversationItem.class, BlockConversationActivity.class);
            assertNotNull(block.findViewById(R.id.ecg_chatui_fragment_container));
        }
    }

    @Test
    public void listReplacedOnTheBackStackShowsItsRowsAgainWhenPoppedBack() throws Exception {
        try (ChatEngineRig rig = new ChatEngineRig()) {
            rig.startSdk(false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            FragmentManager fragments = main.getSupportFragmentManager();
            fragments.beginTransaction().add(android.R.id.content, ConversationFragment.newInstance()).commitNow();
            // This first wait proves the list had rows before the swap, so the wait after popping
            // checks a recreated view that fills again.
            ChatEngineRig.await(() -> ((RecyclerView) main.findViewById(R.id.ecg_chatui_messages_list)).getAdapter().getItemCount() >= 1);
            // Replaced on the back stack, then popped back: its new view is queried again.
            fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            // executePendingTransactions runs the replace now, so the fragment's view is torn down
            // before popBackStackImmediate brings it back.
            fragments.executePendingTransactions();
            fragments.popBackStackImmediate();
            ChatEngineRig.await(() -> ((RecyclerView) main.findViewById(R.id.ecg_chatui_messages_list)).getAdapter().getItemCount() >= 1);
        }
    }

    /** Taps the entry row of that type; returns the list screen it opened, with its list shown. */
    private static Activity open(Activity main, RecyclerView list, Class<?> entry, Class<? extends Activity> screen) {
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        // RecyclerView creates view holders only after measure and layout; the fixed 480 by 1600
        // size makes holders exist for the entry rows so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Every row whose item is an instance of entry is clicked; there is no break, so with one
        // matching row exactly one activity start is recorded.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (entry.isInstance(adapter.getItem(i))) {
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ecg_chatui_fragment_messages_item_content).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        ChatEngineRig.await(() -> true);
        RecyclerView conversations = opened.findViewById(R.id.ecg_chatui_messages_list);
        // The opened screen must have a messages list whose adapter holds zero rows; a missing
        // view or adapter fails here with an exception.
        assertEquals(0, conversations.getAdapter().getItemCount());
        return opened;
    }
}
