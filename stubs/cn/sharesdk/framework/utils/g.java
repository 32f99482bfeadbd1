// Stand-in for ShareSDK's system-share helper (the SDK is not served): sends a file with the system
// share intent to the app activity chosen last.
package cn.sharesdk.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.io.File;

public class g {
    private String pkg;
    private String activity;

    public void a(String pkg, String activity) {
        this.pkg = pkg;
        this.activity = activity;
    }

    /** Starts the share; a failure is thrown to the caller, which reports it to the listener. */
    public void a(String filePath, Platform platform, PlatformActionListener listener) {
        if (pkg == null) {
            throw new IllegalStateException("no app to share to");
        }
        Context context = MobSDK.getContext();
        File file = new File(filePath);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? ShareSDKFileProvider.a(context, context.getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*").setClassName(pkg, activity)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
