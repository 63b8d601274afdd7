/*
 * Turns a login answer into chat state. First, any rating form is built into an EvaluationInfo and
 * stored on ElvaServiceController. Then the chat_private text is parsed, and getVipChatImageList
 * splits each message into text and image items. Every item goes to whichever of the chat activity
 * and fragment exist, as a client or a server entry depending on the sender. The largest message
 * time is returned to the caller.
 */
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.model.EvaluationInfo;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Constants;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation with an agent that a login answer carries under "chat_private", as JSON text
 * (as the local welcome's "{}"): {"msgs":[{"msg", "time", "from": "player" or "agent", "nickname"}]}.
 * Its messages go to the conversation list; a message's image links become image items of their
 * own. The answer's "evaluation" is the rating form of this chat: {"tip", "disLike", "like",
 * "newCov", "detailStar", "details":[{"id", "msg"}]}.
 */
public class VipChatResponse {
    /**
     * The match runs greedily up to whitespace, so a link ends at the next space or newline, and
     * punctuation right after a link stays part of it.
     */
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    private static class LazyHolder {
        private static final VipChatResponse instance = new VipChatResponse();
    }

    public static VipChatResponse getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Shows the conversation's messages and returns the time of its last one (0 for none), in
     * login mode as when the agent joins.
     */
    public long handleResponse(ResponseData responseData, boolean loginMode) {
        // The rating form is handled before chat_private, so it is stored even when the
        // conversation text is missing or malformed and the method returns 0.
        ResponseData evaluation = responseData.getJsonObject("evaluation");
        if (evaluation != null) {
            EvaluationInfo info = new EvaluationInfo(evaluation.getUtfString("tip"), evaluation.getUtfString("disLike"),
                    evaluation.getUtfString("like"), evaluation.getUtfString("newCov"), evaluation.getInt("detailStar"));
            for (ResponseData detail : evaluation.getJsonArray("details")) {
                info.addDetail(detail.getInt("id"), detail.getUtfString("msg"));
            }
            ElvaServiceController.getInstance().setEvaluationInfo(info);
            // This sets the flag on NetMQTT, not the flag of the same name on ABKCPMqtt.
            NetMQTT.isReceiveEvaluationInfo = true;
        }
        String chatPrivateText = responseData.getUtfString("chat_private");
        // An absent or empty chat_private returns 0 and shows nothing.
        if (CommonUtils.isEmpty(chatPrivateText)) {
            return 0;
        }
        ResponseData chatPrivate;
        try {
            chatPrivate = new ResponseData(new JSONObject(chatPrivateText));
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        // Either view may be null when it isn't open. Each item goes to every view that exists, so
        // both get it when both are open.
        ChatMainActivity act = ChatServiceActivity.getChatActivity();
        ChatMainFragment frag = ChatServiceActivity.getChatFragment();
        List<ResponseData> msgs = chatPrivate.getJsonArray("msgs");
        long last = 0;
        for (ResponseData msg : msgs) {
            // A missing time leaves the running maximum unchanged and stamps the items with 0. For
            // example, times 5, null and 3 give a last of 5.
            Long time = msg.getLong("time");
            last = time == null ? last : Math.max(last, time);
            // Any value other than exactly player, including a missing from field, is shown as an
            // agent message.
            boolean fromPlayer = "player".equals(msg.getUtfString("from"));
            for (Map<String, String> item : getVipChatImageList(msg.getUtfString("msg"), time == null ? 0 : time)) {
                // The same nickname is copied into every item split from this message.
                if (msg.containsKey("nickname")) {
                    item.put("nickname", msg.getUtfString("nickname"));
                }
                if (act != null) {
                    if (fromPlayer) act.refreshConversationListFromClient(0, item);
                    else act.refreshConversationListFromServr(item);
                }
                if (frag != null) {
                    if (fromPlayer) frag.refreshConversationListFromClient(0, item);
                    else frag.refreshConversationListFromServr(item);
                }
            }
        }
        return last;
    }

    /**
     * The message cut at its image links: text and images in order, each item with "msg" and
     * "timeStamp", images with "imgFlag" "1". A message without images is one item.
     */
    public static List<Map<String, String>> getVipChatImageList(String msg, long time) {
        List<Map<String, String>> list = new ArrayList<>();
        if (msg == null) {
            return list;
        }
        int start = 0;
        Matcher matcher = URL.matcher(msg);
        while (matcher.find()) {
            if (isImageUrl(matcher.group())) {
                // Text before the first image, or between two images, becomes its own item. Pieces
                // that are only whitespace are dropped by addItem.
                addItem(list, msg.substring(start, matcher.start()), time, false);
                addItem(list, matcher.group(), time, true);
                start = matcher.end();
            }
        }
        // The remainder after the last image. With no images this is the whole text, and a message
        // that is only whitespace gives an empty list.
        addItem(list, msg.substring(start), time, false);
        return list;
    }

    private static void addItem(List<Map<String, String>> list, String text, long time, boolean image) {
        // Image items are kept exactly as matched. Text items are trimmed and skipped when blank.
        if (!image && CommonUtils.isEmpty(text.trim())) {
            return;
        }
        Map<String, String> item = new HashMap<>();
        item.put("msg", image ? text : text.trim());
        item.put("timeStamp", Long.toString(time));
        if (image) {
            item.put("imgFlag", "1");
        }
        list.add(item);
    }

    /**
     * An http(s) link whose path ends in an image extension, e.g. https://x/a.PNG?s=1.
     */
    public static boolean isImageUrl(String url) {
        // Uses the same pattern as the splitter, so a value with whitespace inside it, or with a
        // scheme other than http(s), is rejected.
        if (url == null || !URL.matcher(url.trim()).matches()) {
            return false;
        }
        // Only the part before the first ? or # is tested, and it is lowercased first, so letter
        // case and query strings don't affect the extension check.
        String path = url.trim().split("[?#]")[0].toLowerCase(Locale.ROOT);
        for (String extension : Constants.IMAGE_EXTENSION) {
            if (path.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
