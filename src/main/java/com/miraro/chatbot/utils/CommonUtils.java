/*
 * Static helpers for a chat and FAQ support client. They hash strings to hex MD5 and check strings
 * for null or blank. Search helpers rank FAQs by how many pieces the current search text splits
 * their body into, and highlight matches either as coloured spans or as HTML font tags.
 * Serializers turn chat messages, tags and evaluation details into org.json arrays, and two
 * factories build ChatMsg objects from a string map of server fields. byTimesOrderList reads the
 * static FaqListView.text, so that text must be set before the call; the factories also push
 * action and reply strings to the live chat activity and fragment, and one of them writes a static
 * field on ABLogoutCommentTypeUtil.
 */
package com.miraro.chatbot.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.db.model.Faq;
import com.miraro.chatbot.model.ChatMsg;
import com.miraro.chatbot.model.EvaluationInfo;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.miraro.chatbot.view.view.FaqListView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommonUtils {

    /**
     * 文本高亮
     */
    public static final int textColor = 0xfff59701;

    /**
     * 计算MD5摘要
     *
     * @param str 需要计算的内容
     * @return 十六进制的摘要
     */
    public static String md5(String str) {
        // digest stays null only when an exception is thrown, and both catches rethrow, so it is
        // non-null past the try; a null str throws NullPointerException from getBytes.
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            //用utf-8编码表示把str转为byte[]
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // MD5 yields 16 bytes, so the result is always 32 lowercase hex characters.
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte aDigest : digest) {
            // Masking turns a signed byte such as -1 into 255, so toHexString gives "ff" rather
            // than "ffffffff".
            int i = aDigest & 0xFF;
            // Values below 16 print as one digit, so 0x0a would give "a"; the leading "0" keeps
            // two characters per byte.
            if (i < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString();
    }

    /**
     * Null-tolerant; stops any animation currently set on the view.
     */
    public static void stopFlick(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    /**
     * Null and whitespace-only strings both count as empty, e.g. "  " returns true.
     */
    public static boolean isEmpty(String s) {
        if (null == s || s.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when either argument is null, including when both are null.
     */
    public static boolean isSame(String first, String second) {
        if (null != first && null != second) {
            return first.equals(second);
        }
        return false;
    }

    /**
     * list<HashMap> to JsonArray String
     *
     * @param list:list<HashMap>
     */
    public static String List2JsonArrStr(ArrayList<HashMap> list) {
        // Null or empty input returns "" rather than "[]"; otherwise each map becomes one
        // JSONObject, in list order.
        if (null == list || list.size() == 0) {
            return "";
        }

        JSONArray json = new JSONArray();
        for (HashMap map : list) {
            JSONObject jsonObject = new JSONObject(map);
            json.put(jsonObject);
        }
        return json.toString();
    }

    /**
     * 列表排序
     *
     * @param list
     * @return
     */
    public static List<Faq> byTimesOrderList(List list) {
        // The Faq objects are not copied: keywordNum is written on the caller's own instances,
        // which are then sorted in a new list, highest count first. Example with key "pay": bodies
        // "a", "a pay b" and "x pay y pay z" score 1, 2 and 3, so they come out in the order 3, 2,
        // 1. Collections.sort is stable, so equal scores keep their input order.
        List<Faq> newList = new ArrayList<>();
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Every element must be a Faq, or the cast throws ClassCastException.
                Faq faq = (Faq) list.get(i);
                faq.setKeywordNum(getShowCount(faq.getBody(), FaqListView.text));
                newList.add(faq);
            }
        } else {
            return newList;
        }
        Collections.sort(newList, new Comparator<Faq>() {
            @Override
            public int compare(Faq c1, Faq c2) {
                // The reversed comparison puts larger keyword counts first.
                if (c1.getKeywordNum() < c2.getKeywordNum()) {
                    return 1;
                } else if (c1.getKeywordNum() == c2.getKeywordNum()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return newList;
    }

    /**
     * 按关键字拆分body后的段数
     *
     * @param body
     * @param key
     * @return
     */
    private static int getShowCount(String body, String key) {
        // -1 is returned when split throws, for example when body or key is null.
        int count = -1;
        // The key is used as a regular expression; only the exact key "?" is escaped, so any other
        // key is matched as written.
        if (!CommonUtils.isEmpty(key) && key.equals("?")) {
            key = key.replace("?", "\\?");
        }
        try {
            // split drops trailing empty strings, so no match gives 1, and each inner occurrence
            // adds one piece.
            count = body.split(key).length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 去重
     *
     * @param list
     * @return
     */
    public static List removeDuplicate(List list) {
        // Works in place and returns the same list. It keeps the first Faq for each faqId and
        // removes later ones. j walks from the end, so a removal only shifts elements that have
        // already been checked. Example: ids [1,2,1,3,2] become [1,2,3,2] after i=0 and [1,2,3]
        // after i=1.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                Faq x = (Faq) list.get(i);
                Faq y = (Faq) list.get(j);
                if (x.getFaqId().equals(y.getFaqId())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * 显示顶部数据
     *
     * @param originalList
     * @return
     */
    public static List showTopThreeInfo(List originalList) {
        // With more than three items, returns a new list of the first three; otherwise returns the
        // same list instance, not a copy.
        List list = new ArrayList();
        if (originalList.size() > 3) {
            for (int i = 0; i < 3; i++) {
                list.add(originalList.get(i));
            }
            return list;
        }
        return originalList;
    }

    /**
     * 匹配查询文本，将满足条件的字符设置为高亮状态
     *
     * @param text
     * @param matcherText
     */
    public static SpannableString matcherSearchText(String text, String matcherText) {
        // matcherText is compiled as a case-insensitive regular expression; a lone "?" is escaped
        // first. A null or invalid pattern throws inside the try, and the text comes back with no
        // spans.
        if (!CommonUtils.isEmpty(matcherText) && matcherText.equals("?")) {
            matcherText = matcherText.replace("?", "\\?");
        }
        SpannableString ss = new SpannableString(text);
        try {
            Pattern pattern = Pattern.compile(matcherText, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(ss);
            // Each match gets its own span; for "Pay pay" searched with "pay", spans cover 0–3 and
            // 4–7.
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ss.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }

    /**
     * 匹配查询文本，将满足条件的字符设置为高亮状态
     *
     * @param text
     * @param matcherText
     */
    public static String matcherSearchWebText(String text, String matcherText) {
        // Wraps matches in font tags. The first match is found case-insensitively, then the text
        // is split on that match's exact text and the pieces are rejoined with the wrapped match
        // between them. Example: "a pay b pay" searched with "PAY" splits on "pay" into ["a ", " b
        // ", ""]. It returns "a <font…>pay</font> b <font…>pay</font>".
        if (!CommonUtils.isEmpty(matcherText) && matcherText.equals("?")) {
            matcherText = matcherText.replace("?", "\\?");
        }
        try {
            Pattern pattern = Pattern.compile(matcherText, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            StringBuffer buffer = new StringBuffer();
            // 是否找到指定的字符
            if (matcher.find()) {
                String fontStart = "<font color = #F59701>";
                String after = "</font>";
                // split is case-sensitive, so only occurrences spelled exactly like this first
                // match get wrapped.
                String matchStr = text.substring(matcher.start(), matcher.end());
                // Length of one full tag group (opening tag, match and closing tag), which is cut
                // off the end at the return below.
                int lengthSub = fontStart.length() + after.length() + matchStr.length();
                // A pattern that matches zero characters gives an empty matchStr, and the text is
                // returned unchanged.
                if (CommonUtils.isEmpty(matchStr)) {
                    return text;
                }
                // matchStr becomes a split regex, so a matched "?" is escaped for split and
                // restored just after, so the literal "?" is what gets wrapped.
                if (!CommonUtils.isEmpty(matchStr) && matchStr.equals("?")) {
                    matchStr = matchStr.replace("?", "\\?");
                }
                String textArr[] = text.split(matchStr, -1);
                if (!CommonUtils.isEmpty(matchStr) && matchStr.equals("\\?")) {
                    matchStr = matchStr.replace("\\?", "?");
                }
                // split never returns null, and with limit -1 it keeps the empty pieces, so a match
                // at the end of the text, e.g. "aX" split on "X", still gives ["a", ""].
                if (textArr == null || textArr.length <= 0) {
                    return text;
                }
                // Appends one tag group after every piece, including the last one, which is the
                // extra group removed below.
                for (int i = 0; i < textArr.length; i++) {
                    buffer.append(textArr[i]);
                    buffer.append(fontStart);
                    buffer.append(matchStr);
                    buffer.append(after);
                }
                String replaceString = buffer.toString();
                return replaceString.substring(0, replaceString.length() - lengthSub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when nothing matches or an exception was caught; the text comes back unchanged.
        return text;
    }

    /**
     * 解析数据到数组中
     */
    public static JSONArray list2JsonArray(ArrayList<ChatMsg> list) {
        // Returns null when getNeedList yields nothing, e.g. for a null or one-element list, or
        // when an exception is caught. Each kept message becomes an object with timeMillis,
        // question and msg. msg is blank for push-form messages, and the object gains url2 when a
        // url2 title exists.
        try {
            ArrayList<ChatMsg> newList = getNeedList(list);
            if (null != newList && newList.size() > 0) {
                int count = newList.size();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonobj = new JSONObject();
                    ChatMsg model = newList.get(i);
                    if (!CommonUtils.isEmpty(model.getQuestion())) {
                        jsonobj.put("timeMillis", model.getDateStamp());
                        jsonobj.put("question", model.getQuestion());
                        if (!model.getIsPushFormChat()) {
                            jsonobj.put("msg", model.getContents());
                        } else {
                            jsonobj.put("msg", "");
                        }

                        if (!CommonUtils.isEmpty(model.getUrl2Title())) {
                            JSONObject urlObj = new JSONObject();
                            urlObj.put("id", model.getUrl2Id());
                            urlObj.put("content", model.getUrl2Content());
                            urlObj.put("title", model.getUrl2Title());
                            urlObj.put("type", model.getUrl2Type());
                            jsonobj.put("url2", urlObj);
                        }

                        //保存常见问题列表
                        if (!CommonUtils.isEmpty(model.getActionStr())) {
                            String actionStr = model.getActionStr();
                            String replyStr = model.getReplyStr();
                            if (null != actionStr && null != replyStr) {
                                // The pipe is escaped because a bare "|" is regex alternation and
                                // would split between every character. Example: "a|b" with "x|y"
                                // gives [{action:a, reply:x}, {action:b, reply:y}].
                                String[] actions = actionStr.split("\\|");
                                String[] replies = replyStr.split("\\|");
                                // When the counts differ, e.g. "a|b" against "x", the actions key
                                // is left out of that message.
                                if (actions.length == replies.length) {
                                    JSONArray actionArray = new JSONArray();
                                    for (int p = 0; p < actions.length; p++) {
                                        JSONObject actionObj = new JSONObject();
                                        actionObj.put("action", actions[p]);
                                        actionObj.put("reply", replies[p]);
                                        actionArray.put(p, actionObj);
                                    }
                                    jsonobj.put("actions", actionArray);
                                }
                            }
                        }

                        jsonArray.put(i, jsonobj);
                    }
                }
                return jsonArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将tag保存到jsonarray中
     *
     * @param list
     * @return
     */
    public static JSONArray list2JsonArrayTags(ArrayList<ChatMsg> list) {
        try {
            // removeDuplicateTag changes the caller's list in place before serialization; a null
            // list throws there and is caught, giving null.
            ArrayList arrayList = (ArrayList) removeDuplicateTag(list);
            if (null != arrayList && arrayList.size() > 0) {
                int count = arrayList.size();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < count; i++) {
                    ChatMsg model = (ChatMsg) arrayList.get(i);
                    // Only messages with a non-blank tag name produce a {name, id} object.
                    if (!CommonUtils.isEmpty(model.getTagName())) {
                        JSONObject jsonobj = new JSONObject();
                        jsonobj.put("name", model.getTagName());
                        jsonobj.put("id", model.getTagId());
                        jsonArray.put(i, jsonobj);
                    }
                }
                return jsonArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 去重
     *
     * @param list
     * @return
     */
    private static List removeDuplicateTag(List list) {
        // Same in-place scan as removeDuplicate, keeping the first message for each tag id and
        // returning the same list.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                ChatMsg x = (ChatMsg) list.get(i);
                ChatMsg y = (ChatMsg) list.get(j);
                if (x.getTagId() == (y.getTagId())) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Map<String, EvaluationDetail> 解析
     *
     * @param map
     * @return
     */
    public static JSONArray map2JsonArray(HashMap<String, EvaluationInfo.EvaluationDetail> map) {
        // Returns null for a null or empty map. Only values are written, each as {id, msg}, in the
        // map's iteration order.
        try {
            if (null == map || map.size() <= 0) {
                return null;
            }
            JSONArray jsonArray = new JSONArray();
            int i = 0;
            for (EvaluationInfo.EvaluationDetail detail : map.values()) {
                // i advances only when an entry is written, so a skipped null detail leaves no gap
                // in the array.
                if (detail == null) {
                    continue;
                }
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("id", detail.getId());
                jsonobj.put("msg", detail.getMsg());
                jsonArray.put(i, jsonobj);
                i++;
            }
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 只保留带有问题的消息（列表少于两条时返回空列表）
     *
     * @param originalList
     * @return
     */
    private static ArrayList<ChatMsg> getNeedList(ArrayList<ChatMsg> originalList) {
        // Always returns a new list, never null. It stays empty unless the input has at least two
        // messages; then only messages with a non-blank question are kept, in order.
        ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();
        if (null != originalList && originalList.size() > 1) {
            int count = originalList.size();
            for (int i = 0; i < count; i++) {
                ChatMsg model = originalList.get(i);
                if (!CommonUtils.isEmpty(model.getQuestion())) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * 参数拼接
     *
     * @param url
     * @param params
     * @return
     */
    public static String addString(String url, Map<String, String> params) {
        // Appends key=value pairs joined by "&" straight after url, with no "?" added and values
        // left as given, so url must already end where parameters begin. Example: "u?" with {a=1,
        // b=2} in that iteration order gives "u?a=1&b=2". An empty map returns url unchanged.
        List<String> keys = new ArrayList<>(params.keySet());
        String urlParams = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            // Only the last pair has no trailing "&".
            if (i == keys.size() - 1) {
                urlParams += key + "=" + value;
            } else {
                urlParams += key + "=" + value + "&";
            }
        }
        return url + urlParams;
    }

    /**
     * True only when the flag is exactly "1"; a null flag returns false.
     */
    public static boolean isShowConversation() {
        if (ElvaServiceController.getInstance().getUserInfo().getShowConversationFlag() == null) {
            return false;
        }

        if (ElvaServiceController.getInstance().getUserInfo().getShowConversationFlag().equals("1")) {
            return true;
        }

        return false;
    }


    /**
     * Builds a bot message from string fields. Missing optional keys fall back to defaults: an
     * empty question, no default-answer mark, and comment and start flags of 0 for incoming
     * messages. head_url must be non-null, because it is compared with equals.
     */
    public static ChatMsg getBotChatNewMsg(String name, String head_url, Map<String, String> map, int direction) {
        ChatMsg msg = new ChatMsg();
        msg.setName(name);
        // Any non-blank value marks a push-form message; the value itself is not parsed.
        if (map.containsKey("pushFormChat")) {
            String pushFormChat = map.get("pushFormChat");
            if (!CommonUtils.isEmpty(pushFormChat)) {
                msg.setIsPushFormChat(true);
            }
        }
        if (map.containsKey("question")) {
            String question = map.get("question");
            if (!CommonUtils.isEmpty(question)) {
                msg.setQuestion(question);
            } else {
                msg.setQuestion("");
            }
        } else {
            msg.setQuestion("");
        }
        if (map.containsKey("replyType")) {
            String replyType = map.get("replyType");
            if (null != replyType) {
                if (replyType.equals("1")) {
                    // A replyType of "1" also writes "3" into the shared static field on
                    // ABLogoutCommentTypeUtil, so this call changes state outside the returned
                    // message.
                    ABLogoutCommentTypeUtil.logoutCommentType_star = "3";
                    msg.setIsDefaultAnswer(true);
                } else {
                    msg.setIsDefaultAnswer(false);
                }
            } else {
                msg.setIsDefaultAnswer(false);
            }
        } else {
            msg.setIsDefaultAnswer(false);
        }
        // The time stamp serves as both the date stamp and the message id.
        if (map.containsKey("timeStamp")) {
            msg.setDateStamp(map.get("timeStamp"));
            msg.setMsgId(map.get("timeStamp"));
        }
        if (!head_url.equals("")) {
            msg.setPic(head_url);
        }
        // Only messages with direction 1 get comment, start, link and action handling;
        // Integer.parseInt throws NumberFormatException for a non-numeric commentStatus or
        // startFlag.
        if (1 == direction) {
            if (map.containsKey("commentStatus")) {
                String data = map.get("commentStatus");
                msg.setCommentStatus(Integer.parseInt(data));
            } else {
                msg.setCommentStatus(0);
            }
            // startStr is stored only when both keys are present; otherwise startFlag is 0.
            if (map.containsKey("startFlag") && map.containsKey("startStr")) {
                String startFlag = map.get("startFlag");
                msg.setStartFlag(Integer.parseInt(startFlag));
                msg.setStartStr(map.get("startStr"));
            } else {
                msg.setStartFlag(0);
            }

            String urlTitle = map.get("urlTitle");
            String urlContent = map.get("urlContent");
            if (urlTitle != null && !urlTitle.equals("") && urlContent != null && !urlContent.equals("")) {
                msg.setUrlFlag(1);
                msg.setUrlTitle(urlTitle);
                msg.setUrlContent(urlContent);
            }

            String url2Title = map.get("url2Title");
            String url2Content = map.get("url2Content");
            String url2Type = map.get("url2Type");
            String url2Id = map.get("url2Id");
            // The second link needs a non-empty title, content and type; url2Id is copied even
            // when it is null.
            if (url2Title != null && !url2Title.equals("") && url2Content != null && !url2Content.equals("") && url2Type != null && !url2Type.equals("")) {
                msg.setUrl2Flag(1);
                msg.setUrl2Title(url2Title);
                msg.setUrl2Content(url2Content);
                msg.setUrl2Id(url2Id);
                msg.setUrl2Type(url2Type);
            }

            // Both the activity and the fragment get the raw action and reply strings, which are
            // null when the keys are absent.
            ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
            if (chatActivity != null) {
                chatActivity.setActionReplyList(map.get("actionStr"), map.get("replyStr"));
            }

            ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();
            if (chatFragment != null) {
                chatFragment.setActionReplyList(map.get("actionStr"), map.get("replyStr"));
            }
        }

        // The action flag needs both keys with non-empty values; a key present with a null value
        // throws on equals.
        if (map.containsKey("actionStr") && map.containsKey("replyStr")) {
            String actionStr = map.get("actionStr");
            String replyStr = map.get("replyStr");
            if (!actionStr.equals("") && !replyStr.equals("")) {
                msg.setActionFlag(1);
                msg.setActionStr(actionStr);
                msg.setReplyStr(replyStr);
            }
        }
        //tag标签
        if (map.containsKey("tagName") && map.containsKey("tagId")) {
            String tagName = map.get("tagName");
            String tagId = map.get("tagId");
            // Both tag fields must be non-blank; Integer.valueOf throws for a non-numeric tagId.
            if (!CommonUtils.isEmpty(tagName) && !CommonUtils.isEmpty(tagId)) {
                msg.setTagName(tagName);
                msg.setTagId(Integer.valueOf(tagId));
            }
        }

        msg.setContents(map.get("msg"));
        if (map.containsKey("imgFlag")) {
            msg.setImgFlag(1);
            if (msg.getContents().startsWith("file://")) {
                msg.setUploading(true);
            }
        }
        msg.setDirect(direction);
        return msg;
    }

    /**
     * Builds a conversation message from the same kind of map as the bot factory. It omits the
     * push-form, question, reply-type and tag handling and stores GMName. head_url is set
     * unconditionally, and a blank name becomes "".
     */
    public static ChatMsg getConversationChatNewMsg(String name, String head_url, Map<String, String> map, int direction) {
        ChatMsg msg = new ChatMsg();
        msg.setPic(head_url);
        if (!CommonUtils.isEmpty(name)) {
            msg.setName(name);
        } else {
            msg.setName("");
        }
        if (map.containsKey("GMName")) {
            String GMName = map.get("GMName");
            msg.setGmName(GMName);
        }

        if (map.containsKey("timeStamp")) {
            msg.setDateStamp(map.get("timeStamp"));
            msg.setMsgId(map.get("timeStamp"));
        }

        if (1 == direction) {
            if (map.containsKey("commentStatus")) {
                String data = map.get("commentStatus");
                msg.setCommentStatus(Integer.parseInt(data));
            } else {
                msg.setCommentStatus(0);
            }
            if (map.containsKey("startFlag") && map.containsKey("startStr")) {
                String startFlag = map.get("startFlag");
                msg.setStartFlag(Integer.parseInt(startFlag));
                msg.setStartStr(map.get("startStr"));
            } else {
                msg.setStartFlag(0);
            }

            String urlTitle = map.get("urlTitle");
            String urlContent = map.get("urlContent");
            if (urlTitle != null && !urlTitle.equals("") && urlContent != null && !urlContent.equals("")) {
                msg.setUrlFlag(1);
                msg.setUrlTitle(urlTitle);
                msg.setUrlContent(urlContent);
            }

            String url2Title = map.get("url2Title");
            String url2Content = map.get("url2Content");
            String url2Id = map.get("url2Id");
            // Unlike the bot factory, the second link needs only a title and content, and no url2
            // type is stored.
            if (url2Title != null && !url2Title.equals("") && url2Content != null && !url2Content.equals("")) {
                msg.setUrl2Flag(1);
                msg.setUrl2Title(url2Title);
                msg.setUrl2Content(url2Content);
                msg.setUrl2Id(url2Id);
            }

            // Same side effect as the bot factory: the activity and fragment receive the action
            // and reply strings, even when these are null.
            ChatMainActivity chatActivity = ChatServiceActivity.getChatActivity();
            if (chatActivity != null) {
                chatActivity.setActionReplyList(map.get("actionStr"), map.get("replyStr"));
            }

            ChatMainFragment chatFragment = ChatServiceActivity.getChatFragment();
            if (chatFragment != null) {
                chatFragment.setActionReplyList(map.get("actionStr"), map.get("replyStr"));
            }
        }

        if (map.containsKey("actionStr") && map.containsKey("replyStr")) {
            String actionStr = map.get("actionStr");
            String replyStr = map.get("replyStr");
            if (!actionStr.equals("") && !replyStr.equals("")) {
                msg.setActionFlag(1);
                msg.setActionStr(actionStr);
                msg.setReplyStr(replyStr);
            }
        }

        // The image flag and the uploading mark follow the same rules as in getBotChatNewMsg.
        msg.setContents(map.get("msg"));
        if (map.containsKey("imgFlag")) {
            msg.setImgFlag(1);
            if (msg.getContents().startsWith("file://")) {
                msg.setUploading(true);
            }
        }

        msg.setDirect(direction);
        return msg;
    }


}
