/*
 * Exposes user records from DBManager through an API that checks each argument with ApiCheck,
 * delegates the read or write, and turns any exception into a logged fallback. The fallback is
 * null for a single user, an empty list for alliance members, and false for writes. Each async
 * method defers its synchronous counterpart into a Single that runs on the io scheduler.
 */
package com.lanvetor.db.api.impl;

import android.util.Log;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKUserDBApi;
import com.lanvetor.user.ECKUserInfo;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ECKUserDBApiImpl implements ECKUserDBApi {
    private static final String TAG = "ECKUserDBApiImpl";

    public ECKUserDBApiImpl(){

    }

    /**
     * A null result can come from a failed uid check or a thrown exception, as well as from
     * whatever DBManager.getUser returns itself.
     */
    @Override
    public ECKUserInfo queryUser(String uid) {
        try {
            ApiCheck.checkString(uid);
            return DBManager.getInstance().getUser(uid);
        } catch (Exception e) {
            Log.e(TAG, "queryUser", e);
            return null;
        }
    }

    /**
     * Returns true only when the check and the insert both completed without throwing.
     */
    @Override
    public boolean insertUser(ECKUserInfo userInfo) {
        try {
            ApiCheck.checkUser(userInfo);
            DBManager.getInstance().insertUser(userInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "insertUser", e);
            return false;
        }
    }

    @Override
    public boolean updateUser(ECKUserInfo userInfo) {
        try {
            ApiCheck.checkUser(userInfo);
            DBManager.getInstance().updateUser(userInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateUser", e);
            return false;
        }
    }

    /**
     * An invalid alliance id or a query error gives an empty list, so callers cannot tell failure
     * from an alliance with no stored members.
     */
    @Override
    public List<ECKUserInfo> queryAllianceMembers(String allianceId) {
        try {
            ApiCheck.checkString(allianceId);
            return DBManager.getInstance().getAllianceMembers(allianceId);
        } catch (Exception e) {
            Log.e(TAG, "queryAllianceMembers", e);
            return new ArrayList<>();
        }
    }

    /**
     * RxJava 2 does not let a Callable return null, so when queryUser yields null this Single
     * signals a NullPointerException to onError instead of emitting a value.
     */
    @Override
    public Single<ECKUserInfo> asyncQueryUser(String uid) {
        return Single.fromCallable(new Callable<ECKUserInfo>() {
            @Override
            public ECKUserInfo call() {
                return queryUser(uid);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncInsertUser(ECKUserInfo userInfo) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return insertUser(userInfo);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs updateUser on the io scheduler at subscription; a failure arrives as false, not as an
     * error.
     */
    @Override
    public Single<Boolean> asyncUpdateUser(ECKUserInfo userInfo) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updateUser(userInfo);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<ECKUserInfo>> asyncQueryAllianceMembers(String allianceId) {
        return Single.fromCallable(new Callable<List<ECKUserInfo>>() {
            @Override
            public List<ECKUserInfo> call() {
                return queryAllianceMembers(allianceId);
            }
        }).subscribeOn(Schedulers.io());
    }
}
