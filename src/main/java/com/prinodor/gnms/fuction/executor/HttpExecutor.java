package com.prinodor.gnms.fuction.executor;

/**
 * 类描述：http 探测任务的线程池，与 PingExecutor 相同（单个后台线程），各自独立排队
 */
public class HttpExecutor extends PingExecutor {
}
