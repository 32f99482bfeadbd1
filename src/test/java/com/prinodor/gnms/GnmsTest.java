/*
 * Tests the GNMSDK monitoring flow against stub servers. init fetches a task list for a game id,
 * runs ping, trace and HTTP tasks, and posts reports to the collect host as JSON arrays, which
 * reports() filters by task_id. setUp notes how many requests the stub has already seen, so only
 * this test's traffic counts, and tearDown calls onDestroy so each init starts over. Timer tasks
 * are advanced by calling ReportHandler's private doTask through reflection. A separate local
 * HttpServer checks GET, image and cut-short bodies in the three HTTP helper classes.
 */
package com.prinodor.gnms;

import static com.drabetro.next.mrglo.AppTestSupport.startServer;
import static com.drabetro.next.mrglo.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinodor.gnms.base.ReportHandler;
import com.prinodor.gnms.bean.ReportDataNew;
import com.prinodor.gnms.callback.BaseHttpCallback;
import com.prinodor.gnms.callback.OnHttpRequestCallback;
import com.prinodor.gnms.fuction.utils.OkhttpHelper;
import com.prinodor.gnms.fuction.utils.OkhttpNetCheck;
import com.prinodor.gnms.fuction.utils.OkhttpNetCheckOld;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GnmsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Codes passed to the init callback, in arrival order.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Count of stub requests made before this test; reports() skips that many.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        startServer();
        seen = StubServer.received("/").size();
    }

    @After
    public void tearDown() {
        GNMSDK.getInstance().onDestroy();
    }

    private void init(String gameId) {
        // All arguments except gameId are the same in every test; the callback only records the
        // code.
        GNMSDK.getInstance().init(context, gameId, "1001", true, new OnHttpRequestCallback<String>() {
            @Override
            public void onResult(String result, int code) {
                codes.add(code);
            }
        });
    }

    /** Reports the collect host got in this test for one task. */
    private List<JsonObject> reports(int taskId) {
        List<JsonObject> result = new ArrayList<>();
        List<StubServer.Received> all = StubServer.received("/");
        // Counts only requests after the setUp mark that go to a host starting with
        // collect-global.example; each body is an array of reports.
        for (StubServer.Received r : all.subList(seen, all.size())) {
            if (r.host.startsWith("collect-global.example")) {
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
                    if (e.getAsJsonObject().get("task_id").getAsInt() == taskId) {
                        result.add(e.getAsJsonObject());
                    }
                }
            }
        }
        return result;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void tick(int times) throws Exception {
        // doTask is the handler's timer task; each onTime() call stands for one tick, which the
        // plan test treats as one minute.
        ReportHandler.DoTaskByTime task = (ReportHandler.DoTaskByTime) field(ReportHandler.class, "doTask")
                .get(ReportHandler.getInstance());
        for (int i = 0; i < times; i++) {
            task.onTime();
        }
    }

    /** Keeps what a request handed back: the value, or the failure's exception. */
    private static class Got<T> extends BaseHttpCallback<T> {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onSuccess(T t) {
            results.add(t);
        }

        @Override
        public void onRequestFailed(Exception e) {
            // A failure without an exception is stored as "failed", so every outcome adds exactly
            // one entry.
            results.add(e == null ? "failed" : e);
        }
    }

    @Test
    public void httpHelpersSendGetParamsGiveImageBytesAndReportBrokenBodies() throws Exception {
        // a local server: /image answers bytes that are no text, /cut a body cut short, others the query
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, (byte) 0xd8};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out = path.equals("/image") ? image
                    : String.valueOf(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            // For /cut the declared length is 100 bytes more than is sent, so the client meets the
            // end of the stream early when the exchange closes.
            exchange.sendResponseHeaders(200, path.equals("/cut") ? out.length + 100 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        Got<String> get = new Got<>(), oldGet = new Got<>(), helperCut = new Got<String>() {};
        Got<byte[]> img = new Got<>(), oldImg = new Got<>();
        try {
            OkhttpNetCheck.getInstance().get(base + "/echo", Collections.<String, Object>singletonMap("a", "1"), get);
            OkhttpNetCheckOld.getInstance().get(base + "/echo", Collections.<String, Object>singletonMap("a", "1"), oldGet);
            OkhttpNetCheck.getInstance().getImage(base + "/image", img);
            OkhttpNetCheckOld.getInstance().getImage(base + "/image", oldImg);
            OkhttpHelper.getInstance().get(base + "/cut", helperCut);
            List<Got<?>> all = Arrays.asList(get, oldGet, img, oldImg, helperCut);
            // Every callback must fire exactly once within 15 s; the server is stopped either way.
            assertTrue(waitFor(() -> all.stream().allMatch(g -> g.results.size() == 1), 15000));
        } finally {
            server.stop(0);
        }
        assertEquals("a=1", get.results.get(0));
        assertEquals("a=1", oldGet.results.get(0));
        assertArrayEquals(image, (byte[]) img.results.get(0));
        assertArrayEquals(image, (byte[]) oldImg.results.get(0));
        // The short body reaches OkhttpHelper's callback as an IOException rather than a string.
        assertTrue(helperCut.results.get(0) instanceof IOException);
    }

    @Test
    public void initRunsPingWithTraceAndHttpTasksAndReportsEach() throws Exception {
        init("9002");
        // Task 921 is a ping with trace and 922 is an HTTP probe, both handed out by the stub for
        // product 9002.
        assertTrue(waitFor(() -> reports(921).size() == 1 && reports(922).size() == 1, 20000));
        assertEquals(0, (int) codes.get(0)); // the stub checks the ts/sign headers
        List<StubServer.Received> fetches = StubServer.received("/api/v1/task/");
        // The latest task fetch carries the game id as its product parameter.
        assertTrue(fetches.get(fetches.size() - 1).query.contains("product=9002"));

        JsonObject ping = reports(921).get(0);
        assertEquals("collect_sdk_network_ping_info", ping.get("tag").getAsString());
        assertEquals("127.0.0.1", ping.get("remote_address").getAsString());
        assertEquals(3, ping.get("ping_num").getAsInt());
        assertEquals(0, ping.get("ping_loss").getAsInt());
        assertTrue(ping.get("trace_res").getAsString().startsWith("1\t127.0.0.1\t"));
        assertEquals("9002", ping.get("game_id").getAsString());

        // target "https://host" without a path: its timings are found under okhttp's "https://host/"
        JsonObject http = reports(922).get(0);
        assertEquals("collect_sdk_network_http_info", http.get("tag").getAsString());
        assertEquals(200, http.get("status_code").getAsInt());
        assertTrue(http.get("response_size").getAsLong() > 0);
        // The stub's own address is passed in through the stub.address system property.
        assertEquals(System.getProperty("stub.address"), http.get("remote_address").getAsString());
        // Total time includes transfer time, so it can never be the smaller.
        assertTrue(http.get("total_time").getAsInt() >= http.get("transfer_time").getAsInt());
    }

    @Test
    public void plansRunOncePerVersionOrOnTheTimerWithinTheirWindow() throws Exception {
        init("9001");
        assertTrue(waitFor(() -> reports(901).size() == 1 && reports(902).size() == 1 && reports(903).size() == 1, 10000));
        // After its run, task 901's entry in sp_task_data, keyed by task id, holds "3".
        assertEquals("3", context.getSharedPreferences("sp_task_data", 0).getString("901", ""));

        // interval 120 is raised to 300 s: four one-minute ticks run nothing, the fifth runs 902;
        // 903's end_time has passed, so the timer never runs it
        tick(4);
        // A short negative wait: 500 ms in which no second 902 report may arrive.
        assertFalse(waitFor(() -> reports(902).size() > 1, 500));
        tick(1);
        assertTrue(waitFor(() -> reports(902).size() == 2, 10000));
        // 903 still has only its run from init.
        assertEquals(1, reports(903).size());

        // same version: 901 is skipped; a stored older version makes it run again
        init("9001");
        // A new init reruns 903 but not 901, whose stored version equals the current one.
        assertTrue(waitFor(() -> reports(903).size() == 2, 10000));
        assertFalse(waitFor(() -> reports(901).size() > 1, 500));
        // commit() writes synchronously, so the next init already sees "2", older than "3".
        context.getSharedPreferences("sp_task_data", 0).edit().putString("901", "2").commit();
        init("9001");
        assertTrue(waitFor(() -> reports(901).size() == 2, 10000));
    }

    @Test
    public void failedFetchDropsReportsAndCode999StopsTasks() throws Exception {
        init("9999"); // product the task API does not know: 404
        assertTrue(waitFor(() -> codes.size() == 1, 10000));
        // A failed fetch reports -1 to the callback, and a report made afterwards is never sent.
        assertEquals(-1, (int) codes.get(0));
        ReportDataNew report = new ReportDataNew();
        report.setTask_id(99);
        GNMSDK.getInstance().report(report);
        assertFalse(waitFor(() -> reports(99).size() > 0, 500));

        init("9003"); // the collect host answers 999 to this game
        Field stop = field(GNMSDK.class, "isStop");
        // Once the collect host answers 999, the private isStop flag turns true.
        assertTrue(waitFor(() -> reports(931).size() == 1 && (Boolean) stop.get(GNMSDK.getInstance()), 10000));
        // After the stop, five more ticks send nothing further for 931.
        tick(5);
        assertFalse(waitFor(() -> reports(931).size() > 1, 500));
    }
}
