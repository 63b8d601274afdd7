/*
 * Each field is a drawable name, or null when appExtra lacks that key. The class has no setters
 * and is filled by Gson in MessageExtra.create.
 */
package com.cyvalia.data.model.impl.extra;

/**
 * Drawable names of a dragon-mate message card.
 */
public class ImageInfo {

    private String dragonOwner;
    private String dragonMate;
    private String dragonMateBg;
    private String dragonType;
    private String dragonIcon;

    public String getDragonOwner() {
        return dragonOwner;
    }

    public String getDragonMate() {
        return dragonMate;
    }

    public String getDragonMateBg() {
        return dragonMateBg;
    }

    public String getDragonType() {
        return dragonType;
    }

    public String getDragonIcon() {
        return dragonIcon;
    }
}
