/*
 * Tracks the installed skin package. Its UI version, MD5 and URL are stored in the
 * skin_version_file SharedPreferences, and the file itself is named by its MD5 inside the skin
 * library's skin directory. checkSkin says whether a server SkinInfo matches the saved one and
 * whether the file on disk hashes to that MD5. saveSkinInfo records a new skin once its file
 * verifies, and getSkinPath resolves the saved skin's file for the loader.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import skin.support.utils.SkinFileUtils;

@Deprecated
public class SkinHelper {

    private static final String FILE_NAME = "skin_version_file";

    private static final String SKIN_VERSION = "skin_version";
    private static final String SKIN_MD5 = "skin_md5";
    private static final String SKIN_URL = "skin_url";

    /**
     * Missing preferences come back as empty strings, so when nothing is saved getSkinFile sees an
     * empty MD5 and this returns null.
     */
    public static String getSkinPath(Context context) {
        SkinInfo skinInfo = getSkinInfo(context);
        return getSkinFile(context, skinInfo);
    }

    public static String getSkinFile(Context context, SkinInfo skinInfo) {
        if (skinInfo == null || TextUtils.isEmpty(skinInfo.getMd5())) {
            return null;
        }
        String skinDir = SkinFileUtils.getSkinDir(context);
        if (TextUtils.isEmpty(skinDir)) {
            return null;
        }
        String skinFile = skinDir + File.separator + skinInfo.getMd5();
        // Rejects an MD5 that would resolve outside the skin directory after canonicalization,
        // such as one containing .. or a separator.
        if (!isInsideDir(new File(skinDir), new File(skinFile))) {
            return null;
        }
        return skinFile;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when the given info matches the saved UI version and MD5 and the file passes the
     * MD5 check. A null argument never matches, because getSkinInfo never returns null.
     */
    public static boolean checkSkin(Context context, SkinInfo skinInfo) {
        SkinInfo currentSkinInfo = getSkinInfo(context);
        if (!isSameSkin(skinInfo, currentSkinInfo)) {
            return false;
        }
        return checkSkinFile(context, skinInfo);
    }

    public static void saveSkinInfo(Context context, SkinInfo skinInfo) {
        if (context == null || skinInfo == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SKIN_VERSION, skinInfo.getUiVersion());
        editor.putString(SKIN_MD5, skinInfo.getMd5());
        editor.putString(SKIN_URL, skinInfo.getUrl());
        editor.apply();
    }

    /**
     * Ignores the saved preferences and only checks that the file named by skinInfo's MD5 exists
     * and hashes to that MD5; skinInfo must be non-null.
     */
    static boolean checkSkinFile(Context context, SkinInfo skinInfo) {
        String skinDir = SkinFileUtils.getSkinDir(context);
        if (TextUtils.isEmpty(skinDir)) {
            return false;
        }
        File skinFile = new File(skinDir, skinInfo.getMd5());
        if (!isInsideDir(new File(skinDir), skinFile)) {
            return false;
        }
        return checkFileMd5(skinFile, skinInfo.getMd5());
    }

    private static boolean isSameSkin(SkinInfo info1, SkinInfo info2) {
        if (info1 == null) {
            return info2 == null;
        } else if (info2 == null) {
            return false;
        }
        // Both the MD5 and the UI version must match. The URL is ignored, so a changed download
        // location alone does not count as a different skin.
        return isSame(info1.getMd5(), info2.getMd5()) && isSame(info1.getUiVersion(), info2.getUiVersion());
    }

    private static SkinInfo getSkinInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SkinInfo skinInfo = new SkinInfo();
        skinInfo.setUiVersion(sharedPreferences.getString(SKIN_VERSION, ""));
        skinInfo.setUrl(sharedPreferences.getString(SKIN_URL, ""));
        skinInfo.setMd5(sharedPreferences.getString(SKIN_MD5, ""));
        return skinInfo;
    }

    private static boolean checkFileMd5(final File file, final String md5) {
        if (file == null || !file.exists()) {
            return false;
        } else if (TextUtils.isEmpty(md5)) {
            return false;
        }
        // The comparison is case-sensitive against lowercase hex, so an MD5 given in uppercase
        // never matches.
        return md5.equals(getMd5ByFile(file));
    }

    private static String getMd5ByFile(File file) {

        String value = null;

        FileInputStream in = null;

        try {

            in = new FileInputStream(file);

            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(byteBuffer);

            BigInteger bi = new BigInteger(1, md5.digest());

            // The digest is read as a positive BigInteger and printed as 32 lowercase hex digits.
            // Zero-padding keeps leading zero bytes, so a digest starting with byte 0x0a still
            // begins with 0a.
            value = String.format("%032x", bi);

        } catch (Exception e) {

            // Any failure is swallowed and leaves value null, which checkFileMd5 treats as a
            // mismatch.
            e.printStackTrace();

        } finally {

            if (null != in) {

                try {

                    in.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        return value;

    }

    private static boolean isSame(String s1, String s2) {
        if (TextUtils.isEmpty(s1)) {
            return TextUtils.isEmpty(s2);
        } else {
            return s1.equals(s2);
        }
    }

    private static File[] orderByDate(String filePath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            public boolean equals(Object obj) {
                return true;
            }

        });
        return files;
    }
}
