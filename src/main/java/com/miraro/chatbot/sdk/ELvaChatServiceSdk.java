/*
 * A static facade the game calls. init registers a lifecycle callback, gathers the host app's
 * package, version and label together with the keys into a map for ElvaServiceController, and
 * sends the init request. The setters forward player and settings values to the controller or its
 * UserInfo. Each show method builds an explicit Intent for one screen, fills shared extras through
 * chatIntent, userExtras and contactButton, and starts it from ChatServiceActivity.getActivity().
 * That activity must be set before any show call, because both the Intent constructor and start
 * use it directly.
 */
package com.miraro.chatbot.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.OPActivity;
import com.miraro.chatbot.QAWebActivity;
import com.miraro.chatbot.WebViewActivity;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The help desk SDK as the game calls it (statics, also from Unity): init, the settings, the
 * Unity callbacks and the screens. Each call forwards to ElvaServiceController or opens a screen
 * with the extras it reads.
 */
public class ELvaChatServiceSdk {

    public interface OnInitializationCallback {
        void onInitialized();
    }

    /**
     * Registers MainLifecycleCallback (which tells whether the game runs in Unity), stores the
     * game's keys and sends the init request to the help desk server at domain.
     */
    public static void init(Activity activity, String appKey, String domain, String appId) {
        // A new callback object is registered on every init call, so calling init twice registers
        // two callbacks.
        activity.getApplication().registerActivityLifecycleCallbacks(new MainLifecycleCallback());
        Map<String, String> map = new HashMap<>();
        // The app key travels under the name appSecret in the map the controller receives.
        map.put("appSecret", appKey);
        map.put("domain", domain);
        map.put("appId", appId);
        map.put("hostPackageName", activity.getPackageName());
        // A failed package lookup is only logged; hostAppVersion is left out of the map and init
        // goes on.
        try {
            map.put("hostAppVersion", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.valueOf turns the label, which is a CharSequence, into a plain String.
        map.put("hostApplicationName", String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
        ElvaServiceController.getInstance().init(activity, map);
        ElvaServiceController.getInstance().sendInitRequest();
    }

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        ElvaServiceController.getInstance().setOnInitializedCallback(callback);
    }

    public static void registerInitializationCallback(String gameObject) {
        ElvaServiceController.getInstance().registerUnityOnInitializedCallback(gameObject);
    }

    public static void registerMessageArrivedCallback(String gameObject) {
        ElvaServiceController.getInstance().registerUnityOnMessageArrivedCallback(gameObject);
    }

    public static void setUnreadMessageFetchUid(String uid) {
        ElvaServiceController.getInstance().setUnreadMessageFetchUid(uid);
    }

    public static void setUserLanguage(String language) {
        ElvaServiceController.getInstance().setUserLanguage(language);
    }

    public static void setName(String gameName) {
        ElvaServiceController.getInstance().setGameInfo(gameName);
    }

    /**
     * These three setters write straight into the controller's UserInfo; showFAQ later reads the
     * name and id back from there.
     */
    public static void setUserName(String userName) {
        ElvaServiceController.getInstance().getUserInfo().setUserName(userName);
    }

    public static void setUserId(String userId) {
        ElvaServiceController.getInstance().getUserInfo().setUserId(userId);
    }

    public static void setServerId(String serverId) {
        ElvaServiceController.getInstance().getUserInfo().setServerId(serverId);
    }

    public static void setVIP(String vipId, String vipName, String vipLevel) {
        ElvaServiceController.getInstance().setVIP(vipId, vipName, vipLevel);
    }

    public static void setAccelerateDomain(String domain) {
        ElvaServiceController.getInstance().setAccelerateDomain(domain);
    }

    /**
     * Stores the push token and sends it to the help desk server.
     */
    public static void setFcmToken(String token) {
        // The token is set on UserInfo before sendFcmTokenRequest, which takes no argument.
        ElvaServiceController.getInstance().getUserInfo().setDeviceToken(token);
        ElvaServiceController.getInstance().sendFcmTokenRequest();
    }

    /** The bot chat (showType 0). */
    public static void showElvaChatService(String userName, String userId, String serverId, String parseId,
                                           String showConversationFlag, HashMap config) {
        Intent intent = chatIntent(userName, userId, serverId, parseId, showConversationFlag, config);
        // showType is the only extra that tells this screen apart from showConversation; both
        // share chatIntent's extras.
        intent.putExtra("showType", 0);
        start(intent);
    }

    /** The conversation with an agent (showType 3). */
    public static void showConversation(String userName, String userId, String serverId, String parseId,
                                        String showConversationFlag, HashMap config) {
        Intent intent = chatIntent(userName, userId, serverId, parseId, showConversationFlag, config);
        intent.putExtra("showType", 3);
        start(intent);
    }

    public static void showElvaOP(String userName, String userId, String serverId, String showConversationFlag,
                                  HashMap config, int defaultTabIndex) {
        // Unlike the chat screens, this one gets defaultTabIndex but no parseId.
        Intent intent = new Intent(ChatServiceActivity.getActivity(), OPActivity.class);
        intent.putExtras(userExtras(userName, userId, config));
        intent.putExtra("showType", 0);
        intent.putExtra("serverId", serverId);
        intent.putExtra("showConversationFlag", showConversationFlag);
        intent.putExtra("defaultTabIndex", defaultTabIndex);
        start(intent);
    }

    /** The FAQ browser: sections, lists and search (showType 0). */
    public static void showFAQList(String userName, String userId, HashMap config) {
        // The given name and id are written into UserInfo because showFAQ builds its extras from
        // UserInfo, not from its arguments. This also changes them for every later call.
        UserInfo userInfo = ElvaServiceController.getInstance().getUserInfo();
        userInfo.setUserName(userName);
        userInfo.setUserId(userId);
        // showType 2 with no section: the whole list with search, the contact button and config read.
        showFAQ(2, "", "", config);
    }

    public static void showSingleFAQ(String faqId, HashMap config) {
        // showType 1 with the faqId extra opens a single FAQ.
        showFAQ(1, "faqId", faqId, config);
    }

    public static void showFAQSection(String sectionPublishId, HashMap config) {
        // This uses the same showType 2 as the full list and differs from it only by the
        // sectionPublishId extra.
        showFAQ(2, "sectionPublishId", sectionPublishId, config);
    }

    /** Any page, or one FAQ's page when faqId is given. */
    public static void showURL(String url, HashMap config, String faqId, String args, int reqType) {
        Intent intent = new Intent(ChatServiceActivity.getActivity(), WebViewActivity.class);
        intent.putExtra("showType", 2);
        intent.putExtra("url", url);
        intent.putExtra("faqId", faqId);
        intent.putExtra("args", args);
        intent.putExtra("reqType", reqType);
        intent.putExtra("showContactButtonFlag", contactButton(config));
        start(intent);
    }

    /** The forum, as the given player. */
    public static void showQACommunity(String userId, String userName) {
        Intent intent = new Intent(ChatServiceActivity.getActivity(), QAWebActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("nickname", userName);
        // Here the key is the lowercase showtype and the value is a string, unlike the int
        // showType extras of the other screens.
        intent.putExtra("showtype", "0");
        start(intent);
    }

    private static void showFAQ(int showType, String key, String value, HashMap config) {
        UserInfo userInfo = ElvaServiceController.getInstance().getUserInfo();
        Intent intent = new Intent(ChatServiceActivity.getActivity(), FAQActivity.class);
        intent.putExtras(userExtras(userInfo.getUserName(), userInfo.getUserId(), config));
        intent.putExtra("showType", showType);
        // An empty key means no extra is added, so showFAQList sends neither a section id nor a
        // FAQ id.
        if (!key.isEmpty()) {
            intent.putExtra(key, value);
        }
        intent.putExtra("showContactButtonFlag", contactButton(config));
        start(intent);
    }

    private static Intent chatIntent(String userName, String userId, String serverId, String parseId,
                                     String showConversationFlag, HashMap config) {
        Intent intent = new Intent(ChatServiceActivity.getActivity(), ChatMainActivity.class);
        intent.putExtras(userExtras(userName, userId, config));
        intent.putExtra("serverId", serverId);
        intent.putExtra("parseId", parseId);
        intent.putExtra("showConversationFlag", showConversationFlag);
        return intent;
    }

    /**
     * userName, userId and customData: the custom metadata of config ("hs-custom-metadata" or
     * "elva-custom-metadata", with its tags) as JSON.
     */
    private static Bundle userExtras(String userName, String userId, HashMap config) {
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        bundle.putString("userId", userId);
        // The key is looked up in the controller's parsed result, not in config itself. A missing
        // entry gives an empty customData rather than null.
        HashMap parsed = ElvaServiceController.getInstance().parseConfigDictionary(config);
        Object metaData = parsed.get("hs-custom-metadata");
        bundle.putString("customData", metaData == null ? "" : metaData.toString());
        return bundle;
    }

    private static boolean contactButton(HashMap config) {
        // The button is shown by default. It is hidden only when config holds Boolean.TRUE under
        // hideContactCustomer; a null config or the string true leaves it shown.
        return config == null || !Boolean.TRUE.equals(config.get("hideContactCustomer"));
    }

    private static void start(Intent intent) {
        Activity activity = ChatServiceActivity.getActivity();
        activity.startActivity(intent);
    }
}
