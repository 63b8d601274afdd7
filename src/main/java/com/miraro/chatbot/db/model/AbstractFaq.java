/*
 * Base fields for FAQ and section records, read through getters. Subclasses fill id, isValid and
 * isParentSection, which have no setters here.
 */
package com.miraro.chatbot.db.model;

/**
 * What a FAQ and a section share: the row id, the section id, the title, the valid flag and
 * whether the entry is a parent section.
 */
public abstract class AbstractFaq {
	protected long id;
	protected String sectionId;
	protected String title;
	/**
	 * Stored as an integer, matching the INTEGER isValid column.
	 */
	protected int isValid;
	protected boolean isParentSection;

	public long getId() {
		return id;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsValid() {
		return isValid;
	}

	public boolean getIsParentSection() {
		return isParentSection;
	}
}
