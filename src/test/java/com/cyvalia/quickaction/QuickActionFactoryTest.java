package com.cyvalia.quickaction;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvalia.data.model.impl.message.BaseMessage;
import com.cyvalia.translate.impl.TranslateApiImpl;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.ECKDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import standin.translate.TranslateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuickActionFactoryTest {

    @Test
    public void eachQuickActionOfAMessageReachesItsResult() throws Exception {
        TranslateServer translate = new TranslateServer();
        // System properties are JVM-wide, so this URL stays set for later tests in the same
        // process unless they set their own, as TranslateApiImplTest does.
        System.setProperty(TranslateApiImpl.TRANSLATE_URL, translate.start());
        // try-with-resources closes the rig before the finally block stops the translate server.
        try (ChatEngineRig rig = new ChatEngineRig()) {
            final TextView content = showMessageFromBob(rig);

            // The clipboard is read right after the click with no await, so the copy has to be
            // done by the time the click returns.
            click(content, QuickActionType.COPY);
            ClipboardManager clipboard = content.getContext().getSystemService(ClipboardManager.class);
            assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // The translation is stored with the message and shown under it.
            click(content, QuickActionType.TRANSLATE);
            // The content view ends up showing the original text, a newline, then the translation
            // "[en] hello".
            ChatEngineRig.await(() -> "hello\n[en] hello".equals(content.getText().toString()));
            ECKChannelController single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
            // Takes the last stored row, the same index showMessageFromBob used for the message on
            // screen, because bob sent only this one message.
            List<ECKMessageInfo> stored = ECKDBManager.getInstance().getMessageDB().queryMessageList(single.channelInfo);
            assertEquals("[en] hello", stored.get(stored.size() - 1).translatedMessage);

            // The menu offers unshield once the sender is shielded.
            click(content, QuickActionType.SHIELD);
            // shieldsOf(rig.me) is the local user's shield set as the server holds it, so this
            // waits for the request to land there.
            ChatEngineRig.await(() -> rig.server.shieldsOf(rig.me).contains("bob"));
            // Each click reopens the menu, so once bob is shielded the same content view offers
            // UNSHIELD; before that, click would throw "no quick action".
            click(content, QuickActionType.UNSHIELD);
            ChatEngineRig.await(() -> rig.server.shieldsOf(rig.me).isEmpty());

            click(content, QuickActionType.REPORT_PHOTO);
            click(content, QuickActionType.REPORT_MESSAGE);
            // Two reports are expected, one for REPORT_PHOTO and one for REPORT_MESSAGE.
            ChatEngineRig.await(() -> rig.server.reports.size() == 2);

            click(content, QuickActionType.BAN);
            ChatEngineRig.await(() -> rig.server.isBanned("bob"));
            // a day's ban ends in a day on the server
            assertEquals(24 * 60 * 60 * 1000, rig.server.bans.get("bob") - System.currentTimeMillis(), 60 * 1000);
            click(content, QuickActionType.UNBAN);
            ChatEngineRig.await(() -> !rig.server.isBanned("bob"));
        } finally {
            translate.stop();
        }
    }

    @Test
    public void eachQuickActionTypeHasItsOwnValue() {
        for (QuickActionType type : QuickActionType.values()) {
            // Round-trips every constant through value() and fromInt; if two constants shared a
            // value, fromInt would give back the same one for both and one assertion would fail.
            assertEquals(type, QuickActionType.fromInt(type.value()));
        }
    }

    /** Starts the SDK, lets bob send "hello" to me and shows it in a message view. */
    static TextView showMessageFromBob(ChatEngineRig rig) {
        rig.startSdk(false);
        // Peer is an inner class of ChatEngineRig, so each peer is tied to this rig and its
        // server.
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1000, rig.me, "hello");
        final ECKChannelController single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        // Waits until bob's message reaches the channel before building the view, because the list
        // is read right after.
        ChatEngineRig.await(() -> !single.channelInfo.getMessageList().isEmpty());
        List<ECKMessageInfo> messages = single.channelInfo.getMessageList();
        Activity activity = Robolectric.setupActivity(Activity.class);
        MessageItemView view = new MessageItemView(activity);
        activity.setContentView(view);
        // Binds the newest message in the channel, wrapped as a BaseMessage.
        view.setMessage(BaseMessage.wrap(messages.get(messages.size() - 1)));
        // The content TextView is what click taps to open the menu and what the translation check
        // reads.
        return view.findViewById(R.id.ecg_chatui_message_content);
    }

    /** Taps the message and then the action in its quick-action menu. */
    static void click(TextView content, QuickActionType type) {
        content.performClick();
        // Robolectric's shadow application records shown popups, and the latest one is the menu
        // the tap just opened; if none was shown this is null and the next line throws.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) popup.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Compares by identity: menu items carry the enum constant itself as their tag.
            if (menu.getChildAt(i).getTag() == type) {
                menu.getChildAt(i).performClick();
                // Every action has to dismiss the menu, so the next click opens a fresh one.
                assertTrue(!popup.isShowing());
                return;
            }
        }
        // Fails when the menu does not currently offer the type, e.g. UNSHIELD before a shield.
        throw new AssertionError("no quick action " + type);
    }
}
