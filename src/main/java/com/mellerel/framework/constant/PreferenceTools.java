package com.mellerel.framework.constant;

import com.prinodor.gnms.fuction.utils.SharePreferenceTools;

/**
 * 类描述：SharePreference 存取（getString 无值时为 ""，saveString），与 SharePreferenceTools 同一实现
 */
public class PreferenceTools extends SharePreferenceTools {
}
