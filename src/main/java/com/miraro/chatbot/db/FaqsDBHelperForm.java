package com.miraro.chatbot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.view.ChatServiceActivity;

/**
 * Singleton helper for the form FAQ database, which holds the faqs and sections tables.
 */
public class FaqsDBHelperForm extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "__elva__db_faqForm";
    /**
     * Any change to this number runs onUpgrade or onDowngrade on existing installs, which deletes
     * every stored row.
     */
    private static final int CUR_DATABASE_VERSION = 3;


    private FaqsDBHelperForm(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
    }

    public static FaqsDBHelperForm getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        /**
         * Built on the first getInstance call, so ChatServiceActivity must already have a current
         * activity then. The application context is kept rather than the activity itself.
         */
        private static final FaqsDBHelperForm INSTANCE = new FaqsDBHelperForm(ChatServiceActivity.getCurrentActivity().getApplicationContext());
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column order matters: cursorToFaq reads full rows by position in exactly this order.
        String createTableContent = "CREATE TABLE faqs (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "faqId TEXT NOT NULL," +
                "publishId TEXT NOT NULL," +
                "sectionId TEXT NOT NULL," +
                "title TEXT NOT NULL," +
                "body TEXT NOT NULL," +
                "isValid INTEGER NOT NULL," +
                "isHelpFull INTEGER NOT NULL" +
                ");";
        database.execSQL(createTableContent);
        String createTableSection = "CREATE TABLE sections (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sectionId TEXT NOT NULL," +
                "title TEXT NOT NULL," +
                "isValid INTEGER NOT NULL" +
                ");";
        database.execSQL(createTableSection);
    }

    // Method is called during an upgrade of the database,
    // clears the stored faq key, drops the tables and calls onCreate(..)
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        ElvaData.getInstance().clearFaqDbKeyForm();
        // The tables must be dropped first because onCreate uses CREATE TABLE without IF NOT
        // EXISTS and would fail on existing tables.
        dropTables(database);
        onCreate(database);
    }

    // Method is called during an downgrade of the database
    // clears the stored faq key, drops the tables and calls onCreate(..)
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        ElvaData.getInstance().clearFaqDbKeyForm();
        dropTables(database);
        onCreate(database);
    }

    /**
     * IF EXISTS lets this run even when one or both tables are absent.
     */
    public void dropTables(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS faqs");
        database.execSQL("DROP TABLE IF EXISTS sections");

    }
}
