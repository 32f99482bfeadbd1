/*
 * Prepares the Robolectric device the way the app expects before MainActivity is built. The
 * advertising-id service has to be registered first so that a bind to it can be answered. Work
 * finishes by posting to the main looper, so waiting goes through waitFor, which idles that
 * looper, instead of plain sleeps. setConfig reaches private fields of ConfigHandler and BCoreUrls
 * by reflection, so renaming those fields breaks it at run time, not at compile time.
 */
package com.drabetro.next.mrglo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.google.android.gms.ads.identifier.AdvertisingIdService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the app as the launcher does, and waits for its background work. */
public class AppTestSupport {

    public static MainActivity launch() {
        installAdIdService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Puts the stand-in for Play services' advertising id service on the device, as on a phone. */
    public static void installAdIdService() {
        ComponentName name = new ComponentName(AdvertisingIdService.PACKAGE, AdvertisingIdService.class.getName());
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(name);
        // The matching intent filter lets the package manager resolve the action to this
        // component.
        packages.addIntentFilterForService(name, new IntentFilter(AdvertisingIdService.ACTION));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Maps a bind for this action and package to one service instance.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingIdService.ACTION).setPackage(AdvertisingIdService.PACKAGE), name, new AdvertisingIdService());
        // Makes bindService call onServiceConnected directly instead of on a later looper turn.
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            // Turns any startup failure into a test failure that keeps the cause.
            throw new AssertionError("stub server did not start", e);
        }
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Idling first runs whatever is already posted before each check.
            shadowOf(Looper.getMainLooper()).idle();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            // With the 20 ms sleep, a condition that turns true is seen about 20 ms late at most,
            // plus idle time.
            Thread.sleep(20);
        }
        // One last idle and check after the deadline, so work that finished during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return Boolean.TRUE.equals(condition.call());
    }

    /** Sets one yz_sdk config value and lets BCoreUrls pick its hosts again. */
    @SuppressWarnings("unchecked")
    public static void setConfig(String key, String value) throws Exception {
        Field config = ConfigHandler.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        ((Map<String, String>) config.get(ConfigHandler.getInstance())).put(key, value);
        Field urls = BCoreUrls.class.getDeclaredField("mURLS");
        urls.setAccessible(true);
        // Cleared after the config write, so the rebuild sees the new value.
        urls.set(BCoreUrls.getInstance(), null);
    }
}
