/*
 * Builds the MQTT topic names for one app and user from a prefix shared by all instances.
 */
package com.miraro.chatbot.core.mqtt;

public class TopicInfo {
    /**
     * Static, so setTopic changes the names of every instance, existing ones included.
     */
    private static String topic = "topic";
    private String appid;
    private String gameUid;

    /**
     *
     * @param key 默认topic
     */
    public static void setTopic(String key) {
        topic = key;
    }

    public TopicInfo(String gameUid, String appid) {
        this.appid = appid;
        this.gameUid = gameUid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * E.g. prefix "topic", appid "A" and user "u1" give "topic/A/u1"; outgoing commands add "/"
     * and their name.
     */
    public String getClientNormalTopic() {
        return topic + "/" + appid + "/" + gameUid;
    }

    public String getClientSubTopic() {
        // The trailing "#" is the MQTT multi-level wildcard, so the subscription covers every
        // topic below this one.
        return "elva/" + getClientNormalTopic() + "/#";
    }
}
