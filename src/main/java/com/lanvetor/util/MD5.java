/*
 * Builds hex MD5 digests through Md5Utils, one of them the request signature over time, game id
 * and user id.
 */
package com.lanvetor.util;

import com.dalrolio.chat.utils.Md5Utils;

public class MD5 {

    /** Lower-case hex MD5 of the text. */
    public static String stringMD5(String text) {
        return Md5Utils.md5(text);
    }

    /** Request signature: MD5 of time, game id and user id joined in that order. */
    public static String stringTimeMD5(String time, String gameId, String userId) {
        // The three strings are joined with no separator between them.
        return stringMD5(time + gameId + userId);
    }
}
