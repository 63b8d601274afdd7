/*
 * Links each show type to the integer kept in the database: value() writes it and fromInt() reads
 * it back.
 */
package com.lanvetor.common;

/**
 * How a message is shown; stored as value() in the showType column.
 */
public enum ECKMessageShowType {
    NORMAL(0),
    DRAGONMATE(1);

    private final int value;

    ECKMessageShowType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** Unknown numbers show as NORMAL. */
    public static ECKMessageShowType fromInt(int value) {
        return value == DRAGONMATE.value ? DRAGONMATE : NORMAL;
    }
}
