package com.cyvalia.service.utils;

import com.lanvetor.util.MD5;

public class SignUtils {

    public static String sign(String appId, long time, String secret) {
        String temp = appId + time + secret;
        return MD5.stringMD5(temp);
    }

    public static String sign(String appId, String userId, long time) {
        String temp = "appId" + appId + "time" + time + "userId" + userId;
        return MD5.stringMD5(temp);
    }
}
