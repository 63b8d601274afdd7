/*
 * Holds an app id and the construction time in milliseconds, and derives a signature from the two
 * with SignUtils.
 */
package com.cyvalia.service.model;

import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.cyvalia.service.utils.SignUtils;

/**
 * sign算法
 */
public class SignInfo {

    private String appId;
    private long time;

    public SignInfo(String appId) {
        this.appId = appId;
        this.time = System.currentTimeMillis();
    }

    public String getAppId() {
        return appId;
    }

    public long getTime() {
        return time;
    }

    /**
     * Recomputed on every call from the stored time and the secret currently held by
     * ECKGlobalConfig, so repeated calls agree while that secret stays the same.
     */
    public String getSign() {
        String secret = ECKGlobalConfig.getInstance().getServerApiSecret();
        return SignUtils.sign(appId, time, secret);
    }



}
