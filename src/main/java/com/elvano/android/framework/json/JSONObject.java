/*
 * An insertion-ordered map used as a JSON object, with typed getters and its own serializer.
 * getString and toJSONString both go through write, which renders maps and collections
 * recursively, numbers and booleans bare, and any other value as a quoted string.
 */
package com.elvano.android.framework.json;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 类描述：有序的 JSON 对象，值可为 null
 */
public class JSONObject extends LinkedHashMap<String, Object> {

    /** The value as text (objects and arrays as JSON), null when absent. */
    public String getString(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        // For example, a stored list holding 1 and "a" returns [1,"a"] rather than the [1, a] that
        // List.toString would give.
        if (value instanceof Map || value instanceof Collection) {
            return write(value);
        }
        return value.toString();
    }

    public int getIntValue(String key) {
        Object value = get(key);
        // intValue truncates toward zero, so 3.9 gives 3; numeric strings such as " 42 " are
        // trimmed and then parsed.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null || value.toString().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            // Text such as "4.5" or "abc" fails parseInt and surfaces as an unchecked
            // JSONException.
            throw new JSONException("not an int: " + value, e);
        }
    }

    public String toJSONString() {
        return write(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    private static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            // Keys are turned into text with String.valueOf, so a null key is written as "null".
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                quote(out, String.valueOf(entry.getKey()));
                out.append(':');
                write(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) out.append(',');
                first = false;
                write(out, item);
            }
            out.append(']');
        } else if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            out.append(value);
        } else {
            quote(out, value.toString());
        }
    }

    private static void quote(StringBuilder out, String text) {
        // org.json's quote adds the surrounding quotes and escapes quotes, backslashes and control
        // characters.
        out.append(org.json.JSONObject.quote(text));
    }
}
