/*
 * Reads screen size in pixels from the display metrics and converts dp to pixels.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import android.content.Context;

/**
 * 类描述：屏幕尺寸与 dp 换算
 */
public class LayoutUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5
        // px, where plain truncation would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
