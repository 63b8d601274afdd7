/*
 * Keeps the server's switches for the current user; update copies the debug flag out of each
 * applied config.
 */
package com.lanvetor.manager;

import com.cyvalia.config.model.GlobalConfig;

/**
 * The chat server's switches for the current user.
 */
public class ECKSwitchManager {

    private static final ECKSwitchManager instance = new ECKSwitchManager();

    /**
     * Volatile because it is written by the thread that applies the config and read from any
     * thread.
     */
    private volatile boolean debugMode;

    public static ECKSwitchManager getInstance() {
        return instance;
    }

    public void update(GlobalConfig config) {
        debugMode = config.debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
