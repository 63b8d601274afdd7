package com.miraro.chatbot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.miraro.chatbot.HelpDeskTestServer;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.utils.CommonUtils;
import com.unity3d.player.UnityPlayer;

import helpdeskserver.HelpDeskServer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ELvaChatServiceSdkTest {
    private HelpDeskServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = HelpDeskTestServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initAsksTheServerAndTellsTheGameAndUnity() throws Exception {
        final CountDownLatch initialized = new CountDownLatch(1);
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                initialized.countDown();
            }
        });
        ELvaChatServiceSdk.registerInitializationCallback("HelpDesk");
        ELvaChatServiceSdk.init(game, "secret", server.domain(), "app1");

        assertTrue(initialized.await(10, TimeUnit.SECONDS));
        Map<String, String> request = server.await("initget", 1000);
        assertEquals("app1", request.get("appId"));
        assertEquals(CommonUtils.md5(request.get("timestamp") + "secret"), request.get("securityCode"));
        assertEquals(server.domain(), NetMQTT.getApiDomain());
        assertTrue(UnityPlayer.messages.contains("HelpDesk.OnAIHelpInitialized(InitDone)"));
    }
}
