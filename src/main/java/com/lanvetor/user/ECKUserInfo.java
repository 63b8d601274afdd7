/*
 * Maps a chat user between the game's fields, a database Cursor and ContentValues. COLUMNS, the
 * Cursor constructor and getContentValues use the same column names to read and write the User
 * table, so they must stay in step.
 */
package com.lanvetor.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat user: one row of the User table.
 */
public class ECKUserInfo {

    private static final String[] COLUMNS = {"userId", "userName", "allianceId", "allianceShortName", "extra",
            "allianceRank", "serverId", "headPicUrl", "cityLevel", "lordLevel", "lastUpdateTime", "userLanguage"};

    public String userId;
    public String userName;
    public String headPicUrl;
    public String allianceId;
    public String allianceShortName;
    public String userLanguage;
    public String extra;
    public long lastUpdateTime;
    /**
     * Numeric fields are -1 when an object is built in code, but a row read from a Cursor gets 0
     * for any column it lacks, because getLong returns 0 then.
     */
    public int serverId = -1;
    public int allianceRank = -1;
    public int cityLevel = -1;
    public int lordLevel = -1;

    public ECKUserInfo() {
    }

    /**
     * The game's user: sid is the server (kingdom) the user plays on, whose country channel it
     * joins; allianceName identifies its alliance channel; flag is the game's language code (the
     * chat's texts and translations follow it); the game's other fields go to extra.
     */
    public ECKUserInfo(String userId, String userName, String avatarUrl, long sid, int countryId, int tableId,
                       String flag, int level, String allianceTag, String allianceName, int channelId, String kingdomId) {
        this.userId = userId;
        this.userName = userName;
        this.headPicUrl = avatarUrl;
        // The long sid is narrowed to int, which keeps only its low 32 bits: 4294967297 becomes 1.
        this.serverId = (int) sid;
        this.lordLevel = level;
        this.allianceShortName = allianceTag;
        // allianceName, not allianceTag, becomes allianceId; the tag goes to allianceShortName.
        this.allianceId = allianceName;
        this.userLanguage = flag;
        this.lastUpdateTime = System.currentTimeMillis();
        try {
            // extra holds a JSON object string such as
            // {"countryId":3,"tableId":1,"flag":"en","channelId":5,"kingdomId":"k1"}; countryId,
            // tableId, channelId and kingdomId are kept only here, and a null kingdomId is left
            // out because JSONObject.put with null removes the key.
            this.extra = new JSONObject().put("countryId", countryId).put("tableId", tableId).put("flag", flag)
                    .put("channelId", channelId).put("kingdomId", kingdomId).toString();
        } catch (JSONException e) {
            this.extra = null;
        }
    }

    public ECKUserInfo(Cursor cursor) {
        userId = getString(cursor, "userId");
        userName = getString(cursor, "userName");
        allianceId = getString(cursor, "allianceId");
        allianceShortName = getString(cursor, "allianceShortName");
        extra = getString(cursor, "extra");
        headPicUrl = getString(cursor, "headPicUrl");
        userLanguage = getString(cursor, "userLanguage");
        // Integer columns are read as long and narrowed to int.
        allianceRank = (int) getLong(cursor, "allianceRank");
        serverId = (int) getLong(cursor, "serverId");
        cityLevel = (int) getLong(cursor, "cityLevel");
        lordLevel = (int) getLong(cursor, "lordLevel");
        lastUpdateTime = getLong(cursor, "lastUpdateTime");
    }

    public static String[] getMsgTableArrays() {
        // Returns a copy, so callers cannot change the shared column list.
        return COLUMNS.clone();
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("userName", userName);
        values.put("allianceId", allianceId);
        values.put("allianceShortName", allianceShortName);
        values.put("extra", extra);
        values.put("allianceRank", allianceRank);
        values.put("serverId", serverId);
        values.put("headPicUrl", headPicUrl);
        values.put("cityLevel", cityLevel);
        values.put("lordLevel", lordLevel);
        values.put("lastUpdateTime", lastUpdateTime);
        values.put("userLanguage", userLanguage);
        return values;
    }

    /**
     * A user the chat can log in needs an id.
     */
    public void check() {
        // Only the id is required; the other fields may keep their defaults.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("chat user needs a userId");
        }
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the query did not select; such a column reads as
        // null here and as 0 in getLong.
        return index < 0 ? null : cursor.getString(index);
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
