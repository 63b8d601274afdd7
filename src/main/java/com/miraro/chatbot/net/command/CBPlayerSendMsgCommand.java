/*
 * Sends a player's chat message as "alice.message.chat", optionally marked as an image or as
 * asking for a wildcard answer, and turns the server reply into a map of display fields for the
 * chat views. handleResponse ignores replies that carry a feedback key. Otherwise it clears the
 * tag list and runs the parse methods, each writing instance fields, before setNetResponseData
 * gathers them into one map and refreshMsgList delivers it. If the reply has a url2 whose type is
 * not "9", the map goes to a GetSSIInfoTask on a new thread instead of straight to a view.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.core.http.GetSSIInfoTask;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送消息命令
 */
final public class CBPlayerSendMsgCommand extends AbstractMsgCommand {

    /**
     * Tags parsed from the latest reply; the list is cleared at the start of each handled
     * response.
     */
    private ArrayList<ChatMsg> tagList;

    private String content, question, urlTitle, urlContent, url2Title, url2Content,
            commentStatus, url2Type, url2Id, actionStr, replyStr, replyType;

    private Long timeStamp;

    private ResponseData url2Data;

    public CBPlayerSendMsgCommand(String content, String imgFlag, boolean isWildcard) {
        // 初始化参数
        tagList = new ArrayList<ChatMsg>();
        // The constructor's content argument is only sent as msg; this field starts empty and is
        // filled from the reply.
        this.content = "";
        question = "";
        commentStatus = "0";
        urlTitle = "";
        urlContent = "";
        url2Title = "";
        url2Content = "";
        url2Type = "";
        url2Id = "";
        actionStr = "";
        replyStr = "";
        param = new HashMap<String, Object>();
        param.put("msg", content);
        if (imgFlag.equals("1")) {
            param.put("imgFlag", imgFlag);
        }
        // wildcard
        if (isWildcard) {
            // Asks the server for a wildcard answer; replies of that type are recognised in
            // parseResponseAliceKMWildcard.
            param.put("answer_type", "wildcard");
        }
        commandName = "alice.message.chat";
    }

    @Override
    public void handleResponse(ResponseData responseData) {

        if (responseData.containsKey("feedback")) {
            // 带feedback的回复不做处理
            return;
        } else {

            tagList.clear();

            parseResponseAliceKM(responseData);
            //wildcard
            parseResponseAliceKMWildcard(responseData);

            parseResponseUrlAndTime(responseData);

            parseResponseUrl2(responseData);
            parseResponseAction(responseData);
            parseResponseTag(responseData);

            setNetResponseData();
        }

    }

    /**
     * 解析并处理alice_km
     *
     * @param responseData
     */
    private void parseResponseAliceKM(ResponseData responseData) {
        // Only the type matters here: "faq" marks the reply as rateable ("1"), and any other type
        // gives "0". If there is no alicekm or no type, the previous status is kept.
        if (responseData.containsKey("alicekm")) {
            ResponseData aliceKM = responseData.getJsonObject("alicekm");
            if (aliceKM.containsKey("type")) {
                if (aliceKM.getUtfString("type").equals("faq")) {
                    commentStatus = "1"; // 是需要评论的回复
                } else {
                    commentStatus = "0"; // 不需要评论
                }
            }
        }
    }

    /**
     * replyType is "1" only when alicekm exists with type "wildcard"; a missing alicekm or any
     * other type gives "0". A wildcard reply therefore gets commentStatus "0" and replyType "1".
     */
    private void parseResponseAliceKMWildcard(ResponseData responseData) {
        ResponseData aliceKM = responseData.getJsonObject("alicekm");
        if (aliceKM == null) {
            replyType = "0"; //默认为0，根据该字段是否为1判断此消息是否通配回复
        } else {
            String type = aliceKM.getUtfString("type");
            if (type != null && type.equals("wildcard")) {
                replyType = "1"; //表示是通配回复
            } else {
                replyType = "0";
            }
        }
    }

    /**
     * 解析并处理顶部url和content
     *
     * @param responseData
     */
    private void parseResponseUrlAndTime(ResponseData responseData) {
        content = responseData.getUtfString("msg");
        // The question the server answered is passed to the views along with the reply.
        question = responseData.getUtfString("question");
        timeStamp = responseData.getLong("timeMillis");

        ResponseData urlData = responseData.getJsonObject("url");
        if (urlData != null) {
            urlTitle = urlData.getUtfString("title");
            urlContent = urlData.getUtfString("content");
        }
    }

    /**
     * 解析并处理顶部url2和其他
     *
     * @param responseData
     */
    private void parseResponseUrl2(ResponseData responseData) {
        // Kept as a field because refreshMsgList uses its presence to choose how the map is
        // delivered.
        url2Data = responseData.getJsonObject("url2");
        if (url2Data != null) {
            url2Title = url2Data.getUtfString("title");
            url2Content = url2Data.getUtfString("content");
            url2Type = url2Data.getUtfString("type");
            url2Id = url2Data.getUtfString("id");
        }
    }

    /**
     * 解析并处理tag
     *
     * @param responseData
     */
    private void parseResponseTag(ResponseData responseData) {
        // This local list shadows the field, so tags are added to this.tagList explicitly. Null
        // entries are skipped.
        List<ResponseData> tagList = responseData.getJsonArray("tags");
        if (tagList != null) {
            for (int j = 0; j < tagList.size(); j++) {
                ResponseData oneTag = tagList.get(j);
                if (oneTag == null) {
                    continue;
                }
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setTagName(oneTag.getUtfString("name"));
                chatMsg.setTagId(oneTag.getInt("id"));
                this.tagList.add(chatMsg);
            }
        }
    }

    /**
     * 解析并处理action
     *
     * @param responseData
     */
    private void parseResponseAction(ResponseData responseData) {
        // Uses the same "|" joining as login; for example, actions a and b with replies x and y
        // give "a|b" and "x|y".
        StringBuilder actionSb = new StringBuilder();
        StringBuilder replySb = new StringBuilder();
        List<ResponseData> actionList = responseData.getJsonArray("actions");
        if (actionList != null) {
            for (int j = 0; j < actionList.size(); j++) {
                ResponseData oneAction = actionList.get(j);
                if (oneAction == null) {
                    continue;
                }
                actionSb.append(oneAction.getUtfString("action"));
                if (j != actionList.size() - 1) {
                    actionSb.append("|");
                }
                replySb.append(oneAction.getUtfString("reply"));
                if (j != actionList.size() - 1) {
                    replySb.append("|");
                }
            }
        }
        actionStr = actionSb.toString();
        replyStr = replySb.toString();
    }

    private void setNetResponseData() {
        // 列表展示单体消息
        Map<String, String> replyData = new HashMap<String, String>();
        replyData.put("timeStamp", Long.toString(timeStamp));
        replyData.put("msg", content);
        replyData.put("commentStatus", commentStatus);
        replyData.put("urlTitle", urlTitle);
        replyData.put("urlContent", urlContent);
        replyData.put("url2Title", url2Title);
        replyData.put("url2Content", url2Content);
        replyData.put("url2Type", url2Type);
        replyData.put("url2Id", url2Id);
        replyData.put("actionStr", actionStr);
        replyData.put("replyStr", replyStr);
        //wildcard
        replyData.put("replyType", replyType);
        replyData.put("question", question);
        // Only the last tag goes into the map; for example, tags A, B, C put C there. The full
        // list is still passed to refreshMsgListFromServr.
        if (tagList != null && tagList.size() > 0) {
            // 只保留最后一个tag放入消息列表
            ChatMsg chatMsg = tagList.get(tagList.size() - 1);
            replyData.put("tagName", chatMsg.getTagName());
            replyData.put("tagId", String.valueOf(chatMsg.getTagId()));
        }
        // 更新UI
        refreshMsgList(replyData);
    }

    private void refreshMsgList(Map<String, String> replyData) {

        ChatMainActivity act = ChatServiceActivity.getChatActivity();
        ChatMainFragment frag = ChatServiceActivity.getChatFragment();
        if (act != null) {
            // A url2 of type "9", or no url2 at all, goes straight to the view. A url2 of any
            // other type is handed to GetSSIInfoTask on a background thread instead.
            if (url2Data != null) {
                if (!CommonUtils.isSame("9", url2Type)) {
                    // 非"9"类型的url2先在后台线程获取信息
                    GetSSIInfoTask getSSIInfoTask = new GetSSIInfoTask(replyData);
                    // No reference to the thread is kept, and the view is not called here.
                    Thread ssiInfoThread = new Thread(getSSIInfoTask,
                                                                    "窗口一");
                    ssiInfoThread.start();
                } else {
                    act.refreshMsgListFromServr(replyData, tagList);
                }
            } else {
                act.refreshMsgListFromServr(replyData, tagList);
            }
        }

        // The fragment is handled independently; if both views are open and url2 is not type "9",
        // two tasks start with the same map.
        if (frag != null) {
            if (url2Data != null) {
                if (!CommonUtils.isSame("9", url2Type)) {
                    GetSSIInfoTask getSSIInfoTask = new GetSSIInfoTask(replyData);
                    Thread ssiInfoThread = new Thread(getSSIInfoTask,
                                                                    "窗口一");
                    ssiInfoThread.start();
                } else {
                    frag.refreshMsgListFromServr(replyData, tagList);
                }
            } else {
                frag.refreshMsgListFromServr(replyData, tagList);
            }
        }
    }
}
