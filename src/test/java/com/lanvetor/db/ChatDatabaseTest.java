package com.lanvetor.db;

import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.lanvetor.util.TimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    private ChatEngineRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ChatEngineRig();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void messagesChannelsAndUsersAreStoredPerUserAndReadBack() {
        rig.startSdk(false);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1, "7", "one");
        bob.send(1, "7", "two");
        bob.send(1, "7", "three");
        bob.send(1000, rig.me, "private");
        ECKChannelController single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        await(() -> single.channelInfo.getMessageList().size() == 1);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(rig.me + ".db").exists());

        // the engine starts again over the stored data
        ECKChannelManager.getInstance().clear();
        ECKMessageDBApi messages = ECKDBManager.getInstance().getMessageDB();
        ECKChannelInfo country = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY).channelInfo;
        assertEquals("[three, two]", contents(messages.queryMessageListByTime(country, TimeManager.getInstance().getCurrentTimeMS() + 1, 2)));
        List<ECKMessageInfo> older = messages.queryMessageListByTime(country, messages.queryMessageListByTime(country, Long.MAX_VALUE, 2).get(1).serverTime, 10);
        assertEquals("[one]", contents(older));

        ECKChannelController restored = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        restored.loadHistoryMessage(Long.MAX_VALUE, 10);
        ECKMessageInfo privateMessage = restored.channelInfo.getMessageList().get(0);
        assertEquals("private", privateMessage.messageContent);
        assertEquals("bob", privateMessage.sendUserId);
        privateMessage.translatedMessage = "privado";
        assertTrue(messages.updateMessage(restored.channelInfo, privateMessage));
        assertEquals("privado", messages.queryMessageList(restored.channelInfo).get(0).translatedMessage);
        assertTrue(messages.deleteMessage(restored.channelInfo, privateMessage));
        assertTrue(messages.queryMessageList(restored.channelInfo).isEmpty());

        List<String> channels = new ArrayList<>();
        for (ECKChannelInfo info : ECKDBManager.getInstance().getChannelDB().asyncQueryChannelList().blockingGet()) {
            channels.add(info.getChannelType() + ":" + info.getChannelId());
        }
        assertTrue(channels.toString(), channels.contains("1:7") && channels.contains("1000:bob"));

        assertEquals("Name of bob", ECKDBManager.getInstance().getUserDB().queryUser("bob").userName);
        assertEquals("bob", ECKDBManager.getInstance().getUserDB().queryAllianceMembers("wolves").get(0).userId);
        bob.close();
    }

    private static String contents(List<ECKMessageInfo> list) {
        List<String> contents = new ArrayList<>();
        for (ECKMessageInfo info : list) {
            contents.add(info.messageContent);
        }
        return contents.toString();
    }
}
