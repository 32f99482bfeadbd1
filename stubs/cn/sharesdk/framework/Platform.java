// Stand-in for ShareSDK's Platform base class (the SDK is not served): dev info per platform name
// (the app's assets/ShareSDK.xml, unless a test sets other values), a listener that forwards to the
// app's, and share() = init dev info, check, share.
package cn.sharesdk.framework;

import android.app.Activity;
import android.util.Xml;

import cn.sharesdk.framework.b.b.f;
import cn.sharesdk.framework.utils.SSDKLog;

import com.mob.MobSDK;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_GETTING_FRIEND_LIST = 2;
    public static final int ACTION_FOLLOWING_USER = 6;
    public static final int ACTION_TIMELINE = 7;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;

    private static final HashMap<String, HashMap<String, Object>> DEV_INFOS = new HashMap<>();

    /** Set here, before any subclass code runs; the app's listener is reached through it. */
    protected PlatformActionListener listener;
    private PlatformActionListener appListener;

    public Platform() {
        listener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                if (appListener != null) appListener.onComplete(platform, action, res);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                if (appListener != null) appListener.onError(platform, action, t);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (appListener != null) appListener.onCancel(platform, action);
            }
        };
    }

    /** Other settings for a platform than the app's file gives (null: the file's again). */
    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        DEV_INFOS.put(name, info);
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        appListener = l;
    }

    public String getDevinfo(String key) {
        HashMap<String, Object> info = DEV_INFOS.get(getName());
        if (info == null) {
            info = shippedDevInfo(getName());
        }
        Object value = info.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The attributes of the platform's element in the app's assets/ShareSDK.xml. */
    private static HashMap<String, Object> shippedDevInfo(String name) {
        HashMap<String, Object> info = new HashMap<>();
        try (InputStream in = MobSDK.getContext().getAssets().open("ShareSDK.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        info.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                }
            }
        } catch (Exception e) {
            SSDKLog.b().w("ShareSDK.xml not read: " + e);
        }
        return info;
    }

    /** No server configuration is fetched here, so the local value stands. */
    protected String getNetworkDevinfo(String networkKey, String localKey) {
        return getDevinfo(localKey);
    }

    /** Goes on with the action once the client is ready. */
    protected void afterRegister(int action, Object extra) {
        if (action == ACTION_SHARE) {
            doShare((ShareParams) extra);
        } else {
            listener.onComplete(this, action, null);
        }
    }

    public void share(ShareParams params) {
        initDevInfo(getName());
        setNetworkDevinfo();
        if (checkAuthorize(ACTION_SHARE, params)) {
            afterRegister(ACTION_SHARE, params);
        }
    }

    protected abstract void initDevInfo(String platform);

    protected abstract void setNetworkDevinfo();

    public abstract String getName();

    public abstract int getVersion();

    protected abstract int getPlatformId();

    public abstract boolean isClientValid();

    protected abstract void doAuthorize(String[] permissions);

    protected abstract boolean checkAuthorize(int action, Object params);

    protected abstract void doShare(ShareParams params);

    protected abstract void follow(String account);

    protected abstract void timeline(int timelineType, int pageIndex, String account);

    protected abstract void userInfor(String userId);

    protected abstract void getFriendList(int count, int page, String cursor);

    protected abstract HashMap<String, Object> getFollowings(int count, int page, String cursor);

    protected abstract HashMap<String, Object> getFollowers(int count, int page, String cursor);

    protected abstract HashMap<String, Object> getBilaterals(int count, int page, String cursor);

    protected abstract HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> snsMap);

    protected abstract void doCustomerProtocol(String url, String method, int methodType,
            HashMap<String, Object> params, HashMap<String, String> files);

    protected abstract f.a filterShareContent(ShareParams params, HashMap<String, Object> snsMap);

    public abstract boolean hasShareCallback();

    public static class ShareParams {
        private int shareType;
        private String filePath;
        private Activity activity;
        private String[] hashtags = new String[0];
        private String[] imageArray;
        private String[] videoPathArray;

        public int getShareType() { return shareType; }

        public void setShareType(int shareType) { this.shareType = shareType; }

        public String getFilePath() { return filePath; }

        public void setFilePath(String filePath) { this.filePath = filePath; }

        public Activity getActivity() { return activity; }

        public void setActivity(Activity activity) { this.activity = activity; }

        public String[] getHashtags() { return hashtags; }

        public void setHashtags(String[] hashtags) { this.hashtags = hashtags; }

        public String[] getImageArray() { return imageArray; }

        public void setImageArray(String[] imageArray) { this.imageArray = imageArray; }

        public String[] getVideoPathArray() { return videoPathArray; }

        public void setVideoPathArray(String[] videoPathArray) { this.videoPathArray = videoPathArray; }
    }
}
