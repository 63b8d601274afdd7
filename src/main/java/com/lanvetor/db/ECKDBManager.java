/*
 * Holds one instance each of the user, channel and message database API implementations, all
 * created together when the lazily built singleton is first requested; the getters hand out those
 * same objects for the life of the process.
 */
package com.lanvetor.db;

import com.lanvetor.db.api.ECKChannelDBApi;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.lanvetor.db.api.ECKUserDBApi;
import com.lanvetor.db.api.impl.ECKChannelDBApiImpl;
import com.lanvetor.db.api.impl.ECKMessageDBApiImpl;
import com.lanvetor.db.api.impl.ECKUserDBApiImpl;

public class ECKDBManager {

    private static final String TAG = "ECKDBManager";

    private ECKUserDBApi mUserDB;
    private ECKChannelDBApi mChannelDB;
    private ECKMessageDBApi mMessageDB;

    private ECKDBManager() {
        mUserDB = new ECKUserDBApiImpl();
        mChannelDB = new ECKChannelDBApiImpl();
        mMessageDB = new ECKMessageDBApiImpl();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile ECKDBManager sInstance;

    public static ECKDBManager getInstance() {
        if (sInstance == null) {
            synchronized (ECKDBManager.class) {
                if (sInstance == null) {
                    sInstance = new ECKDBManager();
                }
            }
        }
        return sInstance;
    }


    public ECKUserDBApi getUserDB() {
        return mUserDB;
    }

    public ECKChannelDBApi getChannelDB() {
        return mChannelDB;
    }

    public ECKMessageDBApi getMessageDB() {
        return mMessageDB;
    }
}
