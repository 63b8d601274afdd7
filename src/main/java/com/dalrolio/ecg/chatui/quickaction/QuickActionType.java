/*
 * Lists the kinds of quick action, each with a fixed integer code, and maps codes back to their
 * constants.
 */
package com.dalrolio.ecg.chatui.quickaction;

public enum QuickActionType {

    UNKONWN(-1),

    COPY(0),
    BAN(1),
    UNBAN(2),
    TRANSLATE(3),
    SHIELD(4),
    UNSHIELD(5),
    REPORT_PHOTO(6),

    REPORT_MESSAGE(7);

    private int action;

    QuickActionType(int action) {
        this.action = action;
    }

    public int value() {
        return action;
    }

    /**
     * Maps a code to its constant through an explicit switch rather than by ordinal. Any code
     * outside 0 to 7, such as -1 or 8, yields UNKONWN, so this never returns null.
     */
    public static QuickActionType fromInt(int type) {
        QuickActionType quickAction;
        switch (type) {
            case 0:
                quickAction = COPY;
                break;
            case 1:
                quickAction = BAN;
                break;
            case 2:
                quickAction = UNBAN;
                break;
            case 3:
                quickAction = TRANSLATE;
                break;
            case 4:
                quickAction = SHIELD;
                break;
            case 5:
                quickAction = UNSHIELD;
                break;
            case 6:
                quickAction = REPORT_PHOTO;
                break;
            case 7:
                quickAction = REPORT_MESSAGE;
                break;
            default:
                quickAction = UNKONWN;
                break;
        }
        return quickAction;
    }

    /**
     * Prints the integer code rather than the constant name, so COPY prints as 0.
     */
    @Override
    public String toString() {
        return String.valueOf(action);
    }
}
