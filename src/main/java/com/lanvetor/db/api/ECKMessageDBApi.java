/*
 * Contract for message storage keyed by channel: each ECKChannelInfo picks the chat table its
 * messages live in. Every query and write also has an RxJava twin that takes the same arguments
 * and returns a Single, so callers can choose between blocking and asynchronous access.
 */
package com.lanvetor.db.api;

import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * Messages of the per-user chat database, per channel; the async forms run on the io scheduler.
 */
public interface ECKMessageDBApi {

    List<ECKMessageInfo> queryMessageList(ECKChannelInfo channelInfo);

    /**
     * Time-based queries take a timestamp and a count; the range form takes a start and an end
     * time.
     */
    List<ECKMessageInfo> queryMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count);

    List<ECKMessageInfo> queryDragonMateMessageList(ECKChannelInfo channelInfo);

    List<ECKMessageInfo> queryDragonMateMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count);

    List<ECKMessageInfo> queryMessageListByTimeRange(ECKChannelInfo channelInfo, long startTime, long endTime);

    /**
     * Writes return a boolean, and their async twins wrap that same flag in a Single<Boolean>.
     */
    boolean insertMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);

    /**
     * The array and list overloads take the same messages in two container types.
     */
    boolean insertMessageList(ECKChannelInfo channelInfo, ECKMessageInfo[] messages);

    boolean insertMessageList(ECKChannelInfo channelInfo, List<ECKMessageInfo> messages);

    boolean updateMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);

    boolean deleteMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);

    Single<List<ECKMessageInfo>> asyncQueryMessageList(ECKChannelInfo channelInfo);

    Single<List<ECKMessageInfo>> asyncQueryMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count);

    Single<List<ECKMessageInfo>> asyncQueryDragonMateMessageList(ECKChannelInfo channelInfo);

    Single<List<ECKMessageInfo>> asyncQueryDragonMateMessageListByTime(ECKChannelInfo channelInfo, long timestamp, int count);

    List<ECKMessageInfo> getSystemMessageFromDB(ECKChannelInfo channelInfo, long timestamp);

    Single<List<ECKMessageInfo>> asyncQueryMessageListByTimeRange(ECKChannelInfo channelInfo, long startTime, long endTime);

    Single<Boolean> asyncInsertMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);

    Single<Boolean> asyncInsertMessageList(ECKChannelInfo channelInfo, ECKMessageInfo[] messages);

    Single<Boolean> asyncInsertMessageList(ECKChannelInfo channelInfo, List<ECKMessageInfo> messages);

    Single<Boolean> asyncUpdateMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);

    Single<Boolean> asyncDeleteMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo);
}
