// Stand-in for the Shumei device-fingerprint SDK: create(Context, SmOption) takes the options, and the
// callback registered afterwards gets an id made from the organization, app id and device.
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class SmAntiFraud {

    public static class SmOption {
        String organization;
        String appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setArea(String area) {
        }

        public void setUrl(String url) {
        }

        public void setConfUrl(String confUrl) {
        }

        public void setNotCollect(Set<String> notCollect) {
        }
    }

    public interface IServerSmidCallback {
        void onSuccess(String id);

        void onError(int code);
    }

    private static String deviceId;

    public static void create(Context context, SmOption option) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = option.organization + "|" + option.appId + "|" + device + "|" + context.getPackageName();
        deviceId = "sm" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** Error -1 when create has not run. */
    public static void registerServerIdCallback(IServerSmidCallback callback) {
        if (deviceId == null) {
            callback.onError(-1);
        } else {
            callback.onSuccess(deviceId);
        }
    }
}
