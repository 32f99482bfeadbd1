/*
 * Records a game's touch-data lines into a file under the app's internal files directory, then
 * zips and uploads it through NativeUpload and sends a report on each outcome. init opens the file
 * and writes a header; append collects lines in a shared StringBuilder and flushes it to the file
 * once it passes bufferLimit; upload, resume and release write PAUSE, RESUME or END segments, and
 * finishFile adds the network switch records before zipping, uploading and reporting. Names of
 * zips whose upload failed are kept as a comma-terminated list in CacheUtils and resent later.
 * Each public method only queues a task on TaskExecutor, and these tasks share the static fields,
 * so init's task must have opened outputStream before buffered text can reach a file.
 */
package com.tencent.mna.probe;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.mna.base.config.CloudConfig;
import com.tencent.mna.base.core.AppContext;
import com.tencent.mna.base.core.TaskExecutor;
import com.tencent.mna.base.jni.NativeUpload;
import com.tencent.mna.base.report.ReportEvent;
import com.tencent.mna.base.report.ReportFactory;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.utils.CacheUtils;
import com.tencent.mna.base.utils.CommonUtils;
import com.tencent.mna.base.utils.DeviceUtil;
import com.tencent.mna.base.utils.FileUtil;
import com.tencent.mna.base.utils.LogUtil;
import com.tencent.mna.base.utils.NetSwitchUtil;
import com.tencent.mna.base.utils.NetworkUtil;
import com.tencent.mna.probe.state.GameState;
import com.tencent.mna.sdk.GameInfo;
import com.tencent.mna.sdk.SdkInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CachedTouchFileUpload {

    // 用于拼装接收到的用户触屏数据串，长度超过bufferLimit后，再写入文件
    private static final StringBuilder buffer = new StringBuilder();

    private static String pvpId = "";
    private static long devKey = 0;
    private static String serverIp = "";
    private static String filePath = "";
    /**
     * Volatile because a delayed resend task reads it and may restore it after release has set it
     * to 0.
     */
    private static volatile int uploadPort = 0;
    private static int bufferLimit = 4096; // buffer超过这个长度，就写入文件
    private static int maxFileSize = 200 * 1024 * 1024; // 上传文件大小上限
    private static int maxTimeoutMillis = 180 * 1000; // 上传超时时长
    /**
     * Passed into init and only sent as the "origtime" report field.
     */
    private static long origTime = 0; // 本场游戏起始时间
    private static FileOutputStream outputStream = null;

    /**
     * 初始化和开始
     * @param pvpId pvpid
     * @param serverIp 服务器ip
     * @param port 端口号
     * @param gameOrigTimestamp 本场游戏起始时间
     */
    public static void init(final String pvpId, final String serverIp, int port, long gameOrigTimestamp) {
        // Set at once on the caller's thread, while every other session field is set later inside
        // the queued task.
        uploadPort = port;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closes the previous game's stream first, so each init writes into a fresh
                    // file rather than the old one.
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                    CachedTouchFileUpload.pvpId = pvpId;
                    devKey = DeviceUtil.getDevKey(AppContext.getContext(), true);
                    CachedTouchFileUpload.serverIp = serverIp;
                    // Cloud config gives KB and seconds; with a 4 KB setting the flush threshold
                    // becomes 4096 characters.
                    bufferLimit = CloudConfig.getTouchBufferSizeKb() * 1024;
                    maxFileSize = CloudConfig.getTouchMaxFileSizeKb() * 1024;
                    maxTimeoutMillis = CloudConfig.getTouchTimeoutSeconds() * 1000;
                    origTime = gameOrigTimestamp;
                    // Passing false picks the internal files directory; only zip copies go to
                    // external storage.
                    String dir = getCacheDir(AppContext.getContext(), false);
                    String date = formatTime(System.currentTimeMillis());
                    String srcFileName = buildFileName(date, devKey, GameInfo.openId, pvpId);
                    filePath = dir + FileUtil.normalizeFileName(srcFileName);
                    // openFile appends, and the name carries the time to the second, so a second
                    // init in the same second with the same IDs would append to the same file.
                    outputStream = openFile(filePath, date);
                    LogUtil.debug("CachedTouchFileUpload init with ip:"+ serverIp +", port:"+ port +", filePath:"+ filePath);
                } catch (Exception e) {
                    // On failure outputStream stays null, so later writeBytes calls only log and
                    // the flushed buffer text is lost.
                    LogUtil.debug("CachedTouchFileUpload init failed:"+ e);
                }
            }
        });
    }

    /**
     * 追加一条用户触屏数据，缓存超过上限时写入文件
     * @param touchData 用户触屏数据
     */
    public static void append(final String touchData) {
        if (TextUtils.isEmpty(touchData)) {
            LogUtil.debug("CachedTouchFileUpload append failed for touchData empty");
        } else if (CloudConfig.getTouchUploadSwitch() == 0) {
            LogUtil.debug("CachedTouchFileUpload append failed for port 0");
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The newline is the record separator in the file; the append happens inside
                    // the task, so the buffer is only touched by queued tasks.
                    buffer.append(touchData).append("\n");
                    LogUtil.debug("CachedTouchFileUpload append dataLen:" + touchData.length() + ", totalLen:" + buffer.length() + "/" + bufferLimit);
                    // With bufferLimit 4096, a buffer of 4000 chars plus a 200-char line (4201
                    // with newline) triggers a flush of all 4201 chars.
                    if (buffer.length() > bufferLimit) {
                        writeBytes(outputStream, buffer.toString());
                        // Cleared whether or not the write succeeded.
                        buffer.setLength(0);
                    }
                }
            });
        }
    }

    /**
     * 写文件尾，并压缩上传
     * @param pause 是否挂起
     */
    public static void upload(final boolean pause) {
        if (CloudConfig.getTouchUploadSwitch() == 0) {
            LogUtil.debug("CachedTouchFileUpload upload failed for port 0");
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    finishFile(pause);
                }
            });
        }
    }

    /**
     * 恢复
     */
    public static void resume() {
        if (CloudConfig.getTouchUploadSwitch() == 0) {
            LogUtil.debug("CachedTouchFileUpload resume failed for port 0");
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Pending lines are flushed before the RESUME marker so records taken before
                    // the resume stay above it.
                    if (outputStream != null) {
                        writeBytes(outputStream, buffer.toString());
                        buffer.setLength(0);
                        writeMarker(outputStream, "RESUME");
                        LogUtil.debug("CachedTouchFileUpload resume");
                    }
                }
            });
        }
    }

    /**
     * 释放本次游戏的资源
     * @param upload 释放前是否先结束文件并上报，true：上报，false：不上报
     */
    public static void release(final boolean upload) {
        if (CloudConfig.getTouchUploadSwitch() == 0) {
            LogUtil.debug("CachedTouchFileUpload release failed for port 0");
        } else {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (outputStream != null) {
                            // Uploading before close keeps the stream open for finishFile, which
                            // writes the END marker into it.
                            if (upload) {
                                finishFile(false);
                            }
                            outputStream.close();
                            outputStream = null;
                            // Resetting the port marks the session as over; a pending one-minute
                            // resend puts the old port back.
                            uploadPort = 0;
                            LogUtil.debug("CachedTouchFileUpload release");
                        }
                    } catch (Exception e) {
                        LogUtil.debug("CachedTouchFileUpload release failed:"+ e);
                    }
                }
            });
        }
    }

    /**
     * 打开文件（追加模式），并写入文件头
     * @param path 文件路径
     * @param date 日期标记
     * @return 文件输出流
     * @throws FileNotFoundException 打开失败时抛出
     */
    private static FileOutputStream openFile(String path, String date) throws FileNotFoundException {
        FileOutputStream out;
        File file = new File(path);
        File fileDir = file.getParentFile();
        // The cache subdirectory may not exist on first use.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The true flag opens in append mode, so an existing file keeps its content.
        out = new FileOutputStream(new File(path), true);
        // Header block read back together with the PAUSE/RESUME/END markers written by
        // writeMarker.
        writeBytes(out, "============START : " + date + "============\n" +
                "OPENID : " + GameInfo.openId + "\n" +
                "DEVKEY : " + devKey + "\n" +
                "PVPID : " + pvpId + "\n");
        return out;
    }

    /**
     * 写入时段标记
     * @param out FileOutputStream
     * @param durationFlag 时段标记：PAUSE/RESUME/END
     */
    private static void writeMarker(FileOutputStream out, String durationFlag) {
        writeBytes(out, "============" + durationFlag + " : " + formatTime(System.currentTimeMillis()) + "============\n");
    }

    /**
     * 输出指定格式的时间字符串："yyyyMMddTHHmmss"
     * @param mills 毫秒
     * @return 时间字符串
     */
    private static String formatTime(long mills) {
        // Swaps the space for a "T" so the stamp has no spaces, giving the form yyyyMMddTHHmmss.
        return FileUtil.formatTime(mills, "yyyyMMdd HHmmss").replace(" ", "T");
    }

    /**
     * 生成文件名："{时间}.-.{DEVKEY}.-.{OPENID}.-.{pvpid}"
     * @param date 时间字符串
     * @param devKey DEVKEY
     * @param openId OPENID
     * @param pvpId PVPID
     * @return 返回文件名字符串
     */
    private static String buildFileName(String date, long devKey, String openId, String pvpId) {
        // ".-." separates the fields; uploadFile splits a resent zip name on it to read back
        // openId (index 2) and pvpId (index 3).
        return date + ".-." + devKey + ".-." + openId + ".-." + pvpId;
    }

    /**
     * 返回存储路径
     * @param context Context
     * @param preferExternal 是否使用外部存储路径
     * @return Dir
     */
    private static String getCacheDir(Context context, boolean preferExternal) {
        // Internal files dir for the raw file, external storage root for the zip copies made by
        // moveToCache.
        String baseDir = preferExternal ? Environment.getExternalStorageDirectory().getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        String dir = baseDir + "/" + SdkInfo.cacheDirName;
        // Guarantees a trailing slash so callers can concatenate a file name directly.
        if (!dir.endsWith("/"))
            dir = dir + "/";
        return dir;
    }

    /**
     * 生成zip文件名："{原文件名}.-.{时间}.-.{type}.zip"
     * @param baseFile 原文件名
     * @param isPause isPause
     * @return zip文件名
     */
    private static String buildZipName(String baseFile, boolean isPause) {
        String suffix = isPause ? "PAUSE" : "END";
        // The suffix keeps the raw name's fields first, e.g. raw name +
        // ".-.yyyyMMddTHHmmss.-.END.zip", so repeated pauses of one game give distinct zips.
        return baseFile + ".-." + formatTime(System.currentTimeMillis()) + ".-." + suffix + ".zip";
    }

    /**
     * 写文件尾，并压缩上传
     * @param pause 是否挂起
     */
    private static void finishFile(boolean pause) {
        if (outputStream != null) {
            // Buffer转移
            writeBytes(outputStream, buffer.toString());
            buffer.setLength(0);

            // 写入网络切换记录
            long mills = pause ? (System.currentTimeMillis() - 5 * 60 * 1000) : GameInfo.startTimeMillis;
            // mills为0时，取半小时前
            if (mills == 0) {
                // Start time 0 means it was never set, so half an hour (1800000 ms) back is used
                // instead.
                mills = System.currentTimeMillis() - 30 * 60 * 1000;
                LogUtil.debug("CachedTouchFileUpload mills is 0, then set to half hour ago");
            }
            // Network switch records are appended after the touch lines and before the marker.
            writeBytes(outputStream, NetSwitchUtil.getRecordsSince(AppContext.getContext(), mills));

            // 输出标记
            String duration = pause ? "PAUSE" : "END";
            writeMarker(outputStream, duration);

            // 压缩和上传：压缩文件名：源文件名+时间
            UploadResult uploadResult = zipUploadAndReport(pause, filePath);
            if (uploadResult.errCode != 0) {// 上传失败：1分钟后重传最新的失败文件
                // Captured now because release may clear uploadPort before the delayed task runs.
                final int port = uploadPort;
                TaskExecutor.executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // release may have zeroed the port meanwhile; the resend keeps this game's port
                        if (uploadPort == 0) {
                            uploadPort = port;
                        }
                        // The latest entry is read when the task runs, so it may be a file added
                        // after this one failed.
                        String zipFile = latestFailedFile();
                        LogUtil.info("CachedTouchFileUpload resend [AfterOneMinute] failedCount:" + countFailedFiles() + ",  latest file:" + zipFile);
                        resendFile(pause, zipFile);
                    }
                }, 60 * 1000);
            }
            // 检查更老的那个失败文件：立即上传
            String oldZipFile = oldestFailedFile();
            // Skips the oldest entry when it is the zip just tried, so the same file is not sent
            // twice in a row.
            if (!TextUtils.isEmpty(oldZipFile) && !oldZipFile.equals(uploadResult.filePath)) {
                LogUtil.info("CachedTouchFileUpload resend [Immediately], failedCount:" + countFailedFiles() + ",  oldest file:" + oldZipFile);
                resendFile(pause, oldZipFile);
            }
        }
    }

    private static void reportResult(UploadResult uploadResult) {
        if (!TextUtils.isEmpty(uploadResult.filePath)) {
            int errCode = uploadResult.errCode;
            // Bit 0 means an external cache copy exists, bit 1 means upload success; a successful
            // upload with a copy reports 3.
            int status = 0;
            if (cacheFileExists(uploadResult.filePath)) {
                status |= 1;
            }
            if (errCode == 0) {
                status |= 1 << 1;
                removeFailedFile(uploadResult.filePath);
            } else if (errCode == -80007) { // 文件不存在：则不能重试
                removeFailedFile(uploadResult.filePath);
            } else if (errCode > 0) { // 记录失败文件名（上传失败才会记录）
                recordFailedFile(uploadResult.filePath);
            }
            ReportEvent report = ReportFactory.create(ReportType.CACHED_TOUCH_UPLOAD);
            String devId = DeviceUtil.getDevId(AppContext.getContext(), CloudConfig.getDevIdType());
            report.put("devid", devId);
            // The devkey field is computed from this devId, not taken from the devKey captured in
            // init.
            report.put("devkey", String.valueOf(DeviceUtil.computeDevKey(devId)));
            report.put("ex_client_ip", String.valueOf(CloudConfig.getClientIp()));
            report.put("net", String.valueOf(NetworkUtil.getNetworkType(AppContext.getContext())));
            report.put("mnaver", SdkInfo.getVersion());
            report.put("gamever", String.valueOf(DeviceUtil.getGameVersion(AppContext.getContext())));
            report.put("openid", String.valueOf(GameInfo.openId));
            report.put("pvpid", String.valueOf(uploadResult.pvpId));
            report.put("origtime", String.valueOf(origTime));
            // Uses the current port, which may already be 0 after release.
            report.put("upload_svr", serverIp +":"+ uploadPort);
            report.put("upload_status", String.valueOf(status));
            report.put("upload_errcode", String.valueOf(uploadResult.errCode));
            report.put("upload_resend", uploadResult.resend ? "1" : "0");
            report.put("upload_file", String.valueOf(uploadResult.filePath));
            report.put("upload_use_time", String.valueOf(uploadResult.useTimeMillis));
            report.put("upload_file_md5", String.valueOf(uploadResult.md5));
            report.put("upload_file_size", String.valueOf(FileUtil.getFileSize(uploadResult.filePath)));
            report.put("upload_switch", String.valueOf(CloudConfig.getTouchUploadSwitch()));
            report.put("upload_failed_count", String.valueOf(countFailedFiles()));
            report.send();
        }
    }

    /**
     * 检查本地文件是否存在
     * @param fileName zip文件名：触屏原始数据文件名+"时间标记"+".zip"
     * @return 是否存在
     */
    private static boolean cacheFileExists(String fileName) {
        // An empty path (no file name or no external storage permission) counts as no copy.
        String path = getCachePath(fileName);
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            return file.exists();
        }
    }

    /**
     * 记录压缩文件上传失败的文件名
     * @param zipFileName zip文件名：触屏原始数据文件名+"时间标记"+".zip"
     */
    private static void recordFailedFile(String zipFileName) {
        String cacheNameListStr = CacheUtils.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        // List format is "a.zip,b.zip,", each name followed by a comma; a name already present is
        // not added again.
        if (!cacheNameListStr.contains(zipFileName + ",")) {
            cacheNameListStr += (zipFileName + ",");
            CacheUtils.putString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", cacheNameListStr);
        }
    }

    /**
     * 在记录压缩文件上传失败的文件名字符串中删除掉指定的文件名
     * @param zipFileName zip文件名：触屏原始数据文件名+"时间标记"+".zip"
     */
    private static void removeFailedFile(String zipFileName) {
        String cacheNameListStr = CacheUtils.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        // Removes the name with its trailing comma so the list keeps its format.
        cacheNameListStr = cacheNameListStr.replace(zipFileName + ",", "");
        CacheUtils.putString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", cacheNameListStr);
    }

    /**
     * 从缓存的压缩文件名字符串中，统计压缩文件的个数
     * @return 个数
     */
    private static int countFailedFiles() {
        int count = 0;
        String cacheNameListStr = CacheUtils.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        if (!TextUtils.isEmpty(cacheNameListStr)) {
            int i = 0;
            // Counts commas: "a.zip,b.zip," gives 2.
            while ((i = cacheNameListStr.indexOf(',', i)) >= 0) {
                i++;
                count++;
            }
        }
        return count;
    }

    /**
     * 从缓存的压缩文件名字符串中，返回最早的一个zip压缩文件
     * @return zip压缩文件名字符串
     */
    private static String oldestFailedFile() {
        String cacheNameListStr = CacheUtils.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        if (!TextUtils.isEmpty(cacheNameListStr)) {
            // recordFailedFile appends at the end, so the first entry is the oldest; for
            // "a.zip,b.zip," this returns "a.zip".
            int index = cacheNameListStr.indexOf(',');
            if (index >= 0) {
                cacheNameListStr = cacheNameListStr.substring(0, index);
            }
        } else {
            cacheNameListStr = "";
        }
        return cacheNameListStr;
    }

    /**
     * 从缓存的压缩文件名字符串中，返回最新的一个zip压缩文件
     * @return zip压缩文件名字符串
     */
    private static String latestFailedFile() {
        String cacheNameListStr = CacheUtils.getString(AppContext.getContext(), "CachedTouchFileUpload-FailedFiles", "");
        if (!TextUtils.isEmpty(cacheNameListStr)) {
            // split drops trailing empty strings, so "a.zip,b.zip," yields two parts and "b.zip"
            // is returned; the backward scan skips empty parts left by ",,".
            String[] parts = cacheNameListStr.split(",");
            for (int i = parts.length - 1; i >= 0 ; i--) {
                if (!TextUtils.isEmpty(parts[i])) {
                    return parts[i];
                }
            }
        }
        return "";
    }

    private static UploadResult zipUploadAndReport(boolean pause, String rawInputFileName) {
        UploadResult result =  zipAndUpload(pause, rawInputFileName);
        // Every zip attempt is reported, successful or not, and reporting updates the retry list.
        reportResult(result);
        return result;
    }

    private static void resendFile(boolean pause, String zipFile) {
        // Resends skip zipping and go straight to upload, with the resend flag set in the report.
        reportResult(uploadFile(pause, zipFile, true));
    }

    private static UploadResult zipAndUpload(boolean pause, String rawInputFileName) {
        UploadResult result;
        if (TextUtils.isEmpty(rawInputFileName)) {
            LogUtil.debug("CachedTouchFileUpload zipAndUpload file failed for path is empty");
            // Codes -80001 to -80003 are local preparation failures, distinct from server codes.
            result = new UploadResult(-80001, false, "", pvpId);
        } else {
            // The zip name is built before the existence check so that failures still report which
            // zip was meant.
            String zipFile = buildZipName(rawInputFileName, pause);
            if (!FileUtil.exists(rawInputFileName)) {
                LogUtil.debug("CachedTouchFileUpload zipAndUpload file failed for rawInput not exist:" + rawInputFileName);
                result = new UploadResult(-80002, false, zipFile, pvpId);
            } else {
                // The zip is written next to the raw file, since its name is the raw path plus a
                // suffix.
                boolean success = FileUtil.zip(rawInputFileName, zipFile);
                if (!success) {
                    LogUtil.debug("CachedTouchFileUpload zipAndUpload file:" + zipFile + " failed for zip error");
                    result = new UploadResult(-80003, false, zipFile, pvpId);
                } else {
                    // 压缩成功：迁移到便于后续统一管理（如清理）的缓存目录下
                    moveToCache(zipFile);
                    // 上传zip文件
                    result = uploadFile(pause, zipFile, false);
                }
            }
        }
        return result;
    }

    /**
     * 获取缓存文件的路径
     * @param zipFile 文件名
     * @return 路径
     */
    private static String getCachePath(String zipFile) {
        // Returns "" for an empty name or without external storage permission; otherwise the
        // external cache dir plus the zip's bare file name.
        return TextUtils.isEmpty(zipFile) ? "" : !DeviceUtil.hasExternalStoragePermission(AppContext.getContext()) ? "" : getCacheDir(AppContext.getContext(), true) + FileUtil.getFileName(zipFile);
    }

    /**
     * 迁移到便于后续统一管理（如清理）的缓存目录下，需要有对外存储权限，注意是外部存储路径
     * @param zipFile 压缩文件名
     */
    private static void moveToCache(String zipFile) {
        File zipSource = new File(zipFile);

        // 将当前目录中7天以上的文件清理掉
        FileUtil.deleteExpiredFiles(zipSource.getParent(), System.currentTimeMillis(), 7);

        // 缓存目录下的目标路径
        String cacheFileName = getCachePath(zipFile);
        if (!TextUtils.isEmpty(cacheFileName)) {
            File cacheFile = new File(cacheFileName);
            // 将缓存目录中7天以上的文件清理掉
            FileUtil.deleteExpiredFiles(cacheFile.getParent(), System.currentTimeMillis(), 7);
            // 将文件复制到缓存目录下
            if (CloudConfig.getTouchUploadSwitch() == 1 || CloudConfig.getTouchUploadSwitch() == 3) {
                FileUtil.copyFile(zipSource, cacheFile);
            }
        }
    }

    /**
     * 上传文件
     * @param pause 是否挂起
     * @param zipFile zip文件名
     * @param isResend 是否重传
     * @return 上传结果
     */
    private static UploadResult uploadFile(final boolean pause, String zipFile, boolean isResend) {
        String uploadOpenId = GameInfo.openId;
        long uploadDevKey = devKey;
        String uploadPvpId = pvpId;
        // On resend the IDs come from the file name, since the zip may belong to an earlier game;
        // devKey still comes from the current session.
        if (isResend) {
            String fileName = FileUtil.getFileName(zipFile);
            if (!TextUtils.isEmpty(fileName)) {
                String[] parts = fileName.split("\\.-\\.");
                if (parts.length > 3) {
                    uploadOpenId = parts[2];
                    uploadPvpId = parts[3];
                }
            }
        }
        UploadResult result;
        // Switch 1 only caches, so the result is -80005 without an upload attempt.
        if (CloudConfig.getTouchUploadSwitch() != 2 && CloudConfig.getTouchUploadSwitch() != 3) {
            result = new UploadResult(-80005, isResend, zipFile, uploadPvpId);
        } else if (TextUtils.isEmpty(zipFile)) {
            LogUtil.debug("CachedTouchFileUpload uploadFile isResend:"+ isResend +", file failed for path is empty");
            result = new UploadResult(-80006, isResend,"", uploadPvpId);
        } else if (!FileUtil.exists(zipFile)) {
            LogUtil.debug("CachedTouchFileUpload zipAndUpload file failed for zip file not exist:" + zipFile);
            result = new UploadResult(-80007, isResend, zipFile, pvpId);
        } else {
            // retry-- > 0 allows at most two attempts: 2>0 and 1>0 pass, 0>0 stops; a zero errCode
            // ends the loop early.
            int retry = 2;
            int errCode = -1;
            long startTime = System.currentTimeMillis();
            String md5 = CommonUtils.fileMd5(zipFile);
            // The cast keeps only the low 32 bits of the long devKey.
            int devkey = (int)uploadDevKey;
            while (retry-- > 0 && errCode != 0) {
                // A pause upload is abandoned when the game is not resumed, checked before each
                // attempt.
                if (pause && !GameState.isResumed) {
                    LogUtil.debug("CachedTouchFileUpload uploadFile isResend:"+ isResend +", file:"+ zipFile +" failed for pause resume 2");
                    // Positive 80008 makes reportResult add the file to the retry list.
                    return new UploadResult(80008, isResend, zipFile, uploadPvpId, md5, -1);
                }
                errCode = NativeUpload.uploadFile(serverIp, uploadPort,
                        zipFile, pause, Integer.parseInt(GameInfo.appId), devkey,
                        md5, uploadPvpId, uploadOpenId, maxFileSize, maxTimeoutMillis);
                LogUtil.debug("CachedTouchFileUpload uploadFile["+ retry +"] pvpid:"+ uploadPvpId +"/"+ pvpId +", isResend:"+ isResend +", maxFileSize:"+ maxFileSize +", maxTimeoutMills :"+ maxTimeoutMillis +", file:" + zipFile + ", md5:"+ md5 +", errCode:"+ errCode);
            }
            // Elapsed time covers MD5 hashing and all attempts.
            int watchTime = (int)(System.currentTimeMillis() - startTime);
            return new UploadResult(errCode, isResend, zipFile, uploadPvpId, md5, watchTime);
        }
        return result;
    }

    /**
     * 写入文件
     * @param output FileOutputStream
     * @param content 内容
     */
    private static void writeBytes(FileOutputStream output, String content) {
        try {
            // Empty content writes nothing and logs nothing.
            if (!TextUtils.isEmpty(content)) {
                if (output != null) {
                    FileChannel fileChannel = output.getChannel();
                    ByteBuffer byteBuffer = ByteBuffer.wrap(content.getBytes("UTF-8"));
                    while(byteBuffer.hasRemaining()){
                        // A channel write may be partial, so the loop continues until the buffer
                        // is drained; a zero-byte write breaks out to avoid spinning.
                        if(fileChannel.write(byteBuffer) <= 0) {
                            LogUtil.debug("CachedTouchFileUpload writeFile channel interrupt");
                            break;
                        }
                    }
                    LogUtil.debug("CachedTouchFileUpload writeFile len:"+ content.length());
                } else {
                    LogUtil.debug("CachedTouchFileUpload writeFile failed, channel is null");
                }
            }
        } catch (Exception e) {
            LogUtil.debug("CachedTouchFileUpload writeFile failed:"+ e);
        }
    }

    /**
     * Outcome of one zip or upload attempt; the four-argument constructor leaves md5 empty and
     * useTimeMillis at -1.
     */
    public static class UploadResult {
        public int errCode = -1;
        public boolean resend = false;
        public String filePath = "";
        public String pvpId = "";
        public String md5 = "";
        public int useTimeMillis  = -1;
        public UploadResult(int errCode, boolean resend, String filePath,
                            String pvpId) {
            this.errCode = errCode;
            this.resend = resend;
            this.filePath = filePath;
            this.pvpId = pvpId;
        }
        public UploadResult(int errCode, boolean resend, String filePath, String pvpId,
                            String md5, int useTimeMillis) {
            this.errCode = errCode;
            this.resend = resend;
            this.filePath = filePath;
            this.pvpId = pvpId;
            this.md5 = md5;
            this.useTimeMillis = useTimeMillis;
        }
    }
}
