/*
 * Wraps the chat server's config requests as lazy RxJava Singles. Nothing is sent until someone
 * subscribes; the HTTP call then runs on whatever scheduler that subscriber chose. A failed
 * request or a failed parse reaches the subscriber as onError.
 */
package com.cyvalia.config;

import com.cyvalia.config.model.GlobalConfig;
import com.cyvalia.config.model.UIConfig;
import com.cyvalia.service.model.SwitchParam;
import com.google.gson.Gson;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.user.ECKUserInfo;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The chat server's config requests.
 */
public class ConfigManager {

    /**
     * Created once, when the class loads; all callers share it and its Gson.
     */
    private static final ConfigManager instance = new ConfigManager();
    private final Gson gson = new Gson();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** Switches and config for the user: POST /config/switch with the app, device and user. */
    public Single<GlobalConfig> queryConfig(final String appId, final ECKUserInfo userInfo) {
        return Single.fromCallable(new Callable<GlobalConfig>() {
            @Override
            public GlobalConfig call() throws Exception {
                // The response object from postJson is turned back into JSON and parsed again so
                // that Gson maps it onto GlobalConfig's fields. Keys with no matching field are
                // dropped.
                return gson.fromJson(gson.toJson(ECKHttpManager.getInstance()
                        .postJson("/config/switch", gson.toJson(new SwitchParam(userInfo)))), GlobalConfig.class);
            }
        });
    }

    /** The user's skin and language pack: POST /config/ui {appId, userId}. */
    public Single<UIConfig> queryUIConfig(final String appId, final String userId) {
        return Single.fromCallable(new Callable<UIConfig>() {
            @Override
            public UIConfig call() throws Exception {
                Map<String, Object> body = new HashMap<>();
                body.put("appId", appId);
                body.put("userId", userId);
                // Same round trip as queryConfig, this time mapping the response onto UIConfig's
                // private fields.
                return gson.fromJson(gson.toJson(ECKHttpManager.getInstance().postJson("/config/ui", gson.toJson(body))), UIConfig.class);
            }
        });
    }
}
