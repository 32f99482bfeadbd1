// Stand-in for ShareSDK's app check (the SDK is not served): is a package installed.
package cn.sharesdk.framework.utils;

import com.mob.MobSDK;

public class a {
    public static boolean a(String pkg) {
        try {
            return MobSDK.getContext().getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
