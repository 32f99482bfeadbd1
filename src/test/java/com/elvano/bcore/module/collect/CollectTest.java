/*
 * Checks the collect module's request rounds against the stub server by counting token, device id
 * and report requests per path. reset waits until the handler's OkHttp client has no running or
 * queued calls, then clears the report flag, the token, the collect prefs and the stub's record,
 * so counts start from zero. Private fields are read and written by reflection through set and
 * get. Tests cover a foreign start, a domestic one that waits for consent, a later login that
 * fetches only what is missing, and a refused token being dropped. Platform callbacks are sent
 * through the module manager as if from "platform".
 */
package com.elvano.bcore.module.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabetro.next.mrglo.AppTestSupport;
import com.drabetro.next.mrglo.MainActivity;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.yz.unity.YzSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /**
     * The stub server's paths; sent counts the requests that reached each one.
     */
    private static final String TOKEN = "/api/get-token/";
    private static final String DEVICE_ID = "/api/get-device-id/";
    private static final String REPORT = "/api/report/";

    @Test
    public void foreignStartMakesOneRoundAndStoresTheFingerprint() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.setConfig("sp_url_type", "2");
        reset();
        set(YzSDK.class, null, "isInit", false); // a fresh process
        final MainActivity activity = AppTestSupport.launch();
        // A foreign round makes one token, one device id and one report request; the report goes
        // to api-intl.example and carries the 32-character fingerprint.
        assertTrue(AppTestSupport.waitFor(() -> sent(REPORT) == 1, 5000));
        assertEquals(1, sent(TOKEN));
        assertEquals(1, sent(DEVICE_ID));
        String fingerprint = DeviceInfoUtil.getFingerprintId(activity);
        assertEquals(32, fingerprint.length());
        List<StubServer.Received> report = StubServer.received(REPORT);
        assertEquals("api-intl.example", report.get(0).host);
        assertTrue(report.get(0).body.contains(fingerprint));

        AppTestSupport.launch();
        CollectModule.getInstance().init(activity, new HashMap<String, String>(),
                BCoreModuleManager.getInstance().getModuleListener());
        // A second launch and an explicit init must not start another round: more than the three
        // requests within 500 ms fails the test.
        assertFalse(AppTestSupport.waitFor(() -> StubServer.received("/api/").size() > 3, 500));
    }

    @Test
    public void chinaWaitsForConsentAndLoginWithoutFingerprintChecksTheTokenAgain() throws Exception {
        AppTestSupport.startServer();
        final MainActivity activity = AppTestSupport.launch();
        // Set after launch and restored to 2 in finally, the value other tests expect.
        AppTestSupport.setConfig("sp_url_type", "1");
        try {
            reset();
            CollectModule.getInstance().init(activity, new HashMap<String, String>(),
                    BCoreModuleManager.getInstance().getModuleListener());
            // checkPAStatus with code 0 sends nothing; with code 1 a round runs and reports to
            // api-cn.example.
            callback("checkPAStatus", "{\"code\":0}");
            assertFalse(AppTestSupport.waitFor(() -> !StubServer.received("/api/").isEmpty(), 500));

            callback("checkPAStatus", "{\"code\":1}");
            assertTrue(AppTestSupport.waitFor(() -> sent(REPORT) == 1, 5000));
            assertEquals("api-cn.example", StubServer.received(REPORT).get(0).host);
            assertFalse(DeviceInfoUtil.getFingerprintId(activity).isEmpty());

            StubServer.clear();
            // With a fingerprint already stored, a login sends nothing.
            callback("login", "{\"code\":0}");
            assertFalse(AppTestSupport.waitFor(() -> !StubServer.received("/api/").isEmpty(), 300));

            // Clearing the collect prefs removes the fingerprint. The next login fetches only a
            // device id: the token is still held in memory, and no report is sent.
            prefs(activity).edit().clear().commit();
            callback("login", "{\"code\":0}");
            assertTrue(AppTestSupport.waitFor(() -> !DeviceInfoUtil.getFingerprintId(activity).isEmpty(), 5000));
            assertEquals(0, sent(TOKEN)); // the token got with consent is still valid
            assertEquals(1, sent(DEVICE_ID));
            assertEquals(0, sent(REPORT));
        } finally {
            AppTestSupport.setConfig("sp_url_type", "2");
        }
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheNextCheckGetsANewOne() throws Exception {
        AppTestSupport.startServer();
        final MainActivity activity = AppTestSupport.launch();
        reset();
        set(CollectHandler.class, CollectHandler.getInstance(), "mToken", "not-issued");
        set(CollectHandler.class, CollectHandler.getInstance(), "mTokenExpire", Long.MAX_VALUE);
        // The stub did not issue this token, and its expiry is set far ahead, so the handler uses
        // it. Once refused, it is set to null, with no token request made and no fingerprint
        // stored.
        callback("login", "{\"code\":0}");
        assertTrue(AppTestSupport.waitFor(() -> get(CollectHandler.class, CollectHandler.getInstance(), "mToken") == null, 5000));
        assertEquals(0, sent(TOKEN));
        assertEquals("", DeviceInfoUtil.getFingerprintId(activity));

        // The next login gets a fresh token, and the device id is asked for a second time in all.
        callback("login", "{\"code\":0}");
        assertTrue(AppTestSupport.waitFor(() -> !DeviceInfoUtil.getFingerprintId(activity).isEmpty(), 5000));
        assertEquals(1, sent(TOKEN));
        assertEquals(2, sent(DEVICE_ID));
    }

    /** As the platform module sends it to the other modules. */
    private static void callback(String action, String data) {
        // The first argument is false and the sender is "platform".
        BCoreModuleManager.getInstance().onInnModuleCallback(false, "platform", action, data);
    }

    private static int sent(String path) {
        return StubServer.received(path).size();
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("collect_sp_name", Context.MODE_PRIVATE);
    }

    /** No request in flight (a first launch starts a round), no report made, no token, no fingerprint, none seen. */
    private static void reset() throws Exception {
        final okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) get(CollectHandler.class,
                CollectHandler.getInstance(), "mClient")).dispatcher();
        // Calls still running could reach the stub after StubServer.clear below and be counted in
        // the next test's totals.
        assertTrue(AppTestSupport.waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0, 5000));
        set(CollectModule.class, CollectModule.getInstance(), "isReport", false);
        set(CollectHandler.class, CollectHandler.getInstance(), "mToken", null);
        prefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        StubServer.clear();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, so type must be the
        // declaring class; target is null for a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
