/*
 * Sends JSON POSTs to the chat server over the shared OkHttp client and turns the JSON answers
 * into maps. Every URL goes through resolve, which ties it to the configured server. postMap is
 * asynchronous and delivers its result on the main thread, while postForResult and postJson block
 * the caller. parse is the one place where a response is checked, decoded and closed.
 */
package com.lanvetor.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.http.HttpManager;
import com.google.gson.Gson;
import com.lanvetor.util.ECKSafe;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP to the chat server (on the chat's HttpManager client): JSON posts whose JSON answers come back as maps.
 * <p>
 * The chat server's address is the setting {@value #SERVER_PROPERTY} (a system property, e.g.
 * "http://127.0.0.1:8080"). Paths are resolved against it, and a full URL naming another host is
 * sent to it too, keeping its path and query.
 */
public class ECKHttpManager {

    public static final String SERVER_PROPERTY = "eck.chat.server";
    private static final String DEFAULT_SERVER = "https://chat.example";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final ECKHttpManager instance = new ECKHttpManager();

    private final OkHttpClient client = HttpManager.getInstance().getHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ECKHttpManager getInstance() {
        return instance;
    }

    public static String getServerUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        // An unset or empty property falls back to the built-in default address.
        return TextUtils.isEmpty(server) ? DEFAULT_SERVER : server;
    }

    public static String resolve(String url) {
        HttpUrl server = HttpUrl.get(getServerUrl());
        if (url.startsWith("/")) {
            return server.resolve(url).toString();
        }
        return HttpUrl.get(url).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port())
                .build().toString();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Posts body as JSON; the handler runs on the main thread.
     */
    public void postMap(String url, Map<String, Object> body, final ECKHttpFinishHander hander) {
        // enqueue runs these callbacks on OkHttp's dispatcher thread, and finish is what moves the
        // result to the main thread; each path ends in exactly one finish call.
        client.newCall(request(url, gson.toJson(body))).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(hander, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    finish(hander, parse(response), null);
                } catch (IOException e) {
                    finish(hander, null, e);
                }
            }
        });
    }

    /**
     * Posts the JSON and returns the whole answer ({code, message, data}).
     */
    public Map<String, Object> postForResult(String url, String json) throws IOException {
        return parse(client.newCall(request(url, json)).execute());
    }

    /**
     * Posts the JSON and returns the answer's data; an answer whose code isn't 1 fails.
     */
    public Object postJson(String url, String json) throws IOException {
        Map<String, Object> result = postForResult(url, json);
        // A code other than 1 becomes an IOException that carries the whole answer, so callers get
        // data only from accepted requests.
        if (ECKSafe.intForMapKey(result, "code") != 1) {
            throw new IOException("chat server refused " + url + ": " + result);
        }
        return result.get("data");
    }

    private Request request(String url, String json) {
        return new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON, json)).build();
    }

    private Map<String, Object> parse(Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.request().url());
            }
            // Any runtime failure here, such as malformed JSON, is rewrapped as an IOException so
            // that callers handle one exception type; the finally block closes the response on
            // every path.
            return gson.fromJson(response.body().string(), Map.class);
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            response.close();
        }
    }

    private void finish(final ECKHttpFinishHander hander, final Map<String, Object> data, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hander.requestFinish(data, e);
            }
        });
    }
}
