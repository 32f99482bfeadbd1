/*
 * Lets an activity's window draw into the display cutout area and run full screen. The work
 * happens only on Android 9 (API 28) and later; earlier versions are left as they are. The
 * Activity overload passes its window to the Window overload.
 */
package com.mellerel.bcore.platform.internal.common.screenutil;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 类描述：刘海屏适配，内容铺进刘海区域并全屏（API 28 起）
 */
public class NotchScreenManager {

    private static final NotchScreenManager mInstance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return mInstance;
    }

    public void setDisplayInNotch(Activity activity) {
        setDisplayInNotch(activity.getWindow());
    }

    public void setDisplayInNotch(Window window) {
        // Below API 28 the cutout mode field does not exist, so the method changes nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content extend into the cutout on the short screen edges, both
            // portrait and landscape.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            View decorView = window.getDecorView();
            // Content is laid out behind the status bar area. FLAG_FULLSCREEN then hides the
            // status bar itself.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
