/*
 * Sends the login request with a caller-supplied parameter map and handles the reply according to
 * re_type. A re_type of 2 restores an ongoing conversation through VipChatResponse. A re_type of
 * 1, the default when the field is missing, records the session timestamp, may render the server's
 * welcome messages, and then reopens the conversation view if the controller's evaluation flag is
 * set. Rendering walks the msgs array and, for each message, runs the private parse methods, which
 * write into shared instance fields; setNetResponseData then copies those fields into a map for
 * the views. Any other re_type does nothing.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆命令
 */
public class CBLoginCommand extends AbstractMsgCommand {

    /**
     * Per-message state shared between the parse methods and setNetResponseData. It lives on the
     * command instance, so values from one message remain until a later message supplies new ones.
     */
    private String content, urlTitle, urlContent, url2Title, url2Content, url2Type, commentStatus;

    private String url2Id, actionStr, replyStr;

    /**
     * Boxed so that a missing timeMillis shows up as null and can be replaced in
     * parseResponseUrlAndTime.
     */
    private Long timeStamp;
    //最后一次咨询的聊天记录的sesssion对应时间戳
    private long chatTimestamp;

    public CBLoginCommand(Map<String, Object> param) {

        // "0" means the message needs no rating; a message whose alicekm has no type key keeps
        // whatever status is current.
        commentStatus = "0";
        this.param = param;
        commandName = "login";
    }

    @Override
    public void handleResponse(ResponseData responseData) {

        // A missing re_type is treated as a fresh login (1).
        int reType = 1;
        if (responseData.getInt("re_type") != null) {
            reType = responseData.getInt("re_type");
        }

        ChatMainActivity act = ChatServiceActivity.getChatActivity();
        ChatMainFragment frag = ChatServiceActivity.getChatFragment();
        // 网络数据处理，业务相关！
        if (2 == reType) {
            // In this mode the session timestamp is not stored and showClickConversation is not
            // run.
            showConversation(act, frag, responseData);
        } else if (1 == reType) {
            // mode  1：登陆方式进入
            chatTimestamp = VipChatResponse.getInstance().handleResponse(responseData,
                                                                        true);

            // 未在本地获取数据时，使用服务器返回的默认消息
            if (!AIBotManager.isLocalGetData) {
                // With no locally loaded data, server welcome messages are rendered unless local
                // welcome text is configured.
                if (responseData.containsKey("msgs") && !ABMqttUtil.isUseLocalWelcomeText()) {
                    disposeKcpMqttLoginData(responseData, act, frag);
                }
            } else {
                // With local data, they are also skipped once isInitLocalData is set.
                // setNetResponseData sets that flag, so a later login does not render the same
                // welcome messages again.
                if (responseData.containsKey("msgs") &&
                        !ABMqttUtil.isUseLocalWelcomeText() &&
                        !AIBotManager.isInitLocalData) {
                    disposeKcpMqttLoginData(responseData, act, frag);
                }
            }

            //mode  1：点击咨询登陆方式
            showClickConversation(act, frag);// 1 点击咨询
        }
    }

    /**
     * 处理登录返回的开场白消息
     *
     * @param responseData
     * @param act
     * @param frag
     */
    private void disposeKcpMqttLoginData(ResponseData responseData, ChatMainActivity act,
                                         ChatMainFragment frag) {
        // 有其他Role设置了开场白时，不再设置默认开场白
        boolean isAnotherWelcomeText = ElvaServiceController.getInstance().getUserInfo()
                .getIsAnotherWelcomeText();
        // The msgs value is read here as a string and given to setMsgbot, unless another role has
        // set its own welcome text. The same key is read again below as a message array.
        String botNameStr = responseData.getUtfString("msgs");
        if (!isAnotherWelcomeText && botNameStr.length() > 0) {
            // 解析botname等
            ABMqttUtil.setMsgbot(botNameStr);
        }

        // 解析消息列表
        List<ResponseData> record = responseData.getJsonArray("msgs");

        // Each entry first adds its question, if any, as a client bubble. Only entries with
        // non-empty msg text are then parsed and shown as a server reply. Null entries are
        // skipped.
        for (int i = 0; i < record.size(); i++) {
            ResponseData message = record.get(i);
            if (message == null) {
                continue;
            }
            parseResponseQuestion(act, frag, message);
            if (message.containsKey("msg") &&
                    !message.getUtfString("msg").equals("")) {
                parseResponseAliceKM(message);
                parseResponseUrlAndTime(message);
                parseResponseUrl2(message);
                parseResponseAction(message, i);

                setNetResponseData(act, frag);
            } else {
                continue;
            }
        }
    }

    /**
     * 展示接入会话数据
     *
     * @param act
     * @param frag
     * @param responseData
     */
    private void showConversation(ChatMainActivity act, ChatMainFragment frag,
                                  ResponseData responseData) {
        // The returned timestamp is not kept here; only re_type 1 stores it for
        // showClickConversation.
        VipChatResponse.getInstance().handleResponse(responseData,
                                                    false);  // mode  2：接入会话方式
        if (act != null) {
            act.showConversation();
        }
        if (frag != null) {
            frag.showConversation();
        }
    }

    /**
     * 解析并处理requestion
     *
     * @param act
     * @param frag
     * @param responseData
     */
    private void parseResponseQuestion(ChatMainActivity act, ChatMainFragment frag,
                                       ResponseData responseData) {
        // An empty question adds no bubble. The presence of an imgFlag key, whatever its value,
        // marks the bubble with "1".
        if (responseData.containsKey("question") &&
                !responseData.getUtfString("question").equals("")) {
            String question = responseData.getUtfString("question");
            Map<String, String> questionData = new HashMap<String, String>();
            questionData.put("msg", question);
            if (responseData.containsKey("imgFlag")) {
                questionData.put("imgFlag", "1");
            }
            if (act != null) {
                act.refreshMsgListFromClient(questionData);
            }
            if (frag != null) {
                frag.refreshMsgListFromClient(questionData);
            }
        }
    }

    /**
     * 解析并处理alice_km
     *
     * @param responseData
     */
    private void parseResponseAliceKM(ResponseData responseData) {
        if (responseData.containsKey("alicekm")) {
            ResponseData aliceKM = responseData.getJsonObject("alicekm");
            if (aliceKM.containsKey("type")) {
                // For faq answers, the server's isLike maps to a local status: "1" gives "2"
                // (approved), "2" gives "3" (rejected), and anything else or a missing key gives
                // "1" (not yet rated). Non-faq types give "0".
                if (aliceKM.getUtfString("type").equals("faq")) {
                    if (aliceKM.containsKey("isLike")) {
                        switch (aliceKM.getUtfString("isLike")) {
                            case "1":
                                commentStatus = "2"; // 认可
                                break;
                            case "2":
                                commentStatus = "3"; // 不认可
                                break;
                            default:
                                commentStatus = "1"; // 未评论
                                break;
                        }
                    } else {
                        commentStatus = "1"; // 未评论
                    }
                } else {
                    commentStatus = "0"; // 不需要评论
                }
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
        timeStamp = responseData.getLong("timeMillis");

        // A missing timeMillis falls back to the current time, so setNetResponseData has a value
        // to format.
        if (timeStamp == null) {
            timeStamp = System.currentTimeMillis();
        }
        // The url object is optional; without it, the title and content fields keep their earlier
        // values, which are null before the first one is set.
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
        ResponseData url2Data = responseData.getJsonObject("url2");
        if (url2Data != null) {
            url2Title = url2Data.getUtfString("title");
            url2Content = url2Data.getUtfString("content");
            url2Type = url2Data.getUtfString("type");
            url2Id = url2Data.getUtfString("id");
        }
    }

    /**
     * 解析并处理action
     *
     * @param responseData
     * @param i
     */
    private void parseResponseAction(ResponseData responseData, int i) {
        // Action and reply texts are joined with "|" in list order. For example, actions a and b
        // with replies x and y give "a|b" and "x|y". With no actions, both strings are empty.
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

    private void setNetResponseData(ChatMainActivity act, ChatMainFragment frag) {
        // Records that server messages have been rendered, which the login branch above checks
        // before rendering them again.
        AIBotManager.isInitLocalData = true;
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
        // 更新UI
        if (act != null) {
            // The second argument is null because login replies carry no tag list.
            act.refreshMsgListFromServr(replyData, null);
        }
        if (frag != null) {
            frag.refreshMsgListFromServr(replyData, null);
        }
    }

    /**
     * 点击咨询时发送
     */
    private void showClickConversation(ChatMainActivity act, ChatMainFragment frag) {
        // 点击咨询
        if (ElvaServiceController.getInstance().isEvaluationFlag()) {
            // Runs only when the evaluation flag is set. It stores the login session timestamp as
            // a string, sets goShowVip on both views, and only then asks each view to refresh, so
            // the refresh sees the flag.
            ElvaData.getInstance().setGMChatTimeStamp(Long.toString(chatTimestamp));
            if (act != null) {
                act.goShowVip = true;
            }
            if (frag != null) {
                frag.goShowVip = true;
            }
            if (act != null) {
                act.runRefreshConversationView();
            }
            if (frag != null) {
                frag.runRefreshConversationView();
            }
        }
    }
}
