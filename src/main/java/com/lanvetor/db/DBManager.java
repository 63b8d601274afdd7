/*
 * Wraps the app's user, channel and chat content providers behind a process-wide singleton,
 * sending every read and write through a ContentResolver to content URIs built from the package
 * name, a provider tag and a table path. initDB must run first with a Context, which it stores and
 * reuses; openDatabase and the static initDatabase re-run it later, after at most one storage
 * permission request whose answer returns through onRequestPermissionsResult. Most public methods
 * first check isDBAvailable, which needs both the initialized flag and a resolver. Channel rows
 * live under the Channel path, each channel's messages under a path built from its id, type value
 * and room id, and message inserts can advance the channel's lastMessageTime and rewrite its row.
 */
package com.lanvetor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageStatu;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.util.PermissionManager;
import com.dalrolio.chat.log.SDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DBManager {
    private static DBManager instance;
    /**
     * Stored by initDB and reused by openDatabase when it re-initializes and by getUri for the
     * package name, so the first initDB call must pass a real Context.
     */
    private Context context;
    private ContentResolver contentResolver;
    private DBHelper helper;
    private static boolean nullTracked;
    private static boolean notopenTracked;

    private static boolean initDatabaseParam; // isCheckInit of the initDatabase call waiting for storage permission
    private static boolean isInited; // false is db uninitialized
    /**
     * True only while openDatabase runs; isDBAvailable reads it.
     */
    private static boolean isIniting;

    /**
     * Set by the first permission request and never cleared, so storage permission is requested at
     * most once per process.
     */
    private static boolean attemptedGetStoragePermissionsBefore;

    public static final String ALL = "all";
    public static final String CHAT_LATEST_TIME = "getChatLatestTime";

    private DBManager() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers share one
     * DBManager.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    public static boolean needGetStoragePermissions() {
        // Returns false once a request has been made, even if it was denied, which lets
        // openDatabase continue without the permission afterwards.
        return !PermissionManager.isExternalStoragePermissionsAvaiable() && !attemptedGetStoragePermissionsBefore;
    }

    private static void getStoragePermissions(boolean isCheckInit) {
        attemptedGetStoragePermissionsBefore = true;
        // Remembered so onRequestPermissionsResult can replay the deferred openDatabase call with
        // the same argument.
        initDatabaseParam = isCheckInit;
        PermissionManager.getInstance().getDBStoragePermission();
    }

    /**
     * Passing forceInit as true skips the permission check and initializes at once.
     */
    public static void initDatabase(boolean isCheckInit, boolean forceInit) {
        // check permissions
        getInstance().openDatabase(isCheckInit, forceInit);
    }

    public void initDB(Context context) {
        try {
            this.context = context;
            this.contentResolver = context.getContentResolver();
            helper = DBHelper.getInstance(context);
            UserContentProvider.init(context);
            ChatContentProvider.init(context);
            ChannelContentProvider.init(context);
            // Set last, so it becomes true only if the helper and all three providers initialized
            // without throwing; any exception is swallowed and leaves the flag unchanged.
            isInited = true;
        } catch (Exception e) {

        }
    }

    /**
     * Returns false only when it deferred to a permission request; otherwise true, even if initDB
     * failed silently.
     */
    public boolean openDatabase(boolean isCheckInit, boolean forceInit)
    {
        isIniting = true;
        if(!forceInit) {
            if(needGetStoragePermissions())
            {
                getStoragePermissions(isCheckInit);
                isIniting = false;
                return false;
            }
        }
        // With isCheckInit, an open database is closed first so the init below runs again instead
        // of being skipped.
        if (isCheckInit && getInstance().isDBAvailable()) {
            getInstance().closeDB();
        }
        if (!getInstance().isDBAvailable())
            getInstance().initDB(context);
        isIniting = false;
        return true;
    }

    /**
     * Does nothing when already unavailable; otherwise releases the helper and clears isInited,
     * which makes isDBAvailable false until the next initDB although the resolver is kept.
     */
    public void closeDB() {
        if (!isDBAvailable()) {
            return;
        }
        try {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            isInited = false;
        } catch (Exception e) {
        }
    }

    /**
     * Available means both that initDB completed and that a resolver is held.
     */
    public boolean isDBAvailable() {
        if (!isInited) {
            return false;
        }
        boolean avaiable = (contentResolver != null);
        if(!avaiable){
            if (contentResolver == null) {
                if(isInited && !isIniting) {
                    if (!nullTracked) {
                        nullTracked = true;
                    }
                }
            }else {
                if(!isIniting) {
                    if (!notopenTracked) {
                        notopenTracked = true;
                    }
                }
            }
        }

        return avaiable;
    }

    /**
     * Replays the deferred init with the remembered isCheckInit; because the request flag is now
     * set, the permission check passes whatever the user chose.
     */
    public void onRequestPermissionsResult()
    {
        initDatabase(initDatabaseParam, false);
    }

    public DBHelper getHelper() {
        return helper;
    }

    /********************* Channel operate **********************/

    public ArrayList<ECKChannelInfo> getAllChannel() {
        // Does not check isDBAvailable first; a null resolver throws inside the try, which logs it
        // and returns an empty list.
        ArrayList<ECKChannelInfo> channels = new ArrayList<ECKChannelInfo>();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(getUri("ChannelContentProvider", "Channel"), null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    channels.add(new ECKChannelInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("ECKChannelInfo", "getAllChannel", e);
        } finally {
            closeCursor(cursor);
        }
        return channels;
    }


    public ECKChannelInfo getChannel(String channelId, ECKChannelType channelType) {
        // Returns null for an empty id or a type value of -1, and also when no row matches or the
        // query throws.
        if (TextUtils.isEmpty(channelId) || channelType.value() == -1)
            return null;
        Cursor cursor = null;
        try {
            // The type is inlined as an integer and the id bound as an argument, e.g. "ChannelId =
            // ? AND ChannelType = 3".
            String selection = String.format(Locale.US, "%s = ? AND %s = %d", "ChannelId", "ChannelType",
                    channelType.value());
            cursor = contentResolver.query(getUri("ChannelContentProvider", "Channel"),
                    ECKChannelInfo.getSelectArrays(), selection, new String[]{channelId}, null);
            if (null != cursor && cursor.moveToFirst()) {
                return new ECKChannelInfo(cursor);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return null;

    }

    public void deleteChannel(ECKChannelInfo channel) {
        // Skipped for a null channel, a negative type value or an empty id.
        if (channel == null || channel.getChannelType().value() < 0 || StringUtils.isEmpty(channel.getChannelId())) {
            return;
        }
        if (isDBAvailable()) {
            try {
                // Type, id and room id must all match, so a channel with the same id in another
                // room is kept.
                String selection = String.format(Locale.US, "%s = %d AND %s = ? AND %s = ? ", "ChannelType", channel.getChannelType().value(), "ChannelId",
                        "roomId");
                String[] selectionArgs = new String[]{String.valueOf(channel.getChannelId()), String.valueOf(channel.getRoomId())};
                contentResolver.delete(getUri("ChannelContentProvider", "Channel"), selection, selectionArgs);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param isNotIn  false means in the condition, true means not in.
     */
    public int getChannelUnreadMessageCount(ECKChannelInfo channel, long readTime, boolean isNotIn) {
        // Negative read times are clamped to 0, so every message with a positive CreateTime counts
        // as unread.
        if (readTime <= 0) {
            readTime = 0;
        }
        // Country channels always report 0.
        if (channel.getChannelType() == ECKChannelType.COUNTRY) return 0;
        String conditionGameType = "";
        Cursor cursor = null;

        try {
            String selection = String.format(Locale.US, "%s > '%d'", "CreateTime", readTime);
            if (channel.getChannelType() == ECKChannelType.COUNTRY) {
                List<Integer> list = ECKGlobalConfig.getInstance().getCountryNormalMessageTypes();
                if (list != null && list.size() > 0) {
                    String inConStr = "";
                    for (Integer gameType : list) {
                        if (StringUtils.isNotEmpty(inConStr)) {
                            inConStr += ",";
                        }
                        inConStr += gameType;
                    }
                    if (isNotIn) {
                        conditionGameType = "gameType" + " not in (" + inConStr + ")";
                    } else {
                        conditionGameType = "gameType" + " in (" + inConStr + ")";
                    }
                }
            } else if (channel.getChannelType() == ECKChannelType.ALLIANCE) {
                // The alliance message types are joined with commas; for example types [1,2],
                // readTime 500 and isNotIn false give "CreateTime > '500' AND gameType in (1,2)".
                // A null or empty list leaves only the time filter.
                List<Integer> list = ECKGlobalConfig.getInstance().getAllianceNormalMessageTypes();
                if (list != null && list.size() > 0) {
                    String inConStr = "";
                    for (Integer gameType : list) {
                        if (StringUtils.isNotEmpty(inConStr)) {
                            inConStr += ",";
                        }
                        inConStr += gameType;
                    }
                    if (isNotIn) {
                        conditionGameType = "gameType" + " not in (" + inConStr + ")";
                    } else {
                        conditionGameType = "gameType" + " in (" + inConStr + ")";
                    }
                }
            }

            if (!StringUtils.isEmpty(conditionGameType)) {
                selection += " AND " + conditionGameType;
            }

            // The count is the number of matching rows in the channel's chat table; any exception
            // yields 0.
            cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)), null, selection, null, null);
            if (null != cursor
                    && cursor.moveToFirst() && cursor.getCount() > 0) {
                return cursor.getCount();
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    public void updateChannel(ECKChannelInfo channel) {
        if (channel == null || channel.getChannelType().value() < 0 || StringUtils.isEmpty(channel.getChannelId())) {
            return;
        }
        if (isDBAvailable()) {
            try {
                // Rows are matched on type, id and room id, while the URI path also carries the
                // same three values for the provider.
                String selection = String.format(Locale.US, "%s = %d AND %s = ? AND %s = ?", "ChannelType", channel.getChannelType().value(),
                        "ChannelId", "roomId");
                String[] selectionArgs = new String[]{String.valueOf(channel.getChannelId()), String.valueOf(channel.getRoomId())};
                contentResolver.update(getUri("ChannelContentProvider", getUpdateChannelPath(channel)),
                        channel.getContentValues(), selection, selectionArgs);
            } catch (Exception e) {
            }
        }
    }

    public void insertChannel(ECKChannelInfo channel) {
        if (channel == null){
            return;
        }
        // Channels that flag themselves as not to be saved are never written.
        if(channel.needNotSaveDB())
        {
            return;
        }
        if (isDBAvailable()) {
            try {
                contentResolver.insert(getUri("ChannelContentProvider", "Channel"), channel.getContentValues());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts null and swallows close errors so finally blocks cannot throw from here.
     */
    private void closeCursor(Cursor cursor) {
        if (null != cursor) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param messageInfo messages that are sending or just sent are matched by localMessageUuid, others by the server UUID
     */
    public void updateMessage(ECKMessageInfo messageInfo, ECKChannelInfo channel) {
        if (messageInfo == null || StringUtils.isEmpty(channel.getChannelId())) return;
        if (isDBAvailable()) {
            String selection = String.format(Locale.US, "%s = ?", "serverUUid");
            String[] selectionArgs = new String[]{String.valueOf(messageInfo.messageUuid)};
            if (messageInfo.messageStatu == ECKMessageStatu.Sending ||
                    messageInfo.messageStatu == ECKMessageStatu.SendFail ||
                    messageInfo.messageStatu == ECKMessageStatu.SendSuccess) {
                selection = String.format(Locale.US, "%s = ?", "localMessageUuid");
                selectionArgs = new String[]{String.valueOf(messageInfo.localMessageUuid)};
            }
            SDKLog.d("updateMessage", "uri:"+getUri("ChatContentProvider",
                    getChatTablePath(channel)).toString());
            // Not wrapped in try, so a provider exception reaches the caller, unlike the channel
            // methods.
            contentResolver.update(getUri("ChatContentProvider",
                    getChatTablePath(channel)), messageInfo.getContentValues(), selection, selectionArgs);
        }
    }

    public long getChatLatestTime(ECKChannelInfo channel) {
        if (channel != null && !TextUtils.isEmpty(channel.getChannelId()) && channel.getChannelType().value() != -1) {
            if (isDBAvailable()) {
                long time = 0;
                Cursor cursor = null;
                try {
                    // Aggregate query yielding a single row; in SQLite a bare column next to max()
                    // takes its value from the row holding the maximum, so CreateTime reads the
                    // latest time.
                    cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)),
                            new String[]{"max(CreateTime)",
                                    "CreateTime"}, null, null, null);
                    if (null != cursor && cursor.moveToFirst() && cursor.getColumnIndex("CreateTime") >= 0) {
                        time = cursor.getLong(cursor.getColumnIndex("CreateTime"));

                    }
                } catch (Exception e) {
                } finally {
                    closeCursor(cursor);
                }
                return time;
            }
        }
        // Returns 0 for a null channel, empty id, type value -1 or an unavailable database.
        return 0;

    }

    public ECKMessageInfo getChatLatestInfo(ECKChannelInfo channel) {
        if (channel != null && !TextUtils.isEmpty(channel.getChannelId()) && channel.getChannelType().value() != -1) {
            if (isDBAvailable()) {
                ECKMessageInfo messageInfo = null;
                Cursor cursor = null;
                try {
                    // Adds max(CreateTime) to the message columns so the single aggregate row
                    // carries the fields of the newest message; the result is null when the
                    // channel is invalid, the database unavailable, the cursor empty or the query
                    // throws.
                    String[] projection = ArrayUtils.add(ECKMessageInfo.getMsgTableArrays(), "max(CreateTime)");
                    cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)),
                            projection, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        messageInfo = new ECKMessageInfo(cursor);
                    }
                } catch (Exception e) {
                } finally {
                    closeCursor(cursor);
                }
                return messageInfo;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * 根据时间拉取消息
     */
    public List<ECKMessageInfo> queryMsgByTime(ECKChannelInfo channel, long time, int cnt, String selection) {
        List<ECKMessageInfo> messageInfos = new ArrayList<>();
        if (!isDBAvailable()) return messageInfos;
        String typeCondition = "";
        String timeStr = "";
        String condition = "";
        // The country type filter and the caller's selection are only used when time is positive.
        if(channel.getChannelType().value() == ECKChannelType.COUNTRY.value()) {
            typeCondition = "ChannelType" + " = " + channel.getChannelType();
        }
        // When time is 0 or less, condition stays empty, so the caller's selection is dropped and
        // the newest cnt messages of the whole table come back.
        if (time > 0) {
            if (StringUtils.isNotEmpty(typeCondition)) {
                typeCondition = " AND " + typeCondition;
            }
            if(StringUtils.isNotEmpty(selection)){
                typeCondition = " AND " + selection + typeCondition;
            }
            // For example time 1000 and selection "gameType = 3" on a non-country channel give
            // "CreateTime < 1000  AND gameType = 3".
            timeStr = String.format(Locale.US, "%s < %d %s",
                    "CreateTime", time, typeCondition);

            condition += timeStr;
        }
       // Newest first; a positive cnt is appended to the sort order as a LIMIT clause, e.g.
       // "CreateTime DESC LIMIT 20", while 0 or less means no limit.
       String order = String.format(Locale.US, "%s DESC", "CreateTime");
        if(cnt > 0) {
            order += String.format(Locale.US, " LIMIT %d", cnt);
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)),
                    ECKMessageInfo.getMsgTableArrays(), condition, null, order);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    messageInfos.add(new ECKMessageInfo(cursor));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return messageInfos;
    }

    public List<ECKMessageInfo> getMsgsByTimeRange(ECKChannelInfo channel, long timeStart, long timeEnd) {
        ArrayList<ECKMessageInfo> messageInfos = new ArrayList<>();
        if (StringUtils.isEmpty(channel.getChannelId())) return messageInfos;
        if (!isDBAvailable()) return messageInfos;

        // timeStart is the upper bound and timeEnd the lower one; when the range is empty or
        // inverted this returns null instead of an empty list, so callers must handle both.
        if (timeEnd >= timeStart) return null;

        Cursor cursor = null;
        // 获取最大时间 到 最小时间 之间的所有数据
        try {
            String typeCondition = "";
            String selection = "";
            if(channel.getChannelType().value() == ECKChannelType.COUNTRY.value()) {
                typeCondition = "ChannelType" + " = " + channel.getChannelType();
            }
            if(StringUtils.isNotEmpty(typeCondition)){
                typeCondition = " AND " + typeCondition;
            }
            if (timeStart > 0) {
                // For example timeStart 2000 and timeEnd 1000 select "CreateTime <= 2000 AND
                // CreateTime > 1000", upper bound inclusive and lower exclusive.
                selection = String.format(Locale.US, "%s <= %d AND %s > %d %s",
                        "CreateTime", timeStart, "CreateTime", timeEnd, typeCondition);
            } else {
                // With no positive upper bound only the lower bound applies, and here it is
                // inclusive.
                selection = String.format(Locale.US, " %s >= %d %s",
                        "CreateTime", timeEnd, typeCondition);
            }
            String order = String.format(Locale.US, "%s DESC", "CreateTime");

            cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)),
                    ECKMessageInfo.getMsgTableArrays(), selection, null, order);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    messageInfos.add(new ECKMessageInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return messageInfos;

    }

    public List<ECKMessageInfo> getChatMsgs(ECKChannelInfo channel, String selection) {
        // The caller's selection is passed as-is with no arguments; the result is null for an
        // invalid channel or unavailable database, and an empty list when nothing matches or the
        // query throws.
        if (channel != null && !TextUtils.isEmpty(channel.getChannelId()) && channel.getChannelType().value() != -1) {
            if (isDBAvailable()) {
                List<ECKMessageInfo> messageInfos = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)),
                            ECKMessageInfo.getMsgTableArrays(), selection, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        do {
                            messageInfos.add(new ECKMessageInfo(cursor));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                } finally {
                    closeCursor(cursor);
                }
                return messageInfos;
            } else {
                return null;
            }
        }
        return null;
    }

    public void insertMessages(ECKMessageInfo[] messageInfos, ECKChannelInfo channel) {
        if (StringUtils.isEmpty(channel.getChannelId())) return;
        if (isDBAvailable()) {
            if (messageInfos != null && messageInfos.length > 0) {
                ContentValues[] contentValues = new ContentValues[messageInfos.length];
                for (int i = 0; i < messageInfos.length; i++) {
                    // Only messages that isMsgExistsNew reports as absent get ContentValues and
                    // can advance lastMessageTime; slots for messages already stored stay null.
                    if (isMsgExistsNew(channel,messageInfos[i])) {
                        contentValues[i] = messageInfos[i].getContentValues();
                        if (messageInfos[i].serverTime > channel.lastMessageTime) {
                            channel.lastMessageTime = messageInfos[i].serverTime;
                        }
                    }
                }
                contentResolver.bulkInsert(getUri("ChatContentProvider",
                        getChatTablePath(channel)), contentValues);

                // The channel row is rewritten after every batch, even when no message was new.
                updateChannel(channel);
            }
        }
    }

    public void insertMessage(ECKMessageInfo messageInfo, ECKChannelInfo channel) {
        if (messageInfo == null || StringUtils.isEmpty(channel.getChannelId())) return;
        if (isDBAvailable()) {
            // The channel is updated only when this message's serverTime is newer than its
            // lastMessageTime.
            if (isMsgExistsNew(channel,messageInfo)) {
                contentResolver.insert(getUri("ChatContentProvider", getChatTablePath(channel)),
                        messageInfo.getContentValues());
                if (messageInfo.serverTime > channel.lastMessageTime) {
                    channel.lastMessageTime = messageInfo.serverTime;
                    updateChannel(channel);
                }
            }
        }
    }

    public void deleteMessages(ECKChannelInfo channel, ECKMessageInfo[] messageInfos) {
        if (StringUtils.isEmpty(channel.getChannelId())) return;
        if (isDBAvailable()) {
            try {
                // Each message is deleted separately with the same matching rule as updateMessage;
                // null entries are skipped, and an exception stops the remaining deletes silently.
                for (ECKMessageInfo msg : messageInfos) {
                    if (msg != null) {
                        String selection = String.format(Locale.US, "%s = ?", "serverUUid");
                        String[] selectionArgs = new String[]{String.valueOf(msg.messageUuid)};
                        if (msg.messageStatu == ECKMessageStatu.Sending ||
                                msg.messageStatu == ECKMessageStatu.SendFail ||
                                msg.messageStatu == ECKMessageStatu.SendSuccess) {
                            selection = String.format(Locale.US, "%s = ?", "localMessageUuid");
                            selectionArgs = new String[]{String.valueOf(msg.localMessageUuid)};
                        }
                        contentResolver.delete(getUri("ChatContentProvider",
                                getChatTablePath(channel)), selection, selectionArgs);
                    }
                }
            } catch (Exception e) {

            } finally {
                closeCursor(null);
            }
        }
    }

    /**
     * Returns true when the message is not yet stored, which is what lets insertMessage and
     * insertMessages write it.
     */
    public boolean isMsgExistsNew(ECKChannelInfo channel,ECKMessageInfo messageInfo) {
        if (messageInfo == null || channel == null || TextUtils.isEmpty(channel.getChannelId()) || channel.getChannelType().value() == -1) {
            // An invalid channel or null message reports false, so callers skip the insert.
            return false;
        } else {
            // Ensures a local UUID exists before the lookup; this changes the passed message.
            messageInfo.addLocalMessageUuid();
            Cursor cursor = null;
            try {
                // A message without a server UUID is looked up by its local UUID instead.
                boolean byLocalUuid = TextUtils.isEmpty(messageInfo.messageUuid);
                String selection = byLocalUuid ? String.format(Locale.US, "%s = ?",
                        "localMessageUuid") : String.format(Locale.US, "%s = ?", "serverUUid");
                String[] selectionArgs = new String[]{byLocalUuid ? String.valueOf(messageInfo.localMessageUuid)
                        : String.valueOf(messageInfo.messageUuid)};
                cursor = contentResolver.query(getUri("ChatContentProvider", getChatTablePath(channel)), null,
                        selection, selectionArgs, null);
                if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                    return false;
                } else return true;
            } catch (Exception e) {
                // A failed query counts as new, so the caller goes ahead with the insert.
                return true;
            } finally {
                closeCursor(cursor);
            }
        }
    }


    private Uri getUri(String tag, String path) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(path))
            return null;
        return Uri.parse("content://" + context.getPackageName() + "." + tag + '/' + path);
    }

    private String getUpdateChannelPath(ECKChannelInfo channel) {
        // Same id/type/room path as the chat tables, prefixed with "Channel", and used only for
        // updates; inserts and queries use "Channel" alone.
        return "Channel" + '/'
                + channel.getChannelId() + '/' + channel.getChannelType().value() + '/' + channel.getRoomId();
    }

    private String getChatTablePath(ECKChannelInfo channel) {
        // Gives each channel and room its own chat path, e.g. id "c1", type value 2 and room "r9"
        // give "c1/2/r9".
        return channel.getChannelId() + '/' + channel.getChannelType().value() + '/' + channel.getRoomId();
    }

    /********************* get user **********************/

    public ArrayList<ECKUserInfo> getAllianceMembers(String allianceId) {
        ArrayList<ECKUserInfo> allianceMemberInfos = new ArrayList<ECKUserInfo>();

        // An empty alliance id or unavailable database yields an empty list, never null.
        if (StringUtils.isEmpty(allianceId)) return allianceMemberInfos;

        if (isDBAvailable()) {
            Cursor cursor = null;

            try {
                String selection = String.format(Locale.US, "%s = ?", "allianceId");

                cursor = contentResolver.query(getUri("UserContentProvider", "User"), ECKUserInfo.getMsgTableArrays(), selection,
                        new String[]{allianceId}, null);
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        allianceMemberInfos.add(new ECKUserInfo(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                closeCursor(cursor);
            }
        }
        return allianceMemberInfos;
    }

    public ECKUserInfo getUser(String userId) {
        // Returns the first row matching userId, or null when the id is empty, the database
        // unavailable, nothing matches or the query throws.
        if (StringUtils.isEmpty(userId)) return null;
        if (isDBAvailable()) {
            Cursor cursor = null;
            ECKUserInfo user = null;
            try {
                String selection = String.format(Locale.US, "%s = ?", "userId");
                cursor = contentResolver.query(getUri("UserContentProvider", "User"), ECKUserInfo.getMsgTableArrays(), selection,
                        new String[]{userId}, null);

                if (cursor.moveToFirst()) {
                    user = new ECKUserInfo(cursor);
                }
            } catch (Exception e) {
            } finally {
                closeCursor(cursor);
            }
            return user;
        }
        return null;
    }

    public void insertUser(ECKUserInfo userInfo) {
        if (userInfo == null) return;
        if (isDBAvailable()) {
            try {
                contentResolver.insert(getUri("UserContentProvider", "User"), userInfo.getContentValues());
            } catch (Exception e) {
            }
        }
    }

    public void insertUsers(ECKUserInfo[] userInfos) {
        // Unlike insertMessages, all users are written with no existence check.
        if (userInfos == null) return;
        if (isDBAvailable()) {
            if (userInfos.length > 0) {
                ContentValues[] contentValues = new ContentValues[userInfos.length];
                for (int i = 0; i < userInfos.length; i++) {
                    contentValues[i] = userInfos[i].getContentValues();
                }
                contentResolver.bulkInsert(getUri("UserContentProvider", "User"), contentValues);
            }
        }
    }

    public void updateUser(ECKUserInfo userInfo) {
        if (userInfo == null) return;
        if (isDBAvailable()) {
            // Acts as an upsert: an existing user row is updated by userId, otherwise the user is
            // inserted.
            if (getUser(userInfo.userId) != null) {
                String selection = String.format(Locale.US, "%s = ?", "userId");
                contentResolver.update(getUri("UserContentProvider", "User"),
                        userInfo.getContentValues(), selection, new String[]{String.valueOf(userInfo.userId)});
            } else {
                insertUser(userInfo);
            }
        }
    }

    public void deleteUser(ECKUserInfo userInfo) {
        if (userInfo == null) return;
        if (isDBAvailable()) {
            String selection = String.format(Locale.US, "%s = ?", "userId");
            contentResolver.delete(getUri("UserContentProvider", "User"),
                    selection, new String[]{String.valueOf(userInfo.userId)});
        }
    }

    public void deleteAllianceMembers(String allianceId) {
        if (StringUtils.isEmpty(allianceId)) return;
        if (isDBAvailable()) {
            // Removes every stored user row carrying this alliance id.
            String selection = String.format(Locale.US, "%s = ?", "allianceId");
            contentResolver.delete(getUri("UserContentProvider", "User"),
                    selection, new String[]{allianceId});
        }
    }
}
