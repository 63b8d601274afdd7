/*
 * Declares the section store operations: bulk save from a JSON array, lookup by id, listing
 * sections and sub-sections, and wiping the stored data.
 */
package com.miraro.chatbot.db;

import com.miraro.chatbot.db.model.Section;

import java.util.List;

import org.json.JSONArray;

public interface SectionDAO {
    boolean storeSections(JSONArray sections);

    Section getSection(String sectionId);

    List<Section> getAllSections();

    List<Section> getAllSubSections(String sectionId);

    void clearSectionsData();
}
