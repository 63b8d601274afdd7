/*
 * Each public call wraps one signed POST in a lazy Single: nothing is sent until it is subscribed,
 * and the request is sent again on every subscription. post builds a SignInfo from the request's
 * app id, puts its time and sign in the query string, sends the request object as Gson JSON, and
 * reads the integer "code" of the reply.
 */
package com.cyvalia.service.manager;

import com.cyvalia.service.model.BanUserMessageInfo;
import com.cyvalia.service.model.BaseUserInfo;
import com.cyvalia.service.model.ReportMessageInfo;
import com.cyvalia.service.model.ReportUserInfo;
import com.cyvalia.service.model.ShieldInfo;
import com.cyvalia.service.model.SignInfo;
import com.google.gson.Gson;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.util.ECKSafe;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * The chat server's moderation calls; each answers true when the server took it (code 1). The
 * request is signed (time, sign) with the server's API secret from the config.
 */
public class ChatCommonManager {

    private static final ChatCommonManager instance = new ChatCommonManager();
    /**
     * One Gson serves all calls; request objects are serialized by their fields, including those
     * inherited from BaseUserInfo.
     */
    private final Gson gson = new Gson();

    public static ChatCommonManager getInstance() {
        return instance;
    }

    public Single<Boolean> shieldUser(ShieldInfo info) {
        return post("/user/shield", info);
    }

    public Single<Boolean> unShieldUser(ShieldInfo info) {
        return post("/user/unshield", info);
    }

    public Single<Boolean> reportUserMessage(ReportMessageInfo info) {
        return post("/report/message", info);
    }

    public Single<Boolean> reportUserPhoto(ReportUserInfo info) {
        return post("/report/photo", info);
    }

    public Single<Boolean> banUserMessage(BanUserMessageInfo info) {
        return post("/user/ban", info);
    }

    public Single<Boolean> unBanUserMessage(BanUserMessageInfo info) {
        return post("/user/unban", info);
    }

    private Single<Boolean> post(final String path, final BaseUserInfo info) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SignInfo sign = new SignInfo(info.getAppId());
                String url = path + "?time=" + sign.getTime() + "&sign=" + sign.getSign();
                // Any other code gives false. An exception thrown here, such as from a failed
                // request, reaches the subscriber as an error rather than as false.
                return ECKSafe.intForMapKey(ECKHttpManager.getInstance().postForResult(url, gson.toJson(info)), "code") == 1;
            }
        });
    }
}
