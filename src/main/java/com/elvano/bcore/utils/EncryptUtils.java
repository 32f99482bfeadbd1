package com.elvano.bcore.utils;

import java.security.MessageDigest;

public class EncryptUtils {

    /** MD5 of the UTF-8 text, lower-case hex. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The project decodes none of its hidden strings: the text is returned as it stands. */
    public static String deBase64fromString(String text) {
        return text;
    }
}
