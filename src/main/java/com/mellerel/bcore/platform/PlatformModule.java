/*
 * Registers the platform module. On init it shows the splash logo and turns on analysis. Foreign
 * builds turn it on at once. Other builds turn it on only after consent, either stored earlier or
 * given in the agreement dialog. The consent answer goes as a checkPAStatus callback to the other
 * modules and then to the game listener. Its function calls are forwarded by name to
 * PlatformHandler.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.module.stat.StatsModule;
import com.elvano.bcore.utils.ClassUtils;
import com.mellerel.bcore.platform.internal.common.tools.PlatformUtils;
import com.mellerel.framework.constant.PXUtils;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.userAgreement.UserAgreementLayout;

import java.util.Map;

/**
 * 类描述：platform 模块，启动时显示闪屏 logo，并处理用户协议与隐私授权（checkPAStatus）
 */
public class PlatformModule extends BCoreModule {

    /**
     * Action name carried by both the inner-module callback and the game callback that report the
     * consent result.
     */
    public static final String CHECK_PA_STATUS = "checkPAStatus";
    /** Preference key of the stored answer; "1" once the user agreed. */
    private static final String PA_STATUS = "pa_status";

    /**
     * Private, so getInstance() is the only way to reach the module.
     */
    private PlatformModule() {
    }

    private static class InstanceImpl {
        private static final PlatformModule mInstance = new PlatformModule();
    }

    public static PlatformModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public String getModuleName() {
        return "platform";
    }

    @Override
    public String getModuleVersion() {
        return "1.0.0";
    }

    @Override
    public Object callFunction(String actionName, Map<String, Object> params) {
        // Forwards to the PlatformHandler method named actionName that takes a Map. Returns null
        // when the method is missing or throws.
        return ClassUtils.invoke(PlatformHandler.getInstance(), getModuleName(), actionName, params);
    }

    /**
     * Foreign builds switch analysis on at once. Otherwise the consent step runs once every module
     * has had its init: a stored agreement counts as agreeing again, else the agreement dialog is
     * shown.
     */
    @Override
    public void init(Activity activity, Map<String, String> config, OnModuleListener moduleListener) {
        super.init(activity, config, moduleListener);
        // The logo is shown on every path, foreign or not.
        PlatformUtils.showLogo(activity, "sdk_logo.png", true);
        // Foreign builds skip both the agreement dialog and the checkPAStatus callback.
        if (BCoreUrls.getInstance().isForeign()) {
            analysisOn();
            return;
        }
        // Posting delays the check until the main thread has finished its current work, so
        // mActivity is read when the Runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the exact stored value "1" counts as consent. A missing value or any other
                // value shows the dialog.
                if ("1".equals(PreferenceTools.getString(mActivity, PA_STATUS))) {
                    agreed();
                } else {
                    showAgreement();
                }
            }
        });
    }

    private void showAgreement() {
        // A dialog cannot be attached to a missing or finishing activity, so in that case consent
        // is neither asked nor reported.
        if (mActivity == null || mActivity.isFinishing()) {
            BCoreLog.w("agreement not shown, activity is null or finishing");
            return;
        }
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the agreement, so the user must press one of its buttons.
        dialog.setCancelable(false);
        UserAgreementLayout layout = new UserAgreementLayout(mActivity);
        layout.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing reports code 0 but leaves the dialog open and saves nothing, so the
                // agreement is asked again on the next launch.
                sendPAStatus(0);
            }
        });
        layout.setOnRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is saved before analysis starts, so later launches take the agreed()
                // path without showing the dialog.
                PreferenceTools.saveString(mActivity, PA_STATUS, "1");
                dialog.dismiss();
                agreed();
            }
        });
        // The layout is sized by PXUtils rather than by the dialog's default width.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(PXUtils.getLayoutW(mActivity), PXUtils.getLayoutH(mActivity)));
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void agreed() {
        // Analysis starts before the result is sent, so listeners that react to code 1 find stats
        // already set up.
        analysisOn();
        sendPAStatus(1);
    }

    /** Analysis starts, with http reporting consented, and the first-open event is sent once. */
    private void analysisOn() {
        StatsModule.getInstance().initStats(mActivity);
        StatsModule.getInstance().setHttpReport(true);
        StatsInternal.getInstance().firstOpen(mActivity);
    }

    /** {"code":1} agreed, {"code":0} refused: to every module, then to the game. */
    private void sendPAStatus(int code) {
        JSONObject json = new JSONObject();
        json.put("code", Integer.valueOf(code));
        BCoreLog.d(CHECK_PA_STATUS + " " + json.toJSONString());
        BCoreModuleManager.getInstance().onInnModuleCallback(false, getModuleName(), CHECK_PA_STATUS, json.toJSONString());
        if (mModuleListener != null) {
            // The game receives the same JSON text as the inner modules, and only after them.
            mModuleListener.onModule(getModuleName(), CHECK_PA_STATUS, json.toJSONString());
        }
    }
}
