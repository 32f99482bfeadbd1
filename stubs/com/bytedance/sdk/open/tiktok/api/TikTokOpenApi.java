// Stand-in for the TikTok open SDK's API (the SDK is not served): sends a share request to the installed
// TikTok app, and reads the answer the app sends back to the callback activity.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.bytedance.sdk.open.tiktok.share.ShareRequest;

import java.util.ArrayList;

public class TikTokOpenApi {
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.tiktok.SHARE";
    /** The activity the TikTok app returns to: the one the app declares for it. */
    public static final String CALLBACK_ACTIVITY = "cn.sharesdk.tiktok.tiktokapi.TikTokHandlerActivity";
    public static final String[] CLIENT_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    public static final String EXTRA_CLIENT_KEY = "tiktok.client_key";
    public static final String EXTRA_CALLER_PACKAGE = "tiktok.caller_package";
    public static final String EXTRA_CALLBACK = "tiktok.callback";
    public static final String EXTRA_MEDIA_TYPE = "tiktok.media_type";
    public static final String EXTRA_MEDIA_PATHS = "tiktok.media_paths";
    public static final String EXTRA_HASHTAGS = "tiktok.hashtags";
    public static final String EXTRA_TYPE = "tiktok.type";
    public static final String EXTRA_ERROR_CODE = "tiktok.error_code";
    public static final String EXTRA_ERROR_MSG = "tiktok.error_msg";
    public static final String EXTRA_SUB_ERROR_CODE = "tiktok.sub_error_code";

    private final Activity activity;
    private final String clientKey;

    public TikTokOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    /** Starts the first installed TikTok app's share screen; false when none is installed. */
    public boolean share(ShareRequest request) {
        for (String pkg : CLIENT_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
            } catch (Exception e) {
                continue;
            }
            Intent intent = new Intent(ACTION_SHARE).setPackage(pkg)
                    .putExtra(EXTRA_TYPE, request.getType())
                    .putExtra(EXTRA_CLIENT_KEY, clientKey)
                    .putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName())
                    .putExtra(EXTRA_CALLBACK, CALLBACK_ACTIVITY)
                    .putExtra(EXTRA_MEDIA_TYPE, String.valueOf(request.mediaType))
                    .putStringArrayListExtra(EXTRA_MEDIA_PATHS, request.mediaPaths)
                    .putStringArrayListExtra(EXTRA_HASHTAGS, new ArrayList<>(request.hashtags))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /** A share answer goes to onResp, anything else to onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt(EXTRA_TYPE) != Share.Response.TYPE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = extras.getInt(EXTRA_ERROR_CODE);
        response.errorMsg = extras.getString(EXTRA_ERROR_MSG);
        response.subErrorCode = extras.getInt(EXTRA_SUB_ERROR_CODE);
        handler.onResp(response);
        return true;
    }
}
