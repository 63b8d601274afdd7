/*
 * Loads the stored channel list off the calling thread, as an RxJava Single subscribed on the io
 * scheduler.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKChannelDBApi;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ECKChannelDBApiImpl implements ECKChannelDBApi {

    @Override
    public Single<List<ECKChannelInfo>> asyncQueryChannelList() {
        return Single.fromCallable(new Callable<List<ECKChannelInfo>>() {
            @Override
            public List<ECKChannelInfo> call() {
                // With no usable database the Single emits a new empty list instead of an error,
                // so subscribers still get a list.
                if (!DBManager.getInstance().isDBAvailable()) {
                    return new ArrayList<>();
                }
                return DBManager.getInstance().getAllChannel();
            }
        }).subscribeOn(Schedulers.io());
    }
}
