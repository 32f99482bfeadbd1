/*
 * Implements the tools module's actions, each taking a parameter map and either returning a value
 * directly or reporting later through the tools module listener as a JSON string with code, msg
 * and, on success, data. Nearly every call reaches the platform through the activity held by
 * ToolsModule, so that activity must be set before these methods run. Identifiers come from
 * several SharedPreferences files, locale and package details from the platform, and a small
 * key-value store lives as one JSON object in a data.cache file. Clipboard, dialog, toast,
 * brightness and Play Store work is posted to the activity's UI thread, while the IP lookup and
 * in-app review report from their own callbacks.
 */
package com.elvano.bcore.module.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.elvano.analysis.internal.AdvertisingIdClient;
import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.json.JSONException;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreCode;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.bcore.utils.DeviceUtil;
import com.elvano.bcore.utils.EncryptUtils;
import com.elvano.bcore.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ToolsModule 逻辑实现
 */
public class ToolsHandler {
    /**
     * Private so that the holder below is the only place an instance is created.
     */
    private ToolsHandler() {}

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first reads
     * mInstance, so the single instance is built lazily and once, under the class-initialization
     * lock.
     */
    private static class InstanceImpl {
        private static final ToolsHandler mInstance = new ToolsHandler();
    }

    /**
     * Written from initAdid's worker thread, so another thread may see it empty or stale; it
     * starts empty and keeps its previous value if the lookup throws.
     */
    private String mGoogleId = "";
    /**
     * Returns at once; the ad id lookup runs on a new single-thread executor created for each
     * call, so repeated calls start repeated lookups.
     */
    private void initAdid() { //触发获取好ad id
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup runs off the calling thread; any exception is only printed,
                    // leaving mGoogleId unchanged.
                    mGoogleId = AdvertisingIdClient.getGoogleAdId(ToolsModule.getInstance().getActivity());
                    BCoreLog.d("initAdid mGoogleId："+mGoogleId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown still lets the already queued task run, then lets the worker thread end instead
        // of keeping it alive.
        executorService.shutdown();
    }

    /**
     * Every caller gets the same instance, so the mGoogleId field is shared by all callers.
     */
    public static final ToolsHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Sends a signed POST for the client's IP information and returns nothing; the outcome always
     * arrives later through the module listener under method "getClientIPInfo", with the raw
     * response string as data on success.
     */
    public void getClientIPInfo(Map<String, Object> params) {
        BCoreLog.d("getClientIPInfo");
        String android_id = DeviceUtil.getDeviceId(ToolsModule.getInstance().getActivity());
        // Missing config entries default to empty strings, so the request and its signature are
        // still built, just from fewer characters.
        String osdk_conf_id = ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", "");
        String solution_key = ConfigHandler.getInstance().getConfigInfo("solution_key", "");
        String base64 = "c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t";
        String base64Cn = "c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=";
        String strUrl = "";
        // The region flag picks one of the two encoded hosts, which are decoded on every call.
        if (BCoreUrls.getInstance().isForeign()) {
            strUrl = EncryptUtils.deBase64fromString(base64); //国外
        } else {
            strUrl = EncryptUtils.deBase64fromString(base64Cn);//国内
        }
        
        String url = "https://" + strUrl + "/Api/Api/GetClientIpInfo";
        // The digest covers config id, device id and solution key concatenated in that order;
        // changing the order or any part changes the sign, and the key itself is sent only inside
        // the digest.
        String signText = osdk_conf_id + android_id + solution_key;
        String sign = EncryptUtils.MD5(signText);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("device_id", android_id);
        requestParams.addBodyParameter("config_id", osdk_conf_id);
        requestParams.addBodyParameter("sign", sign);
        BCoreLog.v("url=" + url + requestParams);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String responseInfo) {
                BCoreLog.d(responseInfo);
                // These defaults cover a body that fails to parse: the caller then gets code -1
                // with the raw body appended to the parse-error text in msg.
                int status = -1;
                String msg = "访问服务器失败，json解析出错: " + responseInfo;
                try {
                    JSONObject jsonObject = JsonUtils.parseObject(responseInfo);
                    status = jsonObject.getIntValue("status");
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject json = new JSONObject();
                // Only status 1 counts as success, e.g. {"status":1,...} gives code 1 with the
                // body as data, while {"status":0,"msg":"x"} gives code 0 and msg "x" with no
                // data.
                if (status == 1) {// 正确返回message信息
                    json.put("code", 1);
                    json.put("msg", "success");
                    json.put("data", responseInfo);
                } else {
                    json.put("code", status);
                    json.put("msg", msg);
                }
                // The listener is used without a null check here, so it must be registered before
                // this request completes.
                ToolsModule.getInstance().getModuleListener().onModule("tools", "getClientIPInfo", json.toJSONString());
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                super.onFailure(e, msg);
                BCoreLog.w("getClientIPInfo failed: " + msg);
                BCoreLog.v(Log.getStackTraceString(e));
                
                JSONObject json = new JSONObject();
                // Transport failures use the module's IP-info failure code, and msg carries the
                // exception's text rather than the msg argument.
                json.put("code", BCoreCode.TOOLS_IPINFO_FAILURE);
                json.put("msg", e.toString());
                ToolsModule.getInstance().getModuleListener().onModule("tools", "getClientIPInfo", json.toJSONString());
            }
        });
    }
    
    /**
     * Same signed request as getClientIPInfo; only the reported method name and the shape of data
     * differ, so a change to the request or signing must be made in both methods.
     */
    public void getClientIPInfoJson(Map<String, Object> params) {
        BCoreLog.d("getClientIPInfoJson");
        String android_id = DeviceUtil.getDeviceId(ToolsModule.getInstance().getActivity());
        String osdk_conf_id = ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", "");
        String solution_key = ConfigHandler.getInstance().getConfigInfo("solution_key", "");
        String base64 = "c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t";
        String base64Cn = "c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=";
        String strUrl = "";
        if (BCoreUrls.getInstance().isForeign()) {
            strUrl = EncryptUtils.deBase64fromString(base64); //国外
        } else {
            strUrl = EncryptUtils.deBase64fromString(base64Cn);//国内
        }
        
        String url = "https://" + strUrl + "/Api/Api/GetClientIpInfo";
        String signText = osdk_conf_id + android_id + solution_key;
        String sign = EncryptUtils.MD5(signText);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("device_id", android_id);
        requestParams.addBodyParameter("config_id", osdk_conf_id);
        requestParams.addBodyParameter("sign", sign);
        BCoreLog.v("url=" + url + requestParams);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String responseInfo) {
                BCoreLog.d(responseInfo);
                int status = -1;
                String msg = "访问服务器失败，json解析出错: " + responseInfo;
                try {
                    JSONObject jsonObject = JsonUtils.parseObject(responseInfo);
                    status = jsonObject.getIntValue("status");
                    msg = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject json = new JSONObject();
                if (status == 1) {// 正确返回message信息
                    json.put("code", 1);
                    json.put("msg", "success");
                    // data holds the parsed object, so the receiver gets nested JSON instead of an
                    // escaped string; this second parse matches the one that just produced status
                    // 1.
                    json.put("data", JsonUtils.parseObject(responseInfo));
                } else {
                    json.put("code", status);
                    json.put("msg", msg);
                }
                ToolsModule.getInstance().getModuleListener().onModule("tools", "getClientIPInfoJson", json.toJSONString());
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                super.onFailure(e, msg);
                BCoreLog.w("getClientIPInfoJson failed: " + msg);
                BCoreLog.v(Log.getStackTraceString(e));
                
                JSONObject json = new JSONObject();
                json.put("code", BCoreCode.TOOLS_IPINFO_FAILURE);
                json.put("msg", e.toString());
                ToolsModule.getInstance().getModuleListener().onModule("tools", "getClientIPInfoJson", json.toJSONString());
            }
        });
    }


    /**
     * 得到应用包名
     *
     * @param params
     * @return 包名
     */
    public String getPackageName(Map<String, Object> params) {
        BCoreLog.d("getPackageName");
        // Package of the activity held by ToolsModule, i.e. the host app.
        return ToolsModule.getInstance().getActivity().getPackageName();
    }

    /**
     * 获取优族id
     *
     * @param params
     * @return 优族id，未保存时为 "0"
     */
    public String getElvanoId(Map<String, Object> params) {
        // Reads the yzid_sp_name preferences file; the value is written elsewhere, and this method
        // only reads it.
        SharedPreferences spf = ToolsModule.getInstance().getActivity().getSharedPreferences("yzid_sp_name", Context.MODE_PRIVATE);
        return spf.getString("elvano_id", "0");
    }

    /**
     * 获取shumei id
     *
     * @param params
     * @return shumei id，未保存时为 "0"
     */
    public String getShuMeiId(Map<String, Object> params) {
        // Reads the elvano_device_id_sp_name preferences file, falling back to "0" like
        // getElvanoId.
        SharedPreferences spf = ToolsModule.getInstance().getActivity().getSharedPreferences("elvano_device_id_sp_name", Context.MODE_PRIVATE);
        return spf.getString("shumei_id", "0");
    }

    /**
     * 获取yzadid
     *
     * @param params
     * @return 海外为 google ad id，国内为 oaid，未保存时为 "0"
     */
    public String getYzadid(Map<String, Object> params) {
        SharedPreferences spf = ToolsModule.getInstance().getActivity().getSharedPreferences("analysis_sp_name", Context.MODE_PRIVATE);
        String yzAdid = "";
        // Both keys live in the same analysis_sp_name file; getGoogleId reads the same
        // google_ad_id key but falls back to "" instead of "0".
        if (BCoreUrls.getInstance().isForeign()) {
            yzAdid = spf.getString("google_ad_id", "0");
        } else {
            yzAdid = spf.getString("oaid", "0");
        }
        return yzAdid;
    }

    /**
     * 给中文语言码补上 -Hans / -Hant 脚本标识，如 zh-CN 转换为 zh-Hans-CN
     *
     * @param languageTag toLanguageTag()  返回的语言码
     * @return 带脚本标识的语言码
     */
    private String toLanguageTag(String languageTag) {
        // Called only for locales whose display name contains Chinese text; tags that already
        // carry a script subtag are returned unchanged.
        BCoreLog.d("有中文返回 languageTag = " + languageTag);
        String splicingText = "zh-Hans-CN";
        if (languageTag.contains("-Hans") || languageTag.contains("-Hant")) {
            return languageTag;
        } else {
            // The script is inferred from the locale's display name: one mentioning 中国 is treated
            // as simplified, any other Chinese locale as traditional.
            String script = Locale.getDefault().getDisplayName().contains("中国") ? "-Hans" : "-Hant";
            if (languageTag.contains("-")) {
                // The script goes after the first subtag only, e.g. "zh-HK" splits to ["zh","HK"]
                // and becomes "zh-Hant-HK", and "zh-CN" becomes "zh-Hans-CN" when the display name
                // mentions 中国.
                String[] textArray = languageTag.split("-");
                splicingText = "";
                for (int i = 0; i < textArray.length; i++) {
                    if (i == 0) {
                        splicingText += textArray[i] + script;
                    } else {
                        splicingText += "-" + textArray[i];
                    }
                }
                BCoreLog.d("有中文返回 splicingText = " + splicingText);
                return splicingText;
            } else {
                BCoreLog.d("有中文返回 !contains -");
                // A tag with no hyphen, such as "zh", gets the fixed "zh-Hans-CN" even when the
                // inferred script would be Hant.
                return splicingText;
            }
        }
    }

    /**
     * 获取当前语言
     *
     * @param params
     * @return 语言码，如 en-US、zh-Hans-CN
     */
    public String getLanguage(Map<String, Object> params) {
        // 中文语言码需带 -Hans / -Hant 区分简体和繁体，下面进行拼接
        String currLanguage = null;
        // API 21 and up can rely on Locale.toLanguageTag; older builds assemble the code by hand
        // in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Chinese is detected from the display name, which is rendered in the default locale's
            // own language; other locales become lowercase language plus uppercase country, e.g.
            // en_US gives "en-US", and an empty country gives "en-".
            if (!TextUtils.isEmpty(Locale.getDefault().getDisplayName()) && Locale.getDefault().getDisplayName().contains("中文")) {
                currLanguage = toLanguageTag(Locale.getDefault().toLanguageTag());
            } else {
                BCoreLog.d("无中文返回 = " + Locale.getDefault().getLanguage().toLowerCase() + "-" + Locale.getDefault().getCountry().toUpperCase());
                currLanguage = Locale.getDefault().getLanguage().toLowerCase() + "-" + Locale.getDefault().getCountry().toUpperCase();
            }
        } else {
            // Later checks override earlier ones: an explicit 简体中文 or 繁體中文 in the display name
            // wins over the 中国 heuristic.
            String systemLanguage = Locale.getDefault().getLanguage();
            String script = "";
            if (!TextUtils.isEmpty(Locale.getDefault().getDisplayName()) && Locale.getDefault().getDisplayName().contains("中文")) {
                script = Locale.getDefault().getDisplayName().contains("中国") ? "-Hans" : "-Hant";
            }
            if (!TextUtils.isEmpty(Locale.getDefault().getDisplayName()) && Locale.getDefault().getDisplayName().contains("简体中文")) {
                script = "-Hans";
            }
            if (!TextUtils.isEmpty(Locale.getDefault().getDisplayName()) && Locale.getDefault().getDisplayName().contains("繁體中文")) {
                script = "-Hant";
            }

            // E.g. language "zh", script "-Hans", country "CN" gives "zh-Hans-CN"; without a
            // script, "en" and "US" give "en-US".
            if (!TextUtils.isEmpty(script)) {
                currLanguage = systemLanguage + script + "-" + Locale.getDefault().getCountry().toUpperCase();
            } else {
                currLanguage = systemLanguage + "-" + Locale.getDefault().getCountry().toUpperCase();
            }
            BCoreLog.d("5.0以下返回 = " + currLanguage);
        }
        return currLanguage;
    }

    // 设备信息，包含 Google Play 的 GAID
    public String getDeviceInfo(Map<String, Object> params) {
        // Starts the background ad id lookup and continues without waiting; the google_id put
        // below is read from preferences, not from that lookup.
        initAdid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("android_id", DeviceUtil.getDeviceId(ToolsModule.getInstance().getActivity()));
            // The imei field gets the same DeviceUtil.getDeviceId value as android_id.
            jsonObject.put("imei", DeviceUtil.getDeviceId(ToolsModule.getInstance().getActivity()));
            jsonObject.put("google_id", getGoogleId(ToolsModule.getInstance().getActivity()));
            jsonObject.put("elvano_id", getElvanoId(params));
            jsonObject.put("shumei_id", getShuMeiId(params));
            jsonObject.put("device_name", getDeviceName(params));
            jsonObject.put("package_name", getPackageName(params));
            // client_id repeats elvano_id.
            jsonObject.put("client_id", getElvanoId(params));
            // Fingerprint id is read from the collect_sp_name preferences file and is "" when
            // missing.
            jsonObject.put("fingerprint_id", getFingerprintId(ToolsModule.getInstance().getActivity()));
            // These three keys are always present with empty values, so consumers can read them
            // without checking for absence.
            jsonObject.put("udid", "");
            jsonObject.put("idfa", "");
            jsonObject.put("idfv", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Null context yields ""; otherwise the stored id, or "" when not yet saved.
     */
    public String getGoogleId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences spf = context.getSharedPreferences("analysis_sp_name", Context.MODE_PRIVATE);
        return spf.getString("google_ad_id", "");
    }

    /**
     * Same pattern as getGoogleId: "" for a null context or a missing value.
     */
    public String getFingerprintId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences spf = context.getSharedPreferences("collect_sp_name", Context.MODE_PRIVATE);
        return spf.getString("fingerprint_id", "");
    }

    public String getDeviceName(Map<String, Object> params) {
        String deviceName = "";
        try {
            // API 25 and up reads the user-visible device name from global settings, which can be
            // null when unset; older builds use the Build.DEVICE codename, and any exception
            // leaves "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                deviceName = Settings.Global.getString(ToolsModule.getInstance().getActivity().getContentResolver(), Settings.Global.DEVICE_NAME);
            } else {
                deviceName = android.os.Build.DEVICE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceName;
    }

    public String getSingleLanguage(Map<String, Object> params) {
        // Bare language code only, e.g. "zh" or "en", without script or country.
        String tempLanguage = Locale.getDefault().getLanguage();
        BCoreLog.d("getSingleLanguage ：" + tempLanguage);
        return tempLanguage;
    }

    /**
     * 获取当前地区
     *
     * @param params
     * @return 国家/地区码
     */
    public String getCountry(Map<String, Object> params) {
        BCoreLog.d("getCountry");
        // Country code of the default locale, which may be empty when the locale has none.
        return Locale.getDefault().getCountry();
    }

    /**
     * get Collection Data
     *
     * @return collectData
     */
    public String getCollectionData(Map<String, Object> params) {
        BCoreLog.d("getCollectionData");
        // Returns whatever AppUtils collects, without changes.
        return AppUtils.getCollectingData();
    }

    /**
     * copyToClipboard 复制文字到粘贴板
     * key = value,value = string
     *
     * @param params
     * @return true success, false fail
     */
    public boolean copyToClipboard(final Map<String, Object> params) {
        BCoreLog.d("copyToClipboard");
        // A missing map or a null value returns false; any non-null value is copied through
        // toString.
        if (params == null || params.get("value") == null) {
            BCoreLog.w("copyToClipboard BCoreConst.tools.KEY_VALUE is empty, please setting this value");
            return false;
        }
        // true means the copy was posted, not that it finished; the clip is set later on the UI
        // thread with a null label.
        ToolsModule.getInstance().getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) ToolsModule.getInstance().getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText(null,
                        params.get("value").toString()));
            }
        });
        return true;
    }

    /**
     * show a dialog
     * key = tools_title
     * key = tools_content
     * key = tools_button
     *
     * @param params
     * @return
     */
    public boolean alert(Map<String, Object> params) {
        BCoreLog.d("alert");
        if (params == null) {
            BCoreLog.w("alert params map is null, failed, please setting this value");
            return false;
        }
        // StringUtil.toString converts the raw map values; empty results are then treated the same
        // as absent keys.
        final String title = StringUtil.toString(params.get("tools_title"));
        final String content = StringUtil.toString(params.get("tools_content"));
        final String buttons = StringUtil.toString(params.get("tools_button"));
        // A non-empty button list picks a dialog, e.g. "OK|Cancel" splits on the escaped pipe into
        // two buttons; the dialog is built on the calling thread and only shown on the UI thread.
        if (!TextUtils.isEmpty(buttons)) {
            String[] buttonTexts = buttons.split("\\|");
            final ToolsDialog dialog = new ToolsDialog(ToolsModule.getInstance().getActivity());
            if (!TextUtils.isEmpty(title))
                dialog.setTitle(title);
            if (!TextUtils.isEmpty(content))
                dialog.setContent(content);
            dialog.setButtonEvent(new ToolsDialog.OnButtonClickListener() {
                @Override
                public void onClick(Button btn) {
                    // With no listener registered, clicks are silently dropped; otherwise the
                    // clicked button's text is reported as data with code 1.
                    if (ToolsModule.getInstance().getModuleListener() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("code", 1);
                    json.put("msg", "success");
                    json.put("data", btn.getText().toString());
                    ToolsModule.getInstance().getModuleListener().onModule("tools", "alert", json.toJSONString());
                }
            }, buttonTexts);
            ToolsModule.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
            return true;
        } else {
            // Without buttons a toast is used, and it needs at least a title or content; both
            // empty returns false and shows nothing.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                BCoreLog.w("alert BCoreConst.tools.KEY_TOOLS_CONTENT is empty, failed, please setting this value");
                return false;
            } else {
                ToolsModule.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // E.g. title "Tip" and content "Saved" give the toast text "Tip: Saved";
                        // if only one is set, it is shown alone.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                            Toast.makeText(
                                    ToolsModule.getInstance().getActivity(),
                                    title + ": "
                                            + content, Toast.LENGTH_SHORT
                            ).show();
                        } else if (!TextUtils.isEmpty(title)) {
                            Toast.makeText(
                                    ToolsModule.getInstance().getActivity(),
                                    title, Toast.LENGTH_SHORT
                            ).show();
                        } else if (!TextUtils.isEmpty(content)) {
                            Toast.makeText(
                                    ToolsModule.getInstance().getActivity(),
                                    content, Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                });
            }
            // Returns true as soon as the toast is posted.
            return true;
        }
    }

    /**
     * getVersionName
     *
     * @param params
     * @return String versionName
     */
    public String getVersionName(Map<String, Object> params) {
        BCoreLog.d("getVersionName");
        PackageInfo info = null;
        String versionName = null;
        try {
            // Flags 0 are enough because only versionName is read; null is returned if the package
            // lookup fails.
            info = ToolsModule.getInstance().getActivity().getPackageManager()
                    .getPackageInfo(ToolsModule.getInstance().getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * getVersionCode
     *
     * @param params
     * @return int versionCode
     */
    public int getVersionCode(Map<String, Object> params) {
        BCoreLog.d("getVersionCode");
        PackageInfo info = null;
        int versionCode = 0;
        try {
            info = ToolsModule.getInstance().getActivity().getPackageManager()
                    .getPackageInfo(ToolsModule.getInstance().getActivity().getPackageName(), 0);
            // Reads the int versionCode field; 0 is returned if the package lookup fails.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * getAppName
     *
     * @param params
     * @return String appName
     */
    public String getAppName(Map<String, Object> params) {
        BCoreLog.d("getAppName");
        String appName = null;
        try {
            Activity context = ToolsModule.getInstance().getActivity();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // loadLabel resolves the label resource through the package manager, giving the
            // display name rather than the package name; null on lookup failure.
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * getMetaData
     * key = key
     *
     * @param params
     * @return meta-data value or null
     */
    public String getMetaData(Map<String, Object> params) {
        BCoreLog.d("getMetaData");
        String result = null;
        // A missing map or key returns null before the package manager is touched.
        if (params == null || params.get("key") == null) {
            BCoreLog.w("getMetaData BCoreConst.tools.KEY is empty, failed, please setting this value");
            return result;
        }
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required; without it the platform leaves metaData null and every
            // lookup would return null.
            appInfo = ToolsModule.getInstance().getActivity().getPackageManager().getApplicationInfo(ToolsModule.getInstance().getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            BCoreLog.w("meta-data no this key");
            return result;
        }

        if (null != appInfo && appInfo.metaData != null) {
            // Meta-data values may be ints, booleans or strings, so StringUtil.toString converts
            // whatever the bundle holds; an absent key passes null to it.
            result = StringUtil.toString(appInfo.metaData
                    .get(params.get("key").toString()));
        }
        return result;
    }

    /**
     * setScreenLight
     * key = value ,value between 0-1 float
     *
     * @param params
     * @return true is success
     */
    public boolean setScreenLight(Map<String, Object> params) {
        BCoreLog.d("setScreenLight");
        // A missing map or value returns false before any setting is touched.
        if (params == null || params.get("value") == null) {
            BCoreLog.w("getMetaData BCoreConst.tools.KEY_VALUE is empty, failed, please setting this value");
            return false;
        }
        ContentResolver cResolver = ToolsModule.getInstance().getActivity().getContentResolver();

        try {
            // Automatic mode is switched to manual so the fixed level set below is not overridden;
            // writing this needs the WRITE_SETTINGS grant, and a SecurityException here is only
            // printed while the method goes on.
            if (Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException | SecurityException e1) {
            e1.printStackTrace();
        }

        try {
            // The value is clamped to 0..1, e.g. "1.5" becomes 1 and "-0.2" becomes 0; a
            // non-numeric string throws NumberFormatException, caught below as false.
            float value = Float.parseFloat(params.get("value").toString());
            if (value > 1) {
                value = 1f;
            }
            if (value < 0) {
                value = 0f;
            }
            final Activity activity = ToolsModule.getInstance().getActivity();
            // The window attribute affects only this activity's window and is applied on the UI
            // thread.
            final WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
            layout.screenBrightness = value;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().setAttributes(layout);
                }
            });

            // The system-wide setting uses 0..255, e.g. 0.5 becomes (int) 127.5 = 127; a failure
            // here returns false even though the window change was already posted.
            Uri uri = Settings.System.getUriFor("screen_brightness");
            Settings.System.putInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS, (int) (value * 255));

            // notifyChange tells observers of the brightness setting that the value has changed.
            cResolver.notifyChange(uri, null);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * saveData
     * key = key ,value = string
     * key = value ,value = string
     *
     * @param params
     * @return true is success
     */
    public boolean saveData(Map<String, Object> params) {
        BCoreLog.d("saveData");
        // Both key and value are required; either missing returns false without touching storage.
        if (params == null || params.get("key") == null
                || params.get("value") == null) {
            BCoreLog.w("getMetaData BCoreConst.tools.KEY and KEY_VALUE is empty, failed, please setting this value");
            return false;
        }
        // 获取SD卡目录
        File envirfile = Environment.getExternalStorageDirectory();
        BCoreLog.d("envirfile: " + envirfile);
        if (null == envirfile || !envirfile.exists()) {
            envirfile = ToolsModule.getInstance().getActivity().getCacheDir();
        }
        if (null == envirfile || !envirfile.exists()) {
            return false;
        }
        // Every saved pair lives in bcore/data.cache as a single JSON object, created along with
        // its directory on first save.
        File dataDir = new File(envirfile + "/bcore");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        File resultfile = new File(dataDir + "/data.cache");
        BCoreLog.d("resultfile: " + resultfile);
        if (!resultfile.exists()) {
            try {
                resultfile.createNewFile();
            } catch (IOException e1) {
                BCoreLog.w("saveData failed, May be have no permission: WRITE_EXTERNAL_STORAGE");
                return false;
            }
        }
        String key = params.get("key").toString();
        String value = params.get("value").toString();
        try {
            FileInputStream fin = new FileInputStream(resultfile);
            byte[] b = new byte[1024];
            int slen = 0;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads the whole file in 1 KB chunks before parsing, since the full object is needed
            // to update one key.
            while ((slen = fin.read(b)) != -1) {
                buffer.write(b, 0, slen);
            }
            fin.close();
            JSONObject json;
            // 从本地文件中读取出来之前缓存的数据,并用JSONObject对象取出
            if (TextUtils.isEmpty(buffer.toString())) {
                json = new JSONObject();
            } else {
                json = JsonUtils.parseObject(buffer.toString());
            }
            // 更新JSONObject对象的值
            json.put(key, value);
            // Opening the output stream truncates the file, so the whole object is rewritten each
            // time.
            FileOutputStream fos = new FileOutputStream(resultfile);
            fos.write(json.toJSONString().getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when an I/O exception was caught.
        return false;
    }

    /**
     * GetData
     * key = key
     *
     * @param params
     * @return saved value or null
     */
    public String getData(Map<String, Object> params) {
        BCoreLog.d("getData");
        // Returns null for a missing key argument, and below for a missing directory or file;
        // unlike saveData it never creates them.
        if (params == null || params.get("key") == null) {
            return null;
        }

        // 获取SD卡目录
        File envirfile = Environment.getExternalStorageDirectory();
        if (null == envirfile || !envirfile.exists()) {
            envirfile = ToolsModule.getInstance().getActivity().getCacheDir();
        }
        if (null == envirfile || !envirfile.exists()) {
            return null;
        }
        File dataDir = new File(envirfile + "/bcore");
        if (!dataDir.exists()) {
            return null;
        }
        File resultfile = new File(dataDir + "/data.cache");
        if (!resultfile.exists()) {
            return null;
        }
        String key = params.get("key").toString();
        try {
            FileInputStream fin = new FileInputStream(resultfile);
            byte[] b = new byte[1024];
            int slen = 0;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            JSONObject json;
            // Same full-file read as saveData, since the stored object must be parsed whole to
            // find one key.
            while ((slen = fin.read(b)) != -1) {
                buffer.write(b, 0, slen);
            }
            fin.close();
            // 从本地文件中读取出来之前缓存的数据,并用JSONObject对象取出
            if (TextUtils.isEmpty(buffer.toString())) {
                json = new JSONObject();
            } else {
                json = JsonUtils.parseObject(buffer.toString());
            }
            // Reads the entry from the parsed object; an empty file parses to an empty object.
            return json.getString(key);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 得到DeviceId
     *
     * @param params
     * @return strings
     */
    public String getDeviceId(Map<String, Object> params) {
        BCoreLog.d("getDeviceId");
        // Same id that getDeviceInfo puts under android_id and imei.
        return DeviceUtil.getDeviceId(ToolsModule.getInstance().getActivity());
    }

    /***
     * 得到NewDeviceId
     *
     * @param params
     * @return strings
     */
    public String getNewDeviceId(Map<String, Object> params) {
        BCoreLog.d("getNewDeviceId");
        // Delegates to DeviceUtil with the module activity.
        return DeviceUtil.getNewDeviceID(ToolsModule.getInstance().getActivity());
    }

    /***
     * 得到getIMSIValue
     *
     * @param params
     * @return strings
     */
    public String getIMSIValue(Map<String, Object> params) {
        BCoreLog.d("getIMSIValue");
        // Delegates to DeviceUtil with the module activity.
        return DeviceUtil.getIMSIValue(ToolsModule.getInstance().getActivity());
    }

    /***
     * 跳转到谷歌商店应用详情页评分
     */
    public void getAPPStoreReview(final Map<String, Object> gradeMap) {
        // Opens the app's Play Store details page through an ACTION_VIEW intent built from the
        // package name; the try covers only getting the activity and posting, since the intent is
        // started later on the UI thread.
        try {
            final Activity activity = ToolsModule.getInstance().getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String appPkg = activity.getPackageName();
                    String uri = "http://play.google.com/store/apps/details?id=" + appPkg;
                    BCoreLog.d("谷歌评分跳转的 url :" + uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    activity.startActivity(intent);
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
            BCoreLog.d("谷歌评分跳转的 : " + error.getMessage());
        }
    }

    /***
     * app内部应用评分
     */
    public void getStoreReview(final Map<String, Object> gradeMap) {
        // Preset with the failure code and reused for both the missing-library case and the
        // exception case below; callbacks build their own failure objects.
        final JSONObject jsonError = new JSONObject();
        jsonError.put("code", BCoreCode.TOOLS_IPINFO_FAILURE);
        try {
            final Activity activity = ToolsModule.getInstance().getActivity();
            // Checking by reflection first means a host without the Play review library gets a
            // "resources not detected" failure instead of reaching ReviewManagerFactory.
            if (hasCreateMethod()) {
                final ReviewManager manager = ReviewManagerFactory.create(activity);
                // Two async steps: requestReviewFlow obtains a ReviewInfo, which launchReviewFlow
                // then consumes; every path through them reports through the listener.
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        JSONObject jsonFailure = new JSONObject();
                        jsonFailure.put("code", BCoreCode.TOOLS_IPINFO_FAILURE);
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                            if (manager != null) {
                                Task flow = manager.launchReviewFlow(activity, reviewInfo);
                                flow.addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        // Here for the next time, as the user has finished
                                        // with the process
                                        // (completed successfully, canceled, failed,
                                        // whatever)
                                        BCoreLog.d("app内应用谷歌评价弹窗关闭");
                                        JSONObject json = new JSONObject();
                                        // Reported as code 1 on any completion, because the review
                                        // flow's completion does not say whether the user actually
                                        // reviewed.
                                        json.put("code", 1);
                                        json.put("msg", "app内应用谷歌评价弹窗关闭");
                                        ToolsModule.getInstance().getModuleListener().onModule("tools", "getStoreReview", json.toJSONString());
                                    }
                                });
                            } else {
                                BCoreLog.d("app内应用谷歌评分失败, manager 为空");
                                jsonFailure.put("msg", "app内应用谷歌评分失败, manager 为空");
                                ToolsModule.getInstance().getModuleListener().onModule("tools", "getStoreReview", jsonFailure.toJSONString());
                            }
                        } else {
                            // A failed requestReviewFlow task reports the failure code with a
                            // store-connection message.
                            BCoreLog.d("app内应用谷歌评分失败,谷歌商店连接失败");
                            jsonFailure.put("msg", "aapp内应用谷歌评分失败,谷歌商店连接失败");
                            ToolsModule.getInstance().getModuleListener().onModule("tools", "getStoreReview", jsonFailure.toJSONString());
                        }
                    }
                });
            } else {
                jsonError.put("msg", "app内应用谷歌评分失败,未检测到所需资源");
                ToolsModule.getInstance().getModuleListener().onModule("tools", "getStoreReview", jsonError.toJSONString());
            }
        } catch (Exception error) {
            error.printStackTrace();
            BCoreLog.d("app内应用谷歌评分异常 : " + error.getMessage());
            jsonError.put("msg", "app内应用谷歌评分异常");
            ToolsModule.getInstance().getModuleListener().onModule("tools", "getStoreReview", jsonError.toJSONString());
        }
    }

    /**
     * @return 根据反射检测 是否有 ReviewManagerFactory 包和类/方法
     */
    private boolean hasCreateMethod() {
        // Returns true only when the class loads and a public create(Context) method resolves;
        // either lookup throwing leaves false.
        boolean hasMethod = false;
        try {
            Class<?> targetClass = Class.forName("com.google.android.play.core.review.ReviewManagerFactory");
            if (targetClass != null) {
                Method method = targetClass.getMethod("create", Context.class);
                if (method != null) {
                    hasMethod = true;
                }
            }
        } catch (ClassNotFoundException e) {
            BCoreLog.d("hasCreateMethod,没找到这个类");
        } catch (NoSuchMethodException e2) {
            BCoreLog.d("hasCreateMethod,没找到这个方法");
        }
        return hasMethod;

    }

    /***
     * 打开APP 系统应用管理页面，修改权限
     */
    public void openSystemSetting(final Map<String, Object> gradeMap) {
        // Opens the system app-details settings page for this package via a package: URI, where
        // the user can change permissions; a failure to start it is printed and otherwise ignored.
        final Activity activity = ToolsModule.getInstance().getActivity();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
