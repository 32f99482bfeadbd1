/*
 * Runs tasks one at a time in submission order; the unbounded queue never rejects, and the lone
 * worker exits after 60 idle seconds.
 */
package com.prinodor.gnms.fuction.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类描述：ping / traceroute 任务的线程池：单个后台线程按提交顺序依次执行，空闲 60 秒后线程退出
 */
public class PingExecutor extends ThreadPoolExecutor {
    public PingExecutor() {
        super(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
