/*
 * Opens the chat SQLite database through one lazily created helper. When external storage is
 * mounted and permitted, the file sits under a per-user folder in the app files directory;
 * otherwise it is named after the user id. onCreate builds the User and Channel tables only when
 * they are missing, and registers each new table with its content provider. onUpgrade runs
 * version-ranged migrations inside one transaction: renaming per-channel chat tables, adding a
 * column to Chat tables, and back-filling gameType in the country and alliance chat tables found
 * through ECKChannelManager.
 */
package com.lanvetor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserManager;
import com.lanvetor.util.PermissionManager;
import com.dalrolio.chat.log.SDKLog;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库帮助类，单例<br/>
 * 升级时修改频道表结构,增加频道未读消息数(unreadMessageCount)和最后已读消息时间(lastReadMessageTime).<br/>
 */
public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * Used as the file name only while isSDCardWritable holds; otherwise getDBFileName names the
	 * file by user id.
	 */
	private static final String	DATABASE_NAME				= "chat_service.db";

	private static final String		TAG							= "DBHelper";

	private static DBHelper			instance;

	/**
	 * Set only by the first construction, because getInstance builds the helper once.
	 */
	private static Context			mContext;

	public static final int			VERSION_ADD_FRAME			= 19;	// 增加聊天框

	public static final int			VERSION_ADD_UNREAD			= 20;	// 增加未读数

	public static final int VERSION_ADD_GAME_TYPE = 21;

	public static final int VERSION_UPDATE_GAME_TYPE = 22;

	public static final int VERSION_UPDATE_ALLIANCE_GAME_TYPE = 23;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and onUpgrade picks
	 * its steps by comparing against the constants above, so a new step needs both a constant and
	 * a matching branch.
	 */
	public static final int CURRENT_DATABASE_VERSION = VERSION_UPDATE_ALLIANCE_GAME_TYPE;

	private DBHelper(final Context context)
	{
		// A name containing a path is opened at that absolute location, not under the default
		// databases folder.
		super(context, getDBFilePath(context), null, CURRENT_DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Later calls ignore their context, and the path is fixed at construction, so a later user or
	 * storage change does not move the open database.
	 */
	public static DBHelper getInstance(final Context context)
	{
		if (instance == null)
		{
			synchronized (DBManager.class)
			{
				if (instance == null)
				{
					instance = new DBHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取当前数据库文件的路径
	 *
	 * @return 数据库文件存储地址
	 */
	private static String getDBFilePath(Context context)
	{
		// Example: writable storage and user "u1" give filesDir/u1/database/chat_service.db;
		// without it the directory part is "" and the result is just "u1.db", opened in the
		// default location.
		String dbFilePath = getDBDirectoryPath(context, false) + getDBFileName();
		SDKLog.d(TAG, "getDBFilePath:" + dbFilePath);
		return dbFilePath;
	}

	/**
	 * 根据当前登陆用户确定数据库的名字
	 *
	 * @return 数据库名字
	 */
	private static String getDBFileName()
	{
		if (isSDCardWritable())
		{
			return DATABASE_NAME;
		}
		// An empty user id yields "unknownUser.db", so all such users share one file.
		return (StringUtils.isEmpty(ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().userId) ? "unknownUser"
		        : ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().userId)
		        + ".db";
	}

	/**
	 * 获得当前存放数据库的文件夹地址
	 *
	 * @param context 上下文
	 * @param forceInternal true sdcard不可用时使用内部存储 false sdcard不可用时返回空字符串
	 * @return 当前使用的目录名称
	 */
	public static String getDBDirectoryPath(Context context, boolean forceInternal)
	{
		String dbFileDirectory = "";
		if (isSDCardWritable())
		{
			// Same empty-id fallback as getDBFileName, giving a filesDir/unknownUser/database/
			// folder.
			String userDirectory = StringUtils.isEmpty(ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().userId) ? "unknownUser" : ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().userId;
			dbFileDirectory = context.getFilesDir() + File.separator
			        + userDirectory + "/database/";
			Log.d("directory", dbFileDirectory);
			// If the folder cannot be created, control falls through to the forceInternal branch
			// or to the empty result.
			if (prepareDirectory(dbFileDirectory))
			{
				return dbFileDirectory;
			}
		}
		if (forceInternal)
		{
			// sdcard disabled. use internal directory
			dbFileDirectory = context.getCacheDir().getParentFile().getAbsolutePath() + "/databases/";
			// The path is returned whether or not this creation succeeded.
			prepareDirectory(dbFileDirectory);
			return dbFileDirectory;
		}

		return "";
	}

	public static boolean isSDCardWritable()
	{
		// Both the mounted state and the storage permission must hold; getDBFileName and
		// getDBDirectoryPath branch on this same check.
		return isSDcardAvaiable() && PermissionManager.isExternalStoragePermissionsAvaiable();
	}

	/**
	 * 判断要存放数据库的文件路径，不存在则创建
	 *
	 * @param directory 地址
	 * @return 如果这个文件夹不存在，就要去创建并且返回结果，如果文件夹存在就直接返回true
	 */
	public static boolean prepareDirectory(String directory)
	{
		File dirFile = new File(directory);
		// A plain file at this path also reaches mkdirs, which then returns false.
		if (!dirFile.exists() || !dirFile.isDirectory())
		{
			return dirFile.mkdirs();
		}

		return true;
	}

	public static boolean isSDcardAvaiable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// create user
		String createUserSql = "CREATE TABLE IF NOT EXISTS User(dataVersion INT4 DEFAULT 23, userId TEXT PRIMARY KEY , userName TEXT , allianceId TEXT , allianceShortName TEXT , extra TEXT , allianceRank INTEGER DEFAULT -1 , serverId INTEGER DEFAULT -1 , headPicUrl TEXT , cityLevel INTEGER DEFAULT -1 , lordLevel INTEGER DEFAULT -1 , lastUpdateTime INTEGER DEFAULT 0 , userLanguage TEXT )";
		// dataVersion defaults to 23, matching CURRENT_DATABASE_VERSION.
		createBasicTable(db, "User", createUserSql);
		// create channel
		String createChannelTableSql = "CREATE TABLE IF NOT EXISTS Channel(dataVersion INT4 DEFAULT 23, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , roomId TEXT NOT NULL PRIMARY KEY , memberUids TEXT , ChatRoomOwner TEXT , CustomName TEXT , LatestTime INTEGER DEFAULT -1 , previousSynMaxCreateTime INTEGER DEFAULT -1 , unreadMessageCount INTEGER DEFAULT -1 , lastReadMessageTime INTEGER DEFAULT -1 , Draft TEXT , DraftTime INTEGER DEFAULT -1 , isDeleted INTEGER DEFAULT 1 ) ";
		// Fresh databases already carry unreadMessageCount and lastReadMessageTime (default -1),
		// and onCreate never runs onUpgrade, so upgradeChannel is only for old files.
		createBasicTable(db, "Channel", createChannelTableSql);
	}

	private void createBasicTable(SQLiteDatabase db, String tableName, String createSql)
	{
		try
		{
			// Checking first means provider registration happens only for a table this call
			// actually created.
			if (!isTableExists(db, tableName))
			{
				db.execSQL(createSql);
				switch (tableName)
				{
					case "Channel":
						ChannelContentProvider.addChanneleInfo(tableName);
						break;
					case "User":
						UserContentProvider.addUserTable(tableName);
						break;
					default:
						break;
				}

			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 判断某张表是否存在
	 *
	 * @param name
	 *            表名
	 * @return 是否存在
	 */
	public boolean isTableExists(SQLiteDatabase db, String name)
	{
		// Empty name, null or closed database all report "not existing".
		if (StringUtils.isEmpty(name) || null == db || !db.isOpen())
		{
			return false;
		}
		int count = 0;
		Cursor cursor = null;
		try
		{
			// Table name is bound as a parameter rather than concatenated.
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {
			        "table", name });

			if (cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		// If the query throws, count stays 0 and the table is reported missing.
		return count > 0;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		SDKLog.d(TAG, "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);

		// All steps commit together. If an exception reaches the catch below,
		// setTransactionSuccessful is skipped and endTransaction rolls every step back.
		db.beginTransaction();
		try
		{
			// Example: 19→23 runs all four branches in order; 21→23 runs only the last two, since
			// 21 > 19 and 21 > 20.
			if (oldVersion <= VERSION_ADD_FRAME && newVersion >= VERSION_ADD_UNREAD)
			{
				upgradeChannel(db);
			}

			if (oldVersion <= VERSION_ADD_UNREAD && newVersion >= VERSION_ADD_GAME_TYPE) {
				upgradeGameType(db);
			}

			if (oldVersion <= VERSION_ADD_GAME_TYPE && newVersion >= VERSION_UPDATE_GAME_TYPE) {
				upgradeHistoryGameType(db);
			}

			if (oldVersion <= VERSION_UPDATE_GAME_TYPE && newVersion >= VERSION_UPDATE_ALLIANCE_GAME_TYPE) {
				upgradeAllianceGameType(db);
			}
			// The ALTERs at the top of upgradeChannel are outside its try, so only their failure
			// rolls back here; the other helpers catch and log their own errors, and the remaining
			// work still commits.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			SDKLog.e(TAG, "onUpgrade err:", e);
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * 更新频道表结构,需要刷新频道表数据<br/>
	 */
	private void upgradeChannel(final SQLiteDatabase db)
	{
		// add column
		db.execSQL("ALTER TABLE Channel ADD unreadMessageCount INTEGER DEFAULT 0");
		// These added columns default to 0, while onCreate gives the same columns -1.
		db.execSQL("ALTER TABLE Channel ADD lastReadMessageTime INTEGER DEFAULT 0");
		Cursor cursor = null;
		try
		{
			// get channel table
			cursor = db.rawQuery("SELECT * FROM Channel", null);
			if (cursor.moveToFirst())
			{
				do
				{
					// update chat table name
					String newTable = "";
					String oldTable = "";
					String channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
					int channelType = cursor.getInt(cursor.getColumnIndex("ChannelType"));
					String roomId = cursor.getString(cursor.getColumnIndex("roomId"));
					// Each channel row maps its old chat table name to the Md5 form that the later
					// steps also use to find tables.
					oldTable = ChatContentProvider.getChatName(roomId, channelId, channelType);
					newTable = ChatContentProvider.getChatNameMd5(roomId, channelId, channelType);
					String sql = "ALTER TABLE " + oldTable + " RENAME To " + newTable;
					try
					{
						// A failed rename is logged and the loop moves on to the next channel.
						db.execSQL(sql);
					}
					catch (Exception e)
					{
						SDKLog.e(TAG, "upgradeChannel", e);
					}
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			SDKLog.e(TAG, "upgradeChannel", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private void upgradeGameType(final SQLiteDatabase db) {
		Cursor tabelCursor = null;
		try {
			// The %% in the format becomes a literal %, giving name LIKE 'Chat%', which matches
			// every table whose name starts with Chat.
			tabelCursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"), null); // 找到普通频道
			while (tabelCursor != null && tabelCursor.moveToNext()) {
				String tableName = tabelCursor.getString(tabelCursor.getColumnIndex("name"));
				SDKLog.d(TAG, "upgradeGameType tableName:" + tableName);
				// If any matching table already has gameExtra this throws, the outer catch ends
				// the method, and the gameType updates below are skipped.
				db.execSQL("ALTER TABLE " + tableName + " ADD gameExtra TEXT");
			}

			// A null controller or channelInfo, for example when channels are not loaded yet,
			// skips this update without error.
			ECKChannelController country = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY);
			if (country != null && country.channelInfo != null) {
				String tableName = ChatContentProvider.getChatNameMd5(country.channelInfo.getRoomId(), country.channelInfo.getChannelId(),
						country.channelInfo.getChannelType().value());
				SDKLog.d(TAG, "upgradeGameType country tableName:" + tableName);
				// ifnull turns NULL appExtra into length 0, so only rows with non-empty appExtra
				// get gameType 1.
				db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
			}
			ECKChannelController alliance = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.ALLIANCE);
			if (alliance != null && alliance.channelInfo != null) {
				String tableName = ChatContentProvider.getChatNameMd5(alliance.channelInfo.getRoomId(), alliance.channelInfo.getChannelId(),
						alliance.channelInfo.getChannelType().value());
				SDKLog.d(TAG, "upgradeGameType alliance tableName:" + tableName);
				db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "upgradeGameType", e);
		} finally {
			if (tabelCursor != null) {
				tabelCursor.close();
			}
		}
	}

	/**
	 * Repeats the gameType back-fill from upgradeGameType for files already at version 21, which
	 * skip that step.
	 */
	private void upgradeHistoryGameType(final SQLiteDatabase db) {
		try {
			ECKChannelController country = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY);
			if (country != null && country.channelInfo != null) {
				String tableName = ChatContentProvider.getChatNameMd5(country.channelInfo.getRoomId(), country.channelInfo.getChannelId(),
						country.channelInfo.getChannelType().value());
				SDKLog.d(TAG, "upgradeGameType country tableName:" + tableName);
				db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
			}
			ECKChannelController alliance = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.ALLIANCE);
			if (alliance != null && alliance.channelInfo != null) {
				String tableName = ChatContentProvider.getChatNameMd5(alliance.channelInfo.getRoomId(), alliance.channelInfo.getChannelId(),
						alliance.channelInfo.getChannelType().value());
				SDKLog.d(TAG, "upgradeGameType alliance tableName:" + tableName);
				db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "upgradeGameType", e);
		}
	}

	/**
	 * Runs for files at version 22 or below and touches only the alliance table, using the same
	 * appExtra rule.
	 */
	private void upgradeAllianceGameType(final SQLiteDatabase db) {
		try {
			ECKChannelController alliance = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.ALLIANCE);
			if (alliance != null && alliance.channelInfo != null) {
				String tableName = ChatContentProvider.getChatNameMd5(alliance.channelInfo.getRoomId(), alliance.channelInfo.getChannelId(),
						alliance.channelInfo.getChannelType().value());
				SDKLog.d(TAG, "upgradeAllianceGameType alliance tableName:" + tableName);
				db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "upgradeAllianceGameType", e);
		}
	}
}
