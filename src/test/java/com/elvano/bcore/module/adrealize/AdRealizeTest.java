/*
 * Checks the ad_realize module and its adapter through the recording stub AdSdkRealize, which
 * keeps each call in AdSdkRealize.calls as an array whose first element is the method name. Tests
 * note the list size before acting and search only later calls with callsFrom. They check that
 * showAdRealize params reach the adapter as strings, and that lifecycle calls and the config entry
 * text are passed on. They also check that an adapter class that cannot be loaded leaves the
 * module out of the cache, so invoke answers -6. The last test rebuilds the module from the config
 * file in its finally block.
 */
package com.elvano.bcore.module.adrealize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.adsdk.realize.AdSdkRealize;
import com.drabetro.next.mrglo.AppTestSupport;
import com.drabetro.next.mrglo.MainActivity;
import com.elvano.android.framework.JsonUtils;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.config.ConfigModule;
import com.elvano.bcore.utils.AppUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdRealizeTest {

    /**
     * from is an index into the shared list, so the subList skips every call recorded before it;
     * names must match exactly.
     */
    private static List<Object[]> callsFrom(int from, String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : AdSdkRealize.calls.subList(from, AdSdkRealize.calls.size())) {
            if (call[0].equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void showAdRealizeReachesTheAdapterWithStringValues() {
        AppTestSupport.launch();
        int from = AdSdkRealize.calls.size();
        Map<String, Object> params = new HashMap<>();
        params.put("ad_id", "1");
        // Passed as an Integer; the adapter is expected to get the string "2".
        params.put("count", 2);
        BCoreModuleManager.getInstance().invoke("ad_realize", "showAdRealize", params);
        List<Object[]> shown = callsFrom(from, "showAdRealize");
        assertEquals(1, shown.size());
        Map<String, String> expected = new HashMap<>();
        expected.put("ad_id", "1");
        expected.put("count", "2");
        // A showAdRealize record holds the map the adapter received at index 1.
        assertEquals(expected, shown.get(0)[1]);

        int before = AdSdkRealize.calls.size();
        // Calling the module directly with null params must not reach the adapter: the list size
        // stays the same.
        BCoreModuleManager.getInstance().getModuleCache().get("ad_realize").callFunction("showAdRealize", null);
        assertEquals(before, AdSdkRealize.calls.size());
    }

    @Test
    public void adapterGetsTheEntryTextAndTheActivityLifecycle() throws Exception {
        // Taken before the activity is built, so the calls made during setup are counted.
        int from = AdSdkRealize.calls.size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onNewIntent(new Intent());
        controller.get().onActivityResult(7, 0, null);
        controller.pause().stop().destroy();
        for (String name : new String[]{"onStart", "onResume", "onPause", "onStop", "onDestroy", "onNewIntent"}) {
            assertFalse(name, callsFrom(from, name).isEmpty());
        }
        // The onActivityResult record holds the request code, 7 here, at index 1.
        assertEquals(7, callsFrom(from, "onActivityResult").get(0)[1]);

        // Searches from 0 because attachBaseContext ran at app start, before this test; the entry
        // text is at index 3, and the appOnCreate and init records hold the same text at index 2.
        String text = (String) callsFrom(0, "attachBaseContext").get(0)[3];
        org.json.JSONObject entry = new org.json.JSONObject(text);
        assertEquals("com.adsdk.realize.AdSdkRealize", entry.getString("jar_name"));
        assertEquals("mrglo-ad", entry.getJSONObject("extr").getString("app_key"));
        assertEquals(text, callsFrom(0, "appOnCreate").get(0)[2]);
        assertEquals(text, callsFrom(0, "init").get(0)[2]);
    }

    @Test
    public void adapterThatLoadsNothingForbidsTheModule() throws Exception {
        AppTestSupport.launch();
        Application app = RuntimeEnvironment.getApplication();
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        try {
            // The entry names an adapter class that does not exist; afterwards the module must be
            // missing from the cache.
            AdRealizeModule.getInstance().attachBaseContext(app, app,
                    "{\"module_name\":\"ad_realize\",\"sdk_list\":[{\"jar_name\":\"com.adsdk.realize.NoSuchAdapter\"}]}");
            assertNull(manager.getModuleCache().get("ad_realize"));
            UnityPlayer.messages.clear();
            int from = AdSdkRealize.calls.size();
            // For a module missing from the cache, invoke returns null and sends one Unity message
            // naming the module and -6, without touching the adapter.
            assertNull(manager.invoke("ad_realize", "showAdRealize", new HashMap<String, Object>()));
            assertEquals(1, UnityPlayer.messages.size());
            assertTrue(UnityPlayer.messages.get(0).contains("ad_realize"));
            assertTrue(UnityPlayer.messages.get(0).contains("-6"));
            assertEquals(from, AdSdkRealize.calls.size());
        } finally {
            // the module and its adapter come back as the config loads them, for the tests that follow
            String entry = JsonUtils.parseObject(AppUtils.readFileToString(app, ConfigModule.CONFIG_FILE))
                    .get("ad_realize").toString();
            AdRealizeModule.getInstance().attachBaseContext(app, app, entry);
            // The module is put back into the cache explicitly after the adapter is attached
            // again.
            manager.getModuleCache().put("ad_realize", AdRealizeModule.getInstance());
        }
    }
}
