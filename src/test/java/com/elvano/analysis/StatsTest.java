/*
 * Exercises the stats module end to end against a stub HTTP server. Events invoked through the
 * module manager are uploaded, and the stub keeps each one as JSON text in StatsStub.events, which
 * the tests search by field. Uploads run on a timer, so tests poll with AppTestSupport.waitFor.
 * flush sends a marker event and waits for it, to be sure events stored earlier have gone out too.
 * The tests cover event filtering, the device block with and without consent, network probing, DNS
 * answers sent to Unity, the first-open event and the upload timer's pause, stop and restart, and
 * they undo consent and config changes in finally blocks.
 */
package com.elvano.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.drabetro.next.mrglo.AppTestSupport;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.stat.StatsExternal;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.module.stat.StatsModule;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StatsStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /**
     * The stub server's address, read from a system property; the tests expect it as the IP that
     * the probed and resolved test hosts come back with.
     */
    private static final String STUB = System.getProperty("stub.address");

    /** Launches the app, hands the analysis SDK this test's activity (as StatsModule does) and gives consent. */
    private Activity start() {
        Activity activity = AppTestSupport.launch();
        AppTestSupport.startServer();
        // Passes BCoreUrls' foreign flag, so the analysis SDK follows the same URL config as the
        // rest of the app.
        AnalysisSDK.getInstance().init(activity, BCoreUrls.getInstance().isForeign());
        StatsModule.getInstance().setHttpReport(true);
        // Starts the upload timer; stored events reach the stub only when it fires.
        StatsInternal.getInstance().startTimerReport("1");
        return activity;
    }

    private static Object invoke(String action, String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key, value pairs: ("event_id", "a", "event_label", "b") gives
        // {event_id=a, event_label=b}. An odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return BCoreModuleManager.getInstance().invoke("stats", action, map);
    }

    /** The uploaded events whose field has the value. */
    private static List<JSONObject> events(String field, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Iterates while holding the list's monitor, the same lock the other readers in this class
        // take.
        synchronized (StatsStub.events) {
            for (String text : StatsStub.events) {
                JSONObject event = new JSONObject(text);
                // optString gives "" for a missing field, so callers pass non-empty values to
                // avoid matching events that lack the field.
                if (value.equals(event.optString(field))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    private static JSONObject await(String eventId, long ms) throws Exception {
        // The wait's result is ignored, and null comes back on timeout, so callers can assert
        // either that an event arrived or that it did not.
        AppTestSupport.waitFor(() -> !events("event_id", eventId).isEmpty(), ms);
        List<JSONObject> found = events("event_id", eventId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Sends one more event and waits for it: whatever was stored before it has been uploaded too. */
    private static void flush(String tag) throws Exception {
        // The marker has a non-empty id and label, since the first test shows events missing
        // either one are never uploaded.
        invoke("report", "event_id", tag + "marker", "event_label", "marker");
        assertNotNull(await(tag + "marker", 5000));
    }

    @Test
    public void eventsReachTheUploadWithDeviceInfoOnlyWithConsent() throws Exception {
        start();
        // The nanoTime suffix keeps ids unique, so events left in the shared StatsStub.events by
        // earlier tests never match.
        String t = "e" + System.nanoTime();
        invoke("report", "event_id", t + "r", "event_label", "lbl", "desc", "d", "extra", "x");
        // An empty event_id here and an empty label on the next line must both be dropped, as the
        // checks near the end show.
        invoke("report", "event_id", "", "event_label", t + "empty");
        invoke("report", "event_id", t + "nolabel", "event_label", "");
        invoke("reportDataFunnel", "event_id", t + "A", "event_label", "step", "extra", "{}");
        // B's extra is expected to gain last_event naming A's id and sdk_type holding the label
        // "step".
        invoke("reportDataFunnel", "event_id", t + "B", "event_label", "step", "extra", "{\"k\":1}");
        // The uploaded extra is expected to start with "plat_2001_login" and a tab.
        invoke("reportCustomData", "event_id", t + "c", "event_label", "custom", "extra", "{\"eventname\":\"login\"}");
        // While stats are closed the next report must never arrive; they are opened again before
        // any waiting.
        StatsExternal.getInstance().open(false);
        invoke("report", "event_id", t + "closed", "event_label", "lbl");
        StatsExternal.getInstance().open(true);
        // Waits for the last real event, then flushes, so every event above has been uploaded
        // before the checks.
        assertNotNull(await(t + "c", 5000));
        flush(t);

        JSONObject report = events("event_id", t + "r").get(0);
        assertEquals("lbl", report.getString("event_label"));
        assertEquals("x", report.getString("extra"));
        assertTrue(report.getJSONObject("device").has("device_name"));
        JSONObject funnel = new JSONObject(events("event_id", t + "B").get(0).getString("extra"));
        assertEquals(t + "A", funnel.getString("last_event"));
        assertEquals("step", funnel.getString("sdk_type"));
        assertTrue(events("event_id", t + "c").get(0).getString("extra").startsWith("plat_2001_login\t"));
        assertTrue(events("event_id", t + "closed").isEmpty());
        assertTrue(events("event_id", t + "nolabel").isEmpty());
        assertTrue(events("event_label", t + "empty").isEmpty());

        // Without consent the device block holds exactly one key, idfv; the finally block restores
        // consent for the later tests.
        StatsModule.getInstance().setHttpReport(false);
        try {
            invoke("report", "event_id", t + "n", "event_label", "lbl");
            JSONObject device = await(t + "n", 5000).getJSONObject("device");
            assertEquals(1, device.length());
            assertTrue(device.has("idfv"));
        } finally {
            StatsModule.getInstance().setHttpReport(true);
        }
    }

    @Test
    public void reportNetworkInfoPingsTheHostAndTheDnsTargetOncePerInterval() throws Exception {
        Activity activity = start();
        String label = "net" + System.nanoTime();
        // The host to probe, an op_id that comes back in the report, and the interval the stored
        // stamp is checked against.
        String extra = "{\"host\":\"localhost\",\"op_id\":\"1001\",\"timeInterval\":\"60\"}";
        long begin = System.currentTimeMillis();
        invoke("reportNetworkInfo", "event_id", "sdk", "event_label", label, "extra", extra);
        // Read after the first call, so it holds the stamp that call wrote; the second call comes
        // straight after, inside the interval.
        String stamp = activity.getSharedPreferences("analysis_sp_name", Context.MODE_PRIVATE).getString("timeInterval", "");
        invoke("reportNetworkInfo", "event_id", "sdk", "event_label", label, "extra", extra);
        // A long wait, since probing both hosts happens before the single event is uploaded.
        assertTrue(AppTestSupport.waitFor(() -> !events("event_label", label).isEmpty(), 20000));
        long took = System.currentTimeMillis() - begin;

        JSONObject info = new JSONObject(events("event_label", label).get(0).getString("extra"));
        assertEquals("1001", info.getString("op_id"));
        // ping_info is a JSON array stored as a string; each entry's data is another JSON string
        // holding the resolved ip.
        JSONArray ping = new JSONArray(info.getString("ping_info"));
        assertEquals("localhost", ping.getJSONObject(0).getString("host"));
        assertEquals(STUB, new JSONObject(ping.getJSONObject(0).getString("data")).getString("ip"));
        assertEquals("8.8.8.8", ping.getJSONObject(1).getString("host"));
        assertEquals(STUB, new JSONObject(ping.getJSONObject(1).getString("data")).getString("ip"));
        // the second call came inside the interval: no second probe, the stamp stays
        assertFalse(AppTestSupport.waitFor(() -> events("event_label", label).size() > 1, took + 1000));
        assertEquals(stamp, activity.getSharedPreferences("analysis_sp_name", Context.MODE_PRIVATE)
                .getString("timeInterval", ""));
    }

    private static JSONObject dnsAnswer(String host) throws Exception {
        // Cleared so the scan below finds only the answer to this call.
        UnityPlayer.messages.clear();
        invoke("httpDNSParse", "host", host);
        // A one-element array, so the lambda can hand the match out while staying effectively
        // final.
        String[] message = new String[1];
        assertTrue(AppTestSupport.waitFor(() -> {
            synchronized (UnityPlayer.messages) {
                for (String sent : UnityPlayer.messages) {
                    // Matches on both the action name and the host; if several match, the last one
                    // wins.
                    if (sent.contains("httpDNSParse") && sent.contains(host)) {
                        message[0] = sent;
                    }
                }
            }
            return message[0] != null;
        }, 10000));
        // The message has text before its first '{'. The JSON from there holds "result" as a
        // string, which is parsed a second time into the answer object.
        JSONObject result = new JSONObject(new JSONObject(message[0].substring(message[0].indexOf('{'))).getString("result"));
        // The code is 1 even for a name that resolves to nothing; only the ipv4 and ipv6 arrays
        // are empty then.
        assertEquals(1, result.getInt("code"));
        assertEquals(host, result.getJSONObject("data").getString("host"));
        return result.getJSONObject("data");
    }

    @Test
    public void httpDnsParseResolvesThroughDnsOverHttpsOrTheDomesticHttpDns() throws Exception {
        start();
        // Cleared so the /resolve requests read below are only this test's queries.
        StubServer.clear();
        JSONObject data = dnsAnswer("analysis-global.example");
        assertEquals("[\"" + STUB + "\"]", data.getJSONArray("ipv4").toString());
        assertEquals(0, data.getJSONArray("ipv6").length());
        List<String> queries = new ArrayList<>();
        for (StubServer.Received request : StubServer.received("/resolve")) {
            queries.add(request.query);
        }
        // The foreign path sends one A query and one AAAA query per name.
        assertTrue(queries.contains("name=analysis-global.example&type=A"));
        assertTrue(queries.contains("name=analysis-global.example&type=AAAA"));
        data = dnsAnswer("no-such-name.invalid");
        assertEquals(0, data.getJSONArray("ipv4").length());
        assertEquals(0, data.getJSONArray("ipv6").length());

        AppTestSupport.setConfig("sp_url_type", "1");
        // The analysis SDK keeps its own foreign flag, so it is copied over after the config
        // change; the domestic path asks the stub on /d.
        AnalysisSDK.getInstance().isForeign = BCoreUrls.getInstance().isForeign();
        try {
            data = dnsAnswer("analysis-cn.example");
            assertEquals("[\"" + STUB + "\"]", data.getJSONArray("ipv4").toString());
            assertFalse(StubServer.received("/d").isEmpty());
            assertEquals(0, dnsAnswer("no-such-name.invalid").getJSONArray("ipv4").length());
        } finally {
            AppTestSupport.setConfig("sp_url_type", "2");
            AnalysisSDK.getInstance().isForeign = BCoreUrls.getInstance().isForeign();
        }
    }

    @Test
    public void deviceInfoFirstOpenAndTheUploadTimer() throws Exception {
        Activity activity = start();
        // getDeviceInfo returns the device block as JSON text.
        JSONObject device = new JSONObject((String) invoke("getDeviceInfo"));
        assertTrue(device.has("device_id"));
        assertTrue(device.has("idfv"));
        StatsModule.getInstance().setHttpReport(false);
        try {
            device = new JSONObject((String) invoke("getDeviceInfo"));
            assertEquals(1, device.length());
            assertTrue(device.has("idfv"));
        } finally {
            StatsModule.getInstance().setHttpReport(true);
        }

        // a fresh install: whatever the start stored is uploaded first, then the flag is gone
        String t = "f" + System.nanoTime();
        // Flushes first, so events stored since start are uploaded before the list is cleared
        // below.
        flush(t);
        // Removing isFirst from supconfig makes firstOpen act as on a fresh install.
        activity.getSharedPreferences("supconfig", Context.MODE_PRIVATE).edit().remove("isFirst").commit();
        synchronized (StatsStub.events) {
            StatsStub.events.clear();
        }
        StatsInternal.getInstance().firstOpen(activity);
        // A second call must add nothing: exactly one mellerel event with event_type "3" is
        // expected.
        StatsInternal.getInstance().firstOpen(activity);
        flush(t + "1");
        List<JSONObject> first = events("event_id", "mellerel");
        assertEquals(1, first.size());
        assertEquals("3", new JSONObject(first.get(0).getString("extra")).getString("event_type"));

        // While paused, a report must not arrive within 2500 ms, but must arrive within 3000 ms of
        // resuming.
        StatsInternal.getInstance().pauseTimerReport();
        invoke("report", "event_id", t + "p", "event_label", "lbl");
        assertNull(await(t + "p", 2500));
        StatsInternal.getInstance().resumeTimerReport();
        assertNotNull(await(t + "p", 3000));
        // After a stop, resume alone does not bring the uploads back; only startTimerReport does.
        StatsInternal.getInstance().stopTimerReport();
        invoke("report", "event_id", t + "s", "event_label", "lbl");
        StatsInternal.getInstance().resumeTimerReport();
        assertNull(await(t + "s", 2500));
        StatsInternal.getInstance().startTimerReport("1");
        assertNotNull(await(t + "s", 3000));
    }
}
