package standin.translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the translation web service (a service that is not rebuilt), on loopback. It takes
 * the form the chat posts (sc: the text, tf: the target language, sig and t: the signature) and
 * answers {originalLang, targetLang, translateMsg}, the translation being the text in the target
 * language's form: "[tf] text". Point the chat at it with the setting "chat.translate.url".
 */
public class TranslateServer implements HttpHandler {
    private HttpServer server;

    /** Starts on a free loopback port; returns the address to give the setting. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v2", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        String text = form.get("sc");
        String target = form.get("tf");
        int code = 200;
        String body = "";
        if (!"POST".equals(exchange.getRequestMethod()) || text == null || target == null || form.get("sig") == null) {
            code = 400;
        } else {
            try {
                body = new JSONObject()
                        .put("originalLang", text.matches("\\p{ASCII}*") ? "en" : "und")
                        .put("targetLang", target)
                        .put("translateMsg", "[" + target + "] " + text).toString();
            } catch (Exception e) {
                code = 500;
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
