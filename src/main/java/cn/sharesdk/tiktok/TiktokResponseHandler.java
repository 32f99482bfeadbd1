/*
 * Turns TikTok SDK responses into listener callbacks, using the listener, platform and pending
 * share params that Tiktok registers. One instance is created lazily with double-checked locking.
 * Tiktok sets the listener and platform at construction and the share params before each share, so
 * handleResponse reports against the most recent values. A static check asks PackageManager
 * whether a TikTok client package is present.
 */
package cn.sharesdk.tiktok;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.a;

import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.mob.MobSDK;

import java.util.HashMap;

public class TiktokResponseHandler {
	/**
	 * volatile is required for the double-checked locking so another thread never sees a partly
	 * constructed instance.
	 */
	private static volatile TiktokResponseHandler instance = null;
	private PlatformActionListener listener;
	private Platform platform=null;
	private Platform.ShareParams shareParams;
	public static TiktokResponseHandler getInstance() {
		if (instance == null) {
			synchronized (TiktokResponseHandler.class) {
				if (instance == null) {
					instance = new TiktokResponseHandler();
				}
			}
		}
		return instance;
	}

	public TiktokResponseHandler() {
	}
	public void setListener(PlatformActionListener listener){
		this.listener = listener;
	}
	public Platform getPlatform() {
		return platform;
	}
	public void setPlatform(Platform platform) {
		this.platform = platform;
	}
	public void setShareParams(Platform.ShareParams shareParams) {
		this.shareParams = shareParams;
	}
	/**
	 * 判断TikTok客户端是否已安装
	 */
	@SuppressLint("WrongConstant")
	public static boolean isAppInstalled() {
		boolean installed = false;
		if(TextUtils.isEmpty("com.zhiliaoapp.musically") || TextUtils.isEmpty("com.ss.android.ugc.trill")){
			return installed;
		}
		try{
			PackageManager pm = MobSDK.getContext().getPackageManager();
			// The first package is tried first, and the second only when the first check returns
			// false; getPackageInfo throws NameNotFoundException for a missing package, which is
			// caught and logged, leaving the result false.
			if (a.a("com.zhiliaoapp.musically")) {
				PackageInfo app = pm.getPackageInfo("com.zhiliaoapp.musically", PackageManager.GET_ACTIVITIES);
				if (app != null) {
					installed = true;
				}
			}else if (a.a("com.ss.android.ugc.trill")) {
				PackageInfo app = pm.getPackageInfo("com.ss.android.ugc.trill", PackageManager.GET_ACTIVITIES);
				if (app != null) {
					installed = true;
				}
			}
		}catch (Throwable t){
			SSDKLog.b().d("TiktokImpl isAppInstalled catch");
			SSDKLog.b().d(t);
		}
		return installed;
	}


	/**
	 * A null response is reported as an error. Type 4 is cast to a share response: errorCode 0
	 * means success, with the stored params in the result map or a null map, and -2 means cancel.
	 * Any other code is an error, e.g. errorCode -3, subErrorCode 20 and errorMsg "x" give "
	 * subErrorCode: 20 errorCode: -3 errorMsg: x". Other types are only logged.
	 */
	public void handleResponse(BaseResp baseResp){
		if (baseResp == null) {
			if (listener != null) {
				Throwable throwable = new Throwable("Tiktok Illegal redirection from external application.");
				listener.onError(getPlatform(), Platform.ACTION_SHARE, throwable);
			}
		} else if (baseResp.getType() == 4) {
			// 分享回调
			Share.Response response = (Share.Response) baseResp;
			if (listener != null){
				if (response.errorCode == 0) {
					if (shareParams != null) {
						HashMap<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("ShareParams", shareParams);
						listener.onComplete(platform, Platform.ACTION_SHARE, resultMap);
					} else {
						listener.onComplete(platform, Platform.ACTION_SHARE, null);
					}
				} else if (response.errorCode == -2) {
					listener.onCancel(platform, Platform.ACTION_SHARE);
				} else {
					String errorCode = String.valueOf(response.errorCode);
					String errorMsg = response.errorMsg;
					String subErrorCode = String.valueOf(response.subErrorCode);
					Throwable throwable = new Throwable(" subErrorCode: " + subErrorCode
							+ " errorCode: " + errorCode
							+ " errorMsg: " + errorMsg);
					listener.onError(platform, Platform.ACTION_SHARE, throwable);
				}}else {
				SSDKLog.b().d("TiktokImpl listener is null");
			}
		} else {
			SSDKLog.b().d(new Throwable("Tiktok no share response type "));
		}

	}

}
