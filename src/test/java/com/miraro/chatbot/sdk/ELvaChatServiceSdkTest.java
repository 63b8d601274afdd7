/*
 * Runs the SDK against HelpDeskTestServer, a local server that records each request by name, so
 * that server.await(name, ms) returns that request's parameters. setUp starts the server, builds a
 * game activity and clears UnityPlayer.messages, the list of messages sent to the game that
 * persists across tests; tearDown stops the server. Most tests call init, which blocks until the
 * SDK reports it is ready, then trigger one feature. They check both the request the server
 * recorded and what reached the game or the local stores. waitFor polls because those results
 * arrive on background threads.
 */
package com.miraro.chatbot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.miraro.chatbot.HelpDeskTestServer;
import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.SendLogUtil;
import com.unity3d.player.UnityPlayer;

import helpdeskserver.HelpDeskServer;

import java.util.Map;
import java.util.concurrent.Callable;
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
        // The game's messages are kept for the whole run (e.g. HelpDeskExample's, when it runs first).
        UnityPlayer.messages.clear();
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
        // Registering the Unity object name before init means init's completion is also sent to it
        // as OnAIHelpInitialized(InitDone).
        ELvaChatServiceSdk.registerInitializationCallback("HelpDesk");
        ELvaChatServiceSdk.init(game, "secret", server.domain(), "app1");

        assertTrue(initialized.await(10, TimeUnit.SECONDS));
        Map<String, String> request = server.await("initget", 1000);
        assertEquals("app1", request.get("appId"));
        // securityCode is the MD5 of the timestamp followed by the secret, recomputed from the
        // recorded timestamp: timestamp "123" would give md5("123secret").
        assertEquals(CommonUtils.md5(request.get("timestamp") + "secret"), request.get("securityCode"));
        // init also stores the given domain as the MQTT API domain.
        assertEquals(server.domain(), NetMQTT.getApiDomain());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UnityPlayer.messages.contains("HelpDesk.OnAIHelpInitialized(InitDone)");
            }
        });
    }

    @Test
    public void userLanguageLoadsTheFaqsTheOpFaqsAndTheLocalBot() throws Exception {
        init();
        // Setting the language sends the file-name request with lan "de", then fills ElvaDbData
        // with two sections and ElvaYYDbData with one and sets the local bot's loaded flag.
        ELvaChatServiceSdk.setUserLanguage("de");

        assertEquals("de", server.await("GetFaqFileNames", 5000).get("lan"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ElvaDbData().getAllSection().size() == 2 && new ElvaYYDbData().getAllSection().size() == 1
                        && AIBotManager.isLocalGetData;
            }
        });
        assertEquals("Where is my purchase?", new ElvaDbData().getFaqByPublishId("p21").getTitle());
        assertEquals("Server maintenance", new ElvaYYDbData().getFaq("n2").getTitle());
        assertNotNull(server.await("faqs2", 5000));
    }

    @Test
    public void vipTokenAndUnreadMessagesReachTheServerAndTheGame() throws Exception {
        init();
        ELvaChatServiceSdk.registerMessageArrivedCallback("HelpDesk");
        ELvaChatServiceSdk.setVIP("v7", "Gold", "3");
        ELvaChatServiceSdk.setFcmToken("push-token");
        // The agent message is queued on the server for player9 before the unread-fetch uid is
        // set, so the fetch finds exactly one unread message.
        server.agentSay("player9", "Agent Kim", "Your refund is on its way.");
        ELvaChatServiceSdk.setUnreadMessageFetchUid("player9");

        Map<String, String> vip = server.await("vipinfo", 5000);
        assertEquals("Gold", vip.get("vipName"));
        assertEquals("3", vip.get("vipLevel"));
        assertEquals("push-token", server.await("crmtoken", 5000).get("token"));
        assertEquals("player9", server.await("unreadcount", 5000).get("uid"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UnityPlayer.messages.contains("HelpDesk.OnAIHelpMessageArrived(MessageArrived)");
            }
        });
        // The controller counts that single message.
        assertEquals(1, ElvaServiceController.getInstance().getUnReadMsgAmount());
    }

    @Test
    public void theNetworkTestIsReportedToTheServer() throws Exception {
        // Listing loopback in pingHosts gives the network test a host to probe; its result comes
        // back as nsdresult and nsdnotify names the same host.
        server.pingHosts.add("127.0.0.1");
        init();

        // The 30 second wait leaves room for the probe to finish before its report.
        Map<String, String> result = server.await("nsdresult", 30000);
        assertEquals("127.0.0.1", result.get("hostip"));
        assertEquals("app1", result.get("appid"));
        assertEquals("127.0.0.1", server.await("nsdnotify", 5000).get("servername"));
    }

    @Test
    public void faqAndOpLogsCarryTheDeviceToTheServer() throws Exception {
        init();
        SendLogUtil.sendFaqLog("p11", "helpful");
        SendLogUtil.sendOpLog("q1", "open");

        // Both logs arrive as "point" requests and differ by type1: 4 for the FAQ log and 13 for
        // the OP log.
        Map<String, String> faqLog = server.await("point", 5000);
        assertEquals("4", faqLog.get("type1"));
        assertEquals("p11", faqLog.get("id"));
        assertEquals("app1", faqLog.get("appId"));
        assertNotNull(faqLog.get("device_model"));
        // The second await returns the next point request, the OP log.
        assertEquals("13", server.await("point", 5000).get("type1"));
    }

    /**
     * Replaces the initialisation callback on each call, so the latch counted down belongs to the
     * current test.
     */
    private void init() throws Exception {
        final CountDownLatch initialized = new CountDownLatch(1);
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                initialized.countDown();
            }
        });
        ELvaChatServiceSdk.init(game, "secret", server.domain(), "app1");
        assertTrue(initialized.await(10, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 200 times at 50 ms intervals, about 10 s, then checks once more, so a condition
     * that never holds fails as a plain assertion instead of hanging.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
