/*
 * Exposes the User table through TableContentProvider, which serves all reads and writes.
 */
package com.lanvetor.db;

import android.content.Context;

/**
 * The User table: content://&lt;package&gt;.UserContentProvider/User.
 */
public class UserContentProvider extends TableContentProvider {

    public static void init(Context context) {
    }

    /** DBHelper made the table. */
    public static void addUserTable(String tableName) {
    }
}
