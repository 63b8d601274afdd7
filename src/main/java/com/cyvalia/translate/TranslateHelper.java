/*
 * Compares language tags, mainly the current game user's language against a target, and provides
 * MD5 hex helpers. isSameLang first tries a case-insensitive exact match, then treats the listed
 * Simplified Chinese spellings as one language and the listed Traditional ones as another. A null
 * or empty tag on either side never matches.
 */
package com.cyvalia.translate;

import android.text.TextUtils;

import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TranslateHelper {
    /**
     * Returns null when there is no current user item or its language is empty; isSameGameLang
     * then returns false.
     */
    public static String getGameLang() {
        ECKUserItem item = ECKUserManager.getInstance().getCurrentUserItem();
        if (item != null && !TextUtils.isEmpty(item.getUserInfo().userLanguage)) {
            return item.getUserInfo().userLanguage;
        }
        return null;
    }

    public static boolean isSameGameLang(String target) {
        return isSameLang(getGameLang(), target);
    }

    /**
     * For example, "zh_cn" and "zh-Hans" differ as strings but both pass isZhCN, so the result is
     * true; "zh-CN" and "zh-TW" fall into different groups and give false.
     */
    public static boolean isSameLang(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        if (source.equalsIgnoreCase(target)) {
            return true;
        }
        if (isSameZhLang(source, target)) {
            return true;
        }
        return false;
    }

    private static boolean isSameZhLang(String source, String target) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        if (isZhCN(source) && isZhCN(target)) {
            return true;
        }
        return isZhTW(source) && isZhTW(target);
    }

    /**
     * Only the exact listed tags match, ignoring case, so a longer tag such as "zh-Hans-CN" is not
     * recognized.
     */
    private static boolean isZhCN(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        if ("zh-CN".equalsIgnoreCase(lang)
                || "zh_CN".equalsIgnoreCase(lang)
                || "zh-Hans".equalsIgnoreCase(lang)
                || "zh-CHS".equalsIgnoreCase(lang)) {
            return true;
        }
        return false;
    }

    private static boolean isZhTW(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        if ("zh-TW".equalsIgnoreCase(lang)
                || "zh_TW".equalsIgnoreCase(lang)
                || "zh-Hant".equalsIgnoreCase(lang)
                || "zh-CHT".equalsIgnoreCase(lang)) {
            return true;
        }
        return false;
    }

    /**
     * The three digest helpers all return 32-character lowercase hex strings. getMD5Str hashes the
     * UTF-8 bytes, while getMD5Str2 and stringMD5 call getBytes() with no argument and so use the
     * platform default charset.
     */
    public static class MD5 {

        public static String getMD5Str(String message) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(message.getBytes("UTF-8"));
                byte[] byteArray = messageDigest.digest();
                StringBuffer md5Buffer = new StringBuffer();
                for (int i = 0; i < byteArray.length; i++) {
                    // Masking with 0xFF widens the byte without sign extension. A single hex digit
                    // gets a leading zero, so byte 0x0A gives "a" and is padded to "0a", which
                    // keeps the result at 32 characters.
                    if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                        md5Buffer.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                    else
                        md5Buffer.append(Integer.toHexString(0xFF & byteArray[i]));
                }
                return md5Buffer.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (UnsupportedEncodingException u) {
                throw new RuntimeException(u);
            }
        }

        public static String getMD5Str2(String message) {
            String md5 = "";
            try {
                //创建一个提供信息摘要算法的对象，初始化为md5算法对象
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");

                //计算后获得字节数组
                messageDigest.reset();
                messageDigest.update(message.getBytes());
                byte[] bytes = messageDigest.digest();

                //把数组每一字节（一个字节占八位）换成16进制连成md5字符串
                BigInteger bigInteger = new BigInteger(1, bytes);
                // Signum 1 makes the digest a positive number, and %032x restores the leading
                // zeros BigInteger drops, so a digest starting with 0x00 still yields 32
                // characters.
                md5 = String.format("%032x", bigInteger);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Stays an empty string if MD5 is unavailable.
            return md5;
        }

        public static String stringMD5(String input) {
            try {
                // 拿到一个MD5转换器(如果想要SHA1参数换成”SHA1”)
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(input.getBytes());
                byte[] result = messageDigest.digest();
                return byteArrayToHex(result);
            } catch (NoSuchAlgorithmException e) {
                // Returns null when MD5 is unavailable, where getMD5Str throws instead.
                return null;
            }

        }

        // 可选--加密后的字串是一个byte[]数组,这里转换为16进制字符串
        public static String byteArrayToHex(byte[] byteArray) {
            // 首先初始化一个字符数组，用来存放每个16进制字符
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            // new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符（2的8次方等于16的2次方））
            char[] resultCharArray = new char[byteArray.length * 2];
            // 遍历字节数组，通过位运算（位运算效率高），转换成字符放到字符数组中去
            int index = 0;
            for (byte b : byteArray) {
                // b is promoted to int with sign extension, so both & 0xf masks are needed. For b
                // = -1, b >>> 4 is 0x0FFFFFFF, and masking gives 15 for each half, so the pair
                // reads "FF" and becomes "ff" after toLowerCase.
                resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
                resultCharArray[index++] = hexDigits[b & 0xf];
            }
            // 字符数组组合成字符串返回
            return new String(resultCharArray).toLowerCase();
        }
    }
}
