/*
 * Parses JSON text with org.json and rebuilds it into the framework's own types: objects become
 * JSONObject maps, arrays become ArrayLists, and JSON null becomes Java null.
 */
package com.elvano.android.framework;

import com.elvano.android.framework.json.JSONException;
import com.elvano.android.framework.json.JSONObject;

import org.json.JSONArray;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {

    /** Parses JSON object text; null gives null, bad text throws JSONException. */
    public static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The cast holds because the org.json.JSONObject constructor accepts only object text;
            // a top-level array throws and is rethrown as JSONException.
            return (JSONObject) convert(new org.json.JSONObject(new JSONTokener(text)));
        } catch (org.json.JSONException e) {
            throw new JSONException("bad json: " + text, e);
        }
    }

    private static Object convert(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject result = new JSONObject();
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, convert(source.get(key)));
            }
            return result;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < source.length(); i++) {
                result.add(convert(source.get(i)));
            }
            return result;
        }
        // Strings, numbers and booleans pass through unchanged, and the NULL sentinel becomes
        // null, e.g. {"a":null} yields a map holding key a with value null.
        return value == org.json.JSONObject.NULL ? null : value;
    }
}
