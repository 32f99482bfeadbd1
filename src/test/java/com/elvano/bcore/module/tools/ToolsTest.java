/*
 * Drives the "tools" module through BCoreModuleManager.invoke with key/value maps. It checks both
 * the values returned at once and the results the module later posts to the game as UnityPlayer
 * messages. Each test starts from a freshly launched activity with a fixed ANDROID_ID and an empty
 * message list, so result() only sees that test's output. Device ids, locale tags, clipboard,
 * brightness and saved data are checked on return. IP lookup, dialogs and store review are checked
 * by polling the messages or by idling the main Looper first.
 */
package com.elvano.bcore.module.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.drabetro.next.mrglo.AppTestSupport;
import com.elvano.bcore.base.BCoreCode;
import com.elvano.bcore.base.BCoreModuleManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Launched anew before every test; the module's side effects are read back from its content
     * resolver, window and system services.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.launch();
        // A fixed ANDROID_ID lets getDeviceId, getDeviceInfo and getCollectionData be compared
        // with a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Cleared under the list's own lock, the same lock result() holds while it scans.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /**
     * Builds the parameter map from alternating keys and values, e.g. call("getMetaData", "key",
     * "game_channel") gives {key=game_channel}. An odd argument count throws
     * ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Object call(String action, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        // Returns only what the module hands back directly; asynchronous actions answer through
        // UnityPlayer messages, which result() reads.
        return BCoreModuleManager.getInstance().invoke("tools", action, map);
    }

    /** The latest result the game got for a tools action, null before one came. */
    private static JSONObject result(String action) throws Exception {
        synchronized (UnityPlayer.messages) {
            // Walks backward so the newest matching message wins when an action was called more
            // than once.
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String text = UnityPlayer.messages.get(i);
                // Each message has text before its JSON, so parsing starts at the first brace; the
                // result field is itself a JSON string and is parsed a second time.
                JSONObject message = new JSONObject(text.substring(text.indexOf('{')));
                if ("tools".equals(message.getString("module")) && action.equals(message.getString("action"))) {
                    return new JSONObject(message.getString("result"));
                }
            }
        }
        return null;
    }

    private static JSONObject awaitResult(final String action) throws Exception {
        // Polls for up to 10000 ms; the action name is the assertion message, so a timeout names
        // the result that never came.
        assertTrue(action, AppTestSupport.waitFor(() -> result(action) != null, 10000));
        return result(action);
    }

    @Test
    public void identityAndAppInfo() throws Exception {
        // The granted READ_PHONE_STATE and a shadow subscriber id let getIMSIValue return a known
        // value.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        assertEquals("a1b2c3d4", call("getDeviceId"));
        String newId = (String) call("getNewDeviceId");
        // 36 characters is the length of a hyphenated UUID string; the second call must return the
        // same id, so it is kept once created.
        assertEquals(36, newId.length());
        assertEquals(newId, call("getNewDeviceId"));
        assertEquals("460001234567890", call("getIMSIValue"));
        JSONObject info = new JSONObject((String) call("getDeviceInfo"));
        // Only presence is checked for most keys; android_id and package_name are the ones with
        // known values in this environment.
        for (String key : new String[]{"android_id", "google_id", "elvano_id", "shumei_id", "device_name",
                "package_name", "fingerprint_id"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals("a1b2c3d4", info.getString("android_id"));
        assertEquals("com.drabetro.next.mrglo", info.getString("package_name"));
        assertEquals("com.drabetro.next.mrglo", call("getPackageName"));
        assertEquals("1.0", call("getVersionName"));
        assertEquals(1, call("getVersionCode"));
        assertEquals("mrglo", call("getAppName"));
        assertEquals("googleplay", call("getMetaData", "key", "game_channel"));
        JSONObject collected = new JSONObject((String) call("getCollectionData"));
        // 35 is the API level Robolectric runs this test at.
        assertEquals(35, collected.getInt("sdk_int"));
        assertEquals("a1b2c3d4", collected.getString("android_id"));
    }

    @Test
    public void languageTagsAndCountry() {
        // The default locale is process-wide, so it is restored in finally for the tests that
        // follow.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // Chinese locales gain a script subtag: zh_CN gives zh-Hans-CN and zh_TW gives
            // zh-Hant-TW, while en_US stays en-US.
            assertEquals("zh-Hans-CN", call("getLanguage"));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("zh-Hant-TW", call("getLanguage"));
            Locale.setDefault(Locale.US);
            assertEquals("en-US", call("getLanguage"));
            // getSingleLanguage returns only the language part and getCountry only the region.
            assertEquals("en", call("getSingleLanguage"));
            assertEquals("US", call("getCountry"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void clientIpInfoFromTheServer() throws Exception {
        // The stub server answers the IP lookup; both actions post their results later, so these
        // are awaited.
        AppTestSupport.startServer();
        call("getClientIPInfo");
        JSONObject plain = awaitResult("getClientIPInfo");
        assertEquals(1, plain.getInt("code"));
        // For getClientIPInfo, data is a string holding JSON whose inner data echoes the device_id
        // that was sent. getClientIPInfoJson gives data as a nested object, and its ip for a local
        // request starts with 127.
        assertEquals("a1b2c3d4", new JSONObject(plain.getString("data")).getJSONObject("data").getString("device_id"));
        call("getClientIPInfoJson");
        JSONObject nested = awaitResult("getClientIPInfoJson");
        assertEquals(1, nested.getInt("code"));
        assertTrue(nested.getJSONObject("data").getJSONObject("data").getString("ip").startsWith("127."));
    }

    @Test
    public void clientIpInfoFailures() throws Exception {
        AppTestSupport.startServer();
        try {
            // A wrong solution_key makes the lookup come back with code 0.
            AppTestSupport.setConfig("solution_key", "wrong-key");
            call("getClientIPInfo");
            assertEquals(0, awaitResult("getClientIPInfo").getInt("code"));
            // the China host has no server here
            AppTestSupport.setConfig("sp_url_type", "1");
            UnityPlayer.messages.clear();
            call("getClientIPInfoJson");
            // An unreachable host yields TOOLS_IPINFO_FAILURE rather than the 0 of the wrong-key
            // case.
            assertEquals(BCoreCode.TOOLS_IPINFO_FAILURE, awaitResult("getClientIPInfoJson").getInt("code"));
        } finally {
            // Restores the defaults so later tests see the normal config.
            AppTestSupport.setConfig("solution_key", "mrglo-solution-key");
            AppTestSupport.setConfig("sp_url_type", "2");
        }
    }

    @Test
    public void alertDialogToastOrNothing() throws Exception {
        // the game calls from its own thread, which has no Looper
        final Object[] shown = new Object[1];
        // tools_button holds labels split on '|', so "OK|Cancel" asks for two buttons.
        Thread game = new Thread(() -> shown[0] = call("alert", "tools_title", "T", "tools_content", "C",
                "tools_button", "OK|Cancel"));
        game.start();
        // join waits at most 5 s; if the call has not returned, shown[0] stays null and the next
        // assertion fails.
        game.join(5000);
        assertEquals(true, shown[0]);
        // The dialog is built on the main thread, so the main Looper runs before the dialog is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Both searches append to one list in call order, so index 1 is the Cancel button.
        dialog.getWindow().getDecorView().findViewsWithText(found, "OK", View.FIND_VIEWS_WITH_TEXT);
        dialog.getWindow().getDecorView().findViewsWithText(found, "Cancel", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
        ((Button) found.get(1)).performClick();
        // The click posts the alert result at once: code 1 with the clicked label as data. The
        // click also dismisses the dialog.
        JSONObject clicked = result("alert");
        assertEquals(1, clicked.getInt("code"));
        assertEquals("Cancel", clicked.getString("data"));
        assertFalse(dialog.isShowing());

        // Content without a title or buttons shows a toast instead of a dialog; with no parameters
        // at all, alert returns false.
        assertEquals(true, call("alert", "tools_content", "just a note"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("just a note", ShadowToast.getTextOfLatestToast());
        assertEquals(false, call("alert"));
    }

    @Test
    public void clipboardBrightnessAndSavedData() throws Exception {
        // The clipboard is written on the main thread, hence the idle before reading it.
        assertEquals(true, call("copyToClipboard", "value", "copied text"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ClipboardManager clip = activity.getSystemService(ClipboardManager.class);
        assertEquals("copied text", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Brightness is clamped to 0..1: 1.7 gives window brightness 1 and a system setting of
        // 255, and -3, passed as an Integer, gives 0.
        assertEquals(true, call("setScreenLight", "value", "1.7"));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(255, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(true, call("setScreenLight", "value", -3));
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // Saving a key again replaces its value, and non-String values are stored as text, so 120
        // reads back as "120". A key never saved gives null.
        assertEquals(true, call("saveData", "key", "level", "value", "3"));
        assertEquals(true, call("saveData", "key", "level", "value", "4"));
        assertEquals(true, call("saveData", "key", "coins", "value", 120));
        assertEquals("4", call("getData", "key", "level"));
        assertEquals("120", call("getData", "key", "coins"));
        assertNull(call("getData", "key", "never-saved"));
        String longText = "金币".repeat(400); // 2400 bytes: characters cross the 1024-byte reads
        assertEquals(true, call("saveData", "key", "name", "value", longText));
        // Rewriting another key after the long value must leave the long value whole when it is
        // read back.
        assertEquals(true, call("saveData", "key", "level", "value", "5"));
        assertEquals(longText, call("getData", "key", "name"));
    }

    @Test
    public void storeReviewAndSettingsIntents() throws Exception {
        // getStoreReview answers asynchronously with code 1.
        call("getStoreReview");
        assertEquals(1, awaitResult("getStoreReview").getInt("code"));

        // The store page is opened from the main thread as an ACTION_VIEW intent whose address
        // ends with the package id.
        call("getAPPStoreReview");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.drabetro.next.mrglo", store.getDataString());

        // The app details settings screen is started directly for this package, with no idle
        // needed.
        call("openSystemSetting");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.drabetro.next.mrglo", settings.getDataString());
    }
}
