/*
 * Exposes the Channel table through TableContentProvider, whose methods take the table name from
 * the first URI path segment.
 */
package com.lanvetor.db;

import android.content.Context;

/**
 * The Channel table: content://&lt;package&gt;.ChannelContentProvider/Channel[/&lt;id&gt;/&lt;type&gt;/&lt;roomId&gt;].
 */
public class ChannelContentProvider extends TableContentProvider {

    public static void init(Context context) {
    }

    /** DBHelper made the table. */
    public static void addChanneleInfo(String tableName) {
    }
}
