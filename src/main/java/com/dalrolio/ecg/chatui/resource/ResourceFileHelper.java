/*
 * Static helpers for files under the app's private files folder. One returns the resource folder,
 * creating it when needed; the other compares a file's MD5 with an expected hex string.
 */
package com.dalrolio.ecg.chatui.resource;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files of the dynamic resources (skins and language packs): their folder and their md5 check.
 */
public class ResourceFileHelper {
    private static final String DYNAMIC_RESOURCE_DIR = "dynamic_resources";

    /**
     * True when the file exists and its md5 (lower-case hex) equals the given one, case ignored.
     */
    public static boolean checkFileMd5(String path, String md5) {
        // Empty arguments, or a path that is a folder or missing, give false before any reading.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5) || !new File(path).isFile()) {
            return false;
        }
        // getFileMd5 returns null on any failure, and equalsIgnoreCase(null) is false, so a
        // failure counts as a mismatch.
        return md5.equalsIgnoreCase(getFileMd5(path));
    }

    public static String getDynamicResourceDir(Context context) {
        File dir = new File(context.getFilesDir(), DYNAMIC_RESOURCE_DIR);
        // Returns null when the folder is missing and cannot be created; an existing folder is
        // used as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    private static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            // Reads in 8 KB chunks, so a large file is never held in memory whole.
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes two hex digits per byte with a leading zero, so 0x0a becomes "0a" and the
                // 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
