/*
 * Contract for reading every stored channel, delivered once through an RxJava Single.
 */
package com.lanvetor.db.api;

import com.lanvetor.channel.ECKChannelInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * Channels of the per-user chat database.
 */
public interface ECKChannelDBApi {

    Single<List<ECKChannelInfo>> asyncQueryChannelList();
}
