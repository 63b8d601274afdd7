/*
 * Enum whose constants each carry a fixed int, used wherever a conversation type travels as a
 * plain number, such as fragment arguments and GameAction.
 */
package com.dalrolio.ecg.chatui.data.model;

/**
 * Conversation kinds the chat UI shows; value() matches the channel type number of ECKChannelType
 * where one exists, SYSTEM is the merged country/alliance system conversation.
 */
public enum ConversationType {
    COUNTRY(1),
    ALLIANCE(2),
    GLOBAL(3),
    LOCAL(4),
    DRAGON_MATE_COUNTRY(501),
    DRAGON_MATE_ALLIANCE(502),
    SINGLE(1000),
    GROUP(2000),
    BATTLE(3000),
    MATE(9000),
    SYSTEM(10000);

    private final int value;

    ConversationType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns null for a number no constant carries.
     */
    public static ConversationType fromInt(int value) {
        // Linear scan over all constants. The values are all different, so at most one matches.
        // Callers must handle null: fromInt(7), for example, returns null.
        for (ConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
