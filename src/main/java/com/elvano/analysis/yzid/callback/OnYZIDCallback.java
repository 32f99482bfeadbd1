/*
 * Single-method callback interface that receives an id string.
 */
package com.elvano.analysis.yzid.callback;

/**
 * 类描述：返回游族 ID
 */
public interface OnYZIDCallback {
    void callback(String yzid);
}
