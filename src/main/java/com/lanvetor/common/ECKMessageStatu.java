/*
 * Status is kept by ordinal. fromInt maps any number outside 0 to 3, such as -1, to Received.
 */
package com.lanvetor.common;

/**
 * Send state of a message; Received for messages that came from the server.
 */
public enum ECKMessageStatu {
    Sending, SendFail, SendSuccess, Received;

    public static ECKMessageStatu fromInt(int value) {
        return value >= 0 && value < values().length ? values()[value] : Received;
    }
}
