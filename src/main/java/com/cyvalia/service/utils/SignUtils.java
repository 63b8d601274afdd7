/*
 * Builds MD5 signatures over request fields joined without separators. The overloads differ in
 * field order and in whether literal labels are inserted; Java picks one by parameter types:
 * (String, long, String) or (String, String, long).
 */
package com.cyvalia.service.utils;

import com.lanvetor.util.MD5;

public class SignUtils {

    public static String sign(String appId, long time, String secret) {
        return MD5.stringMD5(appId + time + secret);
    }

    public static String sign(String appId, String userId, long time) {
        return MD5.stringMD5("appId" + appId + "time" + time + "userId" + userId);
    }
}
