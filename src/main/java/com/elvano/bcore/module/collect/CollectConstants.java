/*
 * Holds the endpoints, request labels, type codes and module identity for the collect module. The
 * endpoints come in two sets of three, one set per region, and each set covers token fetch,
 * device-id fetch and report.
 */
package com.elvano.bcore.module.collect;

public class CollectConstants {
    public static final String GET_TOKEN_CHINA = "https://api-cn.example/api/get-token/report_device_info";
    public static final String GET_DEVICE_ID_CHINA = "https://api-cn.example/api/get-device-id/report_device_info";
    public static final String REPORT_INFO_CHINA = "https://api-cn.example/api/report/report_device_info";

    public static final String REPORT_INFO_FOREIGN = "https://api-intl.example/api/report/report_device_info";
    public static final String GET_DEVICE_ID_FOREIGN = "https://api-intl.example/api/get-device-id/report_device_info";
    public static final String GET_TOKEN_FOREIGN = "https://api-intl.example/api/get-token/report_device_info";

    /**
     * One label per request kind, matching the three endpoint paths above.
     */
    public static final String COLLECT_REPORT = "Collect-report";
    public static final String COLLECT_GET_TOKEN = "Collect-get-token";
    public static final String COLLECT_GET_DEVICE_ID = "Collect-get-device-id";

    /**
     * Integer codes that tell a report request (1) apart from a device-id request (2).
     */
    public static final int TYPE_REPORT = 1;
    public static final int TYPE_GETID = 2;

    /**
     * 模块名
     */
    public static final String MODULE_NAME = "collectsdk";

    /**
     * 模块版本号
     */
    public static final String MODULE_VERSION = "1.0.7";
}
