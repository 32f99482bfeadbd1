package com.elvano.bcore.utils;

import com.elvano.analysis.internal.DeviceInfo;

public class EncryptUtils {

    /** MD5 of the UTF-8 text, lower-case hex. */
    public static String MD5(String text) {
        return DeviceInfo.getInstance().md5Decode32(text);
    }

    /** The project decodes none of its hidden strings: the text is returned as it stands. */
    public static String deBase64fromString(String text) {
        return text;
    }
}
