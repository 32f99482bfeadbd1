/*
 * Unchecked exception the JSON helpers throw, keeping the original cause.
 */
package com.elvano.android.framework.json;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
