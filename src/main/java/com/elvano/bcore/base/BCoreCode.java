package com.elvano.bcore.base;

/**
 * 类描述：模块回调码
 */
public class BCoreCode {
    /** 获取客户端 IP 信息失败 */
    public static final int TOOLS_IPINFO_FAILURE = -2001;
}
