/*
 * Shows one of the four agreement pages inside the app as a full-screen AlertDialog with a
 * transparent background, hosting a WebLayout. It uses the same type codes as UserAgreementLayout.
 * showMe calls show first, which runs onCreate on the first showing and builds the WebLayout; then
 * it sets the title and URL. The close icon dismisses the dialog through myDismiss, and outside or
 * back taps cancel it.
 */
package com.mellerel.framework.userAgreement.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;
import com.mellerel.framework.constant.PXUtils;
import com.elvano.bcore.base.BCoreLog;

public class WebDialog extends AlertDialog {

    private Activity mActivity;
    private WebLayout mLayout;
    /**
     * Must match the codes in UserAgreementLayout, which passes them in through showMe.
     */
    private int SERVICES = 1, PRIVACY = 2, CHILD = 3, OTHER = 4;

    public WebDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, hence before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mLayout = new WebLayout(mActivity);
        setContentView(mLayout);

        this.setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent background plus MATCH_PARENT size lets the WebLayout fill the whole screen
        // instead of sitting in a framed dialog box.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

         /*横屏刘海屏适配 如果这个属性不设置，那你只能在竖屏的时候全屏显示，横屏就会少一块。*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PXUtils.getOrientation(mActivity)== Configuration.ORIENTATION_LANDSCAPE){
            NotchScreenManager.getInstance().setDisplayInNotch(getWindow());
        }
        // If WebLayout failed to create its WebView, the close icon does not exist and this call
        // has no effect; back and outside taps still cancel the dialog.
        mLayout.setonCloseClickListener(mCloseListener);
    }

    public void showMe(int type) {
        // show comes first because mLayout is only created in onCreate, which the first show
        // triggers. The null check then covers a layout that was never built.
        show();
        if (mLayout != null && mActivity != null) {
            String url = "";
            if (type == SERVICES) {
                // Each branch clears the title, replacing WebLayout's default heading. An unknown
                // type keeps that heading and loads an empty URL.
                mLayout.setTitle("");
                String yzGameId = (String) PlatformData.getInstance().getStatsData().get("game_id");
                if ("376".equals(yzGameId)) {
                    url = "https://m.vendor.example/about/services.html?noheader=100&cid=m_bs_service";
                } else {
                    url = "https://m.vendor.example/about/services.html?noheader=1";
                }
            } else if (type == PRIVACY) {
                mLayout.setTitle("");
                String loginSdkId = PlatformHandler.getInstance().getLoginSdkId();
                String yzGameId = (String) PlatformData.getInstance().getStatsData().get("game_id");
                if ("376".equals(yzGameId)) {
                    url = "https://m.vendor.example/about/privacy.html?noheader=100&cid=m_bs_privacy";
                } else if ("0010015".equals(loginSdkId) || "0010238".equals(loginSdkId)) {
                    url = "https://m.vendor.example/about/privacy.html?noheader=1&cid=" + yzGameId + "_0";
                } else {
                    url = "https://m.vendor.example/about/privacy.html?noheader=1&cid=" + yzGameId + "_1";
                }
            } else if (type == CHILD) {
                mLayout.setTitle("");
                url = "https://m.vendor.example/about/child.html?noheader=1";
            } else if (type == OTHER) {
                mLayout.setTitle("");
                url = "https://m.vendor.example/about/sdk.html?noheader=1";
            }
            BCoreLog.d("PRIVACY=" + url);
            mLayout.setUrl(url);
        }
    }


    /**
     * Dismisses only while showing and while the owner activity is alive, so a close tap after the
     * activity starts finishing does nothing.
     */
    private void myDismiss() {
        if (this.isShowing()) {
            Activity activity = getOwnerActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            this.dismiss();
        }
    }

    private View.OnClickListener mCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            myDismiss();
        }
    };
}
