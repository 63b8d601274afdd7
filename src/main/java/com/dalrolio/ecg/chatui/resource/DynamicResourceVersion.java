/*
 * Describes one downloadable resource version: its name, optional user id, URL, version and MD5.
 * It also defines the equality DynamicResourceManager uses to decide whether a saved copy is
 * current.
 */
package com.dalrolio.ecg.chatui.resource;

import android.text.TextUtils;

public class DynamicResourceVersion {

    public DynamicResourceVersion(String name, String url, String version, String md5)
    {
        this(name, null, url, version, md5);

    }
    public DynamicResourceVersion(String name, String userId, String url, String version, String md5) {
        this.name = name;
        this.userId = userId;
        this.url = url;
        this.version = version;
        this.md5 = md5;
    }

    private String name;
    private String userId;
    private String url;
    private String version;
    private String md5;

    public String getName() {
        return name;
    }

    public String getUserId() { return userId;}

    /**
     * The key under which the version is stored. It is the name alone when there is no user id,
     * and otherwise the user id directly followed by the name: user 42 and name emoji give
     * 42emoji.
     */
    public String getKey() {
        if (TextUtils.isEmpty(userId)) return name;

        return userId + name;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Incomplete when any of name, url, version or md5 is null or empty; userId may be missing.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(version)
                || TextUtils.isEmpty(md5);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DynamicResourceVersion)) {
            return false;
        }
        DynamicResourceVersion other = (DynamicResourceVersion) obj;
        return isStringEquals(name, other.name)
                && isStringEquals(userId, other.userId)
                && isStringEquals(url, other.url)
                && isStringEquals(version, other.version)
                && isStringEquals(md5, other.md5);
    }

    @Override
    public int hashCode() {
        // Hashes like Arrays.hashCode over name, url, version and md5. Null and empty both
        // contribute 0, which matches equals treating them alike.
        return arrayHashCode(name, url, version, md5);
    }

    private int arrayHashCode(String... values) {
        if (values == null) {
            return 0;
        }
        int result = 1;

        for (String element : values) {
            result = 31 * result + (element == null ? 0 : element.hashCode());
        }
        return result;
    }

    private boolean isStringEquals(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) {
            return TextUtils.isEmpty(str2);
        } else {
            return str1.equals(str2);
        }
    }
}
