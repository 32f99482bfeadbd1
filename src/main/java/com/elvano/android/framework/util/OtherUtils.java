package com.elvano.android.framework.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 类描述：其它工具
 */
public class OtherUtils {

    /** The system WebView's default user agent, else the http.agent property; never null. */
    public static String getUserAgent(Context context) {
        String agent;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            agent = System.getProperty("http.agent");
        }
        return agent == null ? "" : agent;
    }
}
