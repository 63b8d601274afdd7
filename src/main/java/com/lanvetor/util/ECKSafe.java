/*
 * Reads typed values out of untyped maps and returns null or 0, not an exception, when the map,
 * the key or the value is missing or of another kind. Integer reads go through longForMapKey, so
 * text and numbers are handled the same way.
 */
package com.lanvetor.util;

import java.util.Map;

/**
 * Null-safe reads from the maps that server JSON is parsed into (numbers may arrive as Double or
 * as text).
 */
public class ECKSafe {

    /**
     * A whole Double is printed without its fraction, so 12.0 gives "12" while 12.5 gives "12.5";
     * any other value is printed as String.valueOf gives it.
     */
    public static String stringForMapKey(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    public static int intForMapKey(Map map, String key) {
        // The long is narrowed, so values outside the int range wrap.
        return (int) longForMapKey(map, key);
    }

    public static long longForMapKey(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            // Numbers are truncated toward zero, so 3.9 gives 3.
            return ((Number) value).longValue();
        }
        try {
            // Text goes through parseDouble, so "42.7" gives 42; text that is no number gives 0.
            return value == null ? 0 : (long) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Map<String, Object> mapForMapKey(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        // Any value that is not a Map gives null.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }
}
