/*
 * Column-name arrays for faq queries; UI_COLUMNS_YY repeats UI_COLUMNS in the same order and
 * appends three more.
 */
package com.miraro.chatbot.db.constants;

public class FaqsColumns {

	public final static String[] UI_COLUMNS = new String[] {"faqId", "publishId", "sectionId", "title", "isValid", "isHelpFull"};

	public final static String[] UI_COLUMNS_YY = new String[] {"faqId", "publishId", "sectionId", "title", "isValid", "isHelpFull", "lastUpdateTime", "lastUpdateDate", "imgUrl"};
	
}
