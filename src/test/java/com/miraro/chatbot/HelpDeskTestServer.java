package com.miraro.chatbot;

import helpdeskserver.HelpDeskServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.util.Properties;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * For tests: the MQTT broker (moquette, started once, on port 1883 of a loopback address of its
 * own, since the SDK speaks plain MQTT only on 1883) and a new help desk server stand-in on it.
 * The SDK's HTTPS requests trust the stand-in's certificate.
 */
public class HelpDeskTestServer {
    private static String brokerHost;

    public static synchronized HelpDeskServer start() throws Exception {
        if (brokerHost == null) {
            Random random = new Random();
            String host = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (1 + random.nextInt(250));
            Properties config = new Properties();
            config.setProperty("host", host);
            config.setProperty("port", "1883");
            config.setProperty("websocket_port", "disabled");
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            new Server().startServer(new MemoryConfig(config));
            brokerHost = host;
        }
        HelpDeskServer server = new HelpDeskServer(brokerHost, 1883);
        // Set for each test and after the stand-in is up: before that, the default is set anew.
        HttpsURLConnection.setDefaultSSLSocketFactory(HelpDeskServer.sslContext().getSocketFactory());
        return server;
    }
}
