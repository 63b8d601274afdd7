/*
 * The constructor fills a path-to-handler map that start() hands to a dispatcher, which upgrades
 * /chat to a web socket listener and answers every other path by looking up that map and wrapping
 * the handler's result or exception in a JSON envelope. Socket logins and /config/switch both
 * rebuild the user's country and alliance room membership, which relay and history then read to
 * decide who may receive or fetch a message. Message ids and times come from one instance lock,
 * and now() makes each time at least one millisecond after the last, so history's time cut never
 * splits two messages with the same time. url() is only meaningful after start().
 */
package chatserver;

import com.dalrolio.chat.utils.Md5Utils;
import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game's chat server, which can't be had: a small working server on loopback
 * (served by OkHttp's MockWebServer). Point the client at it with the system property
 * eck.chat.server = url().
 * <p>
 * Web socket at /chat (JSON frames with "cmd"): "login" {appId, user} puts the user in its
 * country room (channel type 1, id = serverId) and alliance room (type 2, id =
 * serverId_allianceId); "send" {seq, msg} stores the message with a server time and id, answers
 * "ack" {seq, code, msg} and pushes "push" {msgs} to every other member: of the room (country,
 * alliance, other room types), of the group (2000), or to the other user (1000, stored with
 * channelId "sender_target"). A banned user's send is refused (code 0).
 * <p>
 * HTTP (POST, JSON bodies, answers {code, message, data}): /config/switch (also moves the user
 * to the rooms of its current server and alliance), /history/get,
 * /user/shield, /user/unshield, /report/message, /report/photo, /user/ban (duration in
 * milliseconds), /user/unban, /group/create, /group/info. Moderation calls must carry time and sign =
 * md5(appId + time + serverApiSecret); history calls s = md5(t + a + u).
 * <p>
 * To extend it (groups, translation, UI config...): {@code route("/path", handler)} adds an
 * endpoint; the handler gets the JSON body and the request and returns the answer's data (throw
 * to answer code 0). The state below is public for such handlers.
 */
public class ChatServerStandIn implements Closeable {

    /** An HTTP endpoint: returns the answer's data. */
    public interface Route {
        Object handle(Map<String, Object> body, RecordedRequest request) throws Exception;
    }

    public final Gson gson = new Gson();
    /** The server's config sent with the switches (debugMode, showSystemMessage, serverApiSecret...). */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Users by id, as they last logged in or asked for config. */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** Room ("type/channelId") to its members' ids. */
    public final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    /** Every message sent, in order. */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** Group id to {groupId, name, owner, members}. */
    public final Map<String, Map<String, Object>> groups = new ConcurrentHashMap<>();
    /** User id to the ids it shielded. */
    public final Map<String, Set<String>> shields = new ConcurrentHashMap<>();
    /** Reports of messages and photos, as sent. */
    public final List<Map<String, Object>> reports = new ArrayList<>();
    /** User id to the time its ban ends. */
    public final Map<String, Long> bans = new ConcurrentHashMap<>();

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private long lastTime;
    private int nextId;

    public ChatServerStandIn() {
        config.put("serverApiSecret", "stand-in-secret");
        route("/config/switch", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                Map<String, Object> user = (Map<String, Object>) body.get("userInfo");
                String userId = (String) user.get("userId");
                users.put(userId, user);
                placeInRooms(userId, user);
                Map<String, Object> data = new HashMap<>(config);
                data.put("shieldUsers", new ArrayList<>(shieldsOf(userId)));
                return data;
            }
        });
        route("/history/get", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String userId = url.queryParameter("u");
                if (!Md5Utils.md5(url.queryParameter("t") + url.queryParameter("a") + userId).equals(url.queryParameter("s"))) {
                    throw new IllegalArgumentException("bad signature");
                }
                return history(userId, Long.parseLong(url.queryParameter("last_time")));
            }
        });
        route("/user/shield", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                checkSign(body, request);
                shieldsOf((String) body.get("userId")).add((String) body.get("targetUserId"));
                return null;
            }
        });
        route("/user/unshield", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                checkSign(body, request);
                shieldsOf((String) body.get("userId")).remove(body.get("targetUserId"));
                return null;
            }
        });
        Route report = new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                checkSign(body, request);
                body.put("kind", request.getRequestUrl().encodedPath());
                synchronized (reports) {
                    reports.add(body);
                }
                return null;
            }
        };
        route("/report/message", report);
        route("/report/photo", report);
        route("/user/ban", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                checkSign(body, request);
                bans.put((String) body.get("userId"), System.currentTimeMillis() + ((Number) body.get("duration")).longValue());
                return null;
            }
        });
        route("/user/unban", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                checkSign(body, request);
                bans.remove(body.get("userId"));
                return null;
            }
        });
        route("/group/create", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("groupId", "g" + newId());
                group.put("name", body.get("name"));
                group.put("owner", body.get("creator"));
                List<Object> members = new ArrayList<>((List<Object>) body.get("members"));
                if (!members.contains(body.get("creator"))) {
                    members.add(0, body.get("creator"));
                }
                group.put("members", members);
                groups.put((String) group.get("groupId"), group);
                return group;
            }
        });
        route("/group/info", new Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                Map<String, Object> group = groups.get(body.get("groupId"));
                if (group == null) {
                    throw new IllegalArgumentException("no such group");
                }
                return group;
            }
        });
    }

    /** Starts on a free loopback port. */
    public ChatServerStandIn start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/chat".equals(request.getRequestUrl().encodedPath())) {
                    return new MockResponse().withWebSocketUpgrade(new Socket());
                }
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** The address to give the client (eck.chat.server). */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public Set<String> shieldsOf(String userId) {
        Set<String> set = shields.get(userId);
        if (set == null) {
            set = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            shields.put(userId, set);
        }
        return set;
    }

    public boolean isBanned(String userId) {
        Long until = bans.get(userId);
        return until != null && until > System.currentTimeMillis();
    }

    @Override
    public void close() throws IOException {
        for (WebSocket socket : sockets.keySet()) {
            socket.close(1001, "server closing");
        }
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        Map<String, Object> result = new HashMap<>();
        Route route = routes.get(request.getRequestUrl().encodedPath());
        try {
            if (route == null) {
                return new MockResponse().setResponseCode(404);
            }
            String text = request.getBody().readUtf8();
            Map<String, Object> body = text.isEmpty() ? new HashMap<String, Object>() : gson.fromJson(text, Map.class);
            result.put("data", route.handle(body, request));
            result.put("code", 1);
            result.put("message", "success");
        } catch (Exception e) {
            result.put("code", 0);
            result.put("message", String.valueOf(e.getMessage()));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(result));
    }

    private void checkSign(Map<String, Object> body, RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String sign = Md5Utils.md5(body.get("appId") + url.queryParameter("time") + config.get("serverApiSecret"));
        if (!sign.equals(url.queryParameter("sign"))) {
            throw new IllegalArgumentException("bad signature");
        }
    }

    private synchronized String newId() {
        return String.valueOf(++nextId);
    }

    private synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The user's messages newer than lastTime, per channel as the client syncs them. */
    private synchronized List<Map<String, Object>> history(String userId, long lastTime) {
        Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
        for (Map<String, Object> message : messages) {
            long time = ((Number) message.get("time")).longValue();
            if (time <= lastTime || !canRead(userId, message)) {
                continue;
            }
            String key = message.get("channelType") + "/" + message.get("channelId");
            Map<String, Object> channel = channels.get(key);
            if (channel == null) {
                channel = new LinkedHashMap<>();
                channel.put("channelId", message.get("channelId"));
                channel.put("channelType", message.get("channelType"));
                channel.put("msgs", new ArrayList<Map<String, Object>>());
                if (groups.containsKey(message.get("channelId")) && ((Number) message.get("channelType")).intValue() == 2000) {
                    channel.put("groupInfo", groups.get(message.get("channelId")));
                }
                channels.put(key, channel);
            }
            ((List<Map<String, Object>>) channel.get("msgs")).add(message);
            channel.put("lastMsgTime", time);
        }
        return new ArrayList<>(channels.values());
    }

    private boolean canRead(String userId, Map<String, Object> message) {
        Object recipients = message.get("recipients");
        if (recipients != null) {
            return ((List<?>) recipients).contains(userId);
        }
        Set<String> members = rooms.get(message.get("channelType") + "/" + message.get("channelId"));
        return members != null && members.contains(userId);
    }

    /** Puts the user in its country and alliance rooms, out of those it left. */
    private void placeInRooms(String userId, Map<String, Object> user) {
        String serverId = String.valueOf(((Number) user.get("serverId")).longValue());
        for (Map.Entry<String, Set<String>> room : rooms.entrySet()) {
            if (room.getKey().startsWith("1/") || room.getKey().startsWith("2/")) {
                room.getValue().remove(userId);
            }
        }
        join("1/" + serverId, userId);
        Object alliance = user.get("allianceId");
        if (alliance != null && !String.valueOf(alliance).isEmpty()) {
            join("2/" + serverId + "_" + alliance, userId);
        }
    }

    private void join(String room, String userId) {
        if (!rooms.containsKey(room)) {
            rooms.put(room, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
        }
        rooms.get(room).add(userId);
    }

    private void send(WebSocket socket, Map<String, Object> frame) {
        socket.send(gson.toJson(frame));
    }

    private class Socket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            Map<String, Object> frame = gson.fromJson(text, Map.class);
            Map<String, Object> answer = new HashMap<>();
            answer.put("cmd", "login".equals(frame.get("cmd")) ? "login" : "ack");
            answer.put("seq", frame.get("seq"));
            try {
                if ("login".equals(frame.get("cmd"))) {
                    login(socket, (Map<String, Object>) frame.get("user"));
                    answer.put("time", now());
                } else if ("send".equals(frame.get("cmd"))) {
                    answer.put("msg", relay(socket, (Map<String, Object>) frame.get("msg")));
                } else {
                    throw new IllegalArgumentException("unknown cmd " + frame.get("cmd"));
                }
                answer.put("code", 1);
            } catch (Exception e) {
                answer.put("code", 0);
                answer.put("message", String.valueOf(e.getMessage()));
            }
            send(socket, answer);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            sockets.remove(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            sockets.remove(socket);
        }

        private void login(WebSocket socket, Map<String, Object> user) {
            String userId = (String) user.get("userId");
            users.put(userId, user);
            sockets.put(socket, userId);
            placeInRooms(userId, user);
        }

        private Map<String, Object> relay(WebSocket from, Map<String, Object> sent) {
            String sender = sockets.get(from);
            if (sender == null) {
                throw new IllegalStateException("not logged in");
            }
            if (isBanned(sender)) {
                throw new IllegalStateException("banned");
            }
            Map<String, Object> message = new LinkedHashMap<>(sent);
            int type = ((Number) sent.get("channelType")).intValue();
            message.put("channelType", type);
            message.put("sender", sender);
            message.put("senderInfo", users.get(sender));
            Set<String> to = new HashSet<>();
            if (type == 1000) {
                String target = (String) sent.get("channelId");
                message.put("channelId", sender + "_" + target);
                to.add(sender);
                to.add(target);
            } else if (type == 2000) {
                Map<String, Object> group = groups.get(sent.get("channelId"));
                if (group == null || !((List<?>) group.get("members")).contains(sender)) {
                    throw new IllegalArgumentException("not a member of group " + sent.get("channelId"));
                }
                for (Object member : (List<?>) group.get("members")) {
                    to.add(String.valueOf(member));
                }
            } else {
                Set<String> members = rooms.get(type + "/" + sent.get("channelId"));
                if (members == null || !members.contains(sender)) {
                    throw new IllegalArgumentException("not in room " + type + "/" + sent.get("channelId"));
                }
                to.addAll(members);
            }
            if (type == 1000 || type == 2000) {
                message.put("recipients", new ArrayList<>(to));
            }
            synchronized (ChatServerStandIn.this) {
                message.put("msgId", "m" + newId());
                message.put("time", now());
                messages.add(message);
            }
            Map<String, Object> push = new HashMap<>();
            push.put("cmd", "push");
            List<Map<String, Object>> msgs = new ArrayList<>();
            msgs.add(message);
            push.put("msgs", msgs);
            for (Map.Entry<WebSocket, String> entry : sockets.entrySet()) {
                if (entry.getKey() != from && to.contains(entry.getValue())) {
                    send(entry.getKey(), push);
                }
            }
            return message;
        }
    }
}
