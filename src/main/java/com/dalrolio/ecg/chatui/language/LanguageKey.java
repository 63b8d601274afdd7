/*
 * Lists string keys for translated text; each value is a lookup key, not the text shown. When
 * passed to LanguageManager.getLangKey, a value is looked up in the map loaded from the zip once
 * it is ready. It then tries the Android string resource named "K" plus the value, e.g. KEY_ACCEPT
 * looks up "K132112", and finally the game bridge.
 */
package com.dalrolio.ecg.chatui.language;

/**
 * All fields are compile-time constants, so classes that use them inline the values when compiled;
 * after changing a value here, recompile every class that reads it.
 */
public class LanguageKey {
    /**
     * Values mix numeric strings, plain identifiers such as "cancel_btn_label" and codes with a
     * letter prefix such as "E100068". Lookups compare them exactly, case included, so each value
     * must match its entry in the zip file and its resource name character for character.
     */
    public static final String KEY_ACCEPT = "132112";
    public static final String KEY_CANCEL = "cancel_btn_label";
    public static final String KEY_CHAT = "164322";
    public static final String KEY_CHAT_UNION_MATE = "chatUnionMating";
    public static final String KEY_CHAT_WORLD_MATE = "chatWorldMating";
    public static final String KEY_CHOICE_MEMBER = "132509";
    public static final String KEY_COPY = "105050";
    /**
     * Shares "132510" with KEY_NEW_GROUP_CHAT, so both always resolve to the same text, and
     * changing one value does not change the other.
     */
    public static final String KEY_CREATE_GROUP = "132510";
    public static final String KEY_DELETE = "删除";
    public static final String KEY_GROUP_CHAT = "132515";
    public static final String KEY_LORD_NAME = "140247";
    public static final String KEY_NEW_FRIEND = "132514";
    public static final String KEY_NEW_GROUP_CHAT = "132510";
    public static final String KEY_NO_ALLIANCE_TIP = "E100068";
    public static final String KEY_OK = "confirm";
    public static final String KEY_PROFILE = "个人信息";
    public static final String KEY_QUIT_GROUP_TIP = "105350";
    public static final String KEY_QUIT_GROUP_CHAT = "132518";
    public static final String KEY_RENAME = "110001";
    public static final String KEY_SHIELD = "105312";
    public static final String KEY_SYSTEM = "132519";
    public static final String KEY_UNSHIELD = "105315";
    public static final String KEY_MESSAGE_PUSH = "132507";
    public static final String NEW_MESSAGE_ALERT = "105352";
    public static final String TIP_USEITEM = "105332";
    public static final String KEY_NAME = "165222";
    public static final String KEY_IGNORE = "139501";
    public static final String KEY_ALL_MEMBER = "115672";
    public static final String KEY_JOIN_ALLIANCE = "150473";
    /**
     * The keys for 105201 and E100195 differ from the numbers in their names.
     * TIP_CHAT_ERROR_CODE_132501, _114104 and _E100335 below use that number itself as the key.
     */
    public static final String LINK_CHAT_ERROR_CODE_105201 = "132374";
    public static final String TIP_CHAT_ERROR_CODE_105201 = "132372";
    public static final String KEY_SHIELD_LIST = "132516";
    public static final String KEY_OTHER = "176018";
    public static final String KEY_FRIEND = "132512";
    public static final String TIP_CORN_NOT_ENOUGH = "104912";
    public static final String TIP_RED_PACKAGE_CONTENT = "104974";
    public static final String TIP_RED_PACKAGE_CONTENT_2 = "104986";
    public static final String KEY_LOCAL_CHAT = "132280";
    public static final String KEY_GLOBAL_CHAT = "132281";
    public static final String KEY_BAN = "105207";
    public static final String KEY_UNBAN = "105209";
    public static final String KEY_NOTIFY_R4 = "105634";
    public static final String KEY_COUNTRY = "105300";
    public static final String KEY_ALLIANCE = "115000";
    public static final String TIP_ITEM_NOT_ENOUGH = "105333";
    public static final String TIP_HORN = "104371";
    public static final String KEY_MESSAGE = "115791";
    public static final String KEY_CHAT_INFO = "132511";
    public static final String KEY_BLOCK = "";
    public static final String KEY_UNBLOCK = "";
    public static final String KEY_TIMELINE = "";
    public static final String KEY_SHIELD_TIP = "105313";
    public static final String KEY_QUIT_GROUP = "105344";
    public static final String KEY_MOD = "132000";
    public static final String KEY_BLOCK_MESSAGE ="";
    public static final String TIP_CHAT_ERROR_CODE_E100195 = "132375";
    public static final String LINK_CHAT_ERROR_CODE_E100195 = "132376";
    public static final String TIP_CHAT_ERROR_CODE_E100196 = "132377";
    public static final String USER_MAIL_ERROR_TIP = "105509";
    public static final String TIP_CHAT_ERROR_CODE_132501 = "132501";
    public static final String TIP_CHAT_ERROR_CODE_114104 = "114104";
    public static final String TIP_CHAT_ERROR_CODE_E100335 = "E100335";
    public static final String KEY_REPORT_MESSAGE_TIP = "105393";
    public static final String KEY_REPORT_MESSAGE = "105392";
    public static final String KEY_REPORT_PHOTO_TIP = "105778";
    public static final String KEY_REPORT_PHOTO = "105777";

}
