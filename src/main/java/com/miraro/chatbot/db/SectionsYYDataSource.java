/*
 * Reads and writes rows of a "sections" table through the shared helper from
 * FaqsYYDBHelper.getInstance(). Every public operation locks on that helper, opens a readable or
 * writable database into the database field, runs its query or transaction, and then closes
 * through the helper, so the field is only meaningful inside those locked blocks. storeSections
 * rebuilds the tables from a JSON array and saves a section only when
 * FaqsYYDataSource.addFaqsUnsafe stored its faqs in the same transaction. The getters turn each
 * cursor row into a Section by column position.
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

public class SectionsYYDataSource implements SectionDAO {

	/**
	 * Assigned by write() or read() and used by the calling method until close(); callers must
	 * open again before each use.
	 */
	private SQLiteDatabase database;
	private final FaqsYYDBHelper dbHelper;

	// constructor
	public SectionsYYDataSource() {
		dbHelper = FaqsYYDBHelper.getInstance();
	}

	// opens the database for writing.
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
	 * Columns are read by position, so the table's column order must be id, sectionId, title,
	 * isValid; the queries pass a null projection, which returns every column in table order.
	 */
	private static Section cursorToSection(Cursor cursor) {

		long id = cursor.getLong(0);
		String sectionId = cursor.getString(1);
		String title = cursor.getString(2);
		int isValid = cursor.getInt(3);

		return new Section(id, sectionId, title, isValid);

	}

	/**
	 * The JSON key "sectionName" fills the "title" column; a missing key makes getString or getInt
	 * throw JSONException, which aborts the whole storeSections call.
	 */
	private static ContentValues sectionToContentValues(JSONObject section)
			throws JSONException {
		ContentValues contentValues = new ContentValues();
		contentValues.put("sectionId", section.getString("sectionId"));
		contentValues.put("title", section.getString("sectionName"));
		contentValues.put("isValid", section.getInt("isValid"));
		return contentValues;
	}

	@Override
	public boolean storeSections(JSONArray sections) {
		boolean hasSectionAdded = false;
		synchronized (dbHelper) {
			write();
			// Tables are dropped and recreated at most once per call, and only when the first
			// section with a non-empty faqs array is reached; an input with no such section leaves
			// the existing data untouched.
			boolean isDBRefreshed = false;
			try {
				database.beginTransaction();

				for (int i = 0; i < sections.length(); i++) {
					JSONObject section = sections.getJSONObject(i);
					String imgUrl = "";
					if (section.has("secImgUrl")) {
						imgUrl = section.getString("secImgUrl");
					}
					JSONArray faqs = section.optJSONArray("faqs");

					if (faqs != null && faqs.length() > 0) {
						if (!isDBRefreshed) {
							dbHelper.dropTables(database);
							dbHelper.onCreate(database);
							isDBRefreshed = true;
						}
						String sectionId = section.getString("sectionId");
						// The section row is inserted only when its faqs were stored, so a failed
						// section is skipped while later ones still proceed.
						if (FaqsYYDataSource.addFaqsUnsafe(database,
								sectionId, faqs, imgUrl)) {
							database.insert("sections",
									null, sectionToContentValues(section));
							hasSectionAdded = true;
						}
					}
				}
				// Reached only without a JSONException; if one is thrown, endTransaction rolls
				// everything back, including the table drop, and false is returned.
				database.setTransactionSuccessful();
			} catch (JSONException e) {
				hasSectionAdded = false;
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
			close();
		}
		return hasSectionAdded;
	}

	@Override
	public Section getSection(String sectionId) {
		Section section = null;
		// A null or empty id yields an empty Section, while an unknown id yields null.
		if (sectionId == null || sectionId.equals("")) {
			return new Section();
		}
		synchronized (dbHelper) {
			read();
			Cursor cursor = database.query("sections", null,
					"sectionId = ?",
					new String[] { sectionId }, null, null, null);

			cursor.moveToFirst();

			// Only the first matching row is used, even if several rows share the sectionId.
			if (!cursor.isAfterLast()) {
				section = cursorToSection(cursor);
			}
			// make sure to close the cursor
			cursor.close();
			close();
		}
		return section;
	}

	@Override
	public List<Section> getAllSections() {
		List<Section> sections = new ArrayList<Section>();
		synchronized (dbHelper) {
			read();
			// Only rows whose isValid is exactly 1 are returned; with no ORDER BY the row order is
			// whatever SQLite gives.
			Cursor cursor = database.query("sections", null,
					"isValid=1", null, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Section section = cursorToSection(cursor);
				sections.add(section);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
			close();
		}
		return sections;
	}

	@Override
	public List<Section> getAllSubSections(String sectionId) {
		List<Section> sections = new ArrayList<Section>();
		if (sectionId == null || sectionId.equals(""))
			return sections;
		synchronized (dbHelper) {
			read();
			// Unlike getAllSections, this returns every row with the given sectionId whatever its
			// isValid value.
			Cursor cursor = database.query("sections", null,
					"sectionId = ?",
					new String[] { sectionId }, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Section section = cursorToSection(cursor);
				sections.add(section);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
			close();
		}
		return sections;
	}

	@Override
	public void clearSectionsData() {
		synchronized (dbHelper) {
			write();
			// Drop and recreate run outside any transaction here.
			dbHelper.dropTables(database);
			dbHelper.onCreate(database);
			close();
		}
	}
}
