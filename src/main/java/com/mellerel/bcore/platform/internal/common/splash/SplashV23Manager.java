/*
 * Overlays an image loaded from the app's assets on top of an activity's whole window, then
 * removes it two seconds later. When the asset cannot be opened or decoded, the method logs and
 * returns with nothing shown. The image is added to the decor view and removed from it by a
 * delayed task on that view.
 */
package com.mellerel.bcore.platform.internal.common.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvano.bcore.base.BCoreLog;

/**
 * 类描述：API 24/25 的闪屏，不用 Toast，logo 盖在 Activity 上 2 秒后移除
 */
public class SplashV23Manager {

    private static final SplashV23Manager mInstance = new SplashV23Manager();

    public static SplashV23Manager getInstance() {
        return mInstance;
    }

    public void show(Activity activity, String name) {
        Drawable drawable;
        try {
            // Any failure to open or decode the asset is caught here, and it is logged under the
            // same message whatever the cause.
            drawable = Drawable.createFromResourceStream(activity.getResources(), null, activity.getAssets().open(name), name);
        } catch (Exception e) {
            BCoreLog.d("FileNotFoundException: " + name);
            return;
        }
        // The decor view holds the whole window, so the image covers the status area as well as
        // the activity content.
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView imageView = new ImageView(activity);
        // CENTER_CROP fills the window and crops the image's overflow rather than leaving bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(drawable);
        // Added as the last child, so it draws above the activity's existing views.
        decor.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The delayed removal runs on the decor view's thread after 2000 ms, whatever the activity
        // is doing then.
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(imageView);
            }
        }, 2000);
    }
}
