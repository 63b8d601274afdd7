/*
 * Manages the SQLite database that holds the faqs and sections tables, at schema version 3. A
 * single instance is built lazily from the application context of the current chat activity, and
 * getInstance hands out that one object. Any version change, up or down, first clears a key in
 * ElvaData and then drops and recreates both tables. Stored rows are therefore thrown away rather
 * than migrated.
 */
package com.miraro.chatbot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.view.ChatServiceActivity;

public class FaqsYYDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "__elva__db_faqyymodule";

    private FaqsYYDBHelper(Context context){
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    private static class LazyHolder {
        /**
         * The holder class is initialised on the first getInstance call.
         * ChatServiceActivity.getCurrentActivity() must return an activity at that moment, or
         * building the instance throws and getInstance fails.
         */
        private static final FaqsYYDBHelper INSTANCE = new FaqsYYDBHelper(ChatServiceActivity.getCurrentActivity().getApplicationContext());
    }
    public static FaqsYYDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static final int CUR_DATABASE_VERSION = 3;

    // Database creation sql statements
    private static final String FAQ_TABLE_CREATE =
            "CREATE TABLE faqs (_id INTEGER PRIMARY KEY AUTOINCREMENT,faqId TEXT NOT NULL,publishId TEXT NOT NULL,"
                    + "sectionId TEXT NOT NULL,title TEXT NOT NULL,body TEXT NOT NULL,isValid INTEGER NOT NULL,"
                    + "isHelpFull INTEGER NOT NULL,lastUpdateTime TEXT,lastUpdateDate TEXT,imgUrl TEXT);";

    private static final String SECTION_TABLE_CREATE =
            "CREATE TABLE sections (_id INTEGER PRIMARY KEY AUTOINCREMENT,sectionId TEXT NOT NULL,"
                    + "title TEXT NOT NULL,isValid INTEGER NOT NULL);";


    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(FAQ_TABLE_CREATE);
        database.execSQL(SECTION_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade and downgrade share one path: clear the ElvaData key, then drop the tables, then
        // rebuild the empty schema through onCreate.
        ElvaData.getInstance().clearFaqYYDbKey();
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        ElvaData.getInstance().clearFaqYYDbKey();
        dropTables(db);
        onCreate(db);
    }

    /**
     * IF EXISTS lets this run even when one or both tables are missing, as on a fresh or partly
     * created database.
     */
    public void dropTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS faqs");
        db.execSQL("DROP TABLE IF EXISTS sections");
    }
}
