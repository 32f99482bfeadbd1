/*
 * Robolectric tests of the Tiktok share platform. Each case builds a fresh platform through
 * platform(...), which fixes which client package is installed and which dev info applies, and
 * which appends every listener callback to events. Results are checked from the intents
 * Robolectric captured as started and from the events list, so one test's events accumulate across
 * all platforms it creates.
 */
package cn.sharesdk.tiktok;

import static com.bytedance.sdk.open.tiktok.api.TikTokOpenApi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tiktok.tiktokapi.TikTokHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TiktokTest {
    /**
     * A shared file's URI is this prefix followed by its absolute path without the leading '/'.
     */
    private static final String FILES = "content://com.drabetro.next.mrglo.cn.sharesdk.ShareSDKFileProvider/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is {kind, platform, action, result or throwable}, where kind is "complete",
     * "error" or "cancel".
     */
    private final List<Object[]> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A new platform (the one the shared result handler reports for) with these settings, or the app's. */
    private Tiktok platform(String installed, String... devInfo) {
        // Every known client package is removed first, so only the one named here counts as
        // installed, even after earlier calls in the same test.
        for (String pkg : CLIENT_PACKAGES) shadowOf(app.getPackageManager()).removePackage(pkg);
        if (installed != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        HashMap<String, Object> map = new HashMap<>();
        // devInfo is read as key/value pairs: ("AppKey", "k") gives {AppKey=k}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < devInfo.length; i += 2) map.put(devInfo[i], devInfo[i + 1]);
        Platform.setPlatformDevInfo(Tiktok.NAME, devInfo.length == 0 ? null : map);
        Tiktok tiktok = new Tiktok();
        tiktok.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                events.add(new Object[]{"complete", p, action, res});
            }

            public void onError(Platform p, int action, Throwable t) {
                events.add(new Object[]{"error", p, action, t});
            }

            public void onCancel(Platform p, int action) {
                events.add(new Object[]{"cancel", p, action});
            }
        });
        return tiktok;
    }

    /**
     * Writes each named file into the cache dir with its own name as content, then sets the same
     * paths as images, videos and file path, so one helper serves image and video shares; with no
     * files the file path is null.
     */
    private Platform.ShareParams params(int type, Activity activity, String... files) throws Exception {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(type);
        params.setActivity(activity);
        params.setHashtags(new String[]{"game", "win"});
        for (String name : files) {
            try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), name))) {
                out.write(name.getBytes());
            }
        }
        String[] paths = Arrays.stream(files).map(f -> new File(app.getCacheDir(), f).getPath()).toArray(String[]::new);
        params.setImageArray(paths);
        params.setVideoPathArray(paths);
        params.setFilePath(paths.length > 0 ? paths[0] : null);
        return params;
    }

    /**
     * Fails unless the newest event is an error, and returns its throwable.
     */
    private Throwable lastError() {
        Object[] e = events.get(events.size() - 1);
        assertEquals("error", e[0]);
        return (Throwable) e[3];
    }

    @Test
    public void sharesImagesAndVideoThroughTheTikTokApp() throws Exception {
        Tiktok tiktok = platform("com.zhiliaoapp.musically");
        tiktok.share(params(Platform.SHARE_IMAGE, activity, "a.jpg", "b.jpg"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACTION_SHARE, sent.getAction());
        assertEquals("com.zhiliaoapp.musically", sent.getPackage());
        assertEquals("not-a-real-tiktok-app-key", sent.getStringExtra(EXTRA_CLIENT_KEY));
        assertEquals("IMAGE", sent.getStringExtra(EXTRA_MEDIA_TYPE));
        assertEquals(Arrays.asList("game", "win"), sent.getStringArrayListExtra(EXTRA_HASHTAGS));
        List<String> uris = sent.getStringArrayListExtra(EXTRA_MEDIA_PATHS);
        assertEquals(2, uris.size());
        // Checks the second URI: the cache path of b.jpg, minus its leading '/', appended to
        // FILES.
        assertEquals(FILES + new File(app.getCacheDir(), "b.jpg").getPath().substring(1), uris.get(1));

        tiktok.share(params(Platform.SHARE_VIDEO, activity, "c.mp4"));
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("VIDEO", sent.getStringExtra(EXTRA_MEDIA_TYPE));
        assertTrue(sent.getStringArrayListExtra(EXTRA_MEDIA_PATHS).get(0).startsWith(FILES));
        // Handing off to the app starts an activity but reports nothing yet; the outcome only
        // arrives when the app answers.
        assertTrue(events.isEmpty());
    }

    @Test
    public void missingKeyActivityClientOrWrongTypeGoesToTheListener() throws Exception {
        // Each case uses a fresh platform and expects exactly one error: empty app key, null
        // activity, text share type, and no client installed.
        platform("com.ss.android.ugc.trill", "AppKey", "").share(params(Platform.SHARE_IMAGE, activity, "a.jpg"));
        assertEquals("appkey is null", lastError().getMessage());
        platform("com.ss.android.ugc.trill", "AppKey", "k").share(params(Platform.SHARE_IMAGE, null, "a.jpg"));
        assertEquals("Please do setActivity", lastError().getMessage());
        platform("com.ss.android.ugc.trill", "AppKey", "k").share(params(Platform.SHARE_TEXT, activity));
        assertTrue(lastError() instanceof IllegalArgumentException);
        platform(null, "AppKey", "k").share(params(Platform.SHARE_IMAGE, activity, "a.jpg"));
        assertTrue(lastError() instanceof TiktokClientNotExistException);
        assertEquals(4, events.size());
        // None of the failures got as far as starting the client.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theReturningTikTokAppReachesTheListenerAndTheActivityFinishes() throws Exception {
        Tiktok tiktok = platform("com.ss.android.ugc.trill");
        Platform.ShareParams params = params(Platform.SHARE_VIDEO, activity, "d.mp4");
        tiktok.share(params);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Pairs of {errorCode, subErrorCode}: 0 reports complete, -2 reports cancel, and -3
        // reports an error whose message carries both codes.
        int[][] answers = {{0, 0}, {-2, 0}, {-3, 12}};
        for (int[] answer : answers) {
            // The reply is addressed to the caller package and callback activity that the outgoing
            // intent named, as the client app would do.
            Intent back = new Intent().setClassName(sent.getStringExtra(EXTRA_CALLER_PACKAGE), sent.getStringExtra(EXTRA_CALLBACK))
                    .putExtra(EXTRA_TYPE, 4).putExtra(EXTRA_ERROR_CODE, answer[0])
                    .putExtra(EXTRA_SUB_ERROR_CODE, answer[1]).putExtra(EXTRA_ERROR_MSG, "refused");
            // The handler activity finishes in onCreate whatever the answer is.
            assertTrue(Robolectric.buildActivity(TikTokHandlerActivity.class, back).create().get().isFinishing());
        }
        assertEquals("complete", events.get(0)[0]);
        assertSame(tiktok, events.get(0)[1]);
        assertSame(params, ((HashMap<?, ?>) events.get(0)[3]).get("ShareParams"));
        assertEquals("cancel", events.get(1)[0]);
        assertEquals(" subErrorCode: 12 errorCode: -3 errorMsg: refused", ((Throwable) events.get(2)[3]).getMessage());
        assertEquals(Platform.ACTION_SHARE, events.get(2)[2]);

        // A returning intent with no result still finishes the handler but adds no event, so the
        // count stays 3.
        Intent noAnswer = new Intent(app, TikTokHandlerActivity.class);
        assertTrue(Robolectric.buildActivity(TikTokHandlerActivity.class, noAnswer).create().get().isFinishing());
        assertEquals(3, events.size());
    }

    @Test
    public void bypassSendsTheVideoToTheAppsSystemShare() throws Exception {
        // With both flags set, a video goes to the client's system share screen instead of the
        // API, and no activity is needed.
        String[] bypass = {"BypassApproval", "true", "ShareByAppClient", "true"};
        Tiktok tiktok = platform("com.ss.android.ugc.trill", bypass);
        Platform.ShareParams params = params(Platform.SHARE_VIDEO, null, "e.mp4");
        tiktok.share(params);
        // Started from the application, since the params carry no activity.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.ss.android.ugc.aweme.share.SystemShareActivity", sent.getComponent().getClassName());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(FILES));
        // Unlike the API route, this route reports complete right away.
        assertEquals("complete", events.get(0)[0]);
        assertSame(params, ((HashMap<?, ?>) events.get(0)[3]).get("ShareParams"));

        platform("com.ss.android.ugc.trill", bypass).share(params(Platform.SHARE_IMAGE, null, "f.jpg"));
        assertEquals("Tiktok system share only support share video", lastError().getMessage());
        // BypassApproval alone, without ShareByAppClient, is rejected.
        platform("com.ss.android.ugc.trill", "BypassApproval", "true").share(params);
        assertTrue(lastError().getMessage().contains("ShareByAppClient is false"));
        // Neither failed case started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
