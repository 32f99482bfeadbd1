/*
 * Checks how MainActivity starts the module manager and how the manager hands calls on, using
 * Robolectric activity controllers and recording stubs. One test walks the activity lifecycle and
 * checks that GCloud and a test module see the forwarded calls. Another checks a lifecycle
 * listener's permission request and its log lines. A third checks invoke, callbacks matched by
 * module name and the answer for a forbidden module, and the last switches config keys and checks
 * which URL lists BCoreUrls returns. The manager and the URL helper are singletons shared by all
 * tests, so modules and config values set here outlive a test unless taken out again.
 */
package com.drabetro.next.mrglo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.tencent.gcloud.GCloud;
import com.tencent.gcloud.GCloudAppLifecycleListener;
import com.tencent.gcloud.plugin.PluginUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A module that records what the manager hands it. */
    static class RecordingModule extends BCoreModule {
        /**
         * Holds one entry per recorded call, in call order: the action name joined to its params'
         * text, or "onStop". Tests compare the whole list, so any extra override that records
         * would change the expected lists.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public String getModuleName() {
            return "recording";
        }

        @Override
        public String getModuleVersion() {
            return "1";
        }

        @Override
        public Object callFunction(String actionName, Map<String, Object> params) {
            calls.add(actionName + params);
            // A fixed answer, so the invoke test can tell this module's return apart from the null
            // a forbidden module yields.
            return "done";
        }

        @Override
        public void onModuleCallback(String action, String params) {
            calls.add(action + params);
        }

        @Override
        public void onStop() {
            calls.add("onStop");
        }
    }

    @Test
    public void startLoadsTheModulesAndRunsTheLifecycleThroughGCloud() {
        // setup() runs create, start, postCreate, resume and visible, so MainActivity's startup
        // has loaded its modules by the next assertion.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        assertTrue(PluginUtils.loaded.contains("gcloud"));
        assertTrue(GCloud.Instance.calls.contains("initialize"));
        assertSame(controller.get(), manager.getActivity());
        assertTrue(manager.getModuleCache().keySet().containsAll(
                Arrays.asList("platform", "stats", "tools", "collectsdk", "ad_realize")));
        RecordingModule module = new RecordingModule();
        // Added after startup, so it only sees the calls that follow.
        manager.getModuleCache().put("recording", module);
        controller.get().onNewIntent(new Intent());
        controller.get().onActivityResult(1, 0, null);
        // The module's expected list below depends on how many stop steps this chain passes
        // through; changing the chain changes that count.
        controller.saveInstanceState(new Bundle()).configurationChange(new Configuration())
                .pause().stop().restart().resume().pause().stop().destroy();
        // Taken out of the shared cache so later tests do not keep sending calls to this instance.
        manager.getModuleCache().remove("recording");
        assertTrue(GCloud.Instance.calls.containsAll(Arrays.asList(
                "onNewIntent", "onActivityResult", "onPause", "onResume", "onRestart", "onDestroy")));
        // RecordingModule overrides onStop but not the other lifecycle hooks, so onNewIntent,
        // onActivityResult and the rest reach GCloud but leave no entry here.
        assertEquals(Arrays.asList("onStop", "onStop"), module.calls);
    }

    @Test
    public void listenerRequestsThePermissionsAndLogsEachResult() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GCloudAppLifecycleListener listener = new GCloudAppLifecycleListener();
        // Set before onCreate, which is where the permission request below comes from.
        listener.setEnableRequestPermission(true);
        listener.onCreate(controller.get(), null);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The listener's request code; the same code is fed back with the results below.
        assertEquals(100, request.requestCode);
        String[] asked = {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"};
        assertArrayEquals(asked, request.requestedPermissions);
        // Clears earlier log output, so the check below reads only the lines from this result
        // call.
        ShadowLog.clear();
        // Results pair with the permissions by index: READ_PHONE_STATE granted,
        // READ_EXTERNAL_STORAGE denied.
        listener.onRequestPermissionsResult(100, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        String log = ShadowLog.getLogsForTag("LifecycleListener").toString();
        // The log text is the assertion message, so a failure prints what was actually logged.
        assertTrue(log, log.contains("READ_PHONE_STATE Granted!") && log.contains("READ_EXTERNAL_STORAGE Denied!"));
    }

    @Test
    public void invokeReachesTheModuleAndAnUnknownOneAnswersMinusSix() {
        AppTestSupport.launch();
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        RecordingModule module = new RecordingModule();
        RecordingModule other = new RecordingModule();
        manager.getModuleCache().put("recording", module);
        manager.getModuleCache().put("other", other);
        Map<String, Object> params = new HashMap<>();
        params.put("k", "v");
        // invoke hands the action and params to callFunction, which records "act{k=v}" and returns
        // "done".
        assertEquals("done", manager.invoke("recording", "act", params));
        manager.onInnModuleCallback(true, "recording", "checkPAStatus", "{\"code\":1}");
        manager.getModuleCache().remove("other");
        assertTrue(other.calls.isEmpty()); // a callback matched by name reaches only that module
        // Once forbidden, the invoke below returns null without reaching callFunction, so
        // module.calls keeps only the first invoke and the callback.
        manager.setModuleForbid("recording");
        UnityPlayer.messages.clear();
        assertNull(manager.invoke("recording", "act", params));
        assertEquals(Arrays.asList("act{k=v}", "checkPAStatus{\"code\":1}"), module.calls);
        assertEquals(1, UnityPlayer.messages.size());
        // The -6 code appears with backslash-escaped quotes because the result is embedded as a
        // string inside the message text.
        assertTrue(UnityPlayer.messages.get(0), UnityPlayer.messages.get(0).contains("\\\"code\\\":-6"));
    }

    @Test
    public void urlsFollowUrlTypeGameTypeAndPayMode() throws Exception {
        AppTestSupport.launch();
        // The assertions rely on the helper reading the config at each call, so every check sees
        // the value set just before it.
        BCoreUrls urls = BCoreUrls.getInstance();
        try {
            // sp_url_type 2 makes the helper foreign, with two login verify URLs that share the
            // /Api/ClientVerify path.
            AppTestSupport.setConfig("sp_url_type", "2");
            assertTrue(urls.isForeign());
            assertArrayEquals(new String[]{"https://c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t/Api/ClientVerify",
                    "https://c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t/Api/ClientVerify"}, urls.getLoginVerifyUrls());
            // With pay_mode 2, getUrls narrows to one host, and sp_url_type 2 or 3 picks which
            // one.
            AppTestSupport.setConfig("pay_mode", "2");
            assertArrayEquals(new String[]{"c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t"}, urls.getUrls());
            AppTestSupport.setConfig("sp_url_type", "3");
            assertArrayEquals(new String[]{"c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t"}, urls.getUrls());
            AppTestSupport.setConfig("pay_mode", "1");
            AppTestSupport.setConfig("sp_url_type", "1");
            // The field is set directly; with sp_url_type 1 the helper is not foreign and lists
            // two hosts, and game_type 2 cuts that to one.
            urls.mUrlType = BCoreUrls.URL_TYPE_DH;
            assertTrue(!urls.isForeign());
            assertArrayEquals(new String[]{"c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=", "c3VwZXJzZGsuc3VwZXJzZGsuY24="},
                    urls.getUrls());
            AppTestSupport.setConfig("game_type", "2");
            assertEquals(1, urls.getUrls().length);
        } finally {
            // Restores the values the other tests expect (default URL type, game_type 1, pay_mode
            // 1, sp_url_type 2), even when an assertion fails.
            urls.mUrlType = BCoreUrls.URL_TYPE_DEFAULT;
            AppTestSupport.setConfig("game_type", "1");
            AppTestSupport.setConfig("pay_mode", "1");
            AppTestSupport.setConfig("sp_url_type", "2");
        }
    }
}
