/*
 * Covers TranslateApiImpl.translate: a failed request yields false and leaves translatedMessage
 * null, and nothing is sent until the returned Single is subscribed. Each test points
 * TRANSLATE_URL at its own endpoint before building a TranslateApiImpl.
 */
package com.cyvalia.translate.impl;

import com.cyvalia.data.model.impl.message.BaseMessage;
import com.lanvetor.channel.ECKMessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TranslateApiImplTest {

    @Test
    public void unreachableServiceLeavesTheMessageUntranslated() {
        // A local endpoint the test expects nobody to answer on; translate then resolves to false
        // rather than throwing.
        System.setProperty(TranslateApiImpl.TRANSLATE_URL, "http://127.0.0.1:9/api/v2");
        ECKMessageInfo info = new ECKMessageInfo();
        info.messageContent = "hello";
        assertFalse(new TranslateApiImpl().translate(BaseMessage.wrap(info), "fr").blockingGet());
        assertNull(info.translatedMessage);
    }

    @Test
    public void theServiceIsAskedOnlyWhenSubscribed() throws Exception {
        MockWebServer server = new MockWebServer();
        // One canned JSON reply; its translateMsg value is what should land in the message's
        // translatedMessage.
        server.enqueue(new MockResponse().setBody("{\"originalLang\":\"en\",\"targetLang\":\"fr\",\"translateMsg\":\"bonjour\"}"));
        server.start();
        System.setProperty(TranslateApiImpl.TRANSLATE_URL, server.url("/api/v2").toString());
        ECKMessageInfo info = new ECKMessageInfo();
        info.messageContent = "hello";
        Single<Boolean> translation = new TranslateApiImpl().translate(BaseMessage.wrap(info), "fr");
        // No request yet: translate only builds the Single.
        assertEquals(0, server.getRequestCount());
        // blockingGet subscribes and waits, which sends the single queued request and stores the
        // result on the wrapped info.
        translation.blockingGet();
        assertEquals("bonjour", info.translatedMessage);
        server.shutdown();
    }
}
