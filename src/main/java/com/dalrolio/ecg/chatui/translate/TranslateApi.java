/*
 * A single call whose answer arrives through the returned Single.
 */
package com.dalrolio.ecg.chatui.translate;

import com.dalrolio.ecg.chatui.data.model.IMessage;

import io.reactivex.Single;

/**
 * Translates a message into a language (TranslateApiImpl); true when the translation was stored.
 */
public interface TranslateApi {
    Single<Boolean> translate(IMessage message, String lang);
}
