/*
 * Holds the most recently applied server GlobalConfig as a process-wide singleton; update swaps
 * the whole config, and the getters read whichever config is current, giving empty lists where its
 * type lists are null.
 */
package com.lanvetor.globalconfig;

import com.cyvalia.config.model.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat server's config, as the last /config/switch answer gave it. Empty type lists mean
 * every message type is a normal (non-system) message.
 */
public class ECKGlobalConfig {

    private static final ECKGlobalConfig instance = new ECKGlobalConfig();

    public boolean showSystemMessage;
    /**
     * Volatile so that a config applied on one thread is seen by readers on others; it starts as a
     * default GlobalConfig, so the getters work before any update.
     */
    private volatile GlobalConfig config = new GlobalConfig();

    public static ECKGlobalConfig getInstance() {
        return instance;
    }

    public void update(GlobalConfig config) {
        this.config = config;
        // showSystemMessage is copied into a plain public field, so it changes only through
        // update.
        showSystemMessage = config.showSystemMessage;
    }

    public List<Integer> getCountryNormalMessageTypes() {
        return config.countryNormalMessageTypes == null ? new ArrayList<Integer>() : config.countryNormalMessageTypes;
    }

    public List<Integer> getAllianceNormalMessageTypes() {
        return config.allianceNormalMessageTypes == null ? new ArrayList<Integer>() : config.allianceNormalMessageTypes;
    }

    public int getCountrySystemMessageCount() {
        return config.countrySystemMessageCount;
    }

    public int getAllianceSystemMessageCount() {
        return config.allianceSystemMessageCount;
    }

    public boolean isCountryNormalMessage(int gameType) {
        List<Integer> types = getCountryNormalMessageTypes();
        // With types [1, 3], type 3 is normal and type 2 is not; with an empty or null list, every
        // type is normal.
        return types.isEmpty() || types.contains(gameType);
    }

    public boolean isAllianceNormalMessage(int gameType) {
        List<Integer> types = getAllianceNormalMessageTypes();
        return types.isEmpty() || types.contains(gameType);
    }

    public String getServerApiSecret() {
        return config.serverApiSecret == null ? "" : config.serverApiSecret;
    }
}
