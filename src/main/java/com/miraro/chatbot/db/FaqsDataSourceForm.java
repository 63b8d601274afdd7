/*
 * Reads and writes FAQ rows in the faqs table of the separate database that FaqsDBHelperForm
 * creates, with the same operations as the other data source. That helper is a lazily built
 * singleton, so every instance here shares one helper, and each method locks on it, opens a
 * readable or writable database into the shared field, runs one statement, then closes the helper.
 * Full rows map by position onto the table's declared column order, while UI listings use the
 * FaqsColumns.UI_COLUMNS projection. The two text-search methods return empty lists without
 * touching the database.
 */
package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.miraro.chatbot.db.constants.FaqsColumns;
import com.miraro.chatbot.db.filter.FaqTagFilter;
import com.miraro.chatbot.db.model.Faq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqsDataSourceForm implements FaqDAO {
    /**
     * The shared singleton, so its monitor serializes all instances of this class; its first
     * access takes the application context from ChatServiceActivity.getCurrentActivity().
     */
    private final FaqsDBHelperForm dbHelper = FaqsDBHelperForm.getInstance();
    /**
     * Reassigned by read() or write() at the start of each locked block and unusable once close()
     * ends it.
     */
    private SQLiteDatabase database;

    // Add faq entries, returning true if at least one inserted entry is valid.
    public static boolean addFaqsUnsafe(SQLiteDatabase database, String sectionId, JSONArray data){
        // Stays true after the first item whose isValid is 1; items with isValid 0, 0, 1 return
        // true, all zeros return false.
        boolean isHelpFull = false;
        try {
            for (int index = 0; index < data.length(); ++index) {
                // Add the FAQ entry.
                JSONObject faqItem = data.getJSONObject(index);
                // No duplicate check, lock or close here: the caller supplies the database and
                // controls its transaction and lifetime.
                database.insert("faqs", null, faqToContentValues(sectionId, faqItem));
                if(!isHelpFull){
                    int isValid = faqItem.getInt("isValid");
                    isHelpFull = isValid == 1;
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the loop at the failing item; rows already inserted are kept and
            // the method still returns the flag gathered so far.
            e.printStackTrace();
        }
        return isHelpFull;
    }

    // Parse the Cursor to Faq.
    private static Faq cursorToFaq(Cursor cursor) {
        // Positions follow the CREATE TABLE order in FaqsDBHelperForm: _id, faqId, publishId,
        // sectionId, title, body, isValid, isHelpFull, so it fits only queries with a null
        // projection.
        return new Faq(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getInt(6),
                cursor.getInt(7));
    }
    // Parse the Cursor to Faq.
    private static Faq cursorToFaqForUI(Cursor cursor) {
        // For the UI projection: four strings then two ints are expected; the id is fixed at 0 and
        // the body at null.
        return new Faq(
                0,
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                null,
                cursor.getInt(4),
                cursor.getInt(5));
    }

    // Parse the Faq to ContentValues.
    private static ContentValues faqToContentValues(Faq entry) {
        // _id is left out so the AUTOINCREMENT key is assigned on insert and kept on update.
        ContentValues values = new ContentValues();
        values.put("faqId", entry.getFaqId());
        values.put("publishId", entry.getPublishId());
        values.put("sectionId", entry.getSectionId());
        values.put("title", entry.getTitle());
        values.put("body", entry.getBody());
        values.put("isValid", entry.getIsValid());
        values.put("isHelpFull", entry.getIsHelpFull());
        return values;
    }

    // Parse JSONObject of faq to ContentValues.
    private static ContentValues faqToContentValues(String sectionId, JSONObject entry) throws JSONException {
        // kmContentId, kmMainid, question and content must all be present or a JSONException is
        // thrown; isHelpFull starts at 0, meaning not yet rated.
        ContentValues values = new ContentValues();
        values.put("faqId", entry.getString("kmContentId"));
        values.put("publishId", entry.getString("kmMainid"));
        values.put("sectionId", sectionId);
        values.put("title", entry.getString("question"));
        values.put("body", entry.getString("content"));
        values.put("isValid", entry.getInt("isValid"));
        values.put("isHelpFull", 0);
        return values;
    }

    /**
     * Every caller here holds the dbHelper lock and calls close() before releasing it.
     */
    public void write(){
        this.database = dbHelper.getWritableDatabase();
    }

    public void read(){
        this.database = dbHelper.getReadableDatabase();
    }

    /**
     * Closing the shared helper ends the connection held in the database field.
     */
    public void close(){
        dbHelper.close();
    }

    private void createFaq(final Faq entry) {
        final ContentValues values = faqToContentValues(entry);
        synchronized (dbHelper) {
            write();
            // Always adds a new row; duplicates of a faqId are avoided only through addFaq's prior
            // lookup.
            database.insert("faqs", null, values);
            close();
        }
    }

    private void updateFaq(final Faq entry) {
        final ContentValues values = faqToContentValues(entry);
        synchronized (dbHelper) {
            write();
            // Update the existing row with the same faq id
            database.update("faqs", values, "faqId = ?", new String[]{entry.getFaqId()});
            close();
        }
    }

    @Override
    public void updateIsHelpFull(final boolean isHelpful, final String faqId) {
        final ContentValues values = new ContentValues();
        // 1 marks helpful and -1 not helpful, leaving 0 for rows never rated since import.
        int isHelpFull = isHelpful ? 1 : -1;
        values.put("isHelpFull",isHelpFull);
        synchronized (dbHelper) {
            write();
            database.update("faqs", values, "faqId = ?", new String[]{faqId});
            close();
        }
    }

    @Override
    public void addFaq(final Faq entry) {
        // A null result, which getFaq gives only for a non-empty unknown id, means insert;
        // anything else, including the blank Faq returned for an empty id, means update.
        final Faq dupEntry = getFaq(entry.getFaqId());
        //Add if it not exists
        if (dupEntry == null) {
            createFaq(entry);
        } else {
            updateFaq(entry);
        }
    }

    @Override
    public void removeFaq(String faqId) {
        // Null or empty ids are skipped without opening the database.
        if(!TextUtils.isEmpty(faqId)) {
            synchronized (dbHelper) {
                write();
                String where = "faqId=?";
                String[] whereArgs = {faqId};
                // Specify the where clause that will limit our results
                database.delete("faqs", where, whereArgs);
                close();
            }
        }
    }

    @Override
    public Faq getFaq(String faqId) {
        // An empty id gives a blank Faq, while a real id with no row gives null.
        if(TextUtils.isEmpty(faqId)){
            return new Faq();
        }
        Faq entry = null;
        synchronized (dbHelper) {
            read();
            // Specify the where clause that will limit our results
            String selection = "faqId = ?";
            // Specify the where clause arguments
            String[] selectionArgs = {faqId};
            //Query to retrieves data
            Cursor cursor = database.query("faqs", null,
                    selection, selectionArgs, null, null, null);
            // With several rows sharing the faqId, the first returned row wins.
            if (cursor.moveToFirst()) {
                entry = cursorToFaq(cursor);
            }
            cursor.close();
            close();
        }
        return entry;
    }

    @Override
    public Faq getFaqByPublishId(String publishId) {
        // Mirrors getFaq on the publishId column: blank Faq for empty input, null for no match.
        if(TextUtils.isEmpty(publishId)){
            return new Faq();
        }
        Faq entry = null;
        synchronized (dbHelper) {
            read();
            // Specify the where clause that will limit our results
            String selection = "publishId = ?";
            // Specify the where clause arguments
            String[] selectionArgs = {publishId};
            //Query to retrieves data
            Cursor cursor = database.query("faqs", null,
                    selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                entry = cursorToFaq(cursor);
            }
            cursor.close();
            close();
        }
        return entry;
    }

    @Override
    public List<Faq> getFaqsDataForSection(String sectionId) {
        // Valid full rows for one section, unordered, used as input to the filtered overload.
        if(TextUtils.isEmpty(sectionId)){
            return new ArrayList<>();
        }

        List<Faq> faqs = new ArrayList<>();
        synchronized (dbHelper) {
            read();
            // Specify the where clause that will limit our results
            String selection = "sectionId = ? and isValid=1";
            // Specify the where clause arguments
            String[] selectionArgs = {sectionId};
            //Query to retrieves data
            Cursor cursor = database.query("faqs", null,
                    selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    faqs.add(cursorToFaq(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
        }

        return faqs;
    }

    @Override
    public List<Faq> getAllFaq() {
        // Every valid row through the UI projection, so no body and id 0 on each entry.
        List<Faq> faqs = new ArrayList<>();
        synchronized (dbHelper) {
            read();
            //Query to retrieves data
            Cursor cursor = database.query("faqs", FaqsColumns.UI_COLUMNS,
                    "isValid=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    faqs.add(cursorToFaqForUI(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
        }
        return faqs;
    }

    @Override
    public List<Faq> getSearchFaqByMsg(String msg) {
        // No query is run; text search always finds nothing in this database.
        return new ArrayList<>();
    }

    @Override
    public List<Faq> getSearchFaqContentByMsg(String msg) {
        // Body search is likewise empty for this database.
        return new ArrayList<>();
    }

    @Override
    public List<Faq> getAllFaqs() {
        // Every valid row with all columns, across sections.
        List<Faq> entries = new ArrayList<>();
        synchronized (dbHelper) {
            read();
            // Build and excute  query
            Cursor cursor = database.query("faqs", null,
                    "isValid=1", null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    entries.add(cursorToFaq(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
        }
        return entries;
    }

    @Override
    public List<Faq> getFaqsForSection(String sectionId) {
        // Same selection as getFaqsDataForSection but through the UI projection, so bodies are
        // absent.
        if(TextUtils.isEmpty(sectionId)){
            return new ArrayList<>();
        }
        List<Faq> entries = new ArrayList<>();
        synchronized (dbHelper) {
            read();
            // Specify the where clause that will limit our results
            String selection = "sectionId = ? and isValid=1";
            // Specify the where clause arguments
            String[] selectionArgs = {sectionId};
            //Query to retrieves data
            Cursor cursor = database.query("faqs", FaqsColumns.UI_COLUMNS,
                    selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    entries.add(cursorToFaqForUI(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
        }
        return entries;
    }

    // <editor-fold desc="Filtering">
    @Override
    public List<Faq> getFilteredFaqs(List<Faq> data, FaqTagFilter filter) {
        // The same list object comes back when filter is null, so callers share it.
        if (filter == null) {
            // If filter is null, then return the original dataset
            return data;
        } else {
            switch (filter.getOperator()) {
                case AND:
                    return getANDFilteredFaqs(data, filter);
                case NOT:
                    // Both NOT and OR give an empty list whatever the input.
                    return getNOTFilteredFaqs();
                case OR:
                    return getORFilteredFaqs();

                // When operator is undefined, then also return the original dataset
                case UNDEFINED:
                default:
                    return data;
            }
        }
    }
    @Override
    public List<Faq> getFaqsForSection(String sectionId, FaqTagFilter filter) {
        // Works on full rows, so filtered results keep their bodies.
        List<Faq> data = getFaqsDataForSection(sectionId);
        return getFilteredFaqs(data, filter);
    }


    private List<Faq>getANDFilteredFaqs(List<Faq> data,FaqTagFilter filter){
        List<Faq> result = new ArrayList<>();

        for (Faq faq:data){
            // Faq tags are never consulted: an empty tag array keeps every faq, any tag drops them
            // all; two faqs with tags {} give two, with {"a"} give none.
            List<String> filterTags = new ArrayList<>(Arrays.asList(filter.getTags()));
            if(filterTags.isEmpty()){
                result.add(faq);
            }
        }
        return result;
    }

    private List<Faq> getNOTFilteredFaqs(){
        return new ArrayList<>();
    }
    private List<Faq> getORFilteredFaqs(){
        return new ArrayList<>();
    }
    // </editor-fold>
}
