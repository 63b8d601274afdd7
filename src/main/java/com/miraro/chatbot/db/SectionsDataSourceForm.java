/*
 * Stores a flat list of FAQ sections in the FaqsDBHelperForm database, with the same store and
 * read flow as SectionsDataSource but no parent level. storeSections writes sections and their
 * faqs in one transaction, passing each faq array to FaqsDataSourceForm.addFaqsUnsafe on the same
 * connection. Section rows hold only sectionId, title and isValid. getAllSections lists every
 * valid section, and getAllSubSections looks up by the section's own id. Each method locks the
 * shared helper, opens, runs and closes.
 */
package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miraro.chatbot.db.model.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionsDataSourceForm implements SectionDAO {
    /**
     * This is a different helper from the one SectionsDataSource uses, so the two stores keep
     * separate databases and separate locks.
     */
    private final FaqsDBHelperForm dbHelper = FaqsDBHelperForm.getInstance();
    private SQLiteDatabase database;

    public SectionsDataSourceForm() {
    }

    /**
     * Reads by position and assumes the columns are _id, sectionId, title and isValid in that
     * order.
     */
    private static Section cursorToSection(Cursor cursor) {
        return new Section(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3)
        );
    }

    /**
     * Only sectionId, sectionName and isValid are read. Parent keys in the JSON are ignored, and
     * any missing required key throws JSONException.
     */
    private static ContentValues sectionToContentValues(JSONObject sectionObj) throws JSONException {
        ContentValues sections_values = new ContentValues();
        sections_values.put("sectionId", sectionObj.getString("sectionId"));
        sections_values.put("title", sectionObj.getString("sectionName"));
        sections_values.put("isValid", sectionObj.getInt("isValid"));

        return sections_values;
    }

    public void write() {
        database = dbHelper.getWritableDatabase();
    }

    public void read() {
        database = dbHelper.getReadableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Same replace rules as SectionsDataSource.storeSections. Old tables are dropped at the first
     * section that has faqs, and a JSONException rolls everything back, including the drop, and
     * returns false. A section whose faqs are all invalid gets no row.
     */
    @Override
    public boolean storeSections(JSONArray sections_array) {
        // True once any section row is written, and forced back to false when a JSONException
        // rolls the transaction back.
        boolean isUncategorizedSectionPresentWithFaq = false;

        synchronized (dbHelper) {
            write();
            boolean flagToClearOldData = false;
            database.beginTransaction();
            try {
                for (int i = 0; i < sections_array.length(); i++) {
                    JSONObject current_section_obj = sections_array.getJSONObject(i);
                    JSONArray current_faq_array = current_section_obj.optJSONArray("faqs");

                    // Skip sections without faqs
                    if (current_faq_array == null || current_faq_array.length() <= 0) continue;
                    else if (!flagToClearOldData) {
                        flagToClearOldData = true;
                        // Clear all old data
                        dbHelper.dropTables(database);
                        // Old data is wiped only once a section with faqs is found. An array where
                        // no section has faqs leaves the stored catalogue untouched and returns
                        // false.
                        dbHelper.onCreate(database);
                    }

                    String sectionId = current_section_obj.getString("sectionId");
                    boolean isCurrentFaqArrayValid =
                            FaqsDataSourceForm.addFaqsUnsafe(database, sectionId, current_faq_array);
                    if (isCurrentFaqArrayValid) {
                        database.insert(
                                "sections",
                                null,
                                sectionToContentValues(current_section_obj));
                        isUncategorizedSectionPresentWithFaq = true;
                    }
                }
                // Marking the transaction happens only after the whole array parses, so
                // endTransaction commits either everything or nothing.
                database.setTransactionSuccessful();
            } catch (JSONException e) {
                isUncategorizedSectionPresentWithFaq = false;
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            // Closed after the transaction has ended, on both the success path and the
            // caught-exception path.
            close();
        }
        return isUncategorizedSectionPresentWithFaq;
    }

    @Override
    public Section getSection(String sectionId) {
        // A null or empty id returns a blank Section, a missing row returns null, and otherwise
        // the first match is returned.
        if (sectionId == null || sectionId.equals("")) return new Section();
        else {
            Section section = null;
            synchronized (dbHelper) {
                read();
                Cursor c =
                        database.query(
                                "sections",
                                null,
                                "sectionId = ?",
                                new String[]{sectionId},
                                null,
                                null,
                                null);

                // If the query finds nothing, the cursor starts after the last row and section
                // remains null.
                c.moveToFirst();
                if (!c.isAfterLast()) section = cursorToSection(c);

                // Make sure to close the cursor
                c.close();
                close();
            }
            return section;
        }
    }

    @Override
    public List<Section> getAllSections() {
        List<Section> sections = new ArrayList<Section>();
        synchronized (dbHelper) {
            read();
            // Lists every section with isValid 1. There is no parent grouping, and the query sets
            // no explicit order.
            Cursor cursor =
                    database.query(
                            "sections",
                            null,
                            "isValid=1",
                            null,
                            null,
                            null,
                            null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sections.add(cursorToSection(cursor));
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
            close();
        }
        return sections;
    }

    public List<Section> getAllSubSections(String sectionId) {
        // A null or empty id returns an empty list without a query.
        if (sectionId == null || sectionId.equals("")) return new ArrayList<Section>();
        else {
            List<Section> sections = new ArrayList<Section>();
            synchronized (dbHelper) {
                read();
                // Matches on sectionId itself, not on a parent id, so the result holds the
                // section's own rows: one entry, or more if the id is duplicated.
                Cursor c =
                        database.query(
                                "sections",
                                null,
                                "sectionId = ?",
                                new String[]{sectionId},
                                null,
                                null,
                                null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    sections.add(cursorToSection(c));
                    c.moveToNext();
                }
                c.close();
                close();
            }
            return sections;
        }
    }

    /**
     * Resets both stores' schema through FaqsDBHelperForm by dropping and recreating, outside any
     * transaction, while holding the helper lock.
     */
    public void clearSectionsData() {
        synchronized (dbHelper) {
            write();
            dbHelper.dropTables(database);
            dbHelper.onCreate(database);
            close();
        }
    }
}
