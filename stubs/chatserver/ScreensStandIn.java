package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The chat server stand-in's part for the chat screens: the UI config (/config/ui: the skin
 * package and the language pack with their versions and md5), the files it names (served from a
 * loopback file server, built at start from the files in stubs/chatserver/ui/), and the group
 * endpoints /group/add, /group/rename and /group/quit.
 */
public class ScreensStandIn implements Closeable {
    /** The files the skin package and the language pack are built from. */
    public static final String UI_DIR = "stubs/chatserver/ui";

    /** The versions /config/ui names; a newer one makes the client download again. */
    public volatile String uiVersion = "1";
    public volatile String dialogVersion = "1";
    /** How many UI configs were asked for, and how many files were downloaded. */
    public final AtomicInteger configs = new AtomicInteger();
    public final AtomicInteger downloads = new AtomicInteger();

    private final byte[] skin;
    private final byte[] languages;
    private final HttpServer files;

    private ScreensStandIn(final ChatServerStandIn chat) throws IOException {
        skin = zip(new File(UI_DIR, "skin"));
        languages = zip(new File(UI_DIR, "languages"));
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/ui/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = path.endsWith("/skin.apk") ? skin : path.endsWith("/languages.zip") ? languages : null;
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                downloads.incrementAndGet();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        files.start();
        chat.route("/config/ui", new ChatServerStandIn.Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) throws Exception {
                configs.incrementAndGet();
                String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/ui/";
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("uiUrl", base + "skin.apk");
                config.put("uiVersion", uiVersion);
                config.put("uiMd5", md5(skin));
                config.put("dialogUrl", base + "languages.zip");
                config.put("dialogVersion", dialogVersion);
                config.put("dialogMd5", md5(languages));
                return config;
            }
        });
        chat.route("/group/add", new ChatServerStandIn.Route() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                Map<String, Object> group = group(chat, body);
                List<Object> members = (List<Object>) group.get("members");
                for (Object member : (List<Object>) body.get("members")) {
                    if (!members.contains(member)) {
                        members.add(member);
                    }
                }
                return group;
            }
        });
        chat.route("/group/rename", new ChatServerStandIn.Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                Map<String, Object> group = group(chat, body);
                group.put("name", body.get("name"));
                return group;
            }
        });
        chat.route("/group/quit", new ChatServerStandIn.Route() {
            @Override
            public Object handle(Map<String, Object> body, RecordedRequest request) {
                Map<String, Object> group = group(chat, body);
                ((List<?>) group.get("members")).remove(body.get("creator"));
                return group;
            }
        });
    }

    /** Adds the screens' endpoints to a started chat server stand-in. */
    public static ScreensStandIn install(ChatServerStandIn chat) throws IOException {
        return new ScreensStandIn(chat);
    }

    /** The group of the request, which the requesting user (creator) must be a member of. */
    private static Map<String, Object> group(ChatServerStandIn chat, Map<String, Object> body) {
        Map<String, Object> group = chat.groups.get(body.get("groupId"));
        if (group == null || !((List<?>) group.get("members")).contains(body.get("creator"))) {
            throw new IllegalArgumentException("not a member of group " + body.get("groupId"));
        }
        return group;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, dir, "");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("missing " + dir);
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                add(zip, child, prefix + child.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + child.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public void close() {
        files.stop(0);
    }
}
