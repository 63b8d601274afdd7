/*
 * Owns one web socket connection and the bookkeeping around it. connectChatServer opens the socket
 * and queues the login frame. sendMessage registers a handler under a new seq, and that handler is
 * called once, by the ack or by a failure. Frames are decoded on OkHttp's thread and handled on
 * the main thread: acks go to their handler, and all other frames go to the observers. closed
 * resets the state and fails every waiting send when the current socket ends.
 */
package com.lanvetor.network;

import android.os.Handler;
import android.os.Looper;

import com.cyvalia.manager.ChatSDKManager;
import com.google.gson.Gson;
import com.lanvetor.common.ECKClientInfo;
import com.lanvetor.common.ECKResultHander;
import com.lanvetor.http.ECKHttpManager;
import com.lanvetor.util.ECKLog;
import com.lanvetor.util.ECKSafe;
import com.lanvetor.util.TimeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat server's web socket (OkHttp), at /chat on the chat server's address. Frames are JSON
 * objects with a "cmd": the client sends "login" (app and user) and "send" (a message, with a
 * "seq"); the server answers "login" (with its time), "ack" (the "seq", "code" and the stored
 * "msg") and pushes "push" ("msgs" sent to the user's rooms). Everything received is handled on
 * the main thread.
 */
public class ECKWebSocketManager {

    /** Receives the server's frames other than acks. */
    public interface Observer {
        void onReceive(String cmd, Map<String, Object> data);
    }

    private static final ECKWebSocketManager instance = new ECKWebSocketManager();

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * Handlers waiting for an ack, keyed by seq. An entry leaves through its ack or through fail,
     * never both, because each path removes it before calling it.
     */
    private final Map<Integer, ECKResultHander> pending = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first message gets seq 1.
     */
    private final AtomicInteger seq = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private volatile WebSocket webSocket;
    private volatile boolean loggedIn;

    public static ECKWebSocketManager getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        // Adding the same observer twice is ignored, so each observer receives every frame once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Connects and logs the current user in; does nothing while connected. */
    public synchronized void connectChatServer() {
        // A non-null socket means connecting or connected; only closed clears it.
        if (webSocket != null) {
            return;
        }
        String url = HttpUrl.get(ECKHttpManager.getServerUrl()).resolve("/chat").toString();
        webSocket = ECKHttpManager.getInstance().getClient().newWebSocket(new Request.Builder().url(url).build(), listener);
        Map<String, Object> login = new HashMap<>();
        login.put("cmd", "login");
        login.put("appId", ChatSDKManager.getInstance().getGameContext().getAppId());
        login.put("user", ECKClientInfo.getUserInfo());
        // OkHttp queues frames that are sent before the handshake completes, so the login can go
        // out right after newWebSocket.
        webSocket.send(gson.toJson(login));
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, "bye");
            // closed runs at once instead of waiting for onClosed, so a reconnect can start
            // immediately; the later onClosed for this socket finds a different socket or none and
            // does nothing.
            closed(webSocket);
        }
    }

    /**
     * Sends a message; the handler gets the server's ack, or {code: -1} when the link is down.
     */
    public void sendMessage(Map<String, Object> message, ECKResultHander hander) {
        int id = seq.incrementAndGet();
        // The handler is registered before the frame is sent, so even a very fast ack finds it.
        pending.put(id, hander);
        Map<String, Object> frame = new HashMap<>();
        frame.put("cmd", "send");
        frame.put("seq", id);
        frame.put("msg", message);
        WebSocket socket = webSocket;
        // send returns false when the socket is closing or its outgoing queue is full; in that
        // case, or when there is no socket, the handler gets {code: -1} on the main thread.
        if (socket == null || !socket.send(gson.toJson(frame))) {
            fail(id);
        }
    }

    private void fail(final int id) {
        final ECKResultHander hander = pending.remove(id);
        if (hander != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> result = new HashMap<>();
                    result.put("code", -1);
                    hander.callback(result);
                }
            });
        }
    }

    private synchronized void closed(WebSocket socket) {
        // Callbacks from an older socket are ignored, so they cannot clear a newer connection.
        if (webSocket == socket) {
            webSocket = null;
            loggedIn = false;
            // Every waiting send fails with code -1; ConcurrentHashMap allows entries to be
            // removed while its key set is iterated.
            for (Integer id : pending.keySet()) {
                fail(id);
            }
        }
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket socket, String text) {
            final Map<String, Object> frame = gson.fromJson(text, Map.class);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String cmd = ECKSafe.stringForMapKey(frame, "cmd");
                    if ("ack".equals(cmd)) {
                        // An ack whose seq has already been failed finds no handler and is
                        // dropped.
                        ECKResultHander hander = pending.remove(ECKSafe.intForMapKey(frame, "seq"));
                        if (hander != null) {
                            hander.callback(frame);
                        }
                        return;
                    }
                    if ("login".equals(cmd)) {
                        // loggedIn and the server time are set before the observers run, so the
                        // observers see the new state.
                        loggedIn = ECKSafe.intForMapKey(frame, "code") == 1;
                        TimeManager.getInstance().setServerTime(ECKSafe.longForMapKey(frame, "time"));
                    }
                    for (Observer observer : observers) {
                        observer.onReceive(cmd, frame);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            ECKLog.log("chat socket failed: " + t);
            closed(socket);
        }
    };
}
