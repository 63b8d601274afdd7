/*
 * Stores messages in one table per channel, named by an MD5 of room id, channel id and type,
 * inside the database DBHelper opens. Every operation parses the URI path into that name and
 * creates the table the first time the name is seen, so callers never create chat tables
 * themselves. Without a helper, query and insert return null and the other writes report 0.
 */
package com.lanvetor.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lanvetor.util.MD5;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of each channel, one chat table per channel, made on first use:
 * content://&lt;package&gt;.ChatContentProvider/&lt;channelId&gt;/&lt;channelType&gt;/&lt;roomId&gt;.
 */
public class ChatContentProvider extends ContentProvider {

    /**
     * The columns match ECKMessageInfo.COLUMNS. IF NOT EXISTS keeps the statement harmless when
     * the name cache was cleared for a table that already exists.
     */
    private static final String CREATE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS %s(CreateTime INTEGER DEFAULT 0, "
            + "serverUUid TEXT, localMessageUuid TEXT, ChannelId TEXT, ChannelType INTEGER, SenderId TEXT, Contents TEXT, "
            + "gameType INTEGER DEFAULT 0, showType INTEGER DEFAULT 0, appExtra TEXT, gameExtra TEXT, Status INTEGER DEFAULT 0, "
            + "OriginalLang TEXT, TranslatedLang TEXT, TranslateMsg TEXT)";

    /**
     * Names already ensured in this process; add returns true only once per name, even across
     * threads.
     */
    private static final Set<String> tables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** A database was (re)opened: chat tables are checked again on first use. */
    public static void init(Context context) {
        // Cleared so that a newly opened database gets its tables created again on first access.
        tables.clear();
    }

    /** Table name of the versions before 20. */
    public static String getChatName(String roomId, String channelId, int type) {
        return "Chat_" + type + "_" + channelId;
    }

    public static String getChatNameMd5(String roomId, String channelId, int type) {
        // A null room id hashes like an empty one, so a URI without a room segment reaches the
        // same table. For room "r", channel "c" and type 2, the hashed text is "rc2".
        return "Chat" + MD5.stringMD5((roomId == null ? "" : roomId) + channelId + type);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static SQLiteDatabase database() {
        DBHelper helper = DBManager.getInstance().getHelper();
        return helper == null ? null : helper.getWritableDatabase();
    }

    /**
     * Path segments are the channel id, the type, then an optional room id; a non-numeric type
     * segment makes parseInt throw.
     */
    private static String table(SQLiteDatabase db, Uri uri) {
        List<String> segments = uri.getPathSegments();
        String roomId = segments.size() > 2 ? segments.get(2) : "";
        String name = getChatNameMd5(roomId, segments.get(0), Integer.parseInt(segments.get(1)));
        if (tables.add(name)) {
            db.execSQL(String.format(CREATE_CHAT_TABLE, name));
        }
        return name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database();
        return db == null ? null : db.query(table(db, uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        long row = db.insert(table(db, uri), null, values);
        // A failed insert (-1) returns null instead of a row URI.
        return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
    }

    /** Null entries (messages already stored) are skipped. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        String table = table(db, uri);
        int count = 0;
        // One transaction for all rows. A row whose insert fails is not counted, but it does not
        // roll back the others.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (value != null && db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        return db == null ? 0 : db.update(table(db, uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database();
        return db == null ? 0 : db.delete(table(db, uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
