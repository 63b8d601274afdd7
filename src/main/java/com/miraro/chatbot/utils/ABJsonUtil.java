/*
 * Two small helpers: one serialises a parameter map with org.json, and the other reads a whole
 * file as UTF-8 text.
 */
package com.miraro.chatbot.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON text of a command's parameters, and the text of a downloaded JSON file.
 */
public class ABJsonUtil {

    public static String getGameInfoJson(Map<String, Object> param) {
        // Values pass through JSONObject's wrapping, so nested maps and collections become JSON
        // objects and arrays.
        return new JSONObject(param).toString();
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String getJsonString(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int n;
            while ((n = in.read(buff)) != -1) {
                out.write(buff, 0, n);
            }
            // The bytes are gathered first and decoded once, so multi-byte UTF-8 characters split
            // across reads stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing or unreadable file gives an empty string rather than an exception, so the
            // result can't be told apart from that of an empty file.
            e.printStackTrace();
            return "";
        }
    }
}
