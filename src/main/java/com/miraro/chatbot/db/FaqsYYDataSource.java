/*
 * Reads and writes faq rows in the faqs table of the FaqsYYDBHelper database. Every instance
 * method locks on the shared helper and opens the database into the database field with write() or
 * read(). It runs one statement and then closes the helper, so the field is only usable inside
 * those locked blocks. Rows come back through two mappers: one for full rows and one for a
 * narrower UI column set. The static addFaqsUnsafe instead writes through a database handed in by
 * its caller, with no lock and no close. Tag filtering and search work on lists in memory and run
 * no query.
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

public class FaqsYYDataSource implements FaqDAO {
    /**
     * One helper instance is shared by every data source of this kind, and it doubles as the lock
     * that serialises their open, run and close sequences.
     */
    private final FaqsYYDBHelper dbHelper = FaqsYYDBHelper.getInstance();
    /**
     * Reassigned by write() or read() at the start of each locked operation. Outside those blocks
     * it may point at a closed database.
     */
    private SQLiteDatabase database;

    public FaqsYYDataSource() {
    }

    /**
     * Reads by position in the order of the faqs CREATE TABLE: 0 _id, 1 faqId, 2 publishId, 3
     * sectionId, 4 title, 5 body, 6 isValid, 7 isHelpFull, 8 lastUpdateTime, 9 lastUpdateDate, 10
     * imgUrl. It only fits queries that pass a null projection, which selects all columns.
     */
    private static Faq cursorToFaq(Cursor cursor) {
        return new Faq(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10));
    }

    /**
     * Expects the FaqsColumns.UI_COLUMNS_YY projection to list faqId, publishId, sectionId, title,
     * isValid, isHelpFull, lastUpdateTime, lastUpdateDate and imgUrl in that order. The row id is
     * filled with 0 and the body with null, so faqs from this mapper carry no body text.
     */
    private static Faq cursorToFaqForUI(Cursor cursor) {
        return new Faq(
                        0,
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        null,
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8));
    }

    /**
     * _id is left out. On insert AUTOINCREMENT assigns it, and on update the existing row keeps
     * its id.
     */
    private static ContentValues faqToContentValues(Faq faq) {
        ContentValues faqValues = new ContentValues();
        faqValues.put("faqId", faq.getFaqId());
        faqValues.put("publishId", faq.getPublishId());
        faqValues.put("sectionId", faq.getSectionId());
        faqValues.put("title", faq.getTitle());
        faqValues.put("body", faq.getBody());
        faqValues.put("isValid", faq.getIsValid());
        faqValues.put("isHelpFull", faq.getIsHelpFull());
        faqValues.put("lastUpdateTime", faq.getLastUpdateTime());
        faqValues.put("lastUpdateDate", faq.getLastUpdateDate());
        faqValues.put("imgUrl", faq.getImgUrl());
        return faqValues;
    }

    /**
     * Maps the server keys kmContentId, kmMainid, question and content to faqId, publishId, title
     * and body. Each of these, and isValid, must be present or getString/getInt throws
     * JSONException. isHelpFull always starts at 0, a value that updateIsHelpFull never writes, so
     * 0 reads as not yet rated. Missing lastUpdateTime, lastUpdateDate and imgUrl are stored as
     * empty strings.
     */
    private static ContentValues faqToContentValues(
            String sectionId, JSONObject faqObj, String defaultSectionImgUrl) throws JSONException {
        ContentValues faqValues = new ContentValues();
        faqValues.put("faqId", faqObj.getString("kmContentId"));
        faqValues.put("publishId", faqObj.getString("kmMainid"));
        faqValues.put("sectionId", sectionId);
        faqValues.put("title", faqObj.getString("question"));
        faqValues.put("body", faqObj.getString("content"));
        faqValues.put(
                "isValid", faqObj.getInt("isValid"));
        faqValues.put("isHelpFull", 0);
        String lastUpdateTime = faqObj.has("lastUpdateTime") ? faqObj.getString("lastUpdateTime") : "";
        String lastUpdateDate = faqObj.has("lastUpdateDate") ? faqObj.getString("lastUpdateDate") : "";
        String imgUrl = faqObj.has("imgUrl") ? faqObj.getString("imgUrl") : "";
        // A faq without its own image falls back to the section default. For example, no imgUrl
        // key and a default of "a.png" stores "a.png". defaultSectionImgUrl must not be null,
        // since isEmpty is called on it.
        if (imgUrl.isEmpty() && !defaultSectionImgUrl.isEmpty()) {
            imgUrl = defaultSectionImgUrl;
        }
        faqValues.put("lastUpdateTime", lastUpdateTime);
        faqValues.put("lastUpdateDate", lastUpdateDate);
        faqValues.put("imgUrl", imgUrl);
        return faqValues;
    }

    /**
     * Inserts every faq in the array under sectionId into the caller's database. It takes no lock,
     * opens nothing and closes nothing, so the caller owns the connection and any transaction. It
     * returns true when at least one faq has isValid 1. A JSONException stops the loop at the
     * failing element, which is not inserted, while earlier inserts stay. The exception is
     * swallowed, and the result reflects only the faqs read so far.
     */
    public static boolean addFaqsUnsafe(
            SQLiteDatabase database, String sectionId, JSONArray faqsArray, String defaultSectionImgUrl) {
        boolean hasValidFaqs = false;
        try {
            for (int i = 0; i < faqsArray.length(); i++) {
                JSONObject faq_obj = faqsArray.getJSONObject(i);
                database.insert(
                        "faqs", null, faqToContentValues(sectionId, faq_obj, defaultSectionImgUrl));
                // Once a valid faq has been seen, the short-circuit skips reading isValid again
                // for the remaining elements.
                if (!hasValidFaqs
                        && faq_obj.getInt("isValid") == 1)
                    hasValidFaqs = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasValidFaqs;
    }

    public void write() {
        database = dbHelper.getWritableDatabase();
    }

    public void read() {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Closing the helper closes the database it shares with every other user of the singleton.
     * That is why each operation reopens it inside the lock rather than keeping it open.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Holding the helper lock makes open, insert and close one step with respect to every other
     * method that locks the same helper.
     */
    private void createFaq(Faq faq) {
        ContentValues faqValues = faqToContentValues(faq);
        synchronized (dbHelper) {
            write();
            database.insert("faqs", null, faqValues);
            close();
        }
    }

    /**
     * Rewrites every column except _id on all rows whose faqId matches. If no row matches, nothing
     * changes.
     */
    private void updateFaq(Faq faq) {
        ContentValues faqValues = faqToContentValues(faq);
        synchronized (dbHelper) {
            write();
            database.update(
                    "faqs",
                    faqValues,
                    "faqId = ?",
                    new String[]{faq.getFaqId()});
            close();
        }
    }

    /**
     * Stores 1 for helpful and -1 for not helpful, leaving 0 as the unrated value set at import.
     * For example, updateIsHelpFull(false, "7") sets isHelpFull to -1 on the rows with faqId "7".
     */
    public void updateIsHelpFull(boolean isHelpFulBoolean, String faqId) {
        ContentValues faqValues = new ContentValues();
        faqValues.put(
                "isHelpFull",
                isHelpFulBoolean ? 1 : -1);
        synchronized (dbHelper) {
            write();
            database.update(
                    "faqs",
                    faqValues,
                    "faqId = ?",
                    new String[]{faqId});
            close();
        }
    }

    /**
     * Acts as an upsert keyed on faqId: a null lookup result means insert, anything else means
     * update. An empty faqId makes getFaq return a blank, non-null Faq, so that case goes down the
     * update path.
     */
    public void addFaq(Faq faq) {
        if (getFaq(faq.getFaqId()) == null) {
            createFaq(faq);
        } else {
            updateFaq(faq);
        }
    }

    public void removeFaq(String faqId) {
        // A null or empty id is a no-op, so an empty faqId can never delete rows.
        if (!TextUtils.isEmpty(faqId)) {
            synchronized (dbHelper) {
                write();
                database.delete("faqs", "faqId=?", new String[]{faqId});
                close();
            }
        }
    }


    /**
     * Has three outcomes: a null or empty id returns a blank Faq, no matching row returns null,
     * and otherwise the first matching row is returned with all columns. Callers must handle both
     * the blank object and null.
     */
    public Faq getFaq(String faqId) {
        if (TextUtils.isEmpty(faqId)) {
            return new Faq();
        } else {
            Faq faq = null;
            synchronized (dbHelper) {
                read();
                Cursor c =
                        database.query(
                                "faqs",
                                null,
                                "faqId = ?",
                                new String[]{faqId},
                                null,
                                null,
                                null);

                // If several rows share the faqId, only the first row the cursor returns is used.
                if (c.moveToFirst()) faq = cursorToFaq(c);
                // Make sure to close the cursor
                c.close();
                close();
            }
            return faq;
        }
    }

    /**
     * Follows the same contract as getFaq, keyed on publishId: blank Faq for an empty id, null
     * when nothing matches, otherwise the first match.
     */
    public Faq getFaqByPublishId(String publishId) {
        if (TextUtils.isEmpty(publishId)) {
            return new Faq();
        } else {
            Faq faq = null;
            synchronized (dbHelper) {
                read();
                Cursor c =
                        database.query(
                                "faqs",
                                null,
                                "publishId = ?",
                                new String[]{publishId},
                                null,
                                null,
                                null);

                if (c.moveToFirst()) faq = cursorToFaq(c);
                // Make sure to close the cursor
                c.close();
                close();
            }
            return faq;
        }
    }

    /**
     * Returns full rows, body included, for the valid faqs (isValid 1) of one section. A null or
     * empty sectionId gives an empty list without touching the database.
     */
    public List<Faq> getFaqsDataForSection(String sectionId) {
        if (TextUtils.isEmpty(sectionId)) {
            return new ArrayList<Faq>();
        } else {
            List<Faq> faqs = new ArrayList<Faq>();
            synchronized (dbHelper) {
                read();
                Cursor c =
                        database.query(
                                "faqs",
                                null,
                                "sectionId = ? and isValid=1",
                                new String[]{sectionId},
                                null,
                                null,
                                null);
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        faqs.add(cursorToFaq(c));
                        c.moveToNext();
                    }
                }
                // Make sure to close the cursor
                c.close();
                close();
            }
            return faqs;
        }
    }


    // 查出所有结果
    public List<Faq> getAllFaq() {
        // Lists every valid faq through the UI projection, so the rows have no body and an id of
        // 0. getAllFaqs below returns the same rows with all columns.
        List<Faq> faqs = new ArrayList<Faq>();
        synchronized (dbHelper) {
            read();
            Cursor c =
                    database.query(
                            "faqs", FaqsColumns.UI_COLUMNS_YY,
                            "isValid=1",
                            null, null, null, null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    faqs.add(cursorToFaqForUI(c));
                    c.moveToNext();
                }
            }
            // make sure to close the cursor
            c.close();
            close();
        }
        return faqs;
    }

    /**
     * Returns the same rows as getAllFaq, but every column is read, including _id and body.
     */
    public List<Faq> getAllFaqs() {
        List<Faq> faqs = new ArrayList<Faq>();
        synchronized (dbHelper) {
            read();
            // 所有有效的faq内容全部查出
            Cursor c =
                    database.query(
                            "faqs",
                            null,
                            "isValid=1",
                            null,
                            null,
                            null,
                            null);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    faqs.add(cursorToFaq(c));
                    c.moveToNext();
                }
            }
            // make sure to close the cursor
            c.close();
            close();
        }
        return faqs;
    }

    /**
     * Matches getFaqsDataForSection in its rows and in the empty-id rule, but uses the UI
     * projection, so the rows have no body and an id of 0.
     */
    public List<Faq> getFaqsForSection(String sectionId) {
        if (TextUtils.isEmpty(sectionId)) {
            return new ArrayList<Faq>();
        } else {
            //查询某个section下的faq列表
            List<Faq> faqs = new ArrayList<>();
            synchronized (dbHelper) {
                read();
                Cursor c =
                        database.query(
                                "faqs",
                                FaqsColumns.UI_COLUMNS_YY,
                                "sectionId = ? and isValid=1",
                                new String[]{sectionId},
                                null,
                                null,
                                null);
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        faqs.add(cursorToFaqForUI(c));
                        c.moveToNext();
                    }
                }
                // make sure to close the cursor
                c.close();
                close();
            }
            return faqs;
        }
    }

    /**
     * A null filter or the UNDEFINED operator returns the input list itself. AND goes through the
     * tag check. OR and NOT always return a new empty list, whatever the input.
     */
    public List<Faq> getFilteredFaqs(List<Faq> faqs_data, FaqTagFilter filter) {
        if (filter == null) return faqs_data;
        else {
            switch (filter.getOperator()) {
                case AND:
                    return getANDFilteredFaqs(faqs_data, filter);
                case OR:
                    return getORFilteredFaqs();
                case NOT:
                    return getNOTFilteredFaqs();
                case UNDEFINED:
                    return faqs_data;
                default:
                    return faqs_data;
            }
        }
    }

    /**
     * Filtering runs over the full rows from getFaqsDataForSection, so the results include body
     * text.
     */
    public List<Faq> getFaqsForSection(String sectionId, FaqTagFilter filter) {
        return getFilteredFaqs(getFaqsDataForSection(sectionId), filter);
    }

    private List<Faq> getANDFilteredFaqs(List<Faq> faqs_data, FaqTagFilter filter) {
        // Faqs carry no tags, so only a filter without tags lets them through
        List<Faq> filteredFaqs = new ArrayList<>();
        for (Faq faq : faqs_data) {
            // The test does not depend on the faq, so the result is all or nothing. Filter tags {}
            // keep every faq, while tags {"a"} drop every faq. An empty input list returns an
            // empty list either way.
            if (new ArrayList<>(Arrays.asList(filter.getTags())).isEmpty()) {
                filteredFaqs.add(faq);
            }
        }
        return filteredFaqs;
    }

    private List<Faq> getORFilteredFaqs() {

        return new ArrayList<Faq>();
    }

    private List<Faq> getNOTFilteredFaqs() {
        return new ArrayList<Faq>();
    }

    /**
     * Search runs no query and always returns a new empty list, whatever msg is.
     */
    @Override
    public List<Faq> getSearchFaqByMsg(String msg) {
        return new ArrayList<Faq>();
    }

    /**
     * Same as getSearchFaqByMsg: no query is run and an empty list is returned for any msg.
     */
    @Override
    public List<Faq> getSearchFaqContentByMsg(String msg) {
        return new ArrayList<Faq>();
    }
}
