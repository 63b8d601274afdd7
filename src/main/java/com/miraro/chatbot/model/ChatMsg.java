/*
 * Mutable holder for one chat message as a flat set of fields. It stores sender name and picture,
 * text, a date stamp string and an int direct value, then separate groups for a first link block,
 * an action block with a star index, a feedback block, a start block, a second link block with
 * type and id, an image flag, tags and a few booleans. Every member is a plain getter or setter
 * with no checks, so any combination of fields can be stored. Unset strings read null, ints read 0
 * and booleans read false.
 */
package com.miraro.chatbot.model;

public class ChatMsg {
	/**
	 * Core fields; msgId and dateStamp are kept as strings, so nothing here parses or orders them.
	 */
	private String msgId;
	private String name;
	private String pic;
	private String contents;
	private String dateStamp;
	private int direct;
	
	/**
	 * First link block; urlFlag is a bare int, so a message never given a value reads 0.
	 */
	private String urlTitle;
	private String urlContent;
	private int urlFlag;
	
	/**
	 * Action and rating fields; starIndex, actionFlag and commentStatus take any int with no range
	 * check.
	 */
	private String actionStr;
	private int starIndex;
	private int actionFlag;
	private int commentStatus;
	
	/**
	 * Feedback and start fields are independent of the action block, so setting one group leaves
	 * the others untouched.
	 */
	private String feedbackStr;
	private String storeRateStr;
	private int feedbackFlag;
	private int startFlag;
	private String startStr;
	private String replyStr;
	
	/**
	 * Second link block, kept apart from the urlTitle/urlContent fields so a message can carry
	 * both sets at once.
	 */
	private int url2Flag;
	private String url2Title;
	private String url2Content;
	private String url2Type;
	private String url2Id;
	private int imgFlag;//是否包含图片
	
	private int chooseId;
	
	/**
	 * Runtime state flags; both start false on a new instance.
	 */
	private boolean uploading;
	private boolean isDefaultAnswer;
	
	private String question;
	private String gmName;
	private boolean isPushFormChat;

	/**
	 * The accessor pairs for isPushFormChat and isDefaultAnswer use the getIs/setIs spelling,
	 * unlike isUploading. Tools that derive property names from accessors therefore see names
	 * starting with "is" for these two, so rename both halves of a pair together.
	 */
	public boolean getIsPushFormChat() {
		return isPushFormChat;
	}

	public void setIsPushFormChat(boolean isPushFormChat) {
		this.isPushFormChat = isPushFormChat;
	}

	public int getStarIndex() {
		return starIndex;
	}

	public void setStarIndex(int starIndex) {
		this.starIndex = starIndex;
	}

	public int getChooseId() {
		return chooseId;
	}

	public void setChooseId(int chooseId) {
		this.chooseId = chooseId;
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	
	
	public boolean getIsDefaultAnswer() {
		return isDefaultAnswer;
	}

	public void setIsDefaultAnswer(boolean isDefaultAnswer) {
		this.isDefaultAnswer = isDefaultAnswer;
	}


	/**
	 * Tag fields are declared after the methods but behave like the others; tagName and tagId are
	 * set separately, so nothing keeps them consistent.
	 */
	private String tagName; //标签
	private int tagId; //标签
	
	
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public String getDateStamp() {
		return dateStamp;
	}
	public void setDateStamp(String dateStamp) {
		this.dateStamp = dateStamp;
	}
	public int getDirect() {
		return direct;
	}
	public void setDirect(int direct) {
		this.direct = direct;
	}
	public String getUrlTitle() {
		return urlTitle;
	}
	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}
	public int getUrlFlag() {
		return urlFlag;
	}
	public void setUrlFlag(int urlFlag) {
		this.urlFlag = urlFlag;
	}
	public String getActionStr() {
		return actionStr;
	}

	public void setActionStr(String actionStr) {
		this.actionStr = actionStr;
	}


	public String getReplyStr() {
		return replyStr;
	}
	public void setReplyStr(String replyStr) {
		this.replyStr = replyStr;
	}
	public int getActionFlag() {
		return actionFlag;
	}

	public void setActionFlag(int actionFlag) {
		this.actionFlag = actionFlag;
	}
		
	public int getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(int commentStatus) {
		this.commentStatus = commentStatus;
	}

	public String getFeedbackStr() {
		return feedbackStr;
	}

	public void setFeedbackStr(String feedbackStr) {
		this.feedbackStr = feedbackStr;
	}
	
	public String getStoreRateStr() {
		return storeRateStr;
	}

	public void setStoreRateStr(String storeRateStr) {
		this.storeRateStr = storeRateStr;
	}
	
	public int getFeedbackFlag() {
		return feedbackFlag;
	}
	
	public void setFeedbackFlag(int feedbackFlag) {
		this.feedbackFlag = feedbackFlag;
	}

	public int getStartFlag() {
		return startFlag;
	}

	public void setStartFlag(int startFlag) {
		this.startFlag = startFlag;
	}

	public String getStartStr() {
		return startStr;
	}

	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}
	public int getUrl2Flag() {
		return url2Flag;
	}

	public void setUrl2Flag(int url2Flag) {
		this.url2Flag = url2Flag;
	}

	public String getUrl2Title() {
		return url2Title;
	}

	public void setUrl2Title(String url2Title) {
		this.url2Title = url2Title;
	}

	public String getUrl2Content() {
		return url2Content;
	}

	public void setUrl2Content(String url2Content) {
		this.url2Content = url2Content;
	}
	
	public String getUrl2Type() {
		return url2Type;
	}

	public void setUrl2Type(String url2Type) {
		this.url2Type = url2Type;
	}

	public String getUrl2Id() {
		return url2Id;
	}

	public void setUrl2Id(String url2Id) {
		this.url2Id = url2Id;
	}

	public int getImgFlag() {
		return imgFlag;
	}

	public void setImgFlag(int imgFlag) {
		this.imgFlag = imgFlag;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
	public String getGmName() {
		return gmName;
	}

	public void setGmName(String gmName) {
		this.gmName = gmName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
}
