/*
 * Caches the battery percentage from battery broadcasts in a volatile static, so any thread reads
 * the latest value through getBattery.
 */
package com.elvano.analysis.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 类描述：电量广播，保存最近一次的电量百分比，供 Tools.getBattery() 读取；未收到广播时为 ""
 */
public class BatteryReceiver extends BroadcastReceiver {
    private static volatile String battery = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 37 with scale 50 gives 37*100/50 = 74 by integer division. A missing
        // level (-1) or a scale of 0 leaves the previous value in place.
        if (level >= 0 && scale > 0) {
            battery = String.valueOf(level * 100 / scale);
        }
    }

    public static String getBattery() {
        return battery;
    }
}
