/*
 * Sets up the environment for chat engine tests. Each rig first clears what the engine's
 * long-lived singletons kept from an earlier test. It then starts a local ChatServerStandIn and
 * points the HTTP manager at it through a system property. startSdk comes after construction and
 * blocks until the SDK's web socket reports a login. Peers are extra users who log in over their
 * own sockets and record every frame the server sends them, and close undoes the engine state and
 * stops the server.
 */
package com.lanvetor;

import android.os.Looper;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameContext;
import com.cyvalia.manager.api.impl.ChatSDKApiImpl;
import com.google.gson.Gson;
import com.lanvetor.db.DBHelper;
import com.lanvetor.db.DBManager;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.network.ECKWebSocketManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import chatserver.ChatServerStandIn;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rig of the chat engine: a chat server stand-in, the SDK started for one user the way the
 * game starts it, and other users as plain web socket clients of the stand-in.
 */
public class ChatEngineRig implements AutoCloseable {

    /**
     * Counts the rigs made in this JVM, so user ids run me1, me2 and so on.
     */
    private static int users;

    public final ChatServerStandIn server;
    /** A user id no earlier test used, so the SDK starts with a fresh per-user database. */
    public final String me = "me" + (++users);

    public ChatEngineRig() throws Exception {
        // Resetting here as well as in close covers a test that left the engine running without
        // closing its rig.
        resetEngine();
        server = new ChatServerStandIn().start();
        // The server's URL goes into the property ECKHttpManager names, before any SDK start.
        System.setProperty(ECKHttpManager.SERVER_PROPERTY, server.url());
    }

    /** Starts the SDK for me (server 7, alliance "wolves") as the game does, and waits for login. */
    public void startSdk(boolean notifyLastMessage) {
        ChatSDKManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new GameContext(null, "app1", "device1", new GameContext.Config(false, notifyLastMessage)));
        ChatSDKManager.getInstance().getChatSDKApi().initSDK(me, "Me", "", 7, 1, 1, "en", 3, "WLV", "wolves", 1, "k7");
        // Returns only after the SDK's web socket manager reports a login, and fails the test
        // after 5 s.
        await(() -> ECKWebSocketManager.getInstance().isLoggedIn());
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled before every check, so results posted by other threads are seen;
            // the assertion fails as soon as the deadline passes with the condition still false.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silently shortened wait.
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() throws Exception {
        // The reset comes before the server stops, so the SDK's link is dropped while the server
        // still answers.
        resetEngine();
        server.close();
    }

    /** Drops the link, the database and the last messages an earlier test left (the engine's singletons live on). */
    private static void resetEngine() throws Exception {
        ECKWebSocketManager.getInstance().disconnect();
        DBManager.getInstance().closeDB();
        // DBHelper keeps its helper in a static field named instance; clearing it stops the next
        // rig from reusing a helper opened for another user.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // lastMessageCache lives on the API object, which the singleton manager keeps between
        // tests, so it is emptied in place.
        Field lastMessages = ChatSDKApiImpl.class.getDeclaredField("lastMessageCache");
        lastMessages.setAccessible(true);
        ((Map<?, ?>) lastMessages.get(ChatSDKManager.getInstance().getChatSDKApi())).clear();
    }

    /** Another user of the game, talking to the stand-in over its own web socket. */
    public class Peer extends WebSocketListener {
        public final String id;
        /**
         * OkHttp's callback thread appends to this list while the test thread reads it, hence a
         * copy-on-write list.
         */
        public final List<Map<String, Object>> frames = new CopyOnWriteArrayList<>();
        private final WebSocket socket;
        private final Gson gson = new Gson();
        /**
         * The last sequence number used; each send increments it first, so the first message frame
         * is seq 1.
         */
        private int seq;

        public Peer(String id, String alliance) {
            this.id = id;
            Map<String, Object> user = new HashMap<>();
            user.put("userId", id);
            user.put("userName", "Name of " + id);
            user.put("serverId", 7);
            user.put("allianceId", alliance);
            Map<String, Object> login = new HashMap<>();
            login.put("cmd", "login");
            login.put("appId", "app1");
            login.put("user", user);
            // A read timeout of 0 turns OkHttp's read timeout off, so a peer that waits a long
            // time for pushes is not dropped.
            socket = new OkHttpClient.Builder().readTimeout(0, TimeUnit.SECONDS).build()
                    .newWebSocket(new Request.Builder().url(server.url() + "/chat").build(), this);
            socket.send(gson.toJson(login));
            // The constructor blocks until the server answers with a login frame.
            await(() -> frame("login") != null);
        }

        /** Sends a message; returns the server's ack. */
        public Map<String, Object> send(int channelType, String channelId, String content) {
            return send(channelType, channelId, content, new HashMap<String, Object>());
        }

        /** Sends a message with more fields (showType, appExtra...); returns the server's ack. */
        public Map<String, Object> send(int channelType, String channelId, String content, Map<String, Object> more) {
            // The extra fields are copied so the caller's map is left alone, and channelType,
            // channelId and content overwrite any same-named keys.
            Map<String, Object> msg = new HashMap<>(more);
            msg.put("channelType", channelType);
            msg.put("channelId", channelId);
            msg.put("content", content);
            Map<String, Object> frame = new HashMap<>();
            frame.put("cmd", "send");
            frame.put("seq", ++seq);
            frame.put("msg", msg);
            socket.send(gson.toJson(frame));
            // Gson parses JSON numbers in an untyped Map as Double, so the ack's seq is matched as
            // a double: seq 3 comes back as 3.0.
            final double wanted = seq;
            await(() -> ack(wanted) != null);
            return ack(wanted);
        }

        /** The content of the message pushed to this user on that channel type, or null. */
        public Map<String, Object> pushed(int channelType, String content) {
            for (Map<String, Object> frame : frames) {
                if ("push".equals(frame.get("cmd"))) {
                    for (Map<String, Object> msg : (List<Map<String, Object>>) frame.get("msgs")) {
                        // Numbers arrive as Double, so channelType is compared through intValue;
                        // only push frames are scanned, and the first match wins.
                        if (((Number) msg.get("channelType")).intValue() == channelType && content.equals(msg.get("content"))) {
                            return msg;
                        }
                    }
                }
            }
            return null;
        }

        private Map<String, Object> frame(String cmd) {
            for (Map<String, Object> frame : frames) {
                if (cmd.equals(frame.get("cmd"))) {
                    return frame;
                }
            }
            return null;
        }

        private Map<String, Object> ack(double seq) {
            for (Map<String, Object> frame : frames) {
                // Double.valueOf(seq).equals matches only a Double value, which is what Gson
                // produces here.
                if ("ack".equals(frame.get("cmd")) && Double.valueOf(seq).equals(frame.get("seq"))) {
                    return frame;
                }
            }
            return null;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Runs on OkHttp's thread; every text frame, of any cmd, is appended as an untyped
            // map.
            frames.add(gson.fromJson(text, Map.class));
        }

        public void close() {
            // 1000 is the WebSocket normal-closure code.
            socket.close(1000, "bye");
        }
    }
}
