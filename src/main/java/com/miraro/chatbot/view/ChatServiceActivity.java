/*
 * Static registry that holds the app's currently registered screens: a general activity, the FAQ
 * activity, the web view activity, and the chat screen as either ChatMainActivity or
 * ChatMainFragment. Callers register screens through the setters, and other code, such as
 * ChatClickListener, reads them through the getters. The references stay set until a setter
 * replaces them.
 */
package com.miraro.chatbot.view;

import android.app.Activity;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.WebViewActivity;

public class ChatServiceActivity {

    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity mActivity) {
        activity = mActivity;
    }

    private static FAQActivity faqActivity;

    public static FAQActivity getFaqActivity() {
        return faqActivity;
    }

    public static void setFaqActivity(FAQActivity mFaqActivity) {
        faqActivity = mFaqActivity;
    }

    private static WebViewActivity webViewActivity;

    public static WebViewActivity getWebViewActivity() {
        return webViewActivity;
    }

    public static void setWebViewActivity(WebViewActivity mWebViewActivity) {
        webViewActivity = mWebViewActivity;
    }

    private static ChatMainActivity chatActivity;

    public static ChatMainActivity getChatActivity() {
        return chatActivity;
    }

    /**
     * Setting the chat activity clears the chat fragment, and setChatFragment does the reverse, so
     * at most one chat screen is registered at a time.
     */
    public static void setChatActivity(ChatMainActivity mChatActivity) {
        chatActivity = mChatActivity;
        chatFragment = null;
    }

    private static ChatMainFragment chatFragment;

    public static ChatMainFragment getChatFragment() {
        return chatFragment;
    }

    public static void setChatFragment(ChatMainFragment mChatFragment) {
        chatFragment = mChatFragment;
        chatActivity = null;
    }

    /**
     * Falls back in order: the general activity, then the chat activity, then the FAQ activity,
     * and returns null if none is set. It never returns the web view activity or the chat
     * fragment.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = activity;
        if (currentActivity == null) {
            if (chatActivity != null) {
                currentActivity = chatActivity;
            } else if (faqActivity != null) {
                currentActivity = faqActivity;
            }
        }
        return currentActivity;
    }

}
