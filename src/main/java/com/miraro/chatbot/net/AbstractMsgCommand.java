/*
 * Base for outgoing commands. A subclass fills in the protected name and parameter map, a sender
 * reads them through the getters, and the matching answer is handed to handleResponse.
 */
package com.miraro.chatbot.net;

import com.miraro.chatbot.core.mqtt.ResponseData;

import java.util.Map;

/**
 * A command sent to the help desk server: its name (the last topic segment), its parameters, and
 * what it does with the server's answer of the same name.
 */
public abstract class AbstractMsgCommand {
    protected Map<String, Object> param;
    protected String commandName;

    public String getCommandName() {
        return commandName;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public abstract void handleResponse(ResponseData responseData);
}
