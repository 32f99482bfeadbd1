// Stand-in for the TikTok open SDK's entry point (the SDK is not served): keeps the config, makes the API.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig c) {
        config = c;
    }

    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi(activity, config == null ? null : config.clientKey);
    }
}
