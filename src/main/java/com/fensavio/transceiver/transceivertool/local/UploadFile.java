/*
 * Uploads a file from the app's own storage to a storage host in two network steps: the request is
 * checked on the caller's thread, then a worker thread asks the backend for an upload token and
 * host, zips the file and PUTs the zip. exceuteLocalTask runs checkParam, builds the token URL
 * from the manager's base URL and starts an AsyncTask thread, returning before any network work.
 * Inside run, parseResp must succeed before the PUT, since it is what fills cosUrl and
 * cosAccessCode. On every exit from run, the finally block sends a JSON result to the callback and
 * reports the code and elapsed time.
 */
package com.fensavio.transceiver.transceivertool.local;

import android.content.Context;
import android.os.Environment;

import com.fensavio.transceiver.TransceiverManager;
import com.fensavio.transceiver.VmpCallback;
import com.fensavio.transceiver.transceivertool.constant.ErrorCode;
import com.fensavio.transceiver.transceivertool.json.CustomPipeReq;
import com.fensavio.transceiver.transceivertool.json.LocalTaskParam;
import com.fensavio.transceiver.transceivertool.report.ReportBase;
import com.fensavio.transceiver.transceivertool.util.CosSigUtil;
import com.fensavio.transceiver.transceivertool.util.FileUtil;
import com.fensavio.transceiver.transceivertool.util.HttpUtil;
import com.fensavio.transceiver.transceivertool.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements ILocalTask {

    /**
     * Holds the token endpoint's reply; code starts at -1, which parseResp treats as failure
     * because it accepts only 0.
     */
    static class TaskConfig {
        int code;
        String message;
        HashMap<String, String> data;

        TaskConfig() {
            this.code = -1;
            this.message = "";
            this.data = new HashMap<>();
        }

        /**
         * Any missing key or wrong type throws JSONException, which is logged and turned into
         * false. Each data value is read as a string, and keys whose value is JSON null are
         * skipped, so a null authCodes later reads as absent.
         */
        boolean parseJson(JSONObject parent) {
            try {
                this.code = parent.getInt("code");
                this.message = parent.getString("errmsg");
                JSONObject jsonData = parent.getJSONObject("data");
                Iterator<String> iterator = jsonData.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    if (!jsonData.isNull(key)) {
                        String value = jsonData.getString(key);
                        this.data.put(key, value);
                    }
                }
                return true;
            } catch (JSONException e) {
                LogUtil.e("ENQSDK", e.toString());
                return false;
            }
        }
    }

    /**
     * One instance per upload, run on its own thread; cosAccessCode and cosUrl are written by
     * parseResp and read later in run. resCode starts as success and each failure branch
     * overwrites it.
     */
    private static class AsyncTask implements Runnable {

        private String urlPath;
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        private String cosAccessCode;
        private String cosUrl;
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(String url, LocalTaskParam data, String taskUuid, VmpCallback callback) {
            this.urlPath = url;
            this.rawData = data;
            this.uuid = taskUuid;
            this.customPipeCallback = callback;
        }

        @Override
        public void run() {
            final JSONObject rspJson = new JSONObject();
            JSONObject jsn = new JSONObject();

            String errorMsg = "";
            long startTime = System.currentTimeMillis();
            // checkParam has already required this to be at least two characters and inside the
            // app's data directories.
            String srcFile = rawData.param.get("filename");
            try {
                if (!FileUtil.checkFileExsits(srcFile)) {
                    LogUtil.e("ENQSDK", "src file is not existed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    errorMsg = "src file is not existed";
                    return;
                }
                // Works on a copy so that adding filesize and md5 leaves rawData as the caller
                // sent it, which is what gets reported in finally.
                HashMap<String, String> httpParam = new HashMap<>(rawData.param);
                long fSizeInBytes = FileUtil.getFileSize(srcFile);
                httpParam.put("filesize", String.valueOf(fSizeInBytes));
                // The MD5 is taken over the whole file's bytes, not over the zip that is uploaded
                // later.
                String md5 = CosSigUtil.md5(FileUtil.file2ByteArray(srcFile));
                httpParam.put("md5", md5);

                TransceiverManager.getInstance().refreshNetworkInfo();
                CustomPipeReq req = new CustomPipeReq(httpParam);
                String requestData = req.generatePostParam();
                // Each early return below still runs the finally block, so the callback always
                // learns the failure code and message.
                if (requestData == null) {
                    LogUtil.e("ENQSDK", "generate requestData failed");
                    resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    errorMsg = "generate requestData failed";
                    return;
                }
                LogUtil.i("ENQSDK", String.format("request remote server Data:%s", requestData));
                HttpUtil httpUtil = new HttpUtil();
                // The token request uses a 3000 ms connect and 1000 ms read timeout; the file PUT
                // below uses 3000 ms for both.
                httpUtil.setmConnectTimeout(3000);
                httpUtil.setmReadTimeout(1000);
                String httpResponse = httpUtil.post(urlPath, requestData);
                if (httpResponse == null) {
                    LogUtil.e("ENQSDK", "remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    errorMsg = "no response from remote svr";
                    return;
                }
                // the response carries the upload auth codes, so only its size is logged
                LogUtil.i("ENQSDK", String.format("remote server response length:%d", httpResponse.length()));
                // Fails when the reply is not JSON, its code is not 0, or authCodes or cosHost is
                // missing or shorter than two characters.
                if (!parseResp(httpResponse)) {
                    LogUtil.e("ENQSDK", "remote server invalid response");
                    resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    errorMsg = "invalid response";
                    return;
                }

                // The zip is staged in an ENQSDK/upload folder under the directory
                // FileUtil.getExFileDir returns for the app context.
                String file2Zip = String.format("%s/%s", FileUtil .getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/upload");

                if (!FileUtil.createDirs(file2Zip)) {
                    LogUtil.e("ENQSDK", "create dir failed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    errorMsg = "create dir failed";
                    return;
                }
                // The task uuid keeps names apart, e.g. uuid "ab12" gives
                // ".../ENQSDK/upload/uploadFile_ab12.zip"; an existing file with that name ends
                // the task with ERROR_SYSTEM_IO instead of being overwritten.
                file2Zip = String.format("%s/uploadFile_%s.zip", file2Zip, this.uuid);
                if (FileUtil.checkFileExsits(file2Zip)) {
                    LogUtil.e("ENQSDK", "zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    errorMsg = "create dir failed";
                    return;
                }

                if (!FileUtil.compress(srcFile, file2Zip)) {
                    LogUtil.e("ENQSDK", "zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    errorMsg = "create dir failed";
                    return;
                }

                HttpUtil cosHttpUtil = new HttpUtil();
                cosHttpUtil.setmReadTimeout(3000);
                cosHttpUtil.setmConnectTimeout(3000);
                // The result is an HTTP status code, with 0 handled as no response; the token from
                // the backend is passed along with the URL.
                int response = cosHttpUtil.putFile(this.cosUrl, this.cosAccessCode, file2Zip);

                FileUtil.deleteFile(file2Zip);
                // Status mapping: 0 gives ERROR_HTTP_RESP_NULL, 200 keeps success, and any other
                // status, e.g. 403 or 500, gives ERROR_AUTH_COS.
                if (response == 0) {
                    LogUtil.d("ENQSDK", "cosServer resp is null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    errorMsg = "cosServer resp is null";
                } else if (response == HttpURLConnection.HTTP_OK) {
                    LogUtil.d("ENQSDK", "uplod file to cos, ok");
                } else {
                    LogUtil.e("ENQSDK", "cosServer response: auth fail");
                    resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                    errorMsg = "cosServer response: auth fail";
                }
            } catch (Exception e) {
                // Any other exception, such as an IOException while reading the file, becomes
                // ERROR_TASK_FAIL_UNKNOWN with the exception text as the message.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errorMsg = e.toString();
                LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
            } finally {
                // the result is notified and reported on every exit path
                try {
                    // The callback payload has the shape
                    // {"localTaskApi":{"code","msg","param","data":"","cmd"}}.
                    jsn.put("code", resCode);
                    jsn.put("msg", errorMsg);
                    jsn.put("param", LocalTaskParam.generateJsonStr(rawData));
                    jsn.put("data", "");
                    jsn.put("cmd", rawData.cmd);
                    rspJson.put("localTaskApi", jsn);
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(rspJson.toString());
                    }
                    // Measured from the start of run, so it includes the token request, zipping
                    // and upload.
                    long exectimems = System.currentTimeMillis() - startTime;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", rawData.type);
                    map.put("cmd", rawData.cmd);
                    map.put("name", rawData.name);
                    map.put("param", LocalTaskParam.generateJsonStr(rawData));
                    map.put("taskUuid", uuid);
                    map.put("invokeCode", "");
                    map.put("executeCode", String.valueOf(resCode));
                    map.put("executeTime", String.valueOf(exectimems));
                    map.put("executeResult", "");
                    ReportBase.getInstance().report2Tdm("localTaskApi", map);
                } catch (Exception e) {
                    LogUtil.e("ENQSDK", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }

        /**
         * Validates the token reply and, only on success, leaves cosUrl and cosAccessCode set for
         * the upload.
         */
        private boolean parseResp(String resp) {
            if (resp == null) {
                return false;
            }
            try {
                JSONObject jsonResp = new JSONObject(resp);
                TaskConfig taskConfig = new TaskConfig();
                if (!taskConfig.parseJson(jsonResp)) {
                    return false;
                }
                if (taskConfig.code != 0) {
                    return false;
                }
                this.cosAccessCode = taskConfig.data.get("authCodes");
                this.cosUrl = taskConfig.data.get("cosHost");
                // Both values must be present and at least two characters long; shorter values are
                // rejected as invalid.
                if ((this.cosAccessCode == null) || (this.cosAccessCode.length() < 2)
                        || (this.cosUrl == null) || (this.cosUrl.length() < 2)) {
                    return false;
                }
                this.cosUrl = String.format("https://%s", this.cosUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Returns only the validation result; the upload outcome arrives later through the callback
     * from the worker thread.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback customPipeCallback) {
        int ret = checkParam(param.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }
        final String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().baseUrl, "enq/getfiletoken");
        AsyncTask uploadTask = new AsyncTask(urlPath, param, uuid, customPipeCallback);
        // A new thread is started per call, with nothing waiting on it, so calls may run
        // concurrently and are told apart by uuid.
        Thread thread = new Thread(uploadTask);
        thread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Rejects the task before any thread starts unless the manager has an app context, a filename
     * of at least two characters is given, and the file lies inside the app's own data
     * directories.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (null == context) {
            LogUtil.e("ENQSDK", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if ((param.get("filename") == null) || (param.get("filename").length() < 2)) {
            LogUtil.e("ENQSDK", "no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        String canonicalName;
        String dataDir;
        String externalDataDir;
        try {
            // Canonical paths resolve ".." parts and symbolic links, so a name like
            // "dataDir/../other" is compared by where it really points.
            canonicalName = new File(param.get("filename")).getCanonicalPath();
            // The trailing separator stops a sibling folder from matching, e.g. ".../com.app2/x"
            // does not start with ".../com.app/".
            dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            externalDataDir = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + context.getPackageName()).getCanonicalPath() + File.separator;
        } catch (IOException e) {
            LogUtil.e("ENQSDK", "invalid filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // Only files under the internal data directory or external Android/data/<package> folder
        // are allowed; anything else gets ERROR_PRIVATE_FILE.
        if (!canonicalName.startsWith(dataDir) && !canonicalName.startsWith(externalDataDir)) {
            LogUtil.e("ENQSDK", "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }
}
