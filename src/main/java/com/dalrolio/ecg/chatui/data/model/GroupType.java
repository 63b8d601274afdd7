/*
 * The kinds an IGroup reports through getType(); unlike ConversationType, these constants carry no
 * numbers.
 */
package com.dalrolio.ecg.chatui.data.model;

public enum GroupType {
    GROUP, ALLIANCE, COUNTRY, CROSS, GLOBAL, LOCAL
}
