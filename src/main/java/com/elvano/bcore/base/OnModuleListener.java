/*
 * Callback receiving a module name, an action and a JSON string.
 */
package com.elvano.bcore.base;

/**
 * 类描述：模块结果回调
 */
public interface OnModuleListener {
    void onModule(String module, String action, String json);
}
