/*
 * GradientDrawable whose corner radius and stroke are set at construction; the fill colour is left
 * for callers to set.
 */
package com.mellerel.framework.constant;

import android.graphics.drawable.GradientDrawable;

/**
 * 类描述：圆角描边背景
 */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(int radius, int stroke, int strokeColor) {
        setCornerRadius(radius);
        setStroke(stroke, strokeColor);
    }
}
