/*
 * Downloads run synchronously on the calling thread. download opens an HTTP connection, writes to
 * a .part file, renames it into place, and reports through the MQTT client's Callback. Local and
 * remote paths are built from ManufacturerInfo's download folder and ElvaData's user language, so
 * a different language points to a different folder. The deleteOld methods prune a folder down to
 * the named files.
 */
package com.miraro.chatbot.utils;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.data.ElvaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fusesource.mqtt.client.Callback;

/**
 * Fetches the FAQ, OP FAQ and AIML files the server names from its CDN into the download folder:
 * FAQs to json/faq/&lt;language&gt;/, OP FAQs to json/faqop/&lt;language&gt;/ (the same paths below the
 * CDN address), AIML files (CDN aiml/) to the folder itself, where the bot loads them. A file that
 * is already there is not fetched again. The callback runs on the calling thread.
 */
public class ABDownloadUtil {

    /**
     * The local name of a story or FAQ AIML file, "" for no file.
     */
    public static String getSWFileName(String fileName, boolean isStory) {
        if (CommonUtils.isEmpty(fileName)) {
            return "";
        }
        // For example, abc.aiml becomes story_abc.aiml or faq_abc.aiml, so story and FAQ files can
        // share one folder without their names clashing.
        return (isStory ? "story_" : "faq_") + fileName;
    }

    public static void isDownloadFaqFile(String url, String fileName, Callback<Void> callback) {
        // The same relative path serves as the URL suffix and the local subfolder. With language
        // en, the URL is url/json/faq/en/ followed by the file name.
        String path = "json/faq/" + ElvaData.getInstance().getUserLanguage() + "/";
        download(url + "/" + path + fileName, new File(getDownloadFilePath() + path, fileName), callback);
    }

    public static void isDownloadFaqOPFile(String url, String fileName, Callback<Void> callback) {
        String path = "json/faqop/" + ElvaData.getInstance().getUserLanguage() + "/";
        download(url + "/" + path + fileName, new File(getDownloadFilePath() + path, fileName), callback);
    }

    /**
     * Fetches the story file or else the FAQ file, and saves it as localAimlFileName.
     */
    public static void isDownloadAimlFile(String url, String storyFileName, String faqFileName,
                                          String localAimlFileName, Callback<Void> callback) {
        // An empty storyFileName falls back to the FAQ file. The remote name can differ from the
        // local name, which the caller passes in.
        String remote = CommonUtils.isEmpty(storyFileName) ? faqFileName : storyFileName;
        download(url + "/aiml/" + remote, new File(getDownloadFilePath(), localAimlFileName), callback);
    }

    public static void deleteOldFaqFile(String fileName) {
        // Only one name is kept here; the empty second name matches no file.
        deleteOthers(new File(getDownloadFilePath() + "json/faq/" + ElvaData.getInstance().getUserLanguage()), fileName, "");
    }

    public static void deleteOldFaqOPFile(String fileName) {
        deleteOthers(new File(getDownloadFilePath() + "json/faqop/" + ElvaData.getInstance().getUserLanguage()), fileName, "");
    }

    public static void deleteOldAimlFile(String storyAimlName, String faqAimlName) {
        // Works on the download folder itself. The json subfolders survive because deleteOthers
        // skips directories.
        deleteOthers(new File(getDownloadFilePath()), storyAimlName, faqAimlName);
    }

    private static String getDownloadFilePath() {
        return ElvaServiceController.getInstance().getManufacturerInfo().getDownloadFilePath();
    }

    /**
     * Deletes the files of dir (not its folders) other than the two kept.
     */
    private static void deleteOthers(File dir, String keep, String keep2) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !file.getName().equals(keep) && !file.getName().equals(keep2)
                    && !file.getName().endsWith(".xml")) {
                // The result of delete is ignored, so a file that can't be removed simply stays.
                file.delete();
            }
        }
    }

    private static void download(String url, File target, Callback<Void> callback) {
        // An existing file counts as done without any check of its content or age, so a remote
        // file that changes under the same name is not fetched again.
        if (target.isFile()) {
            callback.onSuccess(null);
            return;
        }
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The limit is ten seconds for connecting and ten seconds for each read wait.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any final status other than 200 is treated as a failure and goes to onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Elva download " + url + " : " + connection.getResponseCode());
            }
            // Bytes go to a sibling .part file first, so the target appears only when it is
            // complete, and a cut-off download never passes the isFile check above.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buff = new byte[4096];
                int n;
                while ((n = in.read(buff)) != -1) {
                    out.write(buff, 0, n);
                }
            }
            // A failed rename is reported as a failure and leaves the .part file behind.
            if (!part.renameTo(target)) {
                throw new Exception("Elva download: can't write " + target);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure calls onFailure and returns before onSuccess; the finally block still
            // disconnects.
            callback.onFailure(e);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after a full download and a successful rename.
        callback.onSuccess(null);
    }
}
