/*
 * Reads the Google advertising id by binding to the Play services id service and making one raw
 * Binder call, with no client library. getGoogleAdId checks the thread, confirms the service
 * resolves, binds, then waits up to 10 seconds for the binder to arrive in a queue. It sends a
 * single transaction and unbinds whatever happens. The caller is blocked for the whole exchange,
 * which is why Tools.getGoogleAdId runs it on its executor.
 */
package com.elvano.analysis.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 类描述：通过绑定 Google Play 服务的广告 id 服务读取 Google 广告 id（阻塞，不可在主线程调用）
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * 服务不存在、绑定失败或 10 秒内未连上时抛出异常
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // Connection callbacks are delivered on the main thread, so blocking that thread in poll
        // would mean the binder never arrives; failing fast avoids that.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage("com.google.android.gms");
        // A null resolve means no such service exists on the device, so the method fails before
        // trying to bind.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("Google Play services not available");
        }
        // Capacity 1 keeps the first binder; offer drops any later one without blocking the
        // main-thread callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services bind failed");
        }
        try {
            // Null after 10 seconds means no connection; the outer finally still unbinds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services connection timed out");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The remote side checks this token against its own interface name before it
                // handles the call.
                data.writeInterfaceToken(DESCRIPTOR);
                // 1 = getId
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the service reported, so a failed call never returns a
                // garbage string.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs on every path after a successful bind, including timeout and transact failure,
            // so the connection is never left open.
            context.unbindService(connection);
        }
    }
}
