package com.elvano.analysis.internal.executor;

/**
 * 类描述：网络探针用的后台线程，与自定义上报分开排队
 */
public class NetworkExecutor extends CustomReportExecutor {
}
