/*
 * Builds the SQL text for reading dragon-mate messages across the per-channel message tables. It
 * only returns the query; running it is left to the caller.
 */
package com.cyvalia.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.db.ChatContentProvider;
import com.lanvetor.db.DBHelper;
import com.lanvetor.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL over the chat tables.
 */
public class SQLHelper {

    /**
     * The dragon-mate messages of the channel, or with no channel those of the current user's
     * country and alliance channels, as one SELECT; "" when no such table is stored.
     */
    public static String getDragonMateTable(ECKChannelInfo channelInfo) {
        List<ECKChannelInfo> channels = new ArrayList<>();
        if (channelInfo != null) {
            channels.add(channelInfo);
        } else {
            // Without a channel, the country and alliance channels are tried in that order, and
            // any channel the manager does not have is skipped.
            for (ECKChannelType type : new ECKChannelType[]{ECKChannelType.COUNTRY, ECKChannelType.ALLIANCE}) {
                ECKChannelController controller = ECKChannelManager.getInstance().getSpecialChannelController(type);
                if (controller != null) {
                    channels.add(controller.channelInfo);
                }
            }
        }
        DBHelper helper = DBManager.getInstance().getHelper();
        // With no database helper the query is empty, even if channels were found.
        if (helper == null) {
            return "";
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        for (ECKChannelInfo channel : channels) {
            // Each channel's messages live in a table whose name is built from the channel's room
            // id, channel id and type value.
            String table = ChatContentProvider.getChatNameMd5(channel.getRoomId(), channel.getChannelId(), channel.getChannelType().value());
            if (helper.isTableExists(db, table)) {
                // Tables that exist are joined with UNION ALL, which keeps duplicate rows and
                // requires matching columns. With both the country and alliance tables present,
                // the text is two SELECTs joined by one UNION ALL; with neither present, it stays
                // empty.
                sql.append(sql.length() == 0 ? "" : " UNION ALL ").append("SELECT * FROM ").append(table)
                        .append(" WHERE showType = ").append(ECKMessageShowType.DRAGONMATE.value());
            }
        }
        return sql.toString();
    }
}
