/*
 * Converts sizes from a design layout into screen pixels. Widths are scaled against a 750-unit
 * design width in portrait and 1600 in landscape, and heights against 1600 and 750. Screen width,
 * screen height and orientation are read once into static fields and reused for the rest of the
 * process, so a later rotation is not picked up.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.content.res.Configuration;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;

public class PXUtils {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * 按屏幕宽度将设计尺寸换算为 px
     */
    public static int getWPX(Context mContext, int num) {
        if(mContext == null){return 0;}
        if(mScreenWidth == 0){
            mScreenWidth = LayoutUtils.getScreenWidth(mContext);
        }
        // Integer math truncates: on a 1080-pixel-wide portrait screen, num 75 gives 1080 * 75 /
        // 750 = 108.
        return (mScreenWidth * num) / getDesignWidth(mContext);
    }

    private static int getDesignWidth(Context mContext) {
        return getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ?
                750 : 1600;
    }

    /**
     * 按屏幕高度将设计尺寸换算为 px
     */
    public static int getHPX(Context mContext, int num) {
        if(mContext == null){return 0;}
        if(mScreenHeight == 0){
            mScreenHeight = LayoutUtils.getScreenHeight(mContext);
        }
        return (mScreenHeight * num) / getDesignHeight(mContext);
    }

    private static int getDesignHeight(Context mContext) {
        return getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT ?
                1600 : 750;
    }

    private static int mScreenWidth;
    private static int mScreenHeight;

    /**
     * @return 布局高度
     */
    public static int getLayoutH(Context mContext) {
        // The layout is 490 of 750 design units tall in landscape and 540 of 1600 in portrait. On
        // a 1920-pixel-tall portrait screen that is 1920 * 540 / 1600 = 648 pixels.
        return PXUtils.getHPX(mContext,getOrientation(mContext) ==
                Configuration.ORIENTATION_LANDSCAPE ? 490 : 540);
    }

    /**
     * @return 布局宽度
     */
    public static int getLayoutW(Context mContext) {
        return PXUtils.getWPX(mContext,getOrientation(mContext) ==
                        Configuration.ORIENTATION_LANDSCAPE
                        ? 830 : 690);
    }

    /**
     * 返回屏幕方向，首次读取后缓存
     *
     * @param mContext 上下文，为空时按横屏处理
     * @return 屏幕方向
     */
    public static int getOrientation(Context mContext) {
        if(mContext == null){
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        // The first read stores the raw configuration value but returns it folded to portrait or
        // landscape, and later calls return the stored value as is. A null context or an exception
        // gives landscape without storing anything.
        if(orientation == Configuration.ORIENTATION_UNDEFINED){
            try {
            Configuration cf = mContext.getResources().getConfiguration(); //获取设置的配置信息
            orientation = cf.orientation;
                return cf.orientation == Configuration.ORIENTATION_PORTRAIT?
                        Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;//方向
            }catch (Exception e){
                return Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }
}
