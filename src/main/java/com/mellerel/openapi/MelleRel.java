/*
 * Exposes the module manager singleton as a static field, for the game to pass its activity
 * lifecycle calls to.
 */
package com.mellerel.openapi;

import com.elvano.bcore.base.BCoreModuleManager;

/**
 * 类描述：游戏 Activity 生命周期入口，转交模块管理器
 */
public class MelleRel {
    public static final BCoreModuleManager lifecycle = BCoreModuleManager.getInstance();
}
