/*
 * Lets the filled-in value and its kind be set after parsing.
 */
package com.cyvalia.data.model.impl.extra;

/**
 * Fills the {i} placeholder of the message text.
 */
public class ReplaceWord extends BaseWord {

    public void setContent(String content, int contentType) {
        this.content = content;
        this.contentType = contentType;
    }
}
