package com.cyvalia.translate.impl;

import com.cyvalia.data.model.impl.message.BaseMessage;
import com.lanvetor.channel.ECKMessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TranslateApiImplTest {

    @Test
    public void unreachableServiceLeavesTheMessageUntranslated() {
        System.setProperty(TranslateApiImpl.TRANSLATE_URL, "http://127.0.0.1:9/api/v2");
        ECKMessageInfo info = new ECKMessageInfo();
        info.messageContent = "hello";
        assertFalse(new TranslateApiImpl().translate(BaseMessage.wrap(info), "fr").blockingGet());
        assertNull(info.translatedMessage);
    }
}
