// Stand-in for the MSA device-identifier (OAID) adapter that domestic builds ship: OpenIdSDK loads it by
// name and calls initMSA(Context) and getOaid(Context). It answers an id made from the device.
package com.elvano.analysis.ext;

import android.content.Context;
import android.provider.Settings;

import com.elvano.openid.base.OpenIdBaseSDK;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MSANewSdk implements OpenIdBaseSDK {

    private static final MSANewSdk instance = new MSANewSdk();
    private String oaid = "";

    public static MSANewSdk getInstance() {
        return instance;
    }

    public void initMSA(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        oaid = UUID.nameUUIDFromBytes(("oaid" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** "" until initMSA has run. */
    public String getOaid(Context context) {
        return oaid;
    }
}
