/*
 * Section model on AbstractFaq; the four-argument form, used by cursorToSection, sets id and
 * explicitly marks isParentSection false.
 */
package com.miraro.chatbot.db.model;

public class Section extends AbstractFaq {

	// constructor
	public Section() {

	}

	public Section(String sectionId, String title, int isValid) {
		this.sectionId = sectionId;
		this.title = title;
		this.isValid = isValid;
	}

	public Section(long id, String sectionId, String title, int isValid) {
		this(sectionId, title, isValid);
		this.id = id;
		this.isParentSection = false;
	}

}
