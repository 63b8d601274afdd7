/*
 * Keeps the chatbot's local knowledge files current: story and FAQ AIML files, a FAQ JSON list and
 * a second-level FAQ JSON list. Each dispose method checks its URL and file name, then hands the
 * download to ABDownloadUtil with a callback. On success the callback removes older copies and
 * either restarts the bot or parses the JSON into the local database. When input, the download
 * directory, the download or the parse fails for either FAQ list, control falls back to
 * sendFaqTask or sendFaqOPTask, which fetch the data on a background thread. Results are shared
 * through static flags on AIBotManager and ElvaServiceController and through preference keys.
 */
package com.miraro.chatbot.utils;

import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.handler.PingTask;
import com.miraro.chatbot.core.handler.SendFaqTask;
import com.miraro.chatbot.core.handler.SendFaqYYTask;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.data.ElvaDbData;
import com.miraro.chatbot.data.ElvaYYDbData;
import com.miraro.chatbot.mqtt.ABKCPMqtt;
import com.miraro.chatbot.mqtt.ABKCPMqttHelper;

import org.fusesource.mqtt.client.Callback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步或下载或解析story、faq、faqyy文件
 */
public class ABAimlJsonUtil {

    /**
     * 同步或下载或解析story文件
     *
     * @param storyDownloadUrl  story文件下载路径
     * @param storyFileName     story文件名称
     * @param storyAimlFileName 本地缓存的story文件名称
     * @param faqAimlFileName   本地缓存的faq文件名称
     */
    public static void disposeStoryAimlFile(String storyDownloadUrl, String storyFileName, String storyAimlFileName, String faqAimlFileName) {
        // Without a URL or name there is no local story, so the bot is flagged as not using local
        // data.
        if (CommonUtils.isEmpty(storyDownloadUrl) || CommonUtils.isEmpty(storyFileName)) {
            AIBotManager.isLocalGetData = false;
            return;
        }
        getStoryAimlFile(storyDownloadUrl, storyFileName, storyAimlFileName, faqAimlFileName);

    }

    /**
     * 同步或下载faq aiml文件
     *
     * @param faqDownloadUrl    faq文件下载路径
     * @param faqFileName       faq文件名称
     * @param storyAimlFileName 本地缓存的story文件名称
     * @param faqAimlFileName   本地缓存的faq文件名称
     */
    public static void disposeFaqAimlFile(String faqDownloadUrl, String faqFileName, String storyAimlFileName, String faqAimlFileName) {
        // Unlike the other entry points, missing input here just returns, with no fallback fetch.
        if (CommonUtils.isEmpty(faqDownloadUrl) || CommonUtils.isEmpty(faqFileName)) {
            return;
        }
        getFaqAimlFile(faqDownloadUrl, faqFileName, storyAimlFileName, faqAimlFileName);
    }

    /**
     * 同步或下载或解析faq文件
     *
     * @param faqDownloadUrl faq文件下载路径
     * @param faqFileName    faq文件名称
     */
    public static void disposeFaqFile(String faqDownloadUrl, final String faqFileName) {
        if (CommonUtils.isEmpty(faqDownloadUrl) || CommonUtils.isEmpty(faqFileName)) {
            // No file to download means the FAQ list must come from the server instead.
            sendFaqTask();
            return;
        }
        String downloadFilePath = ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath();
        // Parsing reads from this directory, so without it the download is skipped in favour of
        // the server fetch.
        if (CommonUtils.isEmpty(downloadFilePath)) {
            sendFaqTask();
            return;
        }
        // The callback can run after this method returns. Success deletes the older FAQ file
        // before parsing the new one, and failure falls back to the server.
        ABDownloadUtil.isDownloadFaqFile(faqDownloadUrl, faqFileName, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                //删除旧文件
                ABDownloadUtil.deleteOldFaqFile(faqFileName);
                //解析文件
                parseFaqFile(faqFileName);
            }

            @Override
            public void onFailure(Throwable value) {
                sendFaqTask();
            }
        });
    }

    /**
     * 同步或下载或解析faqyy文件
     *
     * @param faqyyDownloadUrl faqyy文件下载路径
     * @param faqyyFileName    faqyy文件名称
     */
    public static void disposeFaqYYFile(String faqyyDownloadUrl, final String faqyyFileName) {
        // Mirrors disposeFaqFile for the second-level FAQ list, with sendFaqOPTask as the fallback
        // for every failure.
        if (CommonUtils.isEmpty(faqyyDownloadUrl) || CommonUtils.isEmpty(faqyyFileName)) {
            sendFaqOPTask();
            return;
        }
        String downloadFilePath = ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath();
        if (CommonUtils.isEmpty(downloadFilePath)) {
            sendFaqOPTask();
            return;
        }
        ABDownloadUtil.isDownloadFaqOPFile(faqyyDownloadUrl, faqyyFileName, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                //删除旧文件
                ABDownloadUtil.deleteOldFaqOPFile(faqyyFileName);
                //解析文件
                parseFaqOPFile(faqyyFileName);
            }

            @Override
            public void onFailure(Throwable value) {
                sendFaqOPTask();
            }
        });
    }

    /**
     * 下载story文件并初始化机器人
     *
     * @param storyDownloadUrl  story文件下载路径
     * @param storyFileName     story文件名称
     * @param storyAimlFileName 本地缓存的story文件名称
     * @param faqAimlFileName   本地缓存的faq文件名称
     */
    private static void getStoryAimlFile(String storyDownloadUrl, String storyFileName, final String storyAimlFileName, final String faqAimlFileName) {
        // The story name goes in the story slot and the FAQ slot is left empty; getFaqAimlFile
        // fills the slots the other way round.
        ABDownloadUtil.isDownloadAimlFile(storyDownloadUrl, storyFileName, "", storyAimlFileName, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // 删除过期AIML缓存
                ABDownloadUtil.deleteOldAimlFile(storyAimlFileName, faqAimlFileName);
                // Bot initialization runs only after the new story file is in place and stale
                // caches are gone, and it uses the current app id and user language.
                AIBotManager.initBot(ElvaServiceController.getInstance().getManufacturerInfo().getAppId(),
                        ElvaServiceController.getInstance().getUserInfo().getLanguage());
            }

            @Override
            public void onFailure(Throwable value) {
                // A failed story download leaves the bot off local data, the same state as missing
                // input.
                AIBotManager.isLocalGetData = false;
            }
        });
    }

    /**
     * 下载faq aiml文件并删除旧文件
     *
     * @param faqDownloadUrl    faq文件下载路径
     * @param faqFileName       faq文件名称
     * @param storyAimlFileName 本地缓存的story文件名称
     * @param faqAimlFileName   本地缓存的faq文件名称
     */
    public static void getFaqAimlFile(String faqDownloadUrl, String faqFileName, final String storyAimlFileName, final String faqAimlFileName) {
        // Only cache cleanup follows success; failure is ignored and the bot is not re-initialized
        // here.
        ABDownloadUtil.isDownloadAimlFile(faqDownloadUrl, "", faqFileName, faqAimlFileName, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                ABDownloadUtil.deleteOldAimlFile(storyAimlFileName, faqAimlFileName);
            }

            @Override
            public void onFailure(Throwable value) {

            }
        });
    }

    /**
     * 解析并保存faq文件
     */
    private static void parseFaqFile(String faqFileName) {
        if (CommonUtils.isEmpty(faqFileName)) {
            return;
        }
        String downloadFilePath = ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath();
        if (CommonUtils.isEmpty(downloadFilePath)) {
            return;
        }
        // Files are laid out by language: a download path of /d/, language en and name f.json give
        // /d/json/faq/en/f.json.
        String faqImportUrl = downloadFilePath + "json/faq/" + ElvaData.getInstance().getUserLanguage() + "/" + faqFileName;
        //解析faq文件
        try {
            JSONObject obj = new JSONObject(ABJsonUtil.getJsonString(faqImportUrl));
            // optString yields an empty string when faqkey is absent. optJSONArray yields null for
            // a missing or non-array faqlist, which sends control to the server fetch.
            String faqdbkey = obj.optString("faqkey");
            JSONArray jsonFaq = obj.optJSONArray("faqlist");
            if (jsonFaq != null) {
                ElvaServiceController.getInstance().hasSaveFaq = true;
                ElvaDbData elvaDbData = new ElvaDbData();
                //本地存储faq
                if (elvaDbData.saveAllData(jsonFaq)) {
                    //保存faqkey
                    ElvaData.getInstance().setFaqDbKey(faqdbkey);
                }
                String language = ElvaServiceController.getInstance().getUserInfo().getLanguage();
                ABSharePreferenceUtil.saveBoolean("isFirstInit", true);
                ABSharePreferenceUtil.saveSPString("sqliteFaqLanguage", language);
            } else {
                sendFaqTask();
            }
        } catch (JSONException e) {
            // A malformed file also falls back to fetching the list from the server.
            sendFaqTask();
            e.printStackTrace();
        }
    }

    /**
     * 获取faq数据
     */
    public static void sendFaqTask() {
        String faqUrl = null;
        // An mqttType of 0 or -1 selects ABKCPMqtt as the source of the URL; any other value uses
        // NetMQTT.
        if(ABKCPMqttHelper.mqttType==0 || ABKCPMqttHelper.mqttType==-1){
            faqUrl = ABKCPMqtt.getFaqDataUrl();
        }else{
            faqUrl = NetMQTT.getFaqDataUrl();
        }
        if(CommonUtils.isEmpty(faqUrl)){
            // An empty URL from either source is replaced by a built-in default.
            faqUrl =  "https://faq.example/elva/api/faqs";
        }
        if (CommonUtils.isEmpty(faqUrl)) {
            return;
        }
        // The fetch runs on a new thread so the caller, which may be a download callback, is not
        // blocked.
        new Thread(new SendFaqTask()).start();
    }

    /**
     * 解析并保存faqyy文件
     */
    private static void parseFaqOPFile(String faqopFileName) {
        if (CommonUtils.isEmpty(faqopFileName)) {
            return;
        }
        String downloadFilePath = ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath();
        if (CommonUtils.isEmpty(downloadFilePath)) {
            return;
        }
        String faqOPImportUrl = downloadFilePath + "json/faqop/" + ElvaData.getInstance().getUserLanguage() + "/" + faqopFileName;
        try {
            JSONObject obj = new JSONObject(ABJsonUtil.getJsonString(faqOPImportUrl));
            // getJSONArray throws JSONException when faqlist is missing or not an array, which
            // lands in the catch and triggers the server fetch.
            JSONArray jsonFaq = obj.getJSONArray("faqlist");
            if (jsonFaq != null) {
                ElvaServiceController.getInstance().hasSaveFaqYY = true;
                ElvaYYDbData elvaYYDbData = new ElvaYYDbData();
                //本地存储二级faq
                elvaYYDbData.saveAllData(jsonFaq);
                //当前faq语言存储
                String language = ElvaServiceController.getInstance().getUserInfo().getLanguage();
                // Only the language is recorded for this list; no first-init flag or key is saved,
                // unlike parseFaqFile.
                ABSharePreferenceUtil.saveSPString("sqliteFaqOPLanguage", language);
            } else {
                sendFaqOPTask();
            }
        } catch (JSONException e) {
            sendFaqOPTask();
            e.printStackTrace();
        }
    }

    /**
     * 获取二级faq数据
     */
    public static void sendFaqOPTask() {
        String faqYYUrl = null;
        // Chooses the source the same way as sendFaqTask, by mqttType.
        if(ABKCPMqttHelper.mqttType==0 || ABKCPMqttHelper.mqttType==-1){
            faqYYUrl = ABKCPMqtt.getFaqYYDataUrl();
        }else{
            faqYYUrl = NetMQTT.getFaqYYDataUrl();
        }
        if(CommonUtils.isEmpty(faqYYUrl)){
            faqYYUrl =  "https://faq.example/elva/api/faqs1";
        }
        if(CommonUtils.isEmpty(faqYYUrl)){
            return;
        }
        // Runs the second-level fetch on its own thread.
        new Thread(new SendFaqYYTask()).start();
    }


    /**
     * Configures network-speed probing from a server JSON payload and pings each listed host.
     * Nothing happens unless nsd_config, nsd_host and nsd_result_callbackurl are all present. The
     * result URL is then given to both MQTT helpers, and pings run only when nsd_config has
     * is_open and is_hit both true.
     */
    public static void sendNetSpeed(JSONObject jsonObj) {
        try {
            if (jsonObj.has("nsd_config") && jsonObj.has("nsd_host") && jsonObj.has("nsd_result_callbackurl")) {
                Log.o().out1("SendPingTask begin  0.1 ");
                String nsd_result_callbackurl = jsonObj.optString("nsd_result_callbackurl");
                ABKCPMqtt.setUploadpingUrl(nsd_result_callbackurl);
                NetMQTT.setUploadpingUrl(nsd_result_callbackurl);
                JSONObject nsd_config = jsonObj.getJSONObject("nsd_config");
                Log.o().out1("SendPingTask begin  0.2 ");
                if (nsd_config.has("is_open") && nsd_config.optBoolean("is_open")) {
                    if (nsd_config.has("is_hit") && nsd_config.optBoolean("is_hit")) {
                        // The notify URL is optional; without it the pings still run.
                        if (nsd_config.has("app_notify_url")) {
                            Log.o().out1("SendPingTask begin   0.2.1.  nsd_config has app_notify_url");
                            String app_notify_url = nsd_config.optString("app_notify_url");
                            Log.o().out1("SendPingTask begin   0.2.2.  nsd_result_callbackurl_game:" + app_notify_url);
                            ABKCPMqtt.setUploadpingCallbackUrl(app_notify_url);
                            NetMQTT.setUploadpingCallbackUrl(app_notify_url);
                        }
                        Log.o().out1("SendPingTask begin  0.3.1 ");
                        JSONObject nsd_host = jsonObj.getJSONObject("nsd_host");
                        if (nsd_host.has("host")) {
                            Log.o().out1("SendPingTask begin  0.4 ");
                            JSONArray hostJa = nsd_host.getJSONArray("host");
                            // Hosts are pinged one after another in array order.
                            for (int i = 0; i < hostJa.length(); i++) {
                                Log.o().out1("SendPingTask begin  0.5 ");
                                String hostip = hostJa.optString(i);
                                Log.o().out1("SendPingTask begin  1. hostip:" + hostip);
                                final PingTask pingtask = new PingTask();
                                pingtask.setHostIP(hostip);
                                // run() is called directly, so each ping executes on the calling
                                // thread and blocks until it finishes.
                                pingtask.run();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from parsing or from a ping, ends the loop and leaves the remaining
            // hosts unpinged.
            e.printStackTrace();
        }
    }
}
