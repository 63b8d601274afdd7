/*
 * Asks ConfigManager for the current user's config and passes the answer on in a fixed order:
 * first the global config, then the switches, then the shield list, and only then the handler. On
 * success the handler gets null; on error it gets the failure.
 */
package com.lanvetor.manager;

import com.cyvalia.config.ConfigManager;
import com.cyvalia.config.model.GlobalConfig;
import com.cyvalia.manager.ChatSDKManager;
import com.lanvetor.common.ECKExceptionHander;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.user.ECKUserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the current user's switches and config from the chat server and applies them (global
 * config, switches, shield list).
 */
public class ECKNetWorkManager {

    private static final ECKNetWorkManager instance = new ECKNetWorkManager();

    public static ECKNetWorkManager getInstance() {
        return instance;
    }

    /** The handler gets null once applied, or the failure. */
    public void requestSwitchAndConfig(final ECKExceptionHander hander) {
        String appId = ChatSDKManager.getInstance().getGameContext().getAppId();
        // A current user must be set before this call, because its user info goes into the query.
        ConfigManager.getInstance().queryConfig(appId, ECKUserManager.getInstance().getCurrentUserItem().getUserInfo())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GlobalConfig>() {
                    @Override
                    public void accept(GlobalConfig config) {
                        ECKGlobalConfig.getInstance().update(config);
                        ECKSwitchManager.getInstance().update(config);
                        // A null shield list leaves the current shield list untouched, while an
                        // empty list clears it.
                        if (config.shieldUsers != null) {
                            ECKUserManager.getInstance().setShieldUserIds(config.shieldUsers);
                        }
                        hander.finish(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A Throwable that is not an Exception, such as an Error, is wrapped so
                        // the handler always receives an Exception.
                        hander.finish(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                    }
                });
    }
}
