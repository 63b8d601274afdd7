/*
 * A single global transport switch; ABKCPMqtt sets it to 1 on every connect and reconnect.
 */
package com.miraro.chatbot.mqtt;

/**
 * Which transport is in use: -1 not chosen yet, 0 the KCP link (ABKCPMqtt), 1 NetMQTT.
 */
public class ABKCPMqttHelper {
    public static int mqttType = -1;
}
