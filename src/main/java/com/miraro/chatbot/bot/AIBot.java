/*
 * Turns a bot reply, given as a JSON string, into rows for the chat message list. getAiBotInstance
 * hands out one shared instance and resets its reply fields on each call, so a caller always
 * starts from empty strings and commentStatus "0". getBotReplyCBPlayerSendMsg walks the "msgs"
 * array. For each entry with a non-empty "msg", the parse helpers write into the shared fields,
 * and refreshMsgList then copies those fields into a map for whichever chat activity or fragment
 * exists. setDefaultMsg only stores the raw msgs array through ABMqttUtil, and getBotReplyCBLogin
 * passes a welcome reply to CBLoginCommand.
 */
package com.miraro.chatbot.bot;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI机器人解析mqtt返回数据类
 * 
 * 
 */
public class AIBot {
	private static AIBot aiBotInstance = null;// 一个AIBot实例

	/**
	 * Creates the instance on first use and runs initSetData on every call, so values left by an
	 * earlier parse are wiped before the caller sees the instance; tagList is not part of that
	 * reset.
	 */
	public static AIBot getAiBotInstance() {
		if (aiBotInstance == null)
			aiBotInstance = new AIBot();
		
		aiBotInstance.initSetData();
		return aiBotInstance;
	}

	private AIBot() {
	}

	/**
	 * 进行初始化设置数据
	 */
	private void initSetData() {
		// "0" is the default; parseResponseAliceKM sets "1" only when the alicekm type is "faq".
		commentStatus = "0";
		content = "";
		urlTitle = "";
		urlContent = "";
		url2Title = "";
		url2Content = "";
		url2Type = "";
		url2Id = "";
		actionStr = "";
		replyStr = "";
	}

	private String commentStatus = "0";
	private String content = "";
	private String urlTitle = "";
	private String urlContent = "";
	private String url2Title = "";
	private String url2Content = "";
	private String url2Type = "";
	private String url2Id = "";
	private String actionStr = "";
	private String replyStr = "";
	/**
	 * This list is shared across calls and cleared only at the start of
	 * getBotReplyCBPlayerSendMsg; the same list object is handed to the UI by refreshMsgList.
	 */
	private ArrayList<ChatMsg> tagList = new ArrayList<ChatMsg>();

	/**
	 * xml转成json后的解析
	 * 
	 * @param jsonStr
	 */
	public void setDefaultMsg(String jsonStr) {
		// A malformed jsonStr is printed and swallowed, and nothing is stored in that case.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("msgs")) {
				JSONArray msgArr = jsonObj.optJSONArray("msgs");
				// An empty array is not stored, so whatever ABMqttUtil held before stays in place.
				if (msgArr.length() > 0) {
					ABMqttUtil.setMsgbot(msgArr.toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客户登陆时访客或者客服的欢迎语
	 * 
	 * @param isCustomer
	 * @param jsonStr
	 */
	public void getBotReplyCBLogin(boolean isCustomer, String jsonStr) {
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			// The type in the map tells CBLoginCommand which side the welcome text is for: 2 when
			// isCustomer is true, 1 otherwise.
			if (isCustomer) {
				map.put("type", 2);
			} else {
				map.put("type", 1);
			}

			// When the user info flags another welcome text, the reply is ignored and the method
			// does nothing.
			if (!ElvaServiceController.getInstance().getUserInfo()
					.getIsAnotherWelcomeText()) {
				new CBLoginCommand(map).handleResponse(new ResponseData(
						new JSONObject(jsonStr)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击智能客服回复数据的解析
	 * 
	 * @param jsonStr
	 * @param question
	 */
	public void getBotReplyCBPlayerSendMsg(String jsonStr,
			String question) {
		try {
			ResponseData responseData = new ResponseData(new JSONObject(jsonStr));
			List<ResponseData> msgsList = responseData.getJsonArray("msgs");
			// The list is cleared once per reply, not once per message, so tags from all messages
			// in this reply build up and each refresh sees every tag gathered so far.
			tagList.clear();
			if (msgsList != null && msgsList.size() > 0) {
				for (int i = 0; i < msgsList.size(); i++) {
					ResponseData msgs = msgsList.get(i);
					if (msgs != null) {
						if (msgs.containsKey("msg")) {
							String msg = msgs.getUtfString("msg");
							// Entries with an empty "msg" are skipped entirely, so they produce no
							// parse and no refresh.
							if (!msg.equals("")) {
								// All parse steps must run before refreshMsgList, which reads the
								// fields they set; actionStr and replyStr are rebuilt for every
								// message.
								parseResponseAliceKM(msgs);// alicekm
								parseResponseUrlAndContent(msgs);// url和content
								parseResponseUrl2(msgs);// url2
								parseResponseAction(msgs, i);// action和回复的内容
								parseResponseTags(msgs); // Tags标签														

								// There is one refresh per non-empty message, so a reply holding
								// three such messages adds three rows.
								refreshMsgList(question);
							}
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ================================解析数据==============================================

	// 解析alicekm
	private void parseResponseAliceKM(ResponseData msgs) {
		// commentStatus is left unchanged when either "alicekm" or its "type" is missing.
		if (msgs.containsKey("alicekm")) {// alicekm
			ResponseData alicekm = msgs.getJsonObject("alicekm");
			if (alicekm.containsKey("type")) {
				String type = alicekm.getUtfString("type");
				if (type.equals("faq")) {
					commentStatus = "1";
				} else {
					commentStatus = "0";
				}
			}
		}
	}

	// 解析url和content
	private void parseResponseUrlAndContent(ResponseData msgs) {

		// The reply text sits next to "url" in the same message object; urlTitle and urlContent
		// are replaced only when a "url" object exists.
		content = msgs.getUtfString("msg");// 回复的内容，和msgs同一级别
		ResponseData url = msgs.getJsonObject("url");
		if (url != null) {
			urlTitle = url.getUtfString("title");
			urlContent = url.getUtfString("content");
		}
	}

	// 解析url2
	private void parseResponseUrl2(ResponseData msgs) {
		// The four url2 fields are replaced together, and only when a "url2" object exists.
		ResponseData url2Obj = msgs.getJsonObject("url2");
		if (url2Obj != null) {
			url2Title = url2Obj.getUtfString("title");
			url2Content = url2Obj.getUtfString("content");
			url2Type = url2Obj.getUtfString("type");
			url2Id = url2Obj.getUtfString("id");
		}
	}

	// 解析Tags
	private void parseResponseTags(ResponseData msg) {
		// Each tag becomes a ChatMsg with its id read as an int and is appended to the shared
		// tagList.
		List<ResponseData> tagsObj = msg.getJsonArray("tags");
		if (tagsObj != null) {
			for (int i = 0; i < tagsObj.size(); i++) {
				ResponseData tagObj = tagsObj.get(i);
				if (tagObj != null) {
					ChatMsg tagChatMsg = new ChatMsg();
					tagChatMsg.setTagName(tagObj.getUtfString("name"));
					tagChatMsg.setTagId(tagObj.getInt("id"));
					tagList.add(tagChatMsg);
				}
			}
		}
	}

	// 解析action
	private void parseResponseAction(ResponseData msgs, int index) {
		// Builds two pipe-joined strings in step. For example, actions
		// [{action:"a",reply:"x"},{action:"b",reply:"y"}] give "a|b" and "x|y".
		StringBuilder actionTemp = new StringBuilder();
		StringBuilder replyTemp = new StringBuilder();
		List<ResponseData> actionArr = msgs.getJsonArray("actions");// actions
		if (actionArr != null) {
			for (int j = 0; j < actionArr.size(); j++) {
				ResponseData actionObj = actionArr.get(j);
				if (actionObj != null) {

					actionTemp.append(actionObj.getUtfString("action"));// action
					// The separator is added after every index except the last, so there is no
					// trailing pipe.
					if (j != actionArr.size() - 1) {
						actionTemp.append("|");
					}
					replyTemp.append(actionObj.getUtfString("reply"));// reply
					if (j != actionArr.size() - 1) {
						replyTemp.append("|");
					}
				}
			}
		}
		// These are always overwritten and become empty strings when a message has no actions.
		actionStr = actionTemp.toString();/* 点击文字行为 */
		replyStr = replyTemp.toString();/* 点击文字行为value */
	}

	// ====================刷新消息================================

	private void refreshMsgList(String question) {
		Map<String, String> msgMap = new HashMap<String, String>();
		// The row timestamp is the local clock at refresh time, not a time taken from the reply.
		msgMap.put("timeStamp", Long.toString(System.currentTimeMillis()));
		msgMap.put("msg", content);
		msgMap.put("commentStatus", commentStatus);
		msgMap.put("urlTitle", urlTitle);
		msgMap.put("urlContent", urlContent);
		msgMap.put("url2Title", url2Title);
		msgMap.put("url2Content", url2Content);
		msgMap.put("url2Type", url2Type);
		msgMap.put("url2Id", url2Id);
		msgMap.put("actionStr", actionStr);
		msgMap.put("replyStr", replyStr);
		msgMap.put("question", question);

		// 取最后一个标签
		if (tagList != null && tagList.size() > 0) {
			// Only the last tag's name and id go into the map; the full list is passed alongside
			// it.
			ChatMsg lastTag = tagList.get(tagList.size() - 1);
			msgMap.put("tagName", lastTag.getTagName());
			msgMap.put("tagId", String.valueOf(lastTag.getTagId()));
		}

		// 刷新消息列表请求
		ChatMainActivity cma = ChatServiceActivity.getChatActivity();
		ChatMainFragment cmf = ChatServiceActivity.getChatFragment();
		// Either screen may be null, and if both exist they each receive the same map and list.
		if (cma != null) {
			cma.refreshMsgListFromServr(msgMap, tagList);
		}
		if (cmf != null) {
			cmf.refreshMsgListFromServr(msgMap, tagList);
		}

	}

}
