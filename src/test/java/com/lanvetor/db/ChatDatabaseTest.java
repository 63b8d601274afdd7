/*
 * Tests the per-user chat database. It checks that received messages, channels and users are
 * stored and read back, and that asynchronous calls touch the database only when subscribed. It
 * also checks where the file lands when storage permission is granted, and that a version 19
 * database is upgraded with its messages kept. All tests but the upgrade one start the SDK first;
 * the upgrade test writes an old database at the SDK's own path before starting it.
 */
package com.lanvetor.db;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.lanvetor.db.api.ECKUserDBApi;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.util.TimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The private message is sent last, and the wait below is on bob's single chat.
        bob.send(1000, rig.me, "private");
        ECKChannelController single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        await(() -> single.channelInfo.getMessageList().size() == 1);
        // Without the storage permission, the database is a file named after the user under the
        // app's database path.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(rig.me + ".db").exists());

        // the engine starts again over the stored data
        ECKChannelManager.getInstance().clear();
        // The reads below go straight to the database, after the in-memory channels have been
        // cleared.
        ECKMessageDBApi messages = ECKDBManager.getInstance().getMessageDB();
        ECKChannelInfo country = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY).channelInfo;
        // A bound just past now returns at most 2 messages before it, newest first: three, then
        // two.
        assertEquals("[three, two]", contents(messages.queryMessageListByTime(country, TimeManager.getInstance().getCurrentTimeMS() + 1, 2)));
        // Using the second-newest message's serverTime as the bound leaves only older messages, so
        // the bound itself is excluded and only one is returned.
        List<ECKMessageInfo> older = messages.queryMessageListByTime(country, messages.queryMessageListByTime(country, Long.MAX_VALUE, 2).get(1).serverTime, 10);
        assertEquals("[one]", contents(older));

        ECKChannelController restored = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        // A new controller has to load its messages from the database.
        restored.loadHistoryMessage(Long.MAX_VALUE, 10);
        ECKMessageInfo privateMessage = restored.channelInfo.getMessageList().get(0);
        assertEquals("private", privateMessage.messageContent);
        assertEquals("bob", privateMessage.sendUserId);
        privateMessage.translatedMessage = "privado";
        // The translation set on the object is written by updateMessage and read back from the
        // stored row.
        assertTrue(messages.updateMessage(restored.channelInfo, privateMessage));
        assertEquals("privado", messages.queryMessageList(restored.channelInfo).get(0).translatedMessage);
        assertTrue(messages.deleteMessage(restored.channelInfo, privateMessage));
        assertTrue(messages.queryMessageList(restored.channelInfo).isEmpty());

        List<String> channels = new ArrayList<>();
        // blockingGet subscribes and waits; each channel is listed as type:id, so 1:7 is the
        // country channel and 1000:bob the private chat.
        for (ECKChannelInfo info : ECKDBManager.getInstance().getChannelDB().asyncQueryChannelList().blockingGet()) {
            channels.add(info.getChannelType() + ":" + info.getChannelId());
        }
        assertTrue(channels.toString(), channels.contains("1:7") && channels.contains("1000:bob"));

        // The user table holds bob with the name and alliance his peer login sent.
        assertEquals("Name of bob", ECKDBManager.getInstance().getUserDB().queryUser("bob").userName);
        assertEquals("bob", ECKDBManager.getInstance().getUserDB().queryAllianceMembers("wolves").get(0).userId);
        bob.close();
    }

    @Test
    public void asyncCallsReachTheDatabaseWhenSubscribed() {
        rig.startSdk(false);
        ECKUserDBApi users = ECKDBManager.getInstance().getUserDB();
        // These Singles are made before carol exists, yet must see her, so the query runs at
        // subscription rather than at creation.
        Single<ECKUserInfo> carolLater = users.asyncQueryUser("carol");
        Single<List<ECKUserInfo>> bearsLater = users.asyncQueryAllianceMembers("bears");
        ECKUserInfo carol = new ECKUserInfo();
        carol.userId = "carol";
        carol.userName = "Carol";
        carol.allianceId = "bears";
        Single<Boolean> insertUser = users.asyncInsertUser(carol);
        // Creating the insert Single writes nothing yet.
        assertNull(users.queryUser("carol"));
        assertTrue(insertUser.blockingGet());
        assertEquals("Carol", carolLater.blockingGet().userName);
        assertEquals("carol", bearsLater.blockingGet().get(0).userId);
        carol.userName = "Caroline";
        Single<Boolean> updateUser = users.asyncUpdateUser(carol);
        // Likewise, the update applies only when blockingGet subscribes.
        assertEquals("Carol", users.queryUser("carol").userName);
        assertTrue(updateUser.blockingGet());
        assertEquals("Caroline", users.queryUser("carol").userName);

        ECKMessageDBApi messages = ECKDBManager.getInstance().getMessageDB();
        ECKChannelInfo country = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY).channelInfo;
        Single<List<ECKMessageInfo>> all = messages.asyncQueryMessageList(country);
        Single<List<ECKMessageInfo>> newest = messages.asyncQueryMessageListByTime(country, Long.MAX_VALUE, 10);
        // A range from Long.MAX_VALUE down to 0 covers every stored message.
        Single<List<ECKMessageInfo>> inRange = messages.asyncQueryMessageListByTimeRange(country, Long.MAX_VALUE, 0);
        Single<List<ECKMessageInfo>> mates = messages.asyncQueryDragonMateMessageList(country);
        // The mate queries return only DRAGONMATE messages, so only mate appears.
        Single<List<ECKMessageInfo>> newestMates = messages.asyncQueryDragonMateMessageListByTime(country, -1, 10);
        ECKMessageInfo hello = message("m1", "hello", ECKMessageShowType.NORMAL);
        Single<Boolean> insert = messages.asyncInsertMessage(country, hello);
        Single<Boolean> insertArray = messages.asyncInsertMessageList(country, new ECKMessageInfo[]{message("m2", "hi", ECKMessageShowType.NORMAL)});
        Single<Boolean> insertList = messages.asyncInsertMessageList(country, Arrays.asList(message("m3", "mate", ECKMessageShowType.DRAGONMATE)));
        // None of the three inserts has run yet, so the channel reads as empty.
        assertEquals("[]", contents(messages.queryMessageList(country)));
        assertTrue(insert.blockingGet() && insertArray.blockingGet() && insertList.blockingGet());
        assertTrue(contents(all.blockingGet()).contains("hello"));
        assertTrue(contents(newest.blockingGet()).contains("hi"));
        assertTrue(contents(inRange.blockingGet()).contains("hello"));
        assertEquals("[mate]", contents(mates.blockingGet()));
        assertEquals("[mate]", contents(newestMates.blockingGet()));

        hello.translatedMessage = "bonjour";
        Single<Boolean> update = messages.asyncUpdateMessage(country, hello);
        Single<Boolean> delete = messages.asyncDeleteMessage(country, hello);
        // Newest first, hello has the smallest serverTime of the three and sits at index 2; it is
        // still untranslated because the update has not been subscribed.
        assertNull(messages.queryMessageListByTime(country, Long.MAX_VALUE, 10).get(2).translatedMessage);
        assertTrue(update.blockingGet());
        assertEquals("bonjour", messages.queryMessageListByTime(country, Long.MAX_VALUE, 10).get(2).translatedMessage);
        assertTrue(delete.blockingGet());
        // After the delete, only mate and hi remain, newest first.
        assertEquals("[mate, hi]", contents(messages.queryMessageListByTime(country, Long.MAX_VALUE, 10)));
    }

    @Test
    public void withTheStoragePermissionTheDatabaseStaysInTheAppsOwnFiles() {
        Application app = RuntimeEnvironment.getApplication();
        // Even with write permission granted and external storage mounted, the SDK keeps the
        // database under the app's files directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        rig.startSdk(false);
        String path = DBManager.getInstance().getHelper().getDatabaseName();
        // The path is filesDir, then the user id, then database/chat_service.db.
        assertEquals(new File(app.getFilesDir(), rig.me + "/database/chat_service.db").getPath(), path);
        assertTrue(new File(path).exists());
    }

    @Test
    public void anUpgradeFromVersion19RenamesEveryChatTableThatExists() {
        // The old database is written at the file the SDK uses for this user, so the SDK opens it
        // on start.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(rig.me + ".db"), null);
        old.execSQL("CREATE TABLE User(dataVersion INT4 DEFAULT 19, userId TEXT PRIMARY KEY , userName TEXT , allianceId TEXT , allianceShortName TEXT , extra TEXT , allianceRank INTEGER DEFAULT -1 , serverId INTEGER DEFAULT -1 , headPicUrl TEXT , cityLevel INTEGER DEFAULT -1 , lordLevel INTEGER DEFAULT -1 , lastUpdateTime INTEGER DEFAULT 0 , userLanguage TEXT )");
        old.execSQL("CREATE TABLE Channel(dataVersion INT4 DEFAULT 19, ChannelType INTEGER , ChannelId TEXT , roomId TEXT NOT NULL PRIMARY KEY , memberUids TEXT , ChatRoomOwner TEXT , CustomName TEXT , LatestTime INTEGER DEFAULT -1 , previousSynMaxCreateTime INTEGER DEFAULT -1 , Draft TEXT , DraftTime INTEGER DEFAULT -1 , isDeleted INTEGER DEFAULT 1 )");
        // carol's chat never got a message, so it has no chat table to rename
        for (String peer : new String[]{"carol", "bob"}) {
            old.execSQL("INSERT INTO Channel(ChannelType, ChannelId, roomId) VALUES (1000, ?, ?)",
                    new Object[]{peer, new ECKChannelInfo(peer, ECKChannelType.SINGLE).getRoomId()});
        }
        // Only bob's chat has a message table, named after its channel type and id.
        old.execSQL("CREATE TABLE Chat_1000_bob(CreateTime INTEGER DEFAULT 0, serverUUid TEXT, localMessageUuid TEXT, ChannelId TEXT, ChannelType INTEGER, SenderId TEXT, Contents TEXT, "
                + "gameType INTEGER DEFAULT 0, showType INTEGER DEFAULT 0, appExtra TEXT, Status INTEGER DEFAULT 0, OriginalLang TEXT, TranslatedLang TEXT, TranslateMsg TEXT)");
        old.execSQL("INSERT INTO Chat_1000_bob(CreateTime, serverUUid, ChannelId, ChannelType, SenderId, Contents) VALUES (1000, 'b1', 'bob', 1000, 'bob', 'kept')");
        // Stamping the file as version 19 is what makes the SDK treat it as an old database when
        // it opens the file.
        old.setVersion(19);
        old.close();

        rig.startSdk(false);
        ECKChannelInfo bob = new ECKChannelInfo("bob", ECKChannelType.SINGLE);
        // After the upgrade, bob's old message is still readable through the message API.
        assertEquals("[kept]", contents(ECKDBManager.getInstance().getMessageDB().queryMessageList(bob)));
    }

    private static ECKMessageInfo message(String uuid, String content, ECKMessageShowType showType) {
        ECKMessageInfo message = new ECKMessageInfo();
        message.messageUuid = uuid;
        message.channelId = "7";
        message.channelType = ECKChannelType.COUNTRY;
        message.sendUserId = "bob";
        message.messageContent = content;
        message.showType = showType;
        // charAt(1) adds the digit's character code, so m1, m2 and m3 get now+49, now+50 and
        // now+51 ms and sort in uuid order.
        message.serverTime = TimeManager.getInstance().getCurrentTimeMS() + uuid.charAt(1);
        return message;
    }

    private static String contents(List<ECKMessageInfo> list) {
        List<String> contents = new ArrayList<>();
        for (ECKMessageInfo info : list) {
            contents.add(info.messageContent);
        }
        return contents.toString();
    }
}
