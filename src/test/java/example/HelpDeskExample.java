/*
 * Drives the help desk SDK against the HelpDeskServer that HelpDeskTestServer starts. Both
 * callbacks are registered under the object name HelpDesk before init, and that name opens every
 * message waitFor looks for in UnityPlayer.messages. The sequence is init, then the player's name,
 * id, VIP data and language, then an agent's message that reaches the game once the unread fetch
 * uid is set. Each step prints what the server received and what the game received. Nothing
 * asserts, so a missing step shows only as printed output.
 */
package example;

import com.dalrolio.nextgp.MainActivity;
import com.miraro.chatbot.HelpDeskTestServer;
import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.unity3d.player.UnityPlayer;

import helpdeskserver.HelpDeskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part for the help desk SDK, against the help desk server stand-in (and its MQTT
 * broker): init with the app id, domain and secret, the Unity callbacks, the player's settings and
 * language. Prints what the game and the server see.
 * Run: mvn -B -ntp test -Dtest=HelpDeskExample
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskExample {
    @Test
    public void start() throws Exception {
        HelpDeskServer server = HelpDeskTestServer.start();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

        ELvaChatServiceSdk.registerInitializationCallback("HelpDesk");
        ELvaChatServiceSdk.registerMessageArrivedCallback("HelpDesk");
        ELvaChatServiceSdk.init(game, "app-secret", server.domain(), "game_app_id");
        System.out.println("server got init: " + server.await("initget", 10000));
        waitFor("HelpDesk.OnAIHelpInitialized(InitDone)");

        ELvaChatServiceSdk.setName("Dragon Game");
        ELvaChatServiceSdk.setUserId("player42");
        ELvaChatServiceSdk.setUserName("Ann");
        ELvaChatServiceSdk.setVIP("vip42", "Gold", "3");
        ELvaChatServiceSdk.setUserLanguage("en");
        System.out.println("server got vipinfo: " + server.await("vipinfo", 5000));
        System.out.println("server got GetFaqFileNames: " + server.await("GetFaqFileNames", 5000));
        // At most 100 polls 50 ms apart, about 5 s; the loop stops early once the local bot data
        // is loaded, and the line below prints whether it was.
        for (int i = 0; i < 100 && !AIBotManager.isLocalGetData; i++) {
            Thread.sleep(50);
        }
        System.out.println("FAQ sections: " + new ElvaDbData().getAllSection().size()
                + ", OP sections: " + new ElvaYYDbData().getAllSection().size()
                + ", local bot loaded: " + AIBotManager.isLocalGetData);

        server.agentSay("player42", "Agent Kim", "Your reward has been sent.");
        // The uid is the same player42 that agentSay addressed, so the fetch is for the user who
        // has the agent's message.
        ELvaChatServiceSdk.setUnreadMessageFetchUid("player42");
        waitFor("HelpDesk.OnAIHelpMessageArrived(MessageArrived)");
        System.out.println("messages to the game: " + UnityPlayer.messages);
        // Not reached when a call above throws, since the server is not stopped in a finally
        // block.
        server.stop();
    }

    private static void waitFor(String message) throws InterruptedException {
        // Up to 200 checks 50 ms apart, about 10 s; unlike ChatExample's waitUntil, this never
        // fails the test and only prints "no" with the message.
        for (int i = 0; i < 200 && !UnityPlayer.messages.contains(message); i++) {
            Thread.sleep(50);
        }
        System.out.println(UnityPlayer.messages.contains(message) ? "game got " + message : "no " + message);
    }
}
