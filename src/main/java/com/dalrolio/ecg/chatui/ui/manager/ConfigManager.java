/*
 * Forwards the language lookup straight to TranslateHelper. The class only gathers static calls,
 * and its private constructor blocks instances.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.cyvalia.translate.TranslateHelper;

/**
 * Settings of the chat UI that come from the game.
 */
public class ConfigManager {
    private ConfigManager() {
    }

    /**
     * The game's language code (the current user's language).
     */
    public static String getGameLang() {
        return TranslateHelper.getGameLang();
    }
}
