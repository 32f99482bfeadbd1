/*
 * Shares images or videos to TikTok and gates actions on a TikTok client being installed. Setup
 * reads an app key and two flags from developer config. doShare either takes the system-share path
 * when bypass approval is set, or initializes the TikTok open API with the app key and the
 * caller's activity. On that second path it turns each existing local file into a URI string and
 * passes the list to shareMedia, which completes the shared request builder and sends it. The
 * share outcome arrives later through the TiktokResponseHandler singleton, which the constructor
 * points at this platform and its listener field. Follow, timeline, user info, friend list and
 * custom protocol calls report cancel, and the friendship queries return null.
 */
package cn.sharesdk.tiktok;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.b.b.f;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.ShareSDKFileProvider;
import cn.sharesdk.framework.utils.a;
import cn.sharesdk.framework.utils.g;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.share.ShareRequest;
import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Tiktok extends Platform {
    public static final String NAME = Tiktok.class.getSimpleName();
    private String appKey;
    /**
     * Process-wide singleton shared by every Tiktok instance; each constructor overwrites its
     * listener and platform, so callbacks go to whichever instance was constructed last.
     */
    private TiktokResponseHandler responseHandler = TiktokResponseHandler.getInstance();
    private TikTokOpenApi openApi;
    /**
     * True only when the config value is exactly "true"; a missing value or "TRUE" leaves it
     * false.
     */
    private boolean bypassApproval;
    private boolean shareByAppClient;
    /**
     * Static, so it is shared across instances; doShare assigns a fresh builder with hashtags, and
     * shareMedia must run after that assignment to add media type and paths.
     */
    private static ShareRequest.Builder requestBuilder;

    public Tiktok() {
        responseHandler.setListener(listener);
        responseHandler.setPlatform(this);
    }

    //初始化SDK配置，初始化应用信息
    @Override
    protected void initDevInfo(String platform) {
        appKey = getDevinfo("AppKey");
        // Calling equals on the literal keeps a null config value from throwing and makes it read
        // as false.
        bypassApproval = "true".equals(getDevinfo("BypassApproval"));
        shareByAppClient = "true".equals(getDevinfo("ShareByAppClient"));
    }

    @Override
    protected void setNetworkDevinfo() {
        // Only the app key comes from the network config ("app_key"); the two flags keep their
        // locally configured values.
        appKey = this.getNetworkDevinfo("app_key", "AppKey");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected int getPlatformId() {
        return 70;
    }

    @Override
    public boolean isClientValid() {
        TiktokResponseHandler.getInstance();
        return TiktokResponseHandler.isAppInstalled();
    }

    @Override
    protected void doAuthorize(String[] permissions) {
        // No login step is done; authorization goes straight to afterRegister with null params.
        afterRegister(Platform.ACTION_AUTHORIZING, null);
    }

    @Override
    protected boolean checkAuthorize(int action, Object params) {
        // A false return stops the action, and the listener first gets
        // TiktokClientNotExistException so the caller learns why.
        if (!isClientValid()) {
            if (listener != null) {
                listener.onError(this, action, new TiktokClientNotExistException());
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only a video share with a non-empty file path goes through; onComplete is reported right
     * after the path is handed off, not when the TikTok app confirms. Any throwable is passed to
     * onError and logged.
     */
    private void shareByPassShare(Platform platform, Platform.ShareParams params, PlatformActionListener listener) {
        try {
            String activityName = null;
            g systemHelper = new g();
            if (a.a("com.ss.android.ugc.trill")) {
                activityName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
                systemHelper.a("com.ss.android.ugc.trill","com.ss.android.ugc.aweme.share.SystemShareActivity");
            }
            // activityName is set only in the first branch, so the second package is configured
            // only when the first package's check returned false.
            if(TextUtils.isEmpty(activityName)){
                if (a.a("com.zhiliaoapp.musically")) {
                    systemHelper.a("com.zhiliaoapp.musically","com.zhiliaoapp.musically.share.SystemShareActivity");
                }
            }
            // Every share type other than video is rejected here with an error.
            if(params.getShareType()==Platform.SHARE_VIDEO){
                if(!TextUtils.isEmpty(params.getFilePath())) {
                    systemHelper.a(params.getFilePath(), platform, listener);
                    HashMap<String,Object> resultMap = new HashMap<String, Object>();
                    resultMap.put("ShareParams",params);
                    listener.onComplete(platform,Platform.ACTION_SHARE,resultMap);
                }else{
                    if(listener!= null){
                        listener.onError(platform,Platform.ACTION_SHARE,new Throwable("Share type is VIDEO, But FilePath is null"));
                    }
                }

            }else {
                if(listener!= null){
                    listener.onError(platform,Platform.ACTION_SHARE,new Throwable("Tiktok system share only support share video"));
                }
            }
        } catch (Throwable t) {
            if(listener!= null){
                listener.onError(platform,Platform.ACTION_SHARE,t);
            }
            SSDKLog.b().d(t,"Tiktok share byPassShare catch ");
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void doShare(Platform.ShareParams params) {
        if (responseHandler != null) {
            // Stored so handleResponse can return these params in the success result map.
            responseHandler.setShareParams(params);
        }
        // The bypass path always returns, whether it shared or reported an error, and never falls
        // through to the open API path.
        if (bypassApproval) {
            if (shareByAppClient) {
                SSDKLog.b().d("Tiktok bypassApproval ");
                shareByPassShare(this,params,listener);
            } else {
                if (listener != null) {
                    Throwable t = new Throwable("Set share bypassApproval but no client or ShareByAppClient is false");
                    listener.onError(this, Platform.ACTION_SHARE, t);
                }
                SSDKLog.b().d("Set share bypassApproval but no client or ShareByAppClient is false");
            }
            return;
        }

        // Order matters: the factory needs the app key before create, and create needs an
        // activity; a missing key or activity reports an error and returns before any request is
        // built.
        if (!TextUtils.isEmpty(appKey)) {
            TikTokOpenApiFactory.init(new TikTokOpenConfig(appKey));
            if (params.getActivity() != null)
                openApi = TikTokOpenApiFactory.create(params.getActivity());
            else {
                if (listener != null) {
                    listener.onError(this, Platform.ACTION_SHARE, new Throwable("Please do setActivity"));
                }
                return;
            }
        } else {
            if (listener != null) {
                listener.onError(this, Platform.ACTION_SHARE, new Throwable("appkey is null"));
            }
            return;
        }

        File file;
        ArrayList<String> mediaPaths = new ArrayList<>();
        int shareType = params.getShareType();
        requestBuilder = ShareRequest.builder().hashtags(Arrays.asList(params.getHashtags()));
        switch (shareType) {
            case Platform.SHARE_IMAGE:
                String[] imageArray = params.getImageArray();
                if (imageArray != null && imageArray.length > 0) {
                    mediaPaths.clear();
                    for (int i = 0; i < imageArray.length; i++) {
                        file = new File(imageArray[i]);
                        if (file.exists()) {
                            // On API 24 (N) and above a content URI is used instead of a file URI.
                            // The provider authority is the host package name plus
                            // ".cn.sharesdk.ShareSDKFileProvider", e.g.
                            // "com.example.app.cn.sharesdk.ShareSDKFileProvider". Read and write
                            // access to the returned Uri is granted to both TikTok client packages
                            // so either can open the file.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri fileUri = ShareSDKFileProvider.a(MobSDK.getContext(),
                                        MobSDK.getContext().getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", file);
                                MobSDK.getContext().grantUriPermission("com.ss.android.ugc.trill", fileUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                MobSDK.getContext().grantUriPermission("com.zhiliaoapp.musically", fileUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                mediaPaths.add(String.valueOf(fileUri));
                            } else {
                                mediaPaths.add(Uri.fromFile(file).toString());
                            }
                        } else {
                            // A missing file is only logged and skipped, so the share continues
                            // with whatever files exist.
                            SSDKLog.b().w("tiktok share iamge ShareActivity file is not exist");
                        }
                    }
                }
                // mediaPaths is never null here, so shareMedia always runs, even with an empty
                // list when the image array is null, empty or all its files are missing.
                if (mediaPaths != null)
                    shareMedia(1, mediaPaths);
                break;
            case Platform.SHARE_VIDEO:
                String[] videoPathArray = params.getVideoPathArray();
                if (videoPathArray != null && videoPathArray.length > 0) {
                    mediaPaths.clear();
                    for (int i = 0; i < videoPathArray.length; i++) {
                        file = new File(videoPathArray[i]);
                        if (file.exists()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri fileUri = ShareSDKFileProvider.a(MobSDK.getContext(),
                                        MobSDK.getContext().getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", file);
                                MobSDK.getContext().grantUriPermission("com.ss.android.ugc.trill", fileUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                MobSDK.getContext().grantUriPermission("com.zhiliaoapp.musically", fileUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                mediaPaths.add(String.valueOf(fileUri));
                            } else {
                                mediaPaths.add(Uri.fromFile(file).toString());
                            }
                        } else {
                            // As with images, a missing video file is logged and skipped rather
                            // than failing the share.
                            SSDKLog.b().w("tiktok share iamge ShareActivity file is not exist");
                        }
                    }
                }
                if (mediaPaths != null)
                    shareMedia(0, mediaPaths);
                break;
            // Share types other than image and video end with an IllegalArgumentException naming
            // the type, e.g. " shareType = 9".
            default:
                if (listener != null) {
                    listener.onError(this, ACTION_SHARE, new IllegalArgumentException(" shareType = " + shareType));
                }
                break;
        }

    }

    // share_type: 0 视频, 1 图片
    private void shareMedia(int share_type, ArrayList<String> mediaPaths) {
        // Logging each path is wrapped in try so a logging failure never blocks the share.
        try {
            for (String path : mediaPaths) {
                SSDKLog.b().d("SHARESDK"," Tiktok share params: " + path);
            }
        } catch (Throwable t) {
            SSDKLog.b().w("please igonre code 170");
        }


        // A share_type other than 0 or 1 leaves media type and paths unset, but the request is
        // still built and sent.
        switch (share_type) {
            case 1:
                requestBuilder.mediaType(ShareRequest.MediaType.IMAGE);
                requestBuilder.mediaPaths(mediaPaths);
                break;
            case 0:
                requestBuilder.mediaType(ShareRequest.MediaType.VIDEO);
                requestBuilder.mediaPaths(mediaPaths);
                break;
        }
        // openApi was created in doShare; the result comes back through TiktokResponseHandler, not
        // from this call.
        openApi.share(requestBuilder.build());

    }

    /**
     * Unsupported action: reported as a cancel with the following-user action code.
     */
    @Override
    protected void follow(String s) {
        if (listener != null) {
            listener.onCancel(this, ACTION_FOLLOWING_USER);
        }
    }

    @Override
    protected void timeline(int timelineType, int pageIndex, String s) {
        if (listener != null) {
            listener.onCancel(this, ACTION_TIMELINE);
        }
    }

    @Override
    protected void userInfor(String userId) {
        if (listener != null) {
            listener.onCancel(this, ACTION_USER_INFOR);
        }
    }

    @Override
    protected void getFriendList(int count, int page, String cursor) {
        if (listener != null) {
            listener.onCancel(this, ACTION_GETTING_FRIEND_LIST);
        }
    }

    /**
     * Friendship queries are unsupported and return null.
     */
    @Override
    protected HashMap<String, Object> getFollowings(int count, int page, String cursor) {
        return null;
    }

    @Override
    protected HashMap<String, Object> getFollowers(int count, int page, String cursor) {
        return null;
    }

    @Override
    protected HashMap<String, Object> getBilaterals(int count, int page, String cursor) {
        return null;
    }

    @Override
    protected HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> snsMap) {
        return null;
    }

    /**
     * The caller's method_type is passed back as the action code of the cancel.
     */
    @Override
    protected void doCustomerProtocol(String url, String method, int method_type, HashMap<String, Object> params, HashMap<String, String> files) {
        if (listener != null) {
            listener.onCancel(this, method_type);
        }
    }

    @Override
    protected f.a filterShareContent(Platform.ShareParams shareParams, HashMap<String, Object> snsMap) {
        return null;
    }

    @Override
    public boolean hasShareCallback() {
        // False tells the framework that no share callback is expected from this platform.
        return false;
    }
}
