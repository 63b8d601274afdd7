package com.miraro.chatbot.controller;

import android.app.Activity;

import com.miraro.chatbot.bot.AIBotConfigUtil;
import com.miraro.chatbot.core.sfsapi.SendFetchMsgTask;
import com.miraro.chatbot.core.sfsapi.SendSetVIPTask;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.model.DeviceInfo;
import com.miraro.chatbot.model.EvaluationInfo;
import com.miraro.chatbot.model.ManufacturerInfo;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.sdk.ELvaChatServiceSdk;
import com.miraro.chatbot.sdk.MainLifecycleCallback;
import com.miraro.chatbot.utils.AdvertisingIdClient;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.view.ChatServiceActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide holder of SDK configuration, device and user info, Unity callback targets and
 * unread count; obtain it only through getInstance().
 */
public final class ElvaServiceController {

    private boolean isElvaServiceInitialized;
    private UserInfo userInfo = new UserInfo();
    private DeviceInfo deviceInfo = new DeviceInfo();
    private ManufacturerInfo manufacturerInfo = new ManufacturerInfo();
    private ELvaChatServiceSdk.OnInitializationCallback mOnInitializationCallback;
    private int unReadMsgAmount;
    private boolean isNotConnected;
    public boolean useDeviceId;
    public boolean SSIFlag;
    public boolean hasSendConversation;
    public int evaluateStar;
    public String SSIUrl = "";
    private String accelerateDomain = "";
    private String unityInitGameObject = "";
    private String unityMessageArrivedGameObject = "";
    private String unityInitCallback = "";
    private String unityMessageArriveCallback = "";
    public boolean permissionFlag = true;
    public boolean hasSaveFaq = true;
    public boolean hasSaveFaqYY = true;
    public boolean hasSaveFaqForm = true;
    public static String unityUnreadMessageFetchUid = "";

    private boolean evaluationFlag;
    private boolean storeReviewFlag;
    private EvaluationInfo evaluationInfo;

    private ElvaServiceController() {}

    public static ElvaServiceController getInstance() {
        return LazyHolder.instance;
    }

    public void init(Activity act, Map<String, String> map) {
        // The "appSecret" entry is stored as the app key, and the "appId" entry as the app id.
        // Missing keys store null.
        String appSecret = map.get("appSecret");
        String domain = map.get("domain");
        String appId = map.get("appId");
        String hostPackageName = map.get("hostPackageName");
        String hostAppVersion = map.get("hostAppVersion");
        String hostApplicationName = map.get("hostApplicationName");

        getManufacturerInfo().setAppKey(appSecret);
        getManufacturerInfo().setDomain(domain);
        getManufacturerInfo().setAppId(appId);
        getManufacturerInfo().setHostAppName(hostApplicationName);
        getManufacturerInfo().setHostAppVersion(hostAppVersion);
        getManufacturerInfo().setHostPackageName(hostPackageName);
        // The six values above are stored even with a null activity. Without one, no device id is
        // read and no network init starts.
        if (act != null) {
            ChatServiceActivity.setActivity(act);
            ElvaData eld = ElvaData.getInstance();
            // A failure reading local data is only printed; startInit still runs, leaving the
            // device id unset.
            try {
                eld.init();
                getDeviceInfo().setDeviceId(eld.getSysUUID());
                // An empty app id is not persisted.
                if (!CommonUtils.isEmpty(appId)) {
                    eld.saveAppId(appId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startInit();
        }
    }

    private void startInit() {
        NetController.getInstance().init();
        System.out.println("Elva init------");
        // Cleared on every init, so a repeated init reports not initialized until onInitialized
        // runs again.
        isElvaServiceInitialized = false;
        // Runs off the calling thread so init returns at once. The advertise id stays unset until
        // this finishes, and stays unset if it throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String advertiseId = AdvertisingIdClient.getAdvertisingIdInfo(ChatServiceActivity.getActivity()).getId();
                    getDeviceInfo().setAdvertiseId(advertiseId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendInitRequest() {
        if (ChatServiceActivity.getActivity() != null) {
            File downloadFile = ChatServiceActivity.getActivity().getExternalFilesDir(null);
            if (downloadFile != null) {
                // For example, an external files dir of /x/files and app id 123 give
                // /x/files/AIHlepSDK/DownloadFiles/123/.
                String xmlPath = downloadFile.toString() +"/AIHlepSDK/DownloadFiles/"+ getInstance().getManufacturerInfo().getAppId()+"/";
                ElvaServiceController.getInstance().getManufacturerInfo().setDownloadFilePath(xmlPath);
                // The XML config is set up only when external storage gave a directory. The
                // request below is sent either way.
                AIBotConfigUtil.initAIBotSupportXMLFile();
            } else {
                getManufacturerInfo().setDownloadFilePath("");
            }

            NetController.getInstance().sendHttpRequest(ChatServiceActivity.getActivity());
        } else {
            System.out.println("Elva sendInitRequest currentActivity null ----");
        }
    }

    public void setOnInitializedCallback(ELvaChatServiceSdk.OnInitializationCallback callback) {
        mOnInitializationCallback = callback;
    }

    /**
     * The initialized flag is set only when a Java callback is registered. The Unity message is
     * sent regardless.
     */
    public void onInitialized() {
        if (mOnInitializationCallback != null) {
            mOnInitializationCallback.onInitialized();
            this.isElvaServiceInitialized = true;
        }
        sendInitDoneUnityMessage();
    }

    public void registerUnityOnInitializedCallback(String callbackObjectName) {
        setUnityCallback(callbackObjectName, "OnAIHelpInitialized");
    }

    public void registerUnityOnMessageArrivedCallback(String callbackObjectName) {
        setUnityCallback(callbackObjectName, "OnAIHelpMessageArrived");
    }

    /**
     * Only the two known method names select a slot; any other name is ignored.
     */
    private void setUnityCallback(String callbackObjectName, String callbackMethodName) {
        if (callbackMethodName.equals("OnAIHelpInitialized")) {
            this.unityInitGameObject = callbackObjectName;
            this.unityInitCallback = callbackMethodName;
        } else if (callbackMethodName.equals("OnAIHelpMessageArrived")) {
            unityMessageArrivedGameObject = callbackObjectName;
            unityMessageArriveCallback = callbackMethodName;
        }
    }

    public void setUnreadMessageFetchUid(String fetchUid) {
        // Unity only. Both the uid and the app id must be non-empty, and the uid is stored in the
        // static field before the task thread starts.
        if (MainLifecycleCallback.isUnity) {
            String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
            if (!CommonUtils.isEmpty(fetchUid) && !CommonUtils.isEmpty(appId)) {
                ElvaServiceController.unityUnreadMessageFetchUid = fetchUid;
                new Thread(new SendFetchMsgTask()).start();
            }
        }
    }

    public void setVIP(String vipId, String vipName, String vipLevel) {
        String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        // Without an app id, nothing is sent and only a log line is printed.
        if (!CommonUtils.isEmpty(appId)) {
            new Thread(new SendSetVIPTask(vipId, vipName, vipLevel, appId)).start();
        } else {
            System.out.println("Elva setVIP appid null");
        }
    }

    private void sendInitDoneUnityMessage() {
        if (MainLifecycleCallback.isUnity) {
            // Fields default to "", so nothing is sent until a game object is registered.
            if (!unityInitGameObject.isEmpty()) {
                UnityPlayer.UnitySendMessage(unityInitGameObject, unityInitCallback, "InitDone");
            }
        }
    }

    public void sendMessageArrivedUnityMessage() {
        if (MainLifecycleCallback.isUnity) {
            if (!unityMessageArrivedGameObject.isEmpty()) {
                UnityPlayer.UnitySendMessage(unityMessageArrivedGameObject, unityMessageArriveCallback, "MessageArrived");
            }
        }
    }

    /**
     * Returns a new empty map only for null input. Otherwise it changes and returns the given map.
     * "hs-custom-metadata" wins over "elva-custom-metadata". Tags come from "elva-tags" when it is
     * non-empty, else from "hs-tags". They are lowercased and comma-joined, so ["VIP","Pay"]
     * becomes "vip,pay". Tag lists must hold only non-null Strings, or toArray or toLowerCase
     * throws.
     */
    public HashMap parseConfigDictionary(HashMap tempParam) {
        HashMap resultData = new HashMap();
        if (tempParam == null) {
            return resultData;
        }
        HashMap customDict = (HashMap) tempParam.get("hs-custom-metadata");
        HashMap metaData = (HashMap) tempParam.get("elva-custom-metadata");
        if (customDict != null) {
            metaData = customDict;
        }
        if (metaData != null) {
            ArrayList hsTags = (ArrayList) metaData.get("hs-tags");
            ArrayList elvaTags = (ArrayList) metaData.get("elva-tags");
            ArrayList targetList = (elvaTags != null && elvaTags.size() != 0) ? elvaTags : hsTags;
            if (targetList != null && targetList.size() > 0) {
                String[] arr = (String[]) targetList.toArray(new String[targetList.size()]);
                StringBuilder tagsString = new StringBuilder();
                for (int index = 0; index < arr.length; index++) {
                    if (index > 0) {
                        tagsString.append(",");
                    }
                    tagsString.append(arr[index].toLowerCase());
                }
                // Overwrites the list under "hs-tags" with the joined string, even when the list
                // came from "elva-tags".
                metaData.put("hs-tags", tagsString.toString());
            }
            // The metadata map is replaced in the input by its JSONObject form under
            // "hs-custom-metadata".
            tempParam.put("hs-custom-metadata", new JSONObject(metaData));

        }
        return tempParam;

    }
    /**
     * Uses the same metadata and tag selection as parseConfigDictionary but leaves the input
     * untouched. It returns only the joined lowercase tags, or "" when there are none.
     */
    public String parseConfigVIPDictionary(HashMap vipDict) {
        String vipString = "";
        if (vipDict == null) {
            return "";
        }
        HashMap customDict = (HashMap) vipDict.get("hs-custom-metadata");
        HashMap metaData = (HashMap) vipDict.get("elva-custom-metadata");
        if (customDict != null) {
            metaData = customDict;
        }

        if (metaData != null) {
            ArrayList hsTags = (ArrayList) metaData.get("hs-tags");
            ArrayList elvaTags = (ArrayList) metaData.get("elva-tags");
            ArrayList targetList = (elvaTags != null && elvaTags.size() != 0) ? elvaTags : hsTags;
            if (targetList != null && targetList.size() > 0) {
                String[] arr = (String[]) targetList.toArray(new String[targetList.size()]);
                StringBuilder tagsString = new StringBuilder();
                for (int index = 0; index < arr.length; index++) {
                    if (index > 0) {
                        tagsString.append(",");
                    }
                    tagsString.append(arr[index].toLowerCase());
                }
                vipString = tagsString.toString();
            }

        }
        return vipString;
    }

    public void sendFcmTokenRequest() {
        NetController.getInstance().SendFcmTokenRequest();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class LazyHolder {
        private static final ElvaServiceController instance = new ElvaServiceController();
    }

    public boolean isEvaluationFlag() {
        return evaluationFlag;
    }

    public void setEvaluationFlag(boolean evaluationFlag) {
        this.evaluationFlag = evaluationFlag;
    }

    public void setStoreReviewFlag(boolean storeReviewFlag){
        this.storeReviewFlag = storeReviewFlag;
    }

    public boolean isStoreReviewNeed(){
        return this.storeReviewFlag;
    }

    public EvaluationInfo getEvaluationInfo() {
        return evaluationInfo;
    }

    public void setEvaluationInfo(EvaluationInfo evaluationInfo) {
        this.evaluationInfo = evaluationInfo;
    }

    public void setIsNotConnected(boolean notConnected) {
        isNotConnected = notConnected;
    }

    public boolean isNotConnected() {
        return isNotConnected;
    }

    /**
     * True only after onInitialized ran with a callback registered, and false again after any later
     * init.
     */
    public boolean getIsElvaServiceInitialized() {
        return this.isElvaServiceInitialized;
    }

    public int getUnReadMsgAmount() {
        return unReadMsgAmount;
    }

    public void setUnReadMsgAmount(int unReadMsgAmount) {
        this.unReadMsgAmount = unReadMsgAmount;
    }

    /**
     * Adds a delta to the current count rather than replacing it.
     */
    public void addUnReadMsgAmount(int unReadMsgAmount) {
        this.unReadMsgAmount += unReadMsgAmount;
    }

    public ManufacturerInfo getManufacturerInfo() {
        return manufacturerInfo;
    }

    public void setManufacturerInfo(ManufacturerInfo info) {
        this.manufacturerInfo = info;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo info) {
        this.deviceInfo = info;
    }

    public void setGameInfo(String gameName) {
        getManufacturerInfo().setGameName(gameName);
    }

    public void setAppId(String gameId) {
        getManufacturerInfo().setAppId(gameId);
    }

    public void setAccelerateDomain(String domain) {
        accelerateDomain = domain;
    }

    public String getAccelerateDomain() {
        return accelerateDomain;
    }

    public void setUserLanguage(String language) {
        ElvaData.getInstance().setUserLanguage(language);
    }

}
