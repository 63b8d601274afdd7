/*
 * Gives chat UI code one shared accessor for the OkHttp client. It asks HttpManager for the client
 * on every call instead of keeping its own.
 */
package com.dalrolio.ecg.chatui.utils;

import com.dalrolio.ecg.chatui.http.HttpManager;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of the chat UI's short requests: HttpManager's.
 */
public class HttpClientUtil {
    private static final HttpClientUtil INSTANCE = new HttpClientUtil();

    public static HttpClientUtil getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return HttpManager.getInstance().getHttpClient();
    }
}
