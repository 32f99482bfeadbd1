/*
 * Drives one image share through ShareSDK in a Robolectric-started app and prints what comes out;
 * it asserts nothing. It marks a package as installed, writes a small PNG into the activity's
 * files dir, and builds the platform by reflection. It then attaches a listener that records each
 * callback in a list and shares the image. Last, it prints the first intent the activity started
 * and the listener's record, which only shows an answer once the other app has returned.
 */
package com.drabetro.next.mrglo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The README's share command: ShareSDK's part of a share and no more. It creates the Tiktok platform
 * by its class name, as ShareSDK does, and shares an image written into the started app's files dir.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    @Test
    public void share() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        PackageInfo tiktokApp = new PackageInfo();
        tiktokApp.packageName = "com.zhiliaoapp.musically"; // the TikTok app on the device
        // Robolectric's package manager starts with no apps, so this registers a package under
        // that name as installed for the rest of the test.
        shadowOf(activity.getPackageManager()).installPackage(tiktokApp);
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The picture's content does not matter, only that a real PNG file exists at the
            // shared path; PNG ignores the quality value of 100.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Class.forName throws if the class is not on the test classpath, and that failure ends
        // the run before anything is shared.
        Platform tiktok = (Platform) Class.forName("cn.sharesdk.tiktok.Tiktok").getDeclaredConstructor().newInstance();
        // Declared final so the anonymous listener can add to it; each callback adds one line with
        // its action code.
        final List<String> heard = new ArrayList<>();
        tiktok.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                heard.add("complete " + action + " " + res);
            }

            public void onError(Platform platform, int action, Throwable t) {
                heard.add("error " + action + " " + t);
            }

            public void onCancel(Platform platform, int action) {
                heard.add("cancel " + action);
            }
        });
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImageArray(new String[]{image.getPath()});
        params.setActivity(activity);
        tiktok.share(params);

        // Takes the first intent the shadow activity recorded as started during share() and
        // removes it from the shadow's queue.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        System.out.println("---- intent sent to the TikTok app: " + sent + " " + sent.getExtras());
        System.out.println("---- the listener got: " + heard + " (the answer comes when the TikTok app returns"
                + " to TikTokHandlerActivity)");
    }
}
