/*
 * Receives TikTok SDK callback intents. onCreate builds the open API client and hands it the
 * launching intent, and the client calls back onResp or onErrorIntent on this activity. Responses
 * are passed to the shared TiktokResponseHandler singleton, and either callback closes the
 * activity.
 */
package cn.sharesdk.tiktok.tiktokapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.tiktok.TiktokResponseHandler;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public class TikTokHandlerActivity extends Activity implements IApiEventHandler {
    private TikTokOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = TikTokOpenApiFactory.create(this);
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // do nothing
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            TiktokResponseHandler.getInstance().handleResponse(resp);
        } catch(Throwable t) {
            SSDKLog.getInstance().d(t);
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent){
        SSDKLog.getInstance().d("TikTokHandlerActivity onErrorIntent");
        // No content view is ever set, so closing here leaves no empty screen behind.
        finish();
    }
}
