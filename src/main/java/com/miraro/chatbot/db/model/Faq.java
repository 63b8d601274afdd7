/*
 * Faq model on top of AbstractFaq, adding body, identifiers, a helpfulness flag, update time and
 * date, a keyword count and an image URL to the inherited id, sectionId, title and isValid.
 * Constructors come in pairs: the forms taking an id delegate to the forms without one and then
 * set id, and the longer forms also set update time, date and imgUrl. lastUpdateTime,
 * lastUpdateDate and imgUrl have getters but no setters, so only the ten- and eleven-argument
 * constructors can assign them; otherwise they stay null.
 */
package com.miraro.chatbot.db.model;

public class Faq extends AbstractFaq {

	/**
	 * Kept as the int passed in; no range is checked.
	 */
	private int isHelpFull;
	private String body;
	private String faqId;
	private String publishId;
	private String lastUpdateTime;
	private String lastUpdateDate;
	/**
	 * No constructor assigns this, so it stays 0 until setKeywordNum is called.
	 */
	private int keywordNum;
	private String imgUrl;

	// constructor
	public Faq() {}

	public Faq(String faqId, String publishId, String sectionId, String title,
			String body, int isValid, int isHelpFull) {
		this.faqId = faqId;
		this.publishId = publishId;
		this.sectionId = sectionId;
		this.title = title;
		this.body = body;
		this.isValid = isValid;
		this.isHelpFull = isHelpFull;
	}

	public Faq(String faqId, String publishId, String sectionId, String title,
			String body, int isValid, int isHelpFull, String lastUpdateTime,
			String lastUpdateDate, String imgUrl) {
		this.faqId = faqId;
		this.publishId = publishId;
		this.sectionId = sectionId;
		this.title = title;
		this.body = body;
		this.isValid = isValid;
		this.isHelpFull = isHelpFull;
		this.lastUpdateTime = lastUpdateTime;
		this.lastUpdateDate = lastUpdateDate;
		this.imgUrl = imgUrl;
	}

	public Faq(long id, String faqId, String publishId, String sectionId,
			String title, String body, int isValid, int isHelpFull) {
		this(faqId, publishId, sectionId, title, body, isValid, isHelpFull);
		this.id = id;
	}

	public Faq(long id, String faqId, String publishId, String sectionId,
			String title, String body, int isValid, int isHelpFull,
			String lastUpdateTime, String lastUpdateDate, String imgUrl) {
		this(faqId, publishId, sectionId, title, body, isValid, isHelpFull,
				lastUpdateTime, lastUpdateDate,imgUrl);
		this.id = id;
	}

	public int getIsHelpFull() {
		return isHelpFull;
	}

	public void setIsHelpFull(int isHelpFull) {
		this.isHelpFull = isHelpFull;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFaqId() {
		return faqId;
	}

	public void setFaqId(String faqId) {
		this.faqId = faqId;
	}

	public String getPublishId() {
		return publishId;
	}

	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public int getKeywordNum() {
		return keywordNum;
	}

	public void setKeywordNum(int keywordNum) {
		this.keywordNum = keywordNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
