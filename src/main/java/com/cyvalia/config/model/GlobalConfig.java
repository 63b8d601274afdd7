/*
 * Holds the switches that Gson fills from /config/switch. Because the class has a no-argument
 * constructor, a key absent from the response keeps the initial value set here, such as 100 for
 * each system message count or an empty list.
 */
package com.cyvalia.config.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat server's switches and config for the current user (the "data" of /config/switch).
 */
public class GlobalConfig {

    public boolean debugMode;
    public boolean showSystemMessage;
    public List<Integer> countryNormalMessageTypes = new ArrayList<>();
    public List<Integer> allianceNormalMessageTypes = new ArrayList<>();
    public int countrySystemMessageCount = 100;
    public int allianceSystemMessageCount = 100;
    public String serverApiSecret = "";
    /** The users the current user shielded. */
    public List<String> shieldUsers = new ArrayList<>();

    @Override
    public String toString() {
        // Prints neither of the two counts nor serverApiSecret.
        return "GlobalConfig{debugMode=" + debugMode + ", showSystemMessage=" + showSystemMessage
                + ", countryNormalMessageTypes=" + countryNormalMessageTypes
                + ", allianceNormalMessageTypes=" + allianceNormalMessageTypes
                + ", shieldUsers=" + shieldUsers + '}';
    }
}
