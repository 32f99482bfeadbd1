/*
 * Horizontal row of two text buttons with rounded, stroked backgrounds that the layout builds
 * itself. The left has a white fill and the stroke colour as text; the right has that colour as
 * fill and white text. The two buttons split the width equally, and the setters set their
 * visibility, text and click listeners.
 */
package com.mellerel.framework.constant.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellerel.bcore.platform.internal.common.tools.LayoutUtils;
import com.mellerel.framework.constant.RoundCorner;

/**
 * 类描述：左右两个按钮（左为次要的描边按钮，右为主要的橙色按钮）
 */
public class SmallBtnLayout extends LinearLayout {

    private TextView mLeft;
    private TextView mRight;

    public SmallBtnLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // The radius and the 1dp stroke are converted with rounding, so both buttons get the same
        // pixel sizes.
        int radius = LayoutUtils.dip2px(context, 4);
        // Both backgrounds share radius, stroke width and stroke colour, and differ only in fill
        // colour.
        RoundCorner left = new RoundCorner(radius, LayoutUtils.dip2px(context, 1), 0xffffa145);
        left.setColor(Color.WHITE);
        RoundCorner right = new RoundCorner(radius, LayoutUtils.dip2px(context, 1), 0xffffa145);
        right.setColor(0xffffa145);
        // The creation order fixes the child order: mLeft is added first and sits on the left.
        mLeft = createButton(context, left, 0xffffa145);
        mRight = createButton(context, right, Color.WHITE);
    }

    private TextView createButton(Context context, RoundCorner background, int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(15);
        button.setTextColor(textColor);
        button.setBackground(background);
        // Width 0 with weight 1 makes visible buttons share the width equally. With 8dp margins on
        // each side, the gap between the two buttons is 16dp.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        int margin = LayoutUtils.dip2px(context, 8);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(button, params);
        return button;
    }

    /**
     * GONE removes a button from layout, so the remaining one takes the full width. INVISIBLE
     * would keep its space.
     */
    public void setVisible(boolean left, boolean right) {
        mLeft.setVisibility(left ? View.VISIBLE : View.GONE);
        mRight.setVisibility(right ? View.VISIBLE : View.GONE);
    }

    public void setLeftText(String text) {
        mLeft.setText(text);
    }

    public void setRightText(String text) {
        mRight.setText(text);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }
}
