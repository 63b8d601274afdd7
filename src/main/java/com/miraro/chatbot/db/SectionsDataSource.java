/*
 * Stores FAQ sections and their faqs in the FaqsDBHelper database and reads them back, including a
 * parent level. storeSections writes each section that has faqs in a single transaction, handing
 * the faqs to FaqsDataSource.addFaqsUnsafe on the same connection. Each section row records an
 * optional parent id, parent title and parent order number. getAllSections returns one entry per
 * parent first, then the sections that have no parent. getAllSubSections lists the children of a
 * parent id. Every method locks the shared helper, opens the database, runs its work and closes
 * the helper.
 */
package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.miraro.chatbot.db.model.ParentSection;
import com.miraro.chatbot.db.model.Section;
import com.miraro.chatbot.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionsDataSource implements SectionDAO {
    /**
     * The singleton helper is both the connection source and the lock shared with every other user
     * of FaqsDBHelper.
     */
    private final FaqsDBHelper dbHelper = FaqsDBHelper.getInstance();
    private SQLiteDatabase database;

    public SectionsDataSource() {
    }

    /**
     * Reads by position and assumes the table's first four columns are _id, sectionId, title and
     * isValid.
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
     * Builds a parent entry from a child row. It keeps the child's _id (0) and isValid (3), and
     * takes the parent id and title from columns 4 and 5, which it assumes hold parentSectionId
     * and parentSectionTitle.
     */
    private static ParentSection cursorToParentSection(Cursor cursor) {
        return new ParentSection(
                cursor.getLong(0),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getInt(3)
        );
    }

    /**
     * sectionId, sectionName and isValid are required, and a missing one throws JSONException.
     */
    private static ContentValues sectionToContentValues(JSONObject sectionObj) throws JSONException {
        ContentValues sections_values = new ContentValues();
        sections_values.put("sectionId", sectionObj.getString("sectionId"));
        sections_values.put("title", sectionObj.getString("sectionName"));
        sections_values.put("isValid", sectionObj.getInt("isValid"));

        // 兼容父子section逻辑
        if (!sectionObj.has("sectionBId")) {
            //本section是一级section
            sections_values.put("parentSectionId", "");
            sections_values.put("parentSectionTitle", "");
        } else {
            sections_values.put("parentSectionId", sectionObj.getString("sectionBId"));
            sections_values.put("parentSectionTitle", sectionObj.getString("sectionBName"));
        }
        if (!sectionObj.has("sectionBOrderNo")) {
            sections_values.put("sectionBOrderNo", 0);
        } else {
            String parentOrderStr = sectionObj.getString("sectionBOrderNo");
            // A missing or empty sectionBOrderNo becomes 0, and "3" becomes 3. A non-numeric value
            // throws NumberFormatException. That is not a JSONException, so it escapes
            // storeSections, and the finally block ends the transaction without marking it,
            // rolling everything back.
            int orderNo = CommonUtils.isEmpty(parentOrderStr) ? 0 : Integer.valueOf(parentOrderStr);
            sections_values.put("sectionBOrderNo", orderNo);
        }

        return sections_values;
    }

    public void write() {
        database = dbHelper.getWritableDatabase();
    }

    public void read() {
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Closes the database shared through the helper. Every method therefore reopens it under the
     * lock.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Replaces the stored catalogue in one transaction. Tables are dropped only at the first
     * section that has faqs, so a payload where no section has faqs leaves old data in place. A
     * section row is written only if one of its faqs is valid; faqs of other sections are still
     * stored. Returns true if any section row was written. A JSONException leaves the transaction
     * unmarked, so everything rolls back, including the drop, and false is returned.
     */
    @Override
    public boolean storeSections(JSONArray sections_array) {
        // Set when at least one section row has been written, and reset to false if parsing fails
        // partway.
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
                        // The tables are recreated right after the drop, still inside the
                        // transaction, so the inserts that follow have a schema to write into.
                        dbHelper.onCreate(database);
                    }

                    String sectionId = current_section_obj.getString("sectionId");
                    boolean isCurrentFaqArrayValid =
                            FaqsDataSource.addFaqsUnsafe(database, sectionId, current_faq_array);
                    if (isCurrentFaqArrayValid) {
                        database.insert(
                                "sections",
                                null,
                                sectionToContentValues(current_section_obj));
                        isUncategorizedSectionPresentWithFaq = true;
                    }
                }
                // Reached only when the loop ends without a JSONException. Only marked
                // transactions are committed by endTransaction.
                database.setTransactionSuccessful();
            } catch (JSONException e) {
                // The unmarked transaction rolls back every insert and the drop, so no section was
                // really written and false is the correct result.
                isUncategorizedSectionPresentWithFaq = false;
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            // Runs after the finally block, on the normal path and after a caught JSONException,
            // while the lock is still held.
            close();
        }
        return isUncategorizedSectionPresentWithFaq;
    }

    @Override
    public Section getSection(String sectionId) {
        // A null or empty id returns a blank Section. A missing row returns null. Otherwise the
        // first match is returned.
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

                // On an empty cursor moveToFirst leaves the cursor after the last row, so section
                // stays null.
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
        Log.e("elva", "查找菜单");
        synchronized (dbHelper) {
            read();
            try {
                // Grouping by parentSectionId yields one row per parent, sorted by
                // sectionBOrderNo. Non-aggregated columns come from one row of each group, so a
                // parent entry carries the _id and isValid of one of its children. Rows with an
                // empty parent title are left out here.
                Cursor cursor = database.query(
                        "sections", null,
                        "isValid = 1 and parentSectionId !='' and parentSectionId != '(null)' and parentSectionTitle !=''",
                        null, "parentSectionId", null, "sectionBOrderNo");
                if (cursor.moveToFirst()) {
                    Log.e("elva", "找到父级菜单");
                    while (!cursor.isAfterLast()) {
                        sections.add(cursorToParentSection(cursor));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception e) {
                Cursor cursor = database.query(
                        "sections",
                        null,
                        "isValid = 1",
                        null,
                        null,
                        null,
                        null);
                //老逻辑 普通一级菜单结构的 走
                cursor.moveToFirst();
                Log.e("elva", "老逻辑，找到非父级菜单");
                while (!cursor.isAfterLast()) {
                    sections.add(cursorToSection(cursor));
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
                close();
                return sections;
            }

            // 没有父级的一级菜单
            Cursor cursor = database.query(
                    "sections",
                    null,
                    "isValid = 1 and (parentSectionId = 0 or parentSectionId = '' or parentSectionTitle = '')",
                    null,
                    null,
                    null,
                    null);
            if (cursor.moveToFirst()) {
                Log.e("elva", "找到非父级菜单");
                while (!cursor.isAfterLast()) {
                    sections.add(cursorToSection(cursor));
                    cursor.moveToNext();
                }
            }
            // Make sure to close the cursor
            cursor.close();
            close();
        }
        return sections;
    }

    /**
     * 获取当前父级菜单下属所有子菜单 所有数据
     */
    @Override
    public List<Section> getAllSubSections(String sectionId) {
        // Lists the children whose parentSectionId equals the given id, with no isValid filter. A
        // null or empty id returns an empty list without querying.
        if (sectionId == null || sectionId.equals("")) return new ArrayList<>();
        else {
            List<Section> sections = new ArrayList<Section>();
            synchronized (dbHelper) {
                read();
                Cursor c =
                        database.query(
                                "sections",
                                null,
                                "parentSectionId = ?",
                                new String[]{sectionId},
                                null,
                                null,
                                null);
                // An empty cursor is left after the last row, so the loop adds nothing and the
                // list stays empty.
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
     * Drops and recreates the tables without a transaction and does not check for concurrent
     * readers beyond the helper lock.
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
