/*
 * Shows a full-screen, borderless run of splash images read from the app's assets, then closes
 * itself. The first resume posts a runnable that reschedules itself: it loads sdk_logo.png, then
 * sdk_logo1.png, sdk_logo2.png and so on, and shows each for two seconds. The handler, the image
 * view and the counter are shared between the lifecycle callbacks and that runnable, and finish
 * clears the handler's queue.
 */
package com.mellerel.bcore.platform.internal.common.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;
import com.elvano.bcore.base.BCoreLog;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {


    /**
     * Starts the splash on top of the given activity, which stays below it and is shown again once
     * the splash finishes.
     */
    public static void showClass(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

    private Handler mHandler;
    private ImageView contentView;
    /**
     * Makes sure the image chain starts only once; without it each return from the background
     * would post a second runnable sharing count.
     */
    private boolean isfirst = true;
    /**
     * Index of the next image to load: 0 means sdk_logo.png and n means sdk_logo<n>.png.
     */
    private int count = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BCoreLog.d("onCreate: splash_onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        contentView = new ImageView(this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundColor(Color.TRANSPARENT);
        contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(contentView);
        // Zero animation resources suppress the transition, so the splash appears without a slide
        // or fade.
        overridePendingTransition(0, 0);
        NotchScreenManager.getInstance().setDisplayInNotch(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isfirst) {
            isfirst = false;
            mHandler = new Handler();
            BCoreLog.d("onResume: splash_onResume");
            mHandler.postDelayed(showNextLogo, 0);
        }
    }


    private Runnable showNextLogo = new Runnable() {
        @Override
        public void run() {
            String fileName = "";
            try {
                if (count != 0) {
                    fileName="sdk_logo" + count + ".png";
                }else {
                    fileName="sdk_logo.png";
                }

                InputStream is = getAssets().open(fileName);
                Drawable drawable = Drawable.createFromResourceStream(getResources(), null, is, fileName);
                is.close();
                contentView.setImageDrawable(drawable);
                count++;
                mHandler.postDelayed(this, 2000);
            } catch (IOException e) {
                BCoreLog.d("FileNotFoundException: sdk_logo.png");
                e.printStackTrace();
                // A missing sdk_logo.png is skipped: count moves to 1 and sdk_logo1.png is tried
                // at once. A missing numbered image ends the splash. For example, with only
                // sdk_logo.png and sdk_logo1.png present, each shows for two seconds, and then
                // sdk_logo2.png fails and finishes the activity after about four seconds.
                if (!"sdk_logo.png".equals(fileName)) {
                    finish();
                } else {
                    count++;
                    mHandler.postDelayed(this, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SplashActivity.this.finish();
            }
        }
    };

    private void startGameActivity() {

        try {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, Class.forName("org.cocos2dx.lua.AppActivity"));
            intent.setPackage(getPackageName());
            startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        if (mHandler != null) {
            // Drops the pending showNextLogo post, which would otherwise keep loading images into
            // a finished activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
