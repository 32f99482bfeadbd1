/*
 * Chooses and shows a splash image for a host activity in one of three styles, picked by a model
 * value that getSplashModel reads from preferences or, the first time, from the bundled
 * mellerel_config.json. Model "1" opens SplashActivity, model "2" lays an ImageView over the
 * activity's own content, and any other value shows the image in a full-screen toast, or through
 * SplashV23Manager on Android 7.0 and 7.1. Both image paths ask calLogo for an asset named after
 * the screen's orientation and aspect ratio. They fall back to the caller's asset name when that
 * file is missing or does not decode.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;
import com.mellerel.bcore.platform.internal.common.splash.SplashActivity;
import com.mellerel.bcore.platform.internal.common.splash.SplashV23Manager;
import com.mellerel.bcore.platform.internal.common.toast.ToastCompat;
import com.mellerel.framework.constant.PreferenceTools;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class PlatformUtils {

    public static void showLogo(final Activity act,final String name, boolean isLogo){

        if(isLogo){
            // All display work is posted to the UI thread because it creates views and windows.
            // Any Throwable is caught and printed, so a splash failure never reaches the caller.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCoreLog.d("show splash logo" );
                    try {
                        String model=getSplashModel(act);
                        if ("1".equals(model)){
                            showSplashActivity(act);
                        }else if ("2".equals(model)){
                            NotchScreenManager.getInstance().setDisplayInNotch(act);
                            showSplashNew(act,name);
                        }else{
                            //少了一个模板为0,用默认
                            showToast(act,name);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }else{
            BCoreLog.d("do not display the splash screen");
        }
    }

    /**
     * 初始化闪屏模板
     */
    public static String getSplashModel(Context context) {
        // 先从sp里面取模板配置
        BCoreLog.d("getSplashModel start");
        // Once a model is resolved it is saved, and the saved value is never empty, so later calls
        // return it without reading the config file again.
        String splashModel = PreferenceTools.getString(context, "splashModel");
        if ("".equals(splashModel)) {
            // 没取到再从本地配置文件取
            try {
                String json = AppUtils.readFileToString(context, "mellerel_config.json");
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("splash_model")) {
                    splashModel = jsonObject.getString("splash_model");
                }
            } catch (Exception e) {
                // 获取文件失败,模板为0
                splashModel = "0";
            }
            // 如果模板为空,则设为0
            if (TextUtils.isEmpty(splashModel)) {
                splashModel = "0";
            }
            // 保存模板到sp
            PreferenceTools.saveString(context, "splashModel", splashModel);
            BCoreLog.d("splash model end: "+splashModel);
        }
        return splashModel;
    }


    private static void showToast(final Activity act,final String name){
        // API 24 and 25 (Android 7.0 and 7.1) take the SplashV23Manager path instead of a toast.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N||Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
            showSplashV24(act,name);
        }else{
            Drawable imgDrawable =null;
            // calLogo returns an empty string when the screen could not be measured. That case, a
            // file that cannot be opened, and a file that decodes to null all switch logoName to
            // the caller's name.
            String logoName = calLogo(act);
            BCoreLog.d("showLogo: "+name);
            if( !"".equals(logoName) ){
                try {
                    InputStream is = act.getAssets().open(logoName);
                    imgDrawable = Drawable.createFromResourceStream(act.getResources(), null, is, logoName);
                    is.close();
                } catch (IOException e) {
                    BCoreLog.d("FileNotFoundException: "+logoName+".png");
                    logoName=name;
                }
                if (imgDrawable == null) {
                    BCoreLog.d("showLogo: "+logoName+" the splash screen image does not exist");
                    logoName=name;
                }
            }else{
                logoName=name;
            }
            // The chosen name is opened again here, so a successful first load is simply repeated.
            // If the fallback name cannot be opened either, imgDrawable stays null and nothing is
            // shown.
            try {
                InputStream is = act.getAssets().open(logoName);
                imgDrawable = Drawable.createFromResourceStream(act.getResources(), null, is, logoName);
                is.close();
            } catch (IOException e) {
                BCoreLog.d("FileNotFoundException: sdk_logo.png");
            }
            if (imgDrawable == null) {
                BCoreLog.d("showLogo:  the splash screen image does not exist");
                return;
            }
            Toast toast = new Toast(act.getApplicationContext()) ;
            // The toast is built on the application context, so it is not tied to the activity's
            // window.
            ToastCompat toastCompat = new ToastCompat(act.getApplicationContext(), toast);

            ImageView imageView = new ImageView(act.getApplicationContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(imgDrawable);
            toastCompat.setView(imageView);
            // Gravity.FILL with zero offsets stretches the toast view across the whole window, and
            // CENTER_CROP scales the image to cover it without distortion, cropping what
            // overflows.
            toastCompat.setGravity(Gravity.FILL, 0, 0);
            toastCompat.setDuration(2000);

            try {
                // Reaches Toast's private mTN object and its mParams window layout parameters by
                // reflection. It then replaces all window flags with FLAG_LAYOUT_IN_SCREEN, so the
                // toast window is placed against the full screen. Any lookup failure is only
                // printed, and the toast then shows with its default window parameters.
                Field tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                Field tnParamsField = Class.forName("android.widget.Toast$TN").getDeclaredField("mParams");
                tnParamsField.setAccessible(true);
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) tnParamsField.get(tnField.get(toastCompat));
                windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            BCoreLog.d("showLogo: start show");
            // Lets the image lay out under the status bar.
            toastCompat.getView().setSystemUiVisibility( (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            toastCompat.show();
        }
    }

    private static void showSplashActivity(Activity activity){
        SplashActivity.showClass(activity);
    }

    private static void showSplashNew(final Activity context, String drawable_name){
        if (context ==null){
            return;
        }
        final ImageView imageView = new ImageView(context);
        // The overlay view is added to the activity's content before any image is loaded, so it
        // sits above the existing content in the same window.
        context.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable imgDrawable = null;
        String logoName = calLogo(context);
        BCoreLog.d("showLogo: "+drawable_name);
        if( !"".equals(logoName) ){
            try {
                InputStream is = context.getAssets().open(logoName);
                imgDrawable = Drawable.createFromResourceStream(context.getResources(), null, is, logoName);
                is.close();
            } catch (IOException e) {
                BCoreLog.d("FileNotFoundException: "+logoName+".png");
                logoName=drawable_name;
            }
            if (imgDrawable == null) {
                BCoreLog.d("showLogo: "+logoName+" the splash screen image does not exist");
                logoName=drawable_name;
            }
        }else{
            logoName=drawable_name;
        }
        try {
            InputStream is = context.getAssets().open(logoName);
            imgDrawable = Drawable.createFromResourceStream(context.getResources(), null, is, logoName);
            is.close();
        } catch (IOException e) {
            BCoreLog.d("FileNotFoundException: sdk_logo.png");
        }
        if (imgDrawable == null) {
            BCoreLog.d("showLogo:  the splash screen image does not exist");
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(imgDrawable);
        final Handler mHandler = new Handler();
        // The overlay hides itself 1.5 seconds after the last draw or layout pass, because each
        // pass cancels the pending hide and schedules a new one, so the image stays while the
        // screen keeps changing. Once the view is GONE, the visibility check stops any more
        // scheduling, so the listeners, which are never removed, do no further work.
        if (imageView.getViewTreeObserver() != null) {
            // addOnDrawListener 方法是api版本16开始出现,不能去掉这个if判断
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        // For example, if drawing settles 0.4 seconds after the view is attached,
                        // the image hides at about 1.9 seconds.
                        mHandler.removeCallbacksAndMessages(null);
                        if (imageView.getVisibility() == View.VISIBLE) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                }
                            }, 1500);
                        }
                    }
                });
            }

            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mHandler.removeCallbacksAndMessages(null);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                }
            });
            // A separate handler caps the display at 3.5 seconds after this call, hiding the image
            // even if passes keep resetting the 1.5-second timer.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (imageView.getVisibility() == View.VISIBLE) {
                                imageView.setVisibility(View.GONE);
                            }

                        }
                    },
                    3500);
        }
    }

    /**
     * Builds "sdk_logo_" plus "l_" or "p_", a height bucket and ".png" from the real display size,
     * which includes the system bars. The bucket comes from the long side divided by the short
     * side. Any Throwable yields an empty string, which callers treat as having no device-specific
     * image.
     */
    private static  String calLogo(Activity activity){
        String last = "";
        try{
            String logoName ="sdk_logo_";
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
            int mWidthPixels = outMetrics.widthPixels;
            int mHeightPixels = outMetrics.heightPixels;

            float rate = 0.0f;
            // A square screen takes the portrait branch, with rate 1.0.
            if( mWidthPixels > mHeightPixels){
                logoName +="l_";
                rate = (float)mWidthPixels/mHeightPixels;
            }else{
                logoName +="p_";
                rate = (float)mHeightPixels/mWidthPixels;
            }

            // Examples: 1080x1920 gives 1.78, so sdk_logo_p_1920.png, and 1080x2340 gives 2.17, so
            // sdk_logo_p_2340.png. Landscape 2400x1080 gives 2.22, so sdk_logo_l_2400.png. Ratios
            // below 1.7 fall to the final else and also use 1920.
            if( rate>=1.7f && rate<2.0f){
                logoName +="1920";
            }else if( rate >=2.0f && rate<2.07){
                logoName +="2160";
            }else if(rate >=2.07 && rate<2.11){
                logoName +="2244";
            }else if(rate >=2.11 && rate<2.13){
                logoName +="2280";
            }else if(rate >=2.13 && rate<2.16){
                logoName +="2310";
            }else if(rate >=2.16 && rate<2.22){
                logoName +="2340";
            }else if(rate >=2.22){
                logoName +="2400";
            }else{
                logoName +="1920";
            }
            last = logoName+".png";
        }catch(Throwable e){ }
        return last;
    }

    private static  void showSplashV24(final Activity context, final String name){
        // Posting to the decor view defers SplashV23Manager.show until the decor view's queue runs
        // it on the UI thread.
        context.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                SplashV23Manager.getInstance().show(context,name);
            }
        });
    }

}
