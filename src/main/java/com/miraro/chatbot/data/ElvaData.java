/*
 * Keeps one process-wide object of small persisted settings for the chat SDK, mostly read and
 * written as string keys through ABSharePreferenceUtil: app id, language, FAQ database keys, chat
 * timestamp and ping results. init must run while ChatServiceActivity has an activity, because it
 * sets up the preference helper and the external-files directory used by the serialized backup
 * map. The device id is looked up in three stores in turn: preferences, system settings and that
 * backup file. When none of them holds a value, a new id is generated and written to all three. A
 * changed language resets the FAQ keys and starts background requests that reload content.
 */
package com.miraro.chatbot.data;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.miraro.chatbot.bot.AIBotManager;
import com.miraro.chatbot.bot.SendSwitchLanRequestTask;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.controller.NetController;
import com.miraro.chatbot.core.handler.SendFaqTaskForm;
import com.miraro.chatbot.net.command.CBReadCommand;
import com.miraro.chatbot.utils.ABMobileUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.ABSharePreferenceUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class ElvaData {

    /**
     * Key of the device id inside the serialized backup map; it is separate from the "suuid"
     * preference key and the "elvaUuid" system setting key.
     */
    private static final String DEVICE_ID = "ELVA_UUID";
    /**
     * File name, inside the dataFileString directory, of the serialized map.
     */
    private static final String backupFileName = "elva_data";
    /**
     * Each ping value is stored under this prefix plus the host name, so host "a" uses key
     * "ping_a".
     */
    private static final String PING_PREFIX = "ping_";
    /**
     * Names the set that records every host passed to setPingValue, which getPingHosts reads back.
     */
    private static final String PING_HOSTS = "ping_hosts";
    private static ElvaData instance;
    /**
     * Directory path ending in a slash, or null until init finds an external files directory;
     * saveData and readData do nothing while it is empty.
     */
    private String dataFileString;
    /**
     * Lazily filled backup map shared by getSysUUID and saveUUID; saveData writes it out whole.
     */
    private HashMap<String, String> hashMap;
    /**
     * Static, so it is shared across the program and does not depend on getInstance or init.
     */
    private static int chatLength = 800;//Default 800 if not set.

    private ElvaData(){

    }

    /**
     * Creates the single instance on the first call; every later call returns the same object, so
     * its fields last for the process.
     */
    public static ElvaData getInstance() {
        if (instance == null) {
            instance = new ElvaData();
        }
        return instance;
    }

    /**
     * Does nothing when no activity is available, which leaves dataFileString null and the file
     * backup off until a later call succeeds.
     */
    public void init() {
        Activity activity = ChatServiceActivity.getActivity();
        if (null != activity) {
            ABSharePreferenceUtil.init(activity);
            dataFileString = getDataFileString(activity);
        }
    }

    private String getDataFileString(Activity activity) {
        // getExternalFilesDir returns null when external storage is unavailable; the null path
        // then disables the file backup.
        File cacheDir = activity.getExternalFilesDir(null);
        if (null == cacheDir) {
            return null;
        }
        return cacheDir.toString()+"/AIHlepSDK/data/";
    }

    public String getSysUUID() {
        // The preference copy is checked first because it needs no activity; checkUUID accepts any
        // non-empty string.
        String uuid = ABSharePreferenceUtil.getSPString("suuid");
        if (checkUUID(uuid)) {
            return uuid;
        }
        // Without an activity the other stores cannot be reached, so the preference value,
        // possibly null or empty, is returned as is and nothing is generated.
        Activity activity = ChatServiceActivity.getActivity();
        if (null != activity) {
            // Reading system settings may throw; a failure is printed and the lookup falls through
            // to the file backup.
            try {
                uuid = Settings.System.getString(
                        activity.getContentResolver(), "elvaUuid");
                if (checkUUID(uuid)) {
                    return uuid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The backup file is read only while the map is still null; a null result from a
            // missing file or a read error is retried on later calls.
            if (null == hashMap) {
                hashMap = readData();
            }
            if (null != hashMap) {
                // An id found in system settings or in the file is returned without being copied
                // into the preferences, so later calls repeat this lookup.
                uuid = hashMap.get(DEVICE_ID);
                if (checkUUID(uuid)) {
                    return uuid;
                }
            }
            // Reached only when all three stores are empty; the new id is saved everywhere before
            // it is returned.
            uuid = generateUUID();
            saveUUID(uuid,activity);
        }
        return uuid;
    }

    /**
     * Writes the id to system settings, preferences and the backup file, in that order; a failed
     * system-settings write is caught so the other two stores still receive the id.
     */
    private void saveUUID(String uuid,Context context) {
        try {
            Settings.System.putString(context.getContentResolver(), "elvaUuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ABSharePreferenceUtil.saveSPString("suuid", uuid);
        if (null == hashMap) {
            hashMap = new HashMap<String, String>();
        }
        hashMap.put(DEVICE_ID, uuid);
        saveData();
    }

    /**
     * Serializes the whole map to the backup file, overwriting it; returns silently when the path
     * is unset, the directory cannot be created, or it is not writable.
     */
    @SuppressWarnings("resource")
	private void saveData() {
        if (CommonUtils.isEmpty(dataFileString)) {
            return;
        }
        File dir = new File(dataFileString);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        if (!dir.canWrite()) {
            return;
        }
        File file = new File(dir, backupFileName);
        ObjectOutputStream objectOutputStream = null;
        try {
            // FileOutputStream truncates any existing file, so each save replaces the earlier map.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(
                    file));
            objectOutputStream.writeObject(hashMap);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (null != objectOutputStream) {
                    objectOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deserializes the backup map; every failure, including an unreadable directory, a missing
     * file or a bad stream, yields null rather than an exception.
     */
    @SuppressWarnings({ "resource", "unchecked" })
	private HashMap<String, String> readData() {
        if (CommonUtils.isEmpty(dataFileString)) {
            return null;
        }
        HashMap<String, String> map = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            File dir = new File(dataFileString);
            if (!dir.canRead()) {
                return null;
            }
            File file = new File(dir, backupFileName);
            if (!file.exists()) {
                return null;
            }
            fileInputStream = new FileInputStream(file);
            // The resolveClass override admits only HashMap and String class descriptors; any
            // other class in the stream raises InvalidClassException, which the catch below turns
            // into a null result.
            objectInputStream = new ObjectInputStream(fileInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
            map = (HashMap<String, String>) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (null != objectInputStream) {
                    objectInputStream.close();
                }
                if (null != fileInputStream) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    // save language
    public void setUserLanguage(String language) {
        // Null or empty input is ignored, leaving both the in-memory and stored language
        // unchanged.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // User info is updated on every call, but the reset runs only when the value differs from
        // the stored userLanguage: with "en" stored, calling with "fr" clears the bot text, sets
        // all three FAQ keys to "0" and starts both tasks, while a second "fr" call only updates
        // user info.
        ElvaServiceController.getInstance().getUserInfo()
                .setLanguage(language);
        if (!CommonUtils.isSame(language, getLanguage())) {
            setLanguage(language);
            ABMqttUtil.setMsgbot("");
            ABMqttUtil.setUseLocalWelcomeText(false);
            AIBotManager.isInitLocalData = false;
            clearFaqDbKey();
            clearFaqYYDbKey();
            clearFaqDbKeyForm();
            // Both tasks run on new threads that are not waited for, so the method returns before
            // the server requests finish.
            SendSwitchLanRequestTask task = new SendSwitchLanRequestTask();
            new Thread(task).start();
            SendFaqTaskForm sendFaqTaskForm = new SendFaqTaskForm();
            new Thread(sendFaqTaskForm).start();
        }
    }

    // get language
    public String getUserLanguage() {
        // Priority is the in-memory user language, then the stored userLanguage, then the device
        // locale, each normalised by getDefaultForServerLanguage; only the last two write the
        // result back into user info.
        String language = ElvaServiceController.getInstance().getUserInfo()
                .getLanguage();
        if (!TextUtils.isEmpty(language)) {
            return ABMobileUtil.getDefaultForServerLanguage(language);
        } else {
            String lan = getLanguage();
            if (TextUtils.isEmpty(lan)) {
                // The locale-derived value is cached in user info but not stored as userLanguage,
                // so a new process takes this branch again.
                lan = ABMobileUtil.getDefaultForServerLanguage(Locale.getDefault().toString());
                ElvaServiceController.getInstance().getUserInfo()
                        .setLanguage(lan);
                // localLanguage records the last locale-derived language; the FAQ keys are reset
                // only when that changes, for example when the device locale moves from "en" to
                // "de".
                if (!CommonUtils.isSame(lan, getLocalLanguage())) {
                    setLocalLanguage(lan);
                    clearFaqDbKey();
                    clearFaqYYDbKey();
                    clearFaqDbKeyForm();
                }
            }else{
                lan = ABMobileUtil.getDefaultForServerLanguage(lan);
                ElvaServiceController.getInstance().getUserInfo()
                        .setLanguage(lan);
            }
            return lan;
        }
    }

    //gm chat timestamp
    public long getGMChatTimestamp(){
    	// Returns 0 when nothing is stored; a stored string that is not a number makes
    	// Long.parseLong throw NumberFormatException.
    	String timeStamp = ABSharePreferenceUtil.getSPString("gm_chat_time_stamp");
    	if(!TextUtils.isEmpty(timeStamp)){
    		return Long.parseLong(timeStamp);
    	}
    	return 0;
    }

	public void setGMChatTimeStamp(String timeStamp) {
		String chatTimeStamp = ABSharePreferenceUtil.getSPString("gm_chat_time_stamp");
		// An unchanged timestamp returns early, so the read command is sent once for each new
		// value.
		if(!TextUtils.isEmpty(chatTimeStamp) && chatTimeStamp.equals(timeStamp)){
			return;
		}
		ABSharePreferenceUtil.saveSPString("gm_chat_time_stamp", timeStamp);
		// The new value is stored before the request is sent, so the check above suppresses
		// repeats even if sending fails.
		CBReadCommand command = new CBReadCommand(timeStamp);
		NetController.getInstance().sendClientRequest(command);
	}

    /**
     * Rejects only null or empty strings; the format is not checked.
     */
    private boolean checkUUID(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        return true;
    }

    private String generateUUID() {
        UUID uuid = UUID.randomUUID();
        // Removing the hyphens from the 36-character form leaves a 32-character hex string.
        return uuid.toString().replaceAll("-", "");
    }

    // save APPID
    public void saveAppId(String appId) {
        ABSharePreferenceUtil.saveSPString("appId", appId);
    }


    // get APPID
    public String getAppId() {
        return ABSharePreferenceUtil.getSPString("appId");
    }


    //save faqDbKey
    public void setFaqDbKey(String faqDbKey) {
        ABSharePreferenceUtil.saveSPString("faqDbKey", faqDbKey);
    }

    // get faqDbKey
    public String getFaqDbKey() {
        return ABSharePreferenceUtil.getSPStringZero("faqDbKey");
    }

    //save faqDbKeyForm
    public void setFaqDbKeyForm(String faqDbKey) {
        ABSharePreferenceUtil.saveSPString("faqDbKeyForm", faqDbKey);
    }

    // get faqDbKeyForm
    public String getFaqDbKeyForm() {
        return ABSharePreferenceUtil.getSPStringZero("faqDbKeyForm");
    }

    //save faqYYDbKey
    public void setFaqYYDbKey(String faqDbKey) {
        ABSharePreferenceUtil.saveSPString("faqYYDbKey", faqDbKey);
    }

    // get faqYYDbKey
    public String getFaqYYDbKey() {
        return ABSharePreferenceUtil.getSPStringZero("faqYYDbKey");
    }

    /**
     * The clear methods store "0" instead of removing the key; both language methods call all
     * three together after a language change.
     */
    public void clearFaqDbKey(){
        ABSharePreferenceUtil.saveSPString("faqDbKey","0");
    }

    public void clearFaqYYDbKey(){
        ABSharePreferenceUtil.saveSPString("faqYYDbKey","0");
    }

    public void clearFaqDbKeyForm(){
        ABSharePreferenceUtil.saveSPString("faqDbKeyForm","0");
    }

    //save language
    public void setLanguage(String language) {
        ABSharePreferenceUtil.saveSPString("userLanguage", language);
    }

    // get language
    public String getLanguage() {
        return ABSharePreferenceUtil.getSPString("userLanguage");
    }

    private void setLocalLanguage(String language) {
        ABSharePreferenceUtil.saveSPString("localLanguage", language);
    }

    private String getLocalLanguage() {
        return ABSharePreferenceUtil.getSPString("localLanguage");
    }
    
    //setPingValue
    public void setPingValue(String host,String value){
        // The value goes under the prefixed key, and the host is then registered in the PING_HOSTS
        // set so that getPingHosts can list it.
        ABSharePreferenceUtil.saveSPString(PING_PREFIX + host, value);
        ABSharePreferenceUtil.saveSetListString(host, PING_HOSTS);
    }
    
    //getPingHost
    public Set<String> getPingHosts(){
        return ABSharePreferenceUtil.getSetListString(PING_HOSTS);
    }
    
    //getPingValue
    public String getPingValue(String host){
        return ABSharePreferenceUtil.getSPString(PING_PREFIX+host);
    }

    //set chat length
    public static void setChatLength(int length){
        // Any int is accepted, including zero or a negative value; it replaces the default of 800
        // for the rest of the process.
        chatLength = length;
    }

    //return chat length.
    public static int getChatLength(){
        return chatLength;
    }
}
