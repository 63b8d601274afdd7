/*
 * Stand-in for the help desk SDK's server (a game's support server that can't be had), on
 * loopback. Over HTTPS (its certificate, for 127.0.0.1, is data/server.p12) it answers init (the
 * hosts and URLs the SDK then uses, the MQTT broker's address among them), GetFaqFileNames and the
 * CDN's FAQ, OP FAQ and AIML files it names, faqs/faqs1/faqs2, vipinfo, crmtoken, point (event
 * logs), upload, the network test reports and the unread count, from the files in data/. Through
 * the MQTT broker it is the server side of the chat: login (welcome, the conversation so far and
 * the rating form, data/evaluation.json), alice.message.chat (answers from its AIML), chat.private
 * (relayed to the agent side: see agentInbox, agentSay, which pushes an agent's answer as pushChat,
 * and agentEnd, which ends the conversation as pushOverflagChat), alice.chat.evaluate,
 * alice.chat.read, alice.faq.like, logout, points.read.balance and points.send.reward. It keeps
 * what it is sent (received, chat).
 */
package helpdeskserver;

import bitoflife.chatterbean.AliceBot;
import bitoflife.chatterbean.AliceBotMother;
import bitoflife.chatterbean.json.XML;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONArray;
import org.json.JSONObject;

public class HelpDeskServer {
    public static final File DATA = new File("stubs/helpdeskserver/data");

    /** Requests by their last path segment (e.g. "vipinfo"), each as its form fields. */
    public final Map<String, BlockingQueue<Map<String, String>>> received = new ConcurrentHashMap<>();
    /** Each player's conversation with the agents: {"from": "player" or "agent", "msg", "time"}. */
    public final Map<String, List<JSONObject>> chat = new ConcurrentHashMap<>();
    /** Hosts the SDK is to ping at init (none: no network test). */
    public final List<String> pingHosts = Collections.synchronizedList(new ArrayList<String>());
    /** Uploaded files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final HttpsServer http;
    private final CallbackConnection mqtt;
    private final String brokerHost;
    private final int brokerPort;
    private final AliceBot bot;
    private final Map<String, Long> readMarks = new ConcurrentHashMap<>();
    private final Map<String, String> appOfUid = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<String>> agentInboxes = new ConcurrentHashMap<>();
    private int balance = 100;

    /**
     * Starts the HTTPS side on 127.0.0.1 (a free port) and joins the broker at brokerHost:brokerPort.
     */
    public HelpDeskServer(String brokerHost, int brokerPort) throws Exception {
        this.brokerHost = brokerHost;
        this.brokerPort = brokerPort;
        AliceBotMother mother = new AliceBotMother();
        mother.setUp();
        bot = mother.newInstance(DATA.getPath(), "en", "UTF-8");
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", this::handle);
        http.start();
        MQTT client = new MQTT();
        client.setHost(brokerHost, brokerPort);
        client.setClientId("helpdesk-server-" + http.getAddress().getPort());
        mqtt = client.callbackConnection();
        mqtt.listener(new ChatListener());
        final BlockingQueue<Object> subscribed = new LinkedBlockingQueue<>();
        mqtt.connect(new Done<Void>(subscribed) {
            @Override
            public void onSuccess(Void value) {
                mqtt.subscribe(new Topic[]{new Topic("topic/#", QoS.AT_MOST_ONCE)}, new Done<byte[]>(subscribed));
            }
        });
        Object result = subscribed.poll(10, TimeUnit.SECONDS);
        if (!(result instanceof byte[])) {
            throw new IllegalStateException("help desk server: no broker at " + brokerHost + ":" + brokerPort + " " + result);
        }
    }

    /** What to give init as its domain. */
    public String domain() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Trusts the stand-in's certificate (for the SDK's HTTPS requests). */
    public static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "server.p12"))) {
            keys.load(in, "helpdesk".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "helpdesk".toCharArray());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("helpdesk", keys.getCertificate("helpdesk"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    public void stop() {
        http.stop(0);
        mqtt.disconnect(null);
    }

    /** The next request of that name (e.g. "vipinfo"), waiting up to timeoutMs; null if none came. */
    public Map<String, String> await(String name, long timeoutMs) throws InterruptedException {
        return queue(received, name).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The agent side: the next message a player sent to the agents, waiting up to timeoutMs. */
    public String agentInbox(String uid, long timeoutMs) throws InterruptedException {
        return queue(agentInboxes, uid).poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The agent side: an agent answers the player (pushChat). */
    public void agentSay(String uid, String nickname, String msg) throws Exception {
        JSONObject line = line("agent", msg).put("nickname", nickname);
        conversation(uid).add(line);
        publish(uid, "pushChat", new JSONObject().put("msg", msg).put("nickname", nickname).put("time", line.getLong("time")));
    }

    /** The agent side: an agent ends the conversation (pushOverflagChat); storeReview "yes" asks for a store review. */
    public void agentEnd(String uid, String storeReview) throws Exception {
        publish(uid, "pushOverflagChat", new JSONObject().put("storeReview", storeReview));
    }

    private static <T> BlockingQueue<T> queue(Map<String, BlockingQueue<T>> map, String key) {
        BlockingQueue<T> queue = map.get(key);
        if (queue == null) {
            map.putIfAbsent(key, new LinkedBlockingQueue<T>());
            queue = map.get(key);
        }
        return queue;
    }

    private List<JSONObject> conversation(String uid) {
        List<JSONObject> list = chat.get(uid);
        if (list == null) {
            chat.putIfAbsent(uid, Collections.synchronizedList(new ArrayList<JSONObject>()));
            list = chat.get(uid);
        }
        return list;
    }

    private static JSONObject line(String from, String msg) throws Exception {
        return new JSONObject().put("from", from).put("msg", msg).put("time", System.currentTimeMillis());
    }

    // ---- HTTPS ----

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            String name = path.substring(path.lastIndexOf('/') + 1);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = contentType.startsWith("multipart/") ? upload(contentType, body) : parse(contentType, body);
            if (path.startsWith("/cdn/")) {
                reply(exchange, cdnFile(path));
                return;
            }
            queue(received, name).add(form);
            byte[] answer = answer(path, name, form);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            reply(exchange, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** The answer to a request, null for an unknown path (404). */
    private byte[] answer(String path, String name, Map<String, String> form) throws Exception {
        String base = "https://" + domain();
        switch (name) {
            case "initget":
            case "init": {
                JSONObject init = new JSONObject()
                        .put("mqtt_ip", brokerHost).put("mqtt_port", brokerPort)
                        .put("show_url", base + "/elva/mFAQ/show.aspx").put("forum_url", base + "/forum")
                        .put("forum_best_url", base + "/forum/home/index/bestlist")
                        .put("api_domain", domain()).put("vip_chat_domain", domain())
                        .put("upload_url", base + "/FileService/api/upload").put("faq_url", base + "/elva/api/faqs")
                        .put("faqop_url", base + "/elva/api/faqs1").put("faqform_url", base + "/elva/api/faqs2")
                        .put("log_url", base + "/elva/api/point").put("is_reward", true)
                        .put("nsd_config", new JSONObject().put("is_open", true).put("is_hit", !pingHosts.isEmpty())
                                .put("app_notify_url", base + "/elva/api/nsdnotify"))
                        .put("nsd_host", new JSONObject().put("host", new JSONArray(new ArrayList<>(pingHosts))))
                        .put("nsd_result_callbackurl", base + "/elva/api/nsdresult");
                return init.toString().getBytes("UTF-8");
            }
            case "GetFaqFileNames":
                return new JSONObject().put("cdnUrl", base + "/cdn").put("faqFileName", "faq_v1.json")
                        .put("OperFileName", "faqop_v1.json").put("storyAimlFileName", "story_v1.aiml")
                        .put("faqAimlFileName", "faq_v1.aiml").toString().getBytes("UTF-8");
            case "faqs":
            case "faqs2":
                return faqs("faq.json", form.get("faqkey"));
            case "faqs1":
                return faqs("faqop.json", form.get("faqkey"));
            case "unreadcount": {
                long since = Math.max(parseLong(form.get("timestamp")), readMark(form.get("uid")));
                int count = 0;
                for (JSONObject line : new ArrayList<>(conversation(form.get("uid")))) {
                    count += "agent".equals(line.optString("from")) && line.optLong("time") > since ? 1 : 0;
                }
                return new JSONObject().put("count", count).toString().getBytes("UTF-8");
            }
            case "upload": {
                String file = files.size() + "_" + form.get("fileName");
                files.put(file, form.get("file").getBytes("ISO-8859-1"));
                return new JSONObject().put("url", base + "/files/" + file).toString().getBytes("UTF-8");
            }
            case "vipinfo":
            case "crmtoken":
            case "point":
            case "nsdnotify":
            case "nsdresult":
                return new byte[0];
            default:
                return path.equals("/files/" + name) ? files.get(name) : null;
        }
    }

    private byte[] faqs(String file, String faqKey) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DATA, file).toPath()), "UTF-8"));
        if (data.getString("faqkey").equals(faqKey)) {
            return new JSONObject().put("isrefresh", "0").toString().getBytes("UTF-8");
        }
        return data.toString().getBytes("UTF-8");
    }

    /** /cdn/json/faq/&lt;language&gt;/faq_v1.json is data/faq.json, /cdn/aiml/story_v1.aiml data/story.aiml. */
    private byte[] cdnFile(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1).replace("_v1", "");
        return Files.readAllBytes(new File(DATA, name).toPath());
    }

    private long readMark(String uid) {
        Long mark = uid == null ? null : readMarks.get(uid);
        return mark == null ? 0 : mark;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void reply(HttpExchange exchange, byte[] body) throws Exception {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int n;
        while ((n = in.read(buff)) != -1) {
            out.write(buff, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String contentType, byte[] body) throws Exception {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, "UTF-8");
        if (contentType.startsWith("application/json")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.put(key, json.optString(key));
            }
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** A multipart form: its fields, the file's bytes (as ISO-8859-1 text) under its field name. */
    private static Map<String, String> upload(String contentType, byte[] body) throws Exception {
        Map<String, String> form = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, "ISO-8859-1").split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            form.put(name, part.substring(0, headerEnd).contains("filename=") ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
        return form;
    }

    // ---- MQTT ----

    private void publish(String uid, String cmd, JSONObject payload) {
        String appId = appOfUid.get(uid);
        mqtt.publish("elva/topic/" + appId + "/" + uid + "/" + cmd, payload.toString().getBytes(),
                QoS.AT_MOST_ONCE, false, null);
    }

    private void onCommand(String appId, String uid, String cmd, JSONObject in) throws Exception {
        appOfUid.put(uid, appId);
        queue(received, cmd).add(Collections.singletonMap("json", in.put("uid", uid).toString()));
        switch (cmd) {
            case "login": {
                JSONObject welcome = botAnswer("DEFAULTWELCOMETEXT");
                JSONObject out = new JSONObject().put("re_type", in.optInt("type") == 2 ? 2 : 1)
                        .put("msgs", new JSONArray().put(welcome))
                        .put("chat_private", new JSONObject().put("msgs", new JSONArray(new ArrayList<>(conversation(uid)))).toString())
                        .put("evaluation", new JSONObject(new String(Files.readAllBytes(new File(DATA, "evaluation.json").toPath()), "UTF-8")));
                publish(uid, cmd, out);
                break;
            }
            case "alice.message.chat":
                publish(uid, cmd, botAnswer(in.optString("msg")).put("question", in.optString("msg")));
                break;
            case "chat.private":
                conversation(uid).add(line("player", in.optString("msg")));
                queue(agentInboxes, uid).add(in.optString("msg"));
                publish(uid, cmd, new JSONObject());
                break;
            case "alice.chat.evaluate":
                publish(uid, cmd, new JSONObject().put("fb", "Thank you for rating us.")
                        .put("rateStore", in.optInt("star_index") >= 4 ? "yes" : "no"));
                break;
            case "alice.chat.read":
                readMarks.put(uid, parseLong(in.optString("time")));
                break;
            case "alice.faq.like":
                publish(uid, cmd, new JSONObject().put("timeMillis", in.optLong("timeMillis"))
                        .put("isLike", in.optString("isLike")).put("feedback", "Thank you for your feedback."));
                break;
            case "points.read.balance":
                publish(uid, cmd, new JSONObject().put("balance", Integer.toString(balance)).put("reward_options",
                        "[{\"id\":\"1\",\"option\":\"10\"},{\"id\":\"2\",\"option\":\"20\"},{\"id\":\"3\",\"option\":\"50\"},{\"id\":\"4\",\"option\":\"100\"}]"));
                break;
            case "points.send.reward": {
                int points = (int) parseLong(in.optString("reward_points"));
                boolean paid = points > 0 && points <= balance;
                balance -= paid ? points : 0;
                publish(uid, cmd, new JSONObject().put("status_code", paid ? "200" : "400"));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The bot's answer from data/*.aiml: msg, alicekm, url, url2 and actions [{action, reply}],
     * with the time.
     */
    private JSONObject botAnswer(String question) throws Exception {
        JSONObject msgs = XML.toJSONObject(bot.respondXml(question)).optJSONObject("msgs");
        JSONObject out = new JSONObject().put("timeMillis", System.currentTimeMillis());
        if (msgs == null) {
            return out.put("msg", "").put("alicekm", new JSONObject().put("type", "wildcard"));
        }
        for (String key : new String[]{"msg", "alicekm", "url", "url2"}) {
            if (msgs.has(key)) {
                out.put(key, msgs.get(key));
            }
        }
        JSONObject actions = msgs.optJSONObject("actions");
        if (actions != null) {
            JSONArray list = new JSONArray();
            JSONArray items = actions.optJSONArray("action");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject action = items.getJSONObject(i).getJSONObject("action");
                list.put(new JSONObject().put("action", action.optString("name")).put("reply", action.optString("reply")));
            }
            out.put("actions", list);
        }
        return out;
    }

    private class ChatListener implements Listener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
            ack.run();
            // topic/<appId>/<uid>/<command>
            String[] parts = topic.toString().split("/", 4);
            try {
                String text = new String(body.toByteArray(), "UTF-8");
                onCommand(parts[1], parts[2], parts[3], text.trim().isEmpty() ? new JSONObject() : new JSONObject(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable value) {
            value.printStackTrace();
        }
    }

    private static class Done<T> implements Callback<T> {
        private final BlockingQueue<Object> result;

        Done(BlockingQueue<Object> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(T value) {
            result.add(value == null ? new byte[0] : value);
        }

        @Override
        public void onFailure(Throwable value) {
            result.add(value);
        }
    }
}
