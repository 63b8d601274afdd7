/*
 * Keeps one static AliceBot built from the downloaded brain path and turns its XML replies into
 * the JSON shape that AIBot reads. initBot must run first; until it succeeds, bot is null and the
 * reply methods only clear isLocalGetData. Each reply goes from XML to a JSONObject.
 * getDefaultData or getWantData then rebuild a {"msgs":[{...}]} object in the shared static
 * jsonObj through the parse helpers and set isHaveMsg, which callers read right afterwards.
 * replyActionData falls back to doAIBOTSendMsg on the chat screens when the bot gives nothing
 * usable.
 */
package com.miraro.chatbot.bot;

import bitoflife.chatterbean.AliceBot;
import bitoflife.chatterbean.AliceBotMother;
import bitoflife.chatterbean.json.JSONArray;
import bitoflife.chatterbean.json.JSONObject;
import bitoflife.chatterbean.json.XML;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.sfsapi.RunTask;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ChatServiceActivity;

/**
 * AI机器人数据处理类 主类是初始化AI机器人，然后反馈给客户默认话术
 */
public class AIBotManager {
	/**
	 * Created once in the static block and reused; setUp is called on it before each new bot.
	 */
	private static AliceBotMother mother; // A mother of all bots
	private static AliceBot bot; // One instance of the bot
	private static JSONObject jsonObj;
	/**
	 * Set by getDefaultData and getWantData and read by their callers immediately after, so it
	 * only reflects the most recent parse.
	 */
	private static boolean isHaveMsg = false;

	/**
	 * Becomes true only when initBot builds a bot, and is set back to false by every failure path
	 * in this class.
	 */
	public static boolean isLocalGetData = false;// 是否本地已经获取到数据

	public static boolean isInitLocalData = false;// 本地是否已经进行初始化

	static {
		mother = new AliceBotMother();
	}

	// 用下载目录初始化机器人
	public static void initBot(String locale, String char_set) {
		mother.setUp();
		String brain = null;
		try {
			brain = ElvaServiceController.getInstance().getManufacturerInfo()
					.getDownloadFilePath();
			// With no brain path, the method returns early and leaves bot and isLocalGetData as
			// they were.
			if (CommonUtils.isEmpty(brain)) {
				return;
			}
			bot = mother.newInstance(brain, locale, char_set);
			if (bot != null) {
				Log.e("Elva", "AIBOT 初始化成功。。。。。。。。。。。。。。");
				isLocalGetData = true;
				// The default welcome text is loaded right away, and it can set isLocalGetData
				// back to false if the bot gives no message.
				setDefaultMsg();
			} else {
				Log.e("Elva", "AIBOT 返回。。。。。。。。。。。bot。。。null");
				isLocalGetData = false;
			}
		} catch (Exception e) {
			Log.e("Elva", "AIBOT 返回。。。。。。。。。。。bot。。Exception.");
			isLocalGetData = false;
			e.printStackTrace();
		}
	}

	// 获取默认的欢迎语
	private static void setDefaultMsg() {
		try {
			String fullRespondedXml = null;
			if (bot != null) {
				// The fixed input "DEFAULTWELCOMETEXT" asks the bot for its welcome reply.
				fullRespondedXml = bot.respondXml("DEFAULTWELCOMETEXT");

				// 将xml转成json
				try {
					JSONObject respondedJson = XML.toJSONObject(fullRespondedXml);
					JSONObject replyJson = getDefaultData(respondedJson);
					if (replyJson != null) {
						Log.e("Elva", "AIBOT 返回消息。。。。。。。。。。。。。。1"
								+ replyJson.toString());
						// isHaveMsg was just set by getDefaultData; without a message, local data
						// is marked unavailable instead of being stored.
						if (isHaveMsg)
							AIBot.getAiBotInstance().setDefaultMsg(
									replyJson.toString());
						else
							isLocalGetData = false;
					}

				} catch (Exception e) {
					isLocalGetData = false;
					e.printStackTrace();
				}
			} else {
				isLocalGetData = false;
			}

		} catch (Exception e) {
			isLocalGetData = false;
			e.printStackTrace();
		}
	}

	// 返回json数据中有 msgs
	private static JSONObject getDefaultData(JSONObject obj) {
		// Expects the converted XML to hold "msgs" as an object with a "msg". It returns
		// {"msgs":[{"msg":...,"alicekm":...,"url":...,"url2":...,"actions":[...]}]}, or an empty
		// object with isHaveMsg false when there is no msg.
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		String msgs = obj.optString("msgs");// msgs
		try {
			if (msgs != null && !msgs.equals("")) {
				// jsonObj is replaced before the helpers run because every helper writes into this
				// shared object, and a fresh one keeps fields from a previous reply out.
				jsonObj = new JSONObject();

				// optString gives the nested value as JSON text, which is parsed again here.
				JSONObject msg_obj = new JSONObject(msgs);
				String msg = msg_obj.optString("msg");
				if (msg != null && !msg.equals("")) {
					isHaveMsg = true;
					jsonObj.put("msg", msg);

					parseResponseAliceKM(msg_obj);// alicekm
					parseResponseUrl(msg_obj);// url
					parseResponseUrl2(msg_obj);// url2
					parseResponseAction(msg_obj);// actions
					arr.put(jsonObj);
					result.put("msgs", arr);
				} else {
					isHaveMsg = false;
				}
			} else {
				isHaveMsg = false;
			}
		} catch (Exception e) {
			Log.e("elvaLog", "AIBOT 返回消息。。。。。。json。。Exception。。。。。。");
			isLocalGetData = false;
			e.printStackTrace();
		}
		return result;
	}

	// 解析 alicekm
	private static void parseResponseAliceKM(JSONObject msg_obj)
			throws Exception {
		// Only type and id are copied from alicekm.
		String alicekm = msg_obj.optString("alicekm");// alicekm
		if (alicekm != null && !alicekm.equals("")) {
			JSONObject alicekm_Obj = new JSONObject(alicekm);
			String type = alicekm_Obj.optString("type");// type faq
			JSONObject j_alicekm = new JSONObject();
			j_alicekm.put("type", type);
			j_alicekm.put("id", alicekm_Obj.optString("id"));
			jsonObj.put("alicekm", j_alicekm);
		}
	}

	// 解析 url
	private static void parseResponseUrl(JSONObject msg_obj) throws Exception {
		// Only title and content are copied.
		String url = msg_obj.optString("url");// url
		if (url != null && !url.equals("")) {
			JSONObject url_Obj = new JSONObject(url);
			JSONObject j_url = new JSONObject();
			j_url.put("title", url_Obj.optString("title"));
			j_url.put("content", url_Obj.optString("content"));
			jsonObj.put("url", j_url);
		}
	}

	// 解析 url2
	private static void parseResponseUrl2(JSONObject msg_obj) throws Exception {
		// Copies title, content, type and id, matching the fields AIBot reads from url2.
		String url = msg_obj.optString("url2");// url
		if (url != null && !url.equals("")) {
			JSONObject url_Obj = new JSONObject(url);
			JSONObject j_url = new JSONObject();
			j_url.put("title", url_Obj.optString("title"));
			j_url.put("content", url_Obj.optString("content"));
			j_url.put("type", url_Obj.optString("type"));
			j_url.put("id", url_Obj.optString("id"));
			jsonObj.put("url2", j_url);
		}
	}

	// 解析 tags
	private static void parseResponseTag(JSONObject msg_obj) throws Exception {
		// Expects tags.tag to be an array whose elements each hold a "tag" object. For example,
		// [{"tag":{"name":"A","id":"3"}}] becomes [{"name":"A","id":"3"}], with id kept as a
		// string. A non-array value throws, and the exception goes to the caller.
		String tags = msg_obj.optString("tags");// tags
		if (tags != null && !tags.equals("")) {
			JSONObject tags_obj = new JSONObject(tags);
			String tag = tags_obj.optString("tag");// tag
			JSONArray tag_arr = null;
			if (tag != null && !tag.equals("")) {
				// 字符转成json数组
				tag_arr = new JSONArray(tag);
				JSONArray j_tags_arr = new JSONArray();
				for (int i = 0; i < tag_arr.length(); i++) {
					JSONObject j_tags = new JSONObject();
					String tagJson = tag_arr.getJSONObject(i)
							.optString("tag");
					if (tagJson != null && !tagJson.equals("")) {
						JSONObject obj = new JSONObject(tagJson);
						j_tags.put("name", obj.optString("name"));
						j_tags.put("id", obj.optString("id"));
						j_tags_arr.put(i, j_tags);
					}
				}
				jsonObj.put("tags", j_tags_arr);
			}
		}
	}

	// 解析actions
	private static void parseResponseAction(JSONObject msg_obj)
			throws Exception {
		// Same nesting as tags. Each action's "name" is renamed to "action" next to its "reply",
		// which is the pair AIBot joins with pipes.
		String actions = msg_obj.optString("actions");// actions
		if (actions != null && !actions.equals("")) {
			JSONObject acObj = new JSONObject(actions);
			String action = acObj.optString("action");// action
			JSONArray action_arr = null;
			if (action != null && !action.equals("")) {
				// 字符转成json数组
				action_arr = new JSONArray(action);
				JSONArray j_actions_arr = new JSONArray();
				for (int i = 0; i < action_arr.length(); i++) {
					JSONObject j_actions = new JSONObject();
					String actionJson = action_arr.getJSONObject(i).optString(
							"action");
					if (actionJson != null && !actionJson.equals("")) {
						JSONObject ac_Obj = new JSONObject(actionJson);
						j_actions.put("action", ac_Obj.optString("name"));
						j_actions.put("reply", ac_Obj.optString("reply"));
						j_actions_arr.put(i, j_actions);
					}
				}
				jsonObj.put("actions", j_actions_arr);
			}
		}
	}

	// 获取到登陆默认的推荐文本属性，然后执行
	public static void replyDefaultActionData() {
		// Handles the welcome text the same way as replyActionData but sends it to
		// getBotReplyCBLogin as the non-customer welcome.
		try {
			String fullRespondedXml = null;
			if (bot != null) {
				fullRespondedXml = bot.respondXml("DEFAULTWELCOMETEXT");

				// 将xml转成json
				try {
					JSONObject respondedJson = XML.toJSONObject(fullRespondedXml);
					JSONObject replyJson = getWantData(respondedJson);
					// getWantData returns null only for a "wildcard" alicekm, and in that case
					// nothing further happens here.
					if (replyJson != null) {// 獲取到數據，并執行
						Log.e("elvaLog", "AIBOT 返回消息。。。。。。。。。。。。。。3"
								+ replyJson.toString());
						if (isHaveMsg)
							AIBot.getAiBotInstance().getBotReplyCBLogin(false,
									replyJson.toString());
						else {
							isLocalGetData = false;
							// Without a message, local data is marked unavailable and RunTask(0)
							// is started on a new thread.
							new Thread(new RunTask(0), "窗口一").start();
						}
					}

				} catch (Exception e) {
					isLocalGetData = false;
					e.printStackTrace();
				}
			} else {
				isLocalGetData = false;
			}

		} catch (Exception e) {
			isLocalGetData = false;
			e.printStackTrace();
		}
	}

	// 根据输入获取机器人回复并执行
	public static void replyActionData(String msg) {
		try {
			String fullRespondedXml = null;
			if (bot != null) {
				fullRespondedXml = bot.respondXml(msg);
				// 将xml转成json
				try {
					JSONObject respondedJson = XML.toJSONObject(fullRespondedXml);
					JSONObject replyJson = getWantData(respondedJson);// 获取到数据
					// A null result ("wildcard") or a reply without "msgs" hands the raw input to
					// the chat screens. A reply whose msg is empty instead gets the fixed apology
					// from getWantData and is shown as a bot answer.
					if (replyJson != null && isHaveMsg) {// 獲取到數據，并執行
						Log.e("elvaLog", "AIBOT 返回消息。。。。。。。。。。。。。。4"
								+ replyJson.toString());
						AIBot.getAiBotInstance().getBotReplyCBPlayerSendMsg(
								replyJson.toString(), msg);
					} else {// 匹配不到默认的文档，则直接去知识库或者mqtt提问

						ChatMainActivity cma = ChatServiceActivity
								.getChatActivity();
						ChatMainFragment cmf = ChatServiceActivity
								.getChatFragment();
						if (cma != null) {
							cma.doAIBOTSendMsg(msg);
						}
						if (cmf != null) {
							cmf.doAIBOTSendMsg(msg);
						}
					}

				} catch (Exception e) {
					isLocalGetData = false;
					e.printStackTrace();
				}
			} else {
				isLocalGetData = false;
			}

		} catch (Exception e) {
			isLocalGetData = false;
			e.printStackTrace();
		}
	}

	/**
	 * 固定var参数，获取data数据
	 * 
	 * @param obj
	 * @return
	 */
	private static JSONObject getWantData(JSONObject obj) {
		Log.e("elvaLog", "AIBOT 返回消息。。。。。。。。。。。。。。2" + obj.toString());
		// Differs from getDefaultData in three ways: a "wildcard" alicekm returns null, tags are
		// parsed, and an empty msg is replaced by a fixed apology with isHaveMsg true.
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();

		String msgs = obj.optString("msgs");// msgs
		try {
			if (msgs != null && !msgs.equals("")) {
				jsonObj = new JSONObject();

				JSONObject msg_obj = new JSONObject(msgs);
				String msg = msg_obj.optString("msg");
				if (msg != null && !msg.equals("")) {
					isHaveMsg = true;
					jsonObj.put("msg", msg);

					JSONObject alicekm = parseResponseWantAliceKM(msg_obj);
					// jsonObj has already been replaced and partly filled when this returns null;
					// the caller gets no result.
					if (alicekm == null)// alicekm type = wildcard 没有回复数据
						return null;

					parseResponseUrl(msg_obj);// url
					parseResponseUrl2(msg_obj);// url2
					parseResponseAction(msg_obj);// actions
					parseResponseTag(msg_obj);
				} else {
					isHaveMsg = true;
					// 固定回复
					String msgReply = "Dear user, I am sorry that I am not sure about the answer to this question. You can choose to seek manual help!";
					jsonObj.put("msg", msgReply);
				}
				arr.put(jsonObj);
				result.put("msgs", arr);
			} else {
				// With no "msgs" at all, the result is an empty object and callers treat it as no
				// reply.
				isHaveMsg = false;
			}
		} catch (Exception e) {
			Log.e("elvaLog", "AIBOT 返回消息。。。。。。json。。Exception。。。。。。");
			isLocalGetData = false;
			e.printStackTrace();
		}
		return result;
	}

	// 固定解析alicekm type = faq的数据
	private static JSONObject parseResponseWantAliceKM(JSONObject msg_obj)
			throws Exception {
		// Returns null only for type "wildcard". Any other type, or no alicekm at all, returns the
		// non-null jsonObj so parsing continues; for example, "faq" is copied with its id.
		String alicekm = msg_obj.optString("alicekm");// alicekm
		if (alicekm != null && !alicekm.equals("")) {
			JSONObject alicekm_Obj = new JSONObject(alicekm);
			JSONObject j_alicekm = new JSONObject();
			String type = alicekm_Obj.optString("type");// type faq
			if (type.equals("wildcard")) {// 没有回复数据了
				return null;
			} else {
				j_alicekm.put("type", type);
				j_alicekm.put("id", alicekm_Obj.optString("id"));
				jsonObj.put("alicekm", j_alicekm);
			}

		}

		return jsonObj;
	}

}
