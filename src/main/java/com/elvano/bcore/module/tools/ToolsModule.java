/*
 * Registers the tools module under the name "tools" with version "1.0.0". callFunction logs the
 * action and forwards it by name to the public ToolsHandler method that takes a Map. It returns
 * null when no such method exists or the call throws.
 */
package com.elvano.bcore.module.tools;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

/**
 * 类描述：工具模块，设备与应用信息、语言、提示框、剪贴板、亮度、本地存储、商店评分等，逻辑在 ToolsHandler
 */
public class ToolsModule extends BCoreModule {

    public static final String MODULE_NAME = "tools";
    public static final String MODULE_VERSION = "1.0.0";

    /**
     * Holder class: the JVM creates the singleton once, on the first getInstance() call.
     */
    private static class InstanceImpl {
        private static final ToolsModule mInstance = new ToolsModule();
    }

    private ToolsModule() {
    }

    public static final ToolsModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public Object callFunction(String actionName, Map<String, Object> params) {
        BCoreLog.d("tools callFunction: " + actionName);
        return ClassUtils.invoke(ToolsHandler.getInstance(), getModuleName(), actionName, params);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getModuleVersion() {
        return MODULE_VERSION;
    }
}
