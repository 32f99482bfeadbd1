/*
 * Single-threaded executor with an unbounded FIFO queue, so tasks run strictly one after another.
 */
package com.elvano.analysis.internal.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类描述：单个后台线程，按提交顺序执行；空闲 30 秒后线程退出
 */
public class CustomReportExecutor extends ThreadPoolExecutor {

    public CustomReportExecutor() {
        super(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Needed because keep-alive otherwise applies only above the core size of 1, so the thread
        // would never exit.
        allowCoreThreadTimeOut(true);
    }
}
