/*
 * Starts one moquette broker on first use and gives each caller a new HelpDeskServer connected to
 * it. The broker listens on the fixed port at a random 127.x.y.z address. Once it is up, a handler
 * is slipped onto netty's listening channel so every accepted connection gets an MQTT decoder
 * without the client id length cap. start is synchronized, so concurrent callers never start two
 * brokers.
 */
package com.miraro.chatbot;

import helpdeskserver.HelpDeskServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SingleThreadEventLoop;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.util.concurrent.EventExecutor;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * For tests: the MQTT broker (moquette, started once, on port 1883 of a loopback address of its
 * own, since the SDK speaks plain MQTT only on 1883) and a new help desk server stand-in on it.
 * The broker takes the SDK's MQTT 3.1 client ids (android_&lt;appId&gt;_&lt;uid&gt;) of any length, as
 * the game's broker does. The SDK's HTTPS requests trust the stand-in's certificate.
 */
public class HelpDeskTestServer {
    /**
     * Null until the broker is up; after that every call reuses it.
     */
    private static String brokerHost;

    public static synchronized HelpDeskServer start() throws Exception {
        if (brokerHost == null) {
            Random random = new Random();
            String host = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (1 + random.nextInt(250));
            Properties config = new Properties();
            config.setProperty("host", host);
            config.setProperty("port", "1883");
            // No websocket listener, anonymous connects allowed and nothing persisted, so no state
            // outlives the process.
            config.setProperty("websocket_port", "disabled");
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            Server broker = new Server();
            broker.startServer(new MemoryConfig(config));
            // Only possible after startServer, when the acceptor's channels exist; brokerHost is
            // assigned only once both steps succeed, so a failure makes the next call try again.
            acceptLongClientIds(broker);
            brokerHost = host;
        }
        HelpDeskServer server = new HelpDeskServer(brokerHost, 1883);
        // Set for each test and after the stand-in is up: before that, the default is set anew.
        HttpsURLConnection.setDefaultSSLSocketFactory(HelpDeskServer.sslContext().getSocketFactory());
        return server;
    }

    /**
     * moquette 0.17 has no setting for it, and its MQTT decoder (netty's) refuses MQTT 3.1 client
     * ids over 23 characters: each connection the broker accepts gets a decoder without that limit.
     */
    private static void acceptLongClientIds(Server broker) throws Exception {
        // The acceptor and its boss group are read by reflection; each boss event loop holds a
        // listening channel.
        Object acceptor = field(broker, "acceptor");
        for (final EventExecutor loop : (EventLoopGroup) field(acceptor, "bossGroup")) {
            // Runs on each loop's own thread, where its registered channels can be iterated and
            // their pipelines changed; get waits, so start returns only once the handler is in
            // place.
            loop.submit(new Runnable() {
                @Override
                public void run() {
                    for (Iterator<Channel> it = ((SingleThreadEventLoop) loop).registeredChannelsIterator(); it.hasNext(); ) {
                        it.next().pipeline().addFirst(new LongClientIds());
                    }
                }
            }).get();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, and throws when
        // a field of that name is absent.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** On the broker's listening channel: gives each new connection the decoder. */
    @ChannelHandler.Sharable
    private static class LongClientIds extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object connection) {
            ((Channel) connection).pipeline().addLast(new ChannelInboundHandlerAdapter() {
                @Override
                public void channelRegistered(ChannelHandlerContext context) {
                    // moquette's own pipeline is in place by now; its size limit stays the default.
                    context.pipeline().replace("decoder", "decoder", new MqttDecoder(8092, Integer.MAX_VALUE));
                    // Removing itself makes it run once per connection; passing the event on lets
                    // moquette's handlers still see the registration.
                    context.pipeline().remove(this);
                    context.fireChannelRegistered();
                }
            });
            // Hands the child channel on to netty's acceptor, which registers it and so fires the
            // handler above.
            ctx.fireChannelRead(connection);
        }
    }
}
