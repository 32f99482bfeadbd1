/*
 * Generates a stable elvano_id once, only after reporting is enabled, and saves it through
 * YZIDSharedPreferences.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 类描述：生成游族 ID（elvano_id），用户授权后只生成一次并保存
 */
public class YZIDFactory {

    private static final YZIDFactory mInstance = new YZIDFactory();

    public static YZIDFactory getInstance() {
        return mInstance;
    }

    /**
     * 由包名和 Android ID 得出固定的 ID，取不到 Android ID 时随机生成
     */
    public synchronized void initYZID(Context context, boolean isForeign) {
        if (!AnalysisSDK.getInstance().isHttpReport) {
            AnalysisLog.e("elvano_id", "用户未授权，不生成elvano_id");
            return;
        }
        // An id already stored is kept, and synchronized stops two callers from both generating
        // and writing one.
        if (!YZIDSharedPreferences.getString(context, "elvano_id", "").isEmpty()) {
            return;
        }
        String androidId = YZIDUtils.getANDROID_ID(context);
        // A name-based UUID of package name plus Android ID repeats for the same inputs; without
        // an Android ID the random UUID differs on every run.
        UUID uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                : UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes(StandardCharsets.UTF_8));
        // Removing the hyphens turns the 36-character UUID into 32 hex characters.
        String elvanoId = uuid.toString().replace("-", "");
        YZIDSharedPreferences.putString(context, "elvano_id", elvanoId);
        AnalysisLog.d("elvano_id", "elvano_id(" + (isForeign ? "foreign" : "china") + "): " + elvanoId);
    }
}
