/*
 * Wraps a JSONObject with lookups that return null, or an empty list for arrays, instead of
 * throwing when a key is missing or holds the wrong type. Nested objects and array elements come
 * back wrapped in this same class.
 */
package com.miraro.chatbot.core.mqtt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {
    private JSONObject jsonObject;

    public ResponseData(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean containsKey(String key) {
        try {
            // Any exception, including one from a null wrapped object, reads as absent, so every
            // getter then returns null or an empty list.
            return jsonObject.has(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getUtfString(String key) {
        if (!containsKey(key)) {
            return null;
        }

        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Integer getInt(String key) {
        if (!containsKey(key)) {
            return null;
        }

        try {
            // A present key whose value cannot be read as an int also gives null, after the
            // exception is printed.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Long getLong(String key) {
        if (!containsKey(key)) {
            return null;
        }

        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    public ResponseData getJsonObject(String key) {
        if (!containsKey(key)) {
            return null;
        }

        try {
            JSONObject object = jsonObject.getJSONObject(key);
            return new ResponseData(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Never returns null. A value that is not an array gives an empty list; an element that is not
     * an object stops the loop and keeps what was read, e.g. [{a:1},{b:2},5] yields two entries.
     */
    public List<ResponseData> getJsonArray(String key) {
        List<ResponseData> list = new ArrayList<>();
        if (!containsKey(key)) {
            return list;
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(new ResponseData(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
}
