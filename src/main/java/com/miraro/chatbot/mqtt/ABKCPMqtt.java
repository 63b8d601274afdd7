/*
 * A singleton front for the KCP transport that passes every call on to NetMQTT. connect and
 * reConnect both set ABKCPMqttHelper.mqttType to 1 and call NetMQTT, and the static getters only
 * return NetMQTT's URLs. Its own state is the two public static flags plus the inited and vipChat
 * fields. init only marks the instance as inited and opens no link. disconnect only clears the
 * connected flag.
 */
package com.miraro.chatbot.mqtt;

import com.miraro.chatbot.core.mqtt.NetMQTT;

/**
 * The KCP transport (mqttType 0), the first choice before NetMQTT. It shares NetMQTT's server
 * addresses, which the init answer sets. The init answer names no KCP endpoint here, so a connect
 * goes the way of its fallback: sendNetMqttConnReq switches to NetMQTT (mqttType 1).
 */
public class ABKCPMqtt {
    public static boolean isReceiveEvaluationInfo = false;
    public static boolean connected = false;

    /**
     * Set only by init and never cleared in this class; isInited reports it.
     */
    private boolean isInited;
    /**
     * Kept from the last connect or reConnect, so sendNetMqttConnReq can pass the same mode on to
     * NetMQTT.
     */
    private boolean vipChat;

    /**
     * Holder idiom: the JVM builds the instance once, on the first getInstance call, and does so
     * thread-safely without explicit locking.
     */
    private static class LazyHolder {
        private static final ABKCPMqtt instance = new ABKCPMqtt();
    }

    private ABKCPMqtt() {}

    public static ABKCPMqtt getInstance() {
        return LazyHolder.instance;
    }

    public void init() {
        isInited = true;
    }

    public boolean isInited() {
        return isInited;
    }

    public void connect(boolean vipChat) {
        this.vipChat = vipChat;
        sendNetMqttConnReq();
    }

    public void reConnect(boolean vipChat) {
        this.vipChat = vipChat;
        // The type is switched before NetMQTT's reconnect runs, so code that reads mqttType during
        // the reconnect already sees NetMQTT.
        ABKCPMqttHelper.mqttType = 1;
        NetMQTT.getInstance().reConnect(vipChat);
    }

    /**
     * Hands the session over to NetMQTT.
     */
    public void sendNetMqttConnReq() {
        // Reads the vipChat field, so a direct call reuses the mode of the previous connect, or
        // false if no connect has happened yet.
        ABKCPMqttHelper.mqttType = 1;
        NetMQTT.getInstance().connect(vipChat);
    }

    public void logout() {
        disconnect();
    }

    public void disconnect() {
        connected = false;
    }

    public String getConnectState() {
        // An empty string means connected; the only other value returned is disconnect.
        return connected ? "" : "disconnect";
    }

    public static boolean getIsReward() {
        return NetMQTT.getIsReward();
    }

    public static void setReConnectStarted(boolean reConnectStarted) {
        NetMQTT.setReConnectStarted(reConnectStarted);
    }

    public static String getApiDomain() {
        return NetMQTT.getApiDomain();
    }

    public static String getFAQsUrl() {
        return NetMQTT.getFAQsUrl();
    }

    public static String getFAQSectionUrl(String sectionId) {
        return NetMQTT.getFAQSectionUrl(sectionId);
    }

    public static String getSingleFAQUrl(String faqId) {
        return NetMQTT.getSingleFAQUrl(faqId);
    }

    public static String getFaqDataUrl() {
        return NetMQTT.getFaqDataUrl();
    }

    public static String getFaqDataUrlForm() {
        return NetMQTT.getFaqDataUrlForm();
    }

    public static String getFaqYYDataUrl() {
        return NetMQTT.getFaqYYDataUrl();
    }

    public static String getForumUrl() {
        return NetMQTT.getForumUrl();
    }

    public static String getForumBestUrl() {
        return NetMQTT.getForumBestUrl();
    }

    public static String getLogUrl() {
        return NetMQTT.getLogUrl();
    }

    public static String getUploadUrl() {
        return NetMQTT.getUploadUrl();
    }

    public static String getUploadpingUrl() {
        return NetMQTT.getUploadpingUrl();
    }

    public static void setUploadpingUrl(String url) {
        NetMQTT.setUploadpingUrl(url);
    }

    public static String getUploadpingCallbackUrl() {
        return NetMQTT.getUploadpingCallbackUrl();
    }

    public static void setUploadpingCallbackUrl(String url) {
        NetMQTT.setUploadpingCallbackUrl(url);
    }
}
