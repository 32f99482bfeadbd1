// Stand-in for the GCloud plugin loader: there is no native library here, so it records the name.
package com.tencent.gcloud.plugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {

    public static final List<String> loaded = new ArrayList<>();

    public static void loadLibrary(String name) {
        Log.i("PluginUtils", "loadLibrary " + name);
        loaded.add(name);
    }
}
