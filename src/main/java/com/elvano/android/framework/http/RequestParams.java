/*
 * Collects name/value pairs in insertion order; HttpUtils posts them as a form body, and toString
 * renders them as a URL query.
 */
package com.elvano.android.framework.http;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：请求参数，按加入顺序组成表单
 */
public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        // Duplicate names are kept as separate pairs, and null values are allowed here.
        bodyParams.add(new String[]{name, value});
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    /** The form-encoded pairs, as "?a=1&b=2"; "" when there are none. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        try {
            for (String[] pair : bodyParams) {
                // The first pair gets '?' and later ones '&'; e.g. a=1 and b="x y" give
                // ?a=1&b=x+y.
                out.append(out.length() == 0 ? '?' : '&').append(URLEncoder.encode(pair[0], "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
