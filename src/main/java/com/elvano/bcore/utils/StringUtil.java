/*
 * Converts any value to text, giving "" for null instead of "null".
 */
package com.elvano.bcore.utils;

public class StringUtil {
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}
