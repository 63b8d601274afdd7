/*
 * Robolectric test of SkinInterface's version 1 update check against a MockWebServer that answers
 * in queue order. Each checkUpdateInner call fetches a JSON config with uiVersion, url and md5,
 * and downloads the skin only when the config names a new skin. The listener records whether an
 * update was needed, and SkinHelper reports the saved skin path. The queued answers drive three
 * checks: a new skin, the same skin again, and a new version whose download fails with HTTP 500.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import skin.support.utils.SkinFileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SkinInterfaceTest {

    @Test
    public void skinWithLeadingZeroMd5IsKeptAndAnErrorAnswerIsNotSaved() throws Exception {
        // A skin whose md5 starts with a zero nibble.
        byte[] skin = null;
        // The loop tries skin0, skin1 and so on until the hex digest starts with 0, so the saved
        // name depends on a kept leading zero.
        String md5 = "";
        for (int i = 0; !md5.startsWith("0"); i++) {
            skin = ("skin" + i).getBytes("UTF-8");
            md5 = md5(skin);
        }
        String otherMd5 = md5("other".getBytes("UTF-8"));
        MockWebServer server = new MockWebServer();
        // Five answers in call order: config and download for the first check, config only for the
        // second, and config and the 500 error for the third.
        server.enqueue(config("1", server.url("/skin.apk").toString(), md5));
        server.enqueue(new MockResponse().setBody(new Buffer().write(skin)));
        server.enqueue(config("1", server.url("/skin.apk").toString(), md5));
        server.enqueue(config("2", server.url("/skin.apk").toString(), otherMd5));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
        Context context = RuntimeEnvironment.getApplication();
        // The factory result is cast to SkinV1Impl so that checkUpdateInner can be called
        // directly.
        SkinInterface.SkinV1Impl skins = (SkinInterface.SkinV1Impl) SkinInterface.Factory.create(server.url("/api").toString());
        // A one-element array lets the anonymous listener store the result that the test reads
        // after each call.
        final boolean[] update = new boolean[1];
        SkinInterface.Listener listener = new SkinInterface.Listener() {
            @Override
            public void onResult(boolean needUpdate) {
                update[0] = needUpdate;
            }
        };

        skins.checkUpdateInner(context, "app1", "me", listener);
        assertTrue(update[0]);
        // The saved path is the skin directory joined with the md5 as file name, so a dropped
        // leading zero would change it.
        assertEquals(new File(SkinFileUtils.getSkinDir(context), md5).getPath(), SkinHelper.getSkinPath(context));
        // The same skin again is found up to date.
        skins.checkUpdateInner(context, "app1", "me", listener);
        assertFalse(update[0]);
        // Three requests in total shows that the second check read only the config and made no
        // download.
        assertEquals(3, server.getRequestCount());

        // An error answer is neither written as the skin nor saved as current.
        skins.checkUpdateInner(context, "app1", "me", listener);
        // The third check made both of its requests, the config and the failed download.
        assertEquals(5, server.getRequestCount());
        assertFalse(new File(SkinFileUtils.getSkinDir(context), otherMd5).exists());
        assertEquals(new File(SkinFileUtils.getSkinDir(context), md5).getPath(), SkinHelper.getSkinPath(context));
        server.shutdown();
    }

    private static MockResponse config(String version, String url, String md5) {
        return new MockResponse().setBody("{\"code\":1,\"data\":{\"uiVersion\":\"" + version + "\",\"url\":\"" + url
                + "\",\"md5\":\"" + md5 + "\"}}");
    }

    /**
     * Each digest byte is formatted with %02x as two lowercase hex digits, so leading zeros stay
     * and the result is always 32 characters.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
