/*
 * Declares the User table's operations of the chat database: lookup by user id, insert, update and
 * alliance member lists, each in a blocking form and a Single-returning form.
 */
package com.lanvetor.db.api;

import com.lanvetor.user.ECKUserInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * Users of the per-user chat database.
 */
public interface ECKUserDBApi {

    ECKUserInfo queryUser(String uid);

    boolean insertUser(ECKUserInfo userInfo);

    boolean updateUser(ECKUserInfo userInfo);

    List<ECKUserInfo> queryAllianceMembers(String allianceId);

    Single<ECKUserInfo> asyncQueryUser(String uid);

    Single<Boolean> asyncInsertUser(ECKUserInfo userInfo);

    Single<Boolean> asyncUpdateUser(ECKUserInfo userInfo);

    Single<List<ECKUserInfo>> asyncQueryAllianceMembers(String allianceId);
}
