/*
 * Creates the faqs and sections tables on first open and rebuilds them empty when the stored
 * version differs from 3. One helper is shared through a lazy holder and is made on the first
 * getInstance call.
 */
package com.miraro.chatbot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.view.ChatServiceActivity;

/**
 * Opens the "__elva__db_faq" database of the FAQ browser: faqs, and sections with their parent
 * section. A schema version change in either direction discards every stored row.
 */
public class FaqsDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "__elva__db_faq";
    private static final int CUR_DATABASE_VERSION = 3;

    private FaqsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    private static class LazyHolder {
        /**
         * Built on the first getInstance call, which needs ChatServiceActivity to have a current
         * activity at that moment; the application context is kept, not the activity.
         */
        private static final FaqsDBHelper INSTANCE = new FaqsDBHelper(ChatServiceActivity.getCurrentActivity().getApplicationContext());
    }

    public static FaqsDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column order matters: FaqsDataSource and SectionsDataSource read rows by position.
        database.execSQL("CREATE TABLE faqs (_id INTEGER PRIMARY KEY AUTOINCREMENT,faqId TEXT NOT NULL,"
                + "publishId TEXT NOT NULL,sectionId TEXT NOT NULL,title TEXT NOT NULL,body TEXT NOT NULL,"
                + "isValid INTEGER NOT NULL,isHelpFull INTEGER NOT NULL);");
        // parentSectionId, parentSectionTitle and sectionBOrderNo may be null, unlike the other
        // columns.
        database.execSQL("CREATE TABLE sections (_id INTEGER PRIMARY KEY AUTOINCREMENT,sectionId TEXT NOT NULL,"
                + "title TEXT NOT NULL,isValid INTEGER NOT NULL,parentSectionId TEXT,parentSectionTitle TEXT,"
                + "sectionBOrderNo INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The key is reset first, then the tables are dropped and created again; onDowngrade
        // repeats the same steps.
        ElvaData.getInstance().clearFaqDbKey();
        dropTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ElvaData.getInstance().clearFaqDbKey();
        dropTables(db);
        onCreate(db);
    }

    public void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database that lacks either table.
        db.execSQL("DROP TABLE IF EXISTS faqs");
        db.execSQL("DROP TABLE IF EXISTS sections");
    }
}
