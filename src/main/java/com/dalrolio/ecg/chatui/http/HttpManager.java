/*
 * Holds one process-wide pair of OkHttp clients, each built once with its own logging interceptor.
 * The general client has 2-second connect, write and read timeouts, and the download client has
 * 5-second ones. Logging starts off, and setDebugMode changes both levels at runtime.
 */
package com.dalrolio.ecg.chatui.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {

    private OkHttpClient client;
    /**
     * Kept as a field because the built client holds this same interceptor instance, so
     * setDebugMode can change its level without rebuilding the client.
     */
    private HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private OkHttpClient downloadClient;
    private HttpLoggingInterceptor downloadClientLogger;


    public static HttpManager getInstance() {
        return Instance.instance;
    }

    private HttpManager() {
        clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .build();

        downloadClientLogger = new HttpLoggingInterceptor();
        downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        downloadClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(downloadClientLogger)
                .build();
    }

    public void setDebugMode(boolean isDebug) {
        if (isDebug) {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Download traffic logs headers only, so debug mode does not write download bodies to
            // the log.
            downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getDownloadHttpClient() {
        return downloadClient;
    }

    private static class Instance {
        /**
         * Built on the first getInstance call; JVM class initialization runs this once even when
         * several threads race.
         */
        public static final HttpManager instance = new HttpManager();
    }


}
