/*
 * Holds the client's version string, fixed server addresses and endpoint URLs, and the image file
 * extensions it recognises. Most endpoints appear in pairs or sets: the same path on a proxy host
 * and on a default host, and for some of them an http variant beside the https one. Nothing here
 * chooses between them; calling code picks which constant to use.
 */
package com.miraro.chatbot.utils;

public class Constants {
    /**
     * The only non-final field, so it can be reassigned at runtime, unlike every other value here.
     */
    public static String SDK_VERSION = "1.4.4";

    /**
     * Numeric address literals, unlike MQTT_PROXY_SERVER, which is a host name.
     */
    public static final String KCP_SERVER_IP = "203.0.113.10";

    public static final String MQTT_SERVER_IP = "203.0.113.11";

    public static final String MQTT_PROXY_SERVER = "im.gamestudio.example";

    /**
     * 1883 is the standard port for unencrypted MQTT.
     */
    public static final int MQTT_SERVER_PORT = 1883;

    public static final String SHOW_URL = "https://supportdesk.example/elva/mFAQ/show.aspx";

    public static final String GET_USI_STATE = "https://supportdesk.example/elva/api/elvaapi";

    public static final String SDK_CDN_URL = "https://cdn.supportdesk.example/Elva";

    public static final String SDK_PROXY_FORUM_URL = "https://proxy.supportdesk.example/forum";

    public static final String SDK_PROXY_FORUM_BEST_URL = "https://proxy.supportdesk.example/forum/home/index/bestlist";

    /**
     * The SDK_PROXY_* URLs repeat the paths of the default-host endpoints further down, on the
     * proxy host.
     */
    public static final String SDK_PROXY_SHOW_URL = "https://proxy.supportdesk.example/elva/mFAQ/show.aspx";

    public static final String SDK_PROXY_FAQ = "https://proxy.supportdesk.example/elva/api/faqs";

    public static final String SDK_PROXY_FORM = "https://proxy.supportdesk.example/elva/api/faqs2";

    public static final String SDK_PROXY_OP = "https://proxy.supportdesk.example/elva/api/faqs1";

    /**
     * This pair differs only in scheme.
     */
    public static final String SDK_PROXY_DAU_HTTP = "http://proxy.supportdesk.example/elva/api/initset";

    public static final String SDK_PROXY_DAU_HTTPS = "https://proxy.supportdesk.example/elva/api/initset";

    public static final String SDK_PROXY_UPLOAD_IMG_URL = "https://proxy.supportdesk.example/FileService/api/upload";

    /**
     * Both proxy domain constants hold the same host name, written without a scheme, unlike the
     * full URLs.
     */
    public static final String SDK_PROXY_API_DOMAIN = "proxy.supportdesk.example";

    public static final String SDK_PROXY_VIP_CHAT_DOMAIN = "proxy.supportdesk.example";


    public static final String SDK_PROXY_LOG_URL = "https://proxy.supportdesk.example/elva/api/point";

    public static final String SDK_QA_URL_FORUM = "https://supportdesk.example/forum";

    public static final String SDK_QA_URL_FORUM_BESTLIST = "https://supportdesk.example/forum/home/index/bestlist";

    /**
     * The default API and VIP chat domains are different hosts.
     */
    public static final String SDK_API_DOMAIN_DEFAULT = "apidesk.example";

    public static final String SDK_VIP_CHAT_DOMAIN_DEFAULT = "supportdesk.example";

    //post faq
    public static final String SDK_FAQ_API_DEFAULT = "https://apidesk.example/elva/api/faqs";

    //form
    public static final String SDK_FORM_API_DEFAULT = "https://apidesk.example/elva/api/faqs2";

    // op
    public static final String SDK_OP_API_DEFAULT = "https://apidesk.example/elva/api/faqs1";

    /**
     * The token URL and its fallback differ only in scheme.
     */
    public static final String SDK_TOKEN_URL_FORMAL = "https://supportdesk.example/elva/api/crmtoken";

    public static final String SDK_TOKEN_URL_FALLBACK = "http://supportdesk.example/elva/api/crmtoken";

    public static final String SDK_LOG_POINT_DEFAULT = "https://apidesk.example/elva/api/point";

    public static final String SDK_INIT_URL_FORMAL = "https://apidesk.example/elva/api/init";

    public static final String SDK_INIT_URL_FORMAL_IRAN = "https://proxy.supportdesk.example/elva/api/init";

    /**
     * init, initget and initset are separate paths on the same default host.
     */
    public static final String SDK_INIT_URL_FORMAL_NEW = "https://apidesk.example/elva/api/initget";

    public static final String SDK_INIT_URL_FORMAL_NEW_DOT = "https://apidesk.example/elva/api/initset";

    public static final String SDK_INIT_URL_FORMAL_NEW_DOT_HTTP = "http://apidesk.example/elva/api/initset";

    public static final String SDK_SET_VIP_URL = "https://apidesk.example/elva/api/vipinfo";

    /**
     * Same path as SDK_INIT_URL_FORMAL, over http.
     */
    public static final String SDK_INIT_URL_FALLBACK = "http://apidesk.example/elva/api/init";

    /**
     * Lowercase, without leading dots; the array reference is final, but its elements can still be
     * replaced.
     */
    public final static String[] IMAGE_EXTENSION = new String[]{"png", "jpg", "jpeg", "gif"};
}
