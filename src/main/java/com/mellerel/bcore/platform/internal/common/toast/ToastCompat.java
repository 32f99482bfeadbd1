/*
 * Toast subclass that forwards show, cancel, view, duration and gravity calls to the Toast it
 * wraps, so callers can use it in place of that Toast.
 */
package com.mellerel.bcore.platform.internal.common.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 类描述：包装另一个 Toast，设置与显示都交给被包装的 Toast
 */
public class ToastCompat extends Toast {

    private final Toast mToast;

    public ToastCompat(Context context, Toast toast) {
        // The wrapper is a Toast in its own right, but only the six overridden methods reach
        // mToast. Others, such as setText, act on the wrapper's own state.
        super(context);
        mToast = toast;
    }

    @Override
    public void show() {
        mToast.show();
    }

    @Override
    public void cancel() {
        mToast.cancel();
    }

    @Override
    public void setView(View view) {
        mToast.setView(view);
    }

    @Override
    public View getView() {
        return mToast.getView();
    }

    @Override
    public void setDuration(int duration) {
        mToast.setDuration(duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }
}
