/*
 * Parses a special message's appExtra into its content, title and image parts. create returns the
 * parsed object or null, and any part absent from the JSON stays null.
 */
package com.cyvalia.data.model.impl.extra;

import com.google.gson.Gson;

/**
 * The appExtra JSON of a special message: {contentInfo, titleInfo, imageInfo}.
 */
public class MessageExtra {

    private ContentInfo contentInfo;
    private TitleInfo titleInfo;
    private ImageInfo imageInfo;

    /** Null for an empty or malformed appExtra. */
    public static MessageExtra create(String appExtra) {
        try {
            // A fresh Gson is built on every call.
            return new Gson().fromJson(appExtra, MessageExtra.class);
        } catch (Exception e) {
            return null;
        }
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
