/*
 * Carries the download address, version and checksum of the chat skin (ui) and of the language
 * pack (dialog). Gson sets the private fields directly, which is why the class has no setters.
 */
package com.cyvalia.config.model;

/**
 * Where the chat's skin and language pack of the user are downloaded (the "data" of /config/ui).
 */
public class UIConfig {

    private String uiUrl;
    private String uiVersion;
    private String uiMd5;
    private String dialogUrl;
    private String dialogVersion;
    private String dialogMd5;

    public String getUiUrl() {
        return uiUrl;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public String getUiMd5() {
        return uiMd5;
    }

    public String getDialogUrl() {
        return dialogUrl;
    }

    public String getDialogVersion() {
        return dialogVersion;
    }

    public String getDialogMd5() {
        return dialogMd5;
    }

    @Override
    public String toString() {
        // Leaves out both checksums.
        return "UIConfig{uiUrl='" + uiUrl + "', uiVersion='" + uiVersion + "', dialogUrl='" + dialogUrl
                + "', dialogVersion='" + dialogVersion + "'}";
    }
}
