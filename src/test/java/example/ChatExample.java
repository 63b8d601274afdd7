/*
 * Drives the chat SDK end to end under Robolectric. A ChatServerStandIn on loopback receives the
 * client through the ECKHttpManager.SERVER_PROPERTY system property. A dynamic proxy records every
 * UnityFunCall made toward the game, and MainActivity is built before the SDK gets it. The SDK
 * calls then run in the game's order: init, initSDK with a wait for the socket login, open the
 * chat screen, send one country message, read it back three ways, and update the user. Each
 * asynchronous step is followed by waitUntil, which drains the main looper so that posted
 * callbacks run.
 */
package example;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameContext;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.nextgp.MainActivity;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.network.ECKWebSocketManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import chatserver.ChatServerStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part for the chat SDK, in the order the game's scripts make the calls, against the
 * chat server stand-in on loopback. Prints what happened.
 * Run: mvn -B -ntp test -Dtest=ChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {
    @Test
    public void gameUsesTheChatSdk() throws Exception {
        try (ChatServerStandIn server = new ChatServerStandIn().start()) {
            // Points the client at the loopback server, and it is set ahead of init and initSDK,
            // the first SDK calls made.
            System.setProperty(ECKHttpManager.SERVER_PROPERTY, server.url());
            final List<String> toGame = new CopyOnWriteArrayList<>();
            // Each call is recorded as its method name followed by its argument array, so
            // callVoidFun with the single argument x reads callVoidFun[x], and a call with no
            // arguments reads name plus "null"; every call returns null.
            UnityManager.getInstance().setFunCall((UnityFunCall) Proxy.newProxyInstance(UnityFunCall.class.getClassLoader(),
                    new Class[]{UnityFunCall.class}, (proxy, method, args) -> {
                        toGame.add(method.getName() + Arrays.toString(args));
                        return null;
                    }));
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

            ChatSDKManager.getInstance().init(game, new GameContext(game, "app1", "device1", new GameContext.Config(true, true)));
            ChatSDKApi chat = ChatSDKManager.getInstance().getChatSDKApi();
            chat.initSDK("u1", "Player One", "", 7, 1, 1, "en", 10, "WLV", "wolves", 1, "k7");
            // A send before the login would fail, because the server's relay throws "not logged
            // in" for a socket that has no user.
            waitUntil(() -> ECKWebSocketManager.getInstance().isLoggedIn());

            chat.showChatActivity(game, ECKChannelType.COUNTRY.value(), null);
            // Robolectric records started activities instead of launching them; this takes the
            // intent showChatActivity started, and it would be null, throwing here, if none was
            // started.
            System.out.println("showChatActivity opened " + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            chat.sendMessage(ECKChannelType.COUNTRY.value(), null, "Hello kingdom", ECKMessageShowType.NORMAL, null, 1, "{\"vip\":2}");
            // The server appends to messages only after a send is accepted and given its msgId and
            // time, so a size of 1 means the message is stored.
            waitUntil(() -> server.messages.size() == 1);
            String last = chat.queryLastMessage(ECKChannelType.COUNTRY.value(), null);
            System.out.println("queryLastMessage(country) = " + last);
            System.out.println("queryLastMessage(country tab) = " + chat.queryLastMessage(ChatTab.COUNTRY.value()));
            System.out.println("queryHistoryMessage(country) = " + chat.queryHistoryMessage(ECKChannelType.COUNTRY.value(), null, 0, 20, false));
            chat.updateUser("u1", "Player One", "", 7, 1, 1, "en", 11, "WLV", "wolves", 1, "k7");
            // With the proxy's record format, this string is exactly a callVoidFun call whose only
            // argument is notifyChatInitFinish.
            waitUntil(() -> toGame.contains("callVoidFun[notifyChatInitFinish]"));
            System.out.println("calls to the game: " + toGame);
            assertTrue(last.contains("Hello kingdom"));
        }
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Robolectric leaves tasks posted to the main looper queued until idled, so callbacks
            // the SDK posts there run only at this point.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still passes; once
            // 5000 ms are past, the test fails with this message.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
