/*
 * Holds one styled piece of a special message, as Gson fills it from appExtra. Subclasses add only
 * what differs, and ReplaceWord alone can change its content after parsing.
 */
package com.cyvalia.data.model.impl.extra;

/**
 * A piece of a special message's text: its content (contentType 1 text, 2 language key, 3 game
 * text), colours as "#RRGGBB", and the parameter handed to the game when it is clicked.
 */
public class BaseWord {

    protected String content;
    protected int contentType;
    protected String textColor;
    protected String backgroundColor;
    /**
     * The fields are protected so that ReplaceWord can set content and contentType; Gson needs no
     * setters to fill them.
     */
    protected boolean canClick;
    protected String clickParam;

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean canClick() {
        return canClick;
    }

    public String getClickParam() {
        return clickParam;
    }
}
