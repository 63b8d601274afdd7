/*
 * Section subtype whose four-argument constructor marks isParentSection true; the other
 * constructors leave that inherited field untouched.
 */
package com.miraro.chatbot.db.model;

public class ParentSection extends Section {

	public ParentSection() {

	}

	public ParentSection(String sectionId, String title, int isValid) {
		this.sectionId = sectionId;
		this.title = title;
		this.isValid = isValid;
	}

	public ParentSection(long id, String sectionId, String title, int isValid) {
		this(sectionId, title, isValid);
		this.id = id;
		this.isParentSection = true;
	}

}
