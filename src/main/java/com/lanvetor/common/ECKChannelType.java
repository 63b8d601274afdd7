/*
 * Lists the chat channel kinds together with the integer codes the server uses, and converts
 * between those codes, the enum and the UI layer's ConversationType. Gson reads and writes each
 * constant through its @SerializedName string.
 */
package com.lanvetor.common;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.google.gson.annotations.SerializedName;

public enum ECKChannelType {

    @SerializedName("0")
    DEFAULT(0),// 默认
    @SerializedName("1")
    COUNTRY(1),//国家频道
    @SerializedName("2")
    ALLIANCE(2),//联盟频道频道
    @SerializedName("3")
    GLOBAL(3),//全局世界频道
    @SerializedName("3")
    LOCAL(4),//本地频道
    @SerializedName("501")
    DRAGON_MATE_COUNTRY(501),//交友国家频道频道
    @SerializedName("502")
    DRAGON_MATE_ALLIANCE(502),//交友联盟频道频道
    @SerializedName("1000")
    SINGLE(1000),//单聊
    @SerializedName("2000")
    GROUP(2000),//私人群聊
    @SerializedName("3000")
    BATTLE(3000),//英雄战地加入频道聊天
    @SerializedName("9000")
    DRAGON_MATE(9000);//交友加入频道聊天

    /**
     * The numeric server code, set once by the constructor and read through value().
     */
    private int value;

    ECKChannelType(int value){
        this.value = value;
    }

    /**
     * Maps a server code to its constant. Codes that are not listed, including 0, return DEFAULT
     * rather than null; for example, 2000 gives GROUP and 7 gives DEFAULT.
     */
    public static ECKChannelType fromInt(int value){
        switch (value){
            case 1:
                return COUNTRY;
            case 2:
                return ALLIANCE;
            case 3:
                return GLOBAL;
            case 4:
                return LOCAL;
            case 501:
                return DRAGON_MATE_COUNTRY;
            case 502:
                return DRAGON_MATE_ALLIANCE;
            case 1000:
                return SINGLE;
            case 2000:
                return GROUP;
            case 3000:
                return BATTLE;
            case 9000:
                return DRAGON_MATE;
            default:
                return DEFAULT;
        }
    }

    /**
     * Turns the int into a ConversationType first, then applies the enum overload below.
     */
    public static ECKChannelType fromConversationType(int value){
        return fromConversationType(ConversationType.fromInt(value));
    }

    /**
     * A null input returns null. MATE maps to DRAGON_MATE, and any ConversationType without a case
     * here returns null.
     */
    public static ECKChannelType fromConversationType(ConversationType value){
        if (value == null) {
            return null;
        }
        switch (value){
            case COUNTRY:
                return COUNTRY;
            case ALLIANCE:
                return ALLIANCE;
            case SINGLE:
                return SINGLE;
            case GROUP:
                return GROUP;
            case BATTLE:
                return BATTLE;
            case MATE:
                return DRAGON_MATE;
            case GLOBAL:
                return GLOBAL;
            case LOCAL:
                return LOCAL;
            case DRAGON_MATE_COUNTRY:
                return DRAGON_MATE_COUNTRY;
            case DRAGON_MATE_ALLIANCE:
                return DRAGON_MATE_ALLIANCE;
            default:
                return null;
        }
    }

    /**
     * Goes through fromInt, so an unknown code becomes DEFAULT, which has no case in the overload
     * and ends as null. For example, 0 gives null and 9000 gives MATE.
     */
    public static ConversationType toConversationType(int value) {
        return toConversationType(fromInt(value));
    }

    /**
     * DEFAULT falls to the default branch and returns null.
     */
    public static ConversationType toConversationType(ECKChannelType value){
        if(value == null){
            return null;
        }
        switch (value){
            case COUNTRY:
                return ConversationType.COUNTRY;
            case ALLIANCE:
                return ConversationType.ALLIANCE;
            case SINGLE:
                return ConversationType.SINGLE;
            case GROUP:
                return ConversationType.GROUP;
            case BATTLE:
                return ConversationType.BATTLE;
            case DRAGON_MATE:
                return ConversationType.MATE;
            case GLOBAL:
                return ConversationType.GLOBAL;
            case LOCAL:
                return ConversationType.LOCAL;
            case DRAGON_MATE_COUNTRY:
                return ConversationType.DRAGON_MATE_COUNTRY;
            case DRAGON_MATE_ALLIANCE:
                return ConversationType.DRAGON_MATE_ALLIANCE;
            default:
                return null;
        }
    }

    public int value(){
        return value;
    }

    /**
     * Returns the code, not the name: SINGLE prints as "1000", both in string concatenation and in
     * logs.
     */
    @Override
    public String toString(){
        return String.valueOf(value);
    }
}
