/*
 * Adapts the callback-based Translate to an RxJava Single for the chat UI. Subscribing runs one
 * translation request and blocks until a callback arrives or five seconds pass. On success the
 * translated text and both languages are written into the message's ECKMessageInfo and saved
 * through the message database of its channel. The Single emits true only when that save is
 * reached. Errors, timeouts and messages of other types give false.
 */
package com.cyvalia.translate.impl;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.translate.TranslateApi;

import io.reactivex.Single;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TranslateApiImpl implements TranslateApi {
    private static final String URL = "https://translate.example/api/v2";
    /** The setting (a system property) that points the translation service elsewhere. */
    public static final String TRANSLATE_URL = "chat.translate.url";

    private Translate mTranslate;

    public TranslateApiImpl() {
        // The endpoint is read once, at construction, so the system property only takes effect if
        // it is set before this object is made.
        mTranslate = Translate.Factory.create(System.getProperty(TRANSLATE_URL, URL));
    }


    @Override
    public Single<Boolean> translate(final IMessage message, String lang) {
        // The request and its wait run on the subscribing thread, at subscription.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return translateImpl(message, lang);
            }
        });
    }

    private boolean translateImpl(final IMessage message, String lang) {
        Translate.Entry entry = new Translate.Entry(message.getContent(), "", lang);
        // A one-element array lets the anonymous listener, which may run on another thread, hand
        // back its outcome. It stays false unless onTranslateComplete reaches the save.
        final boolean[] translateResult = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        mTranslate.translate(entry, new Translate.Listener() {
            @Override
            public void onTranslateComplete(Translate.Entry entry, Translate.Result result) {
                translateResult[0] = onTranslateFinish(message, result);
                latch.countDown();
            }

            @Override
            public void onTranslateError(Translate.Entry entry) {
                translateResult[0] = false;
                latch.countDown();
            }
        });

        try {
            // Waits at most five seconds, less than the client's read timeout. If the wait expires
            // or is interrupted, the method returns the current value, which is false unless a
            // callback has already set it. A callback that arrives later still runs
            // onTranslateFinish.
            latch.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
        }

        return translateResult[0];
    }

    /**
     * Acts only when the message wraps an ECKMessageInfo. Its fields are assigned before the
     * channel lookup, so a missing channel leaves them changed in memory but not saved.
     */
    private boolean onTranslateFinish(IMessage message, Translate.Result result) {
        if (message.getMessage() == null || result == null) {
            return false;
        }

        if (!(message.getMessage() instanceof ECKMessageInfo)) {
            return false;
        }

        ECKMessageInfo messageInfo = (ECKMessageInfo)message.getMessage();

        messageInfo.originalLanguage = result.getOriginalLang();
        messageInfo.translatedLanguage = result.getTargetLang();
        messageInfo.translatedMessage = result.getMessage();

        ECKChannelController channelController = ECKChannelManager.getInstance().getChannelController(messageInfo.channelId, messageInfo.channelType);
        if (channelController == null || channelController.channelInfo == null) {
            return false;
        }

        ECKDBManager.getInstance().getMessageDB().updateMessage(channelController.channelInfo, messageInfo);
        return true;
    }
}
