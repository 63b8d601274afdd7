/*
 * Wraps DBManager's chat-message storage behind an API that validates arguments with ApiCheck on
 * most paths, delegates, and turns any exception into a log entry plus an empty list or false. For
 * country and alliance channels the normal queries build a SQL condition from the show-type lists
 * in ECKGlobalConfig and pass it to DBManager. The DRAGONMATE queries instead take a table query
 * from SQLHelper and run raw SQL on the readable database. Each async method wraps its synchronous
 * counterpart in a Single that runs on the io scheduler when subscribed, so async callers get the
 * same fallback values.
 */
package com.lanvetor.db.api.impl;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.cyvalia.db.SQLHelper;
import com.dalrolio.chat.log.SDKLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own; all storage and configuration is reached through the DBManager and
 * ECKGlobalConfig singletons, so any instance behaves the same as another.
 */
public class ECKMessageDBApiImpl implements ECKMessageDBApi {

    private static final String TAG = "ECKMessageDBApiImpl";

    public ECKMessageDBApiImpl(){

    }

    /**
     * Builds a condition fragment and hands it to DBManager.getChatMsgs. For a COUNTRY channel
     * whose configured types are 3 and 7, the fragment becomes "showType in (3,7) and (gameType !=
     * 1 or showType != X)", where X is DRAGONMATE.value(). Other channel types, or a null or empty
     * type list, get only the parenthesised part.
     */
    @Override
    public List<ECKMessageInfo> queryMessageList(ECKChannelInfo channelInfo) {
        try {
            ///国家频道经过配置项筛选过
            String sql = "";
            // The channel type picks which configured list restricts show types; any other type
            // skips this block and adds no show-type restriction.
            if(channelInfo.getChannelType() == ECKChannelType.COUNTRY){
                List<Integer> list = ECKGlobalConfig.getInstance().getCountryNormalMessageTypes();
                if(list != null && list.size() > 0){
                    String types = "";
                    // A comma goes before every item except the first, detected by types still
                    // being empty, so the list has no leading or trailing separator.
                    for (Integer item : list){
                        if(StringUtils.isNotEmpty(types)){
                            types += ",";
                        }
                        types += item;
                    }
                    sql = "showType in (" + types + ")";
                }

            } else if(channelInfo.getChannelType() == ECKChannelType.ALLIANCE){
                List<Integer> list = ECKGlobalConfig.getInstance().getAllianceNormalMessageTypes();
                if(list != null && list.size() > 0){
                    String types = "";
                    for (Integer item : list){
                        if(StringUtils.isNotEmpty(types)){
                            types += ",";
                        }
                        types += item;
                    }
                    sql = "showType in (" + types + ")";
                }
            }

            // The conjunction is added only when a show-type clause exists, so the fragment never
            // starts with " and ".
            if(!TextUtils.isEmpty(sql)){
                sql += " and ";
            }

            // Appended on every call, so rows with gameType 1 and the DRAGONMATE show type never
            // come back from this query.
            sql += "(gameType != 1 or showType != " + ECKMessageShowType.DRAGONMATE.value() + ")";

            // A failed check throws here and, like any exception in the block, is caught and
            // turned into an empty list rather than reaching the caller.
            ApiCheck.checkChannel(channelInfo);
            return DBManager.getInstance().getChatMsgs(channelInfo, sql);
        } catch (Exception e) {
            Log.e(TAG, "queryMessageList", e);
            return new ArrayList<>();
        }
    }

    /**
     * Uses the same condition as queryMessageList but validates the channel before building it.
     * Paging by timestamp and count is left to DBManager.queryMsgByTime.
     */
    @Override
    public List<ECKMessageInfo> queryMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count) {
        try {
            ApiCheck.checkChannel(channelInfo);

            ///国家频道经过配置项筛选过
            String sql = "";
            if(channelInfo.getChannelType() == ECKChannelType.COUNTRY){
                List<Integer> list = ECKGlobalConfig.getInstance().getCountryNormalMessageTypes();
                if(list != null && list.size() > 0){
                    String types = "";
                    for (Integer item : list){
                        if(StringUtils.isNotEmpty(types)){
                            types += ",";
                        }
                        types += item;
                    }
                    sql = "showType in (" + types + ")";
                }

            } else if(channelInfo.getChannelType() == ECKChannelType.ALLIANCE){
                List<Integer> list = ECKGlobalConfig.getInstance().getAllianceNormalMessageTypes();
                if(list != null && list.size() > 0){
                    String types = "";
                    for (Integer item : list){
                        if(StringUtils.isNotEmpty(types)){
                            types += ",";
                        }
                        types += item;
                    }
                    sql = "showType in (" + types + ")";
                }
            }

            if(!TextUtils.isEmpty(sql)){
                sql += " and ";
            }

            sql += "(gameType != 1 or showType != " + ECKMessageShowType.DRAGONMATE.value() + ")";

            return DBManager.getInstance().queryMsgByTime(channelInfo, timestamp, count, sql);
        } catch (Exception e) {
            Log.e(TAG, "queryMessageListByTime", e);
            return new ArrayList<>();
        }
    }

    /**
     * Passes -1 for both bounds, which the by-time variant treats as no CreateTime filter and no
     * LIMIT, so every row of the DRAGONMATE query comes back newest first.
     */
    @Override
    public List<ECKMessageInfo> queryDragonMateMessageList(ECKChannelInfo channelInfo) {
        return queryDragonMateMessageListByTime(channelInfo, -1, -1);
    }

    /**
     * Bypasses ApiCheck and DBManager's message helpers. SQLHelper supplies a SELECT for the
     * channel, which is wrapped as a subquery so filtering, ordering and limiting apply whatever
     * its shape. An empty query string returns an empty list without touching the database.
     */
    @Override
    public List<ECKMessageInfo> queryDragonMateMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count) {
        Cursor cursor = null;
        try {
            String sql = SQLHelper.getDragonMateTable(channelInfo);
            if(TextUtils.isEmpty(sql)){
                return new ArrayList<>();
            }
            StringBuffer queryString = new StringBuffer();
            queryString.append("SELECT * FROM ( ").append(sql).append(" ) ");
            // Only a strictly positive timestamp filters. The comparison is exclusive, so a row
            // created exactly at timestamp is left out.
            if(timestamp > 0){
                queryString.append(" WHERE ").append("CreateTime").append(" > ").append(timestamp);
            }
            // With timestamp 1000 and count 20 the text becomes "SELECT * FROM ( sub ) WHERE
            // CreateTime > 1000 ORDER BY CreateTime DESC LIMIT 20", i.e. the newest 20 rows after
            // 1000.
            queryString.append(" ORDER BY ").append("CreateTime").append(" DESC ");
            if(count > 0){
                queryString.append(" LIMIT ").append(count);
            }

            String sqlStr = queryString.toString();
            SDKLog.d(TAG,"queryDragonMateMessageListByTime sql:" + sqlStr);
            cursor = DBManager.getInstance().getHelper().getReadableDatabase().rawQuery(sqlStr, null);
            if(cursor != null){
                // moveToFirst is false on an empty result, which gives an empty list. Otherwise
                // the do-while reads the first row before advancing, building one ECKMessageInfo
                // from each row.
                if(cursor.moveToFirst()){
                    List<ECKMessageInfo> list = new ArrayList<>();
                    do {
                        list.add(new ECKMessageInfo(cursor));
                    }while (cursor.moveToNext());
                    SDKLog.d(TAG,"queryDragonMateMessageListByTime size:" + list.size());
                    return list;
                }else {
                    return new ArrayList<>();
                }
            }
        } catch (Exception e){
            SDKLog.e(TAG, "queryDragonMateMessageList err:", e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        // Reached after a caught exception, or when rawQuery returned null.
        return new ArrayList<>();
    }

    /**
     * Unlike the other message queries, no show-type or DRAGONMATE condition is added; the range
     * goes to DBManager.getMsgsByTimeRange unchanged.
     */
    @Override
    public List<ECKMessageInfo> queryMessageListByTimeRange(ECKChannelInfo channelInfo, long startTime, long endTime) {
        try {
            ApiCheck.checkChannel(channelInfo);
            return DBManager.getInstance().getMsgsByTimeRange(channelInfo, startTime, endTime);
        } catch (Exception e) {
            Log.e(TAG, "queryMessageListByTimeRange", e);
            return new ArrayList<>();
        }
    }

    /**
     * The write methods return true only when DBManager returned without throwing. A failed check
     * and a database error both give false, with the cause only in the log.
     */
    @Override
    public boolean insertMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        try {
            ApiCheck.checkMessage(channelInfo, messageInfo);
            DBManager.getInstance().insertMessage(messageInfo, channelInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertMessage", e);
            return false;
        }
    }

    @Override
    public boolean insertMessageList(ECKChannelInfo channelInfo, ECKMessageInfo[] messages) {
        try {
            ApiCheck.checkChannel(channelInfo);
            ApiCheck.checkMessages(messages);

            DBManager.getInstance().insertMessages(messages, channelInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertMessageList", e);
            return false;
        }
    }

    @Override
    public boolean insertMessageList(ECKChannelInfo channelInfo, List<ECKMessageInfo> messages) {
        try {
            ApiCheck.checkChannel(channelInfo);
            ApiCheck.checkMessages(messages);

            // Copies the list into an array of exactly its size so the List overload shares the
            // array-based insert path.
            DBManager.getInstance().insertMessages(messages.toArray(new ECKMessageInfo[messages.size()]), channelInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertMessageList", e);
            return false;
        }
    }

    @Override
    public boolean updateMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        try {
            ApiCheck.checkMessage(channelInfo, messageInfo);
            DBManager.getInstance().updateMessage(messageInfo, channelInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateMessage", e);
            return false;
        }
    }

    @Override
    public boolean deleteMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        try {
            ApiCheck.checkMessage(channelInfo, messageInfo);
            // Single deletion reuses the batch delete by wrapping the message in a one-element
            // array.
            DBManager.getInstance().deleteMessages(channelInfo, new ECKMessageInfo[]{messageInfo});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteMessage", e);
            return false;
        }
    }

    /**
     * fromCallable defers the query until subscription, and subscribeOn(io) moves it off the
     * subscribing thread. Because the synchronous method catches exceptions, a failure arrives as
     * an empty list, not through onError.
     */
    @Override
    public Single<List<ECKMessageInfo>> asyncQueryMessageList(ECKChannelInfo channelInfo) {
        return Single.fromCallable(new Callable<List<ECKMessageInfo>>() {
            @Override
            public List<ECKMessageInfo> call() {
                return queryMessageList(channelInfo);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<ECKMessageInfo>> asyncQueryMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count) {
        return Single.fromCallable(new Callable<List<ECKMessageInfo>>() {
            @Override
            public List<ECKMessageInfo> call() {
                return queryMessageListByTime(channelInfo, timestamp, count);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<ECKMessageInfo>> asyncQueryDragonMateMessageList(ECKChannelInfo channelInfo) {
        return Single.fromCallable(new Callable<List<ECKMessageInfo>>() {
            @Override
            public List<ECKMessageInfo> call() {
                return queryDragonMateMessageList(channelInfo);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<ECKMessageInfo>> asyncQueryDragonMateMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count) {
        return Single.fromCallable(new Callable<List<ECKMessageInfo>>() {
            @Override
            public List<ECKMessageInfo> call() {
                return queryDragonMateMessageListByTime(channelInfo, timestamp, count);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Inverts the normal-message filter. For COUNTRY and ALLIANCE channels it selects rows whose
     * showType is not in the configured list, paged by a count from config. A null or empty list
     * returns an empty result without querying. The DRAGONMATE exclusion used by the normal
     * queries is not added here.
     */
    @Override
    public List<ECKMessageInfo> getSystemMessageFromDB(ECKChannelInfo channelInfo, long timestamp) {
        try {
            ApiCheck.checkChannel(channelInfo);

            String sql = "";
            int count = 0;
            if(channelInfo.getChannelType() == ECKChannelType.COUNTRY){
                List<Integer> list = ECKGlobalConfig.getInstance().getCountryNormalMessageTypes();
                if(list == null || list.size() <= 0){
                    return new ArrayList<>();
                }
                String types = "";
                for (Integer item : list){
                    if(StringUtils.isNotEmpty(types)){
                        types += ",";
                    }
                    types += item;
                }
                // For configured types 1 and 2 the condition is "showType not in (1,2)".
                sql = "showType not in (" + types + ")";
                count = ECKGlobalConfig.getInstance().getCountrySystemMessageCount();
            } else if(channelInfo.getChannelType() == ECKChannelType.ALLIANCE){
                List<Integer> list = ECKGlobalConfig.getInstance().getAllianceNormalMessageTypes();
                if(list == null || list.size() <= 0){
                    return new ArrayList<>();
                }
                String types = "";
                for (Integer item : list){
                    if(StringUtils.isNotEmpty(types)){
                        types += ",";
                    }
                    types += item;
                }
                sql = "showType not in (" + types + ")";
                count = ECKGlobalConfig.getInstance().getAllianceSystemMessageCount();
            } else {
                // Channel types without a configured system count get a fixed page of 100 and an
                // empty condition, so DBManager applies no show-type filter.
                count = 100;
            }
            return DBManager.getInstance().queryMsgByTime(channelInfo, timestamp, count, sql);
        } catch (Exception e){
            Log.e(TAG, "getSystemMessageFromDB", e);
        }
        return new ArrayList<>();
    }

    /**
     * Deferred on the io scheduler like the other wrappers; failures surface as an empty list.
     */
    @Override
    public Single<List<ECKMessageInfo>> asyncQueryMessageListByTimeRange(ECKChannelInfo channelInfo, long startTime, long endTime) {
        return Single.fromCallable(new Callable<List<ECKMessageInfo>>() {
            @Override
            public List<ECKMessageInfo> call() {
                return queryMessageListByTimeRange(channelInfo, startTime, endTime);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The async write wrappers emit their synchronous counterpart's boolean, so a failed write
     * arrives as false in onSuccess, never through onError.
     */
    @Override
    public Single<Boolean> asyncInsertMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return insertMessage(channelInfo, messageInfo);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncInsertMessageList(ECKChannelInfo channelInfo, ECKMessageInfo[] messages) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return insertMessageList(channelInfo, messages);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncInsertMessageList(ECKChannelInfo channelInfo, List<ECKMessageInfo> messages) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return insertMessageList(channelInfo, messages);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncUpdateMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateMessage(channelInfo, messageInfo);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncDeleteMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleteMessage(channelInfo, messageInfo);
            }
        }).subscribeOn(Schedulers.io());
    }
}
