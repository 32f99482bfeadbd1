// Stand-in for the network monitoring (GNMS) servers: the task API (GET /api/v1/task/ on the task
// hosts, answering the task list of the asked product from stubs/gnms_tasks.json after checking the
// ts/sign headers) and the collect host (POST / with a JSON array of reports, answered with code 0,
// or 999 for the games the file lists in stop_games). "/" on other hosts answers an http probe.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GnmsStub {
    /** The salt the app signs the task request with: sign = md5(salt + ts). */
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";

    public static void register() {
        StubServer.handle("/api/v1/task/", new StubServer.Endpoint() {
            @Override
            public Object[] answer(HttpExchange exchange, String body) throws Exception {
                String ts = exchange.getRequestHeaders().getFirst("ts");
                String sign = exchange.getRequestHeaders().getFirst("sign");
                if (ts == null || !StubServer.md5(SALT + ts).equals(sign)) {
                    return new Object[]{401, "{\"code\":401,\"msg\":\"bad sign\"}"};
                }
                String product = param(exchange.getRequestURI().getRawQuery(), "product");
                JsonObject products = tasks().getAsJsonObject("products");
                if (product == null || !products.has(product)) {
                    return new Object[]{404, "{\"code\":404,\"msg\":\"no such product\"}"};
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.addProperty("msg", "ok");
                answer.add("data", products.get(product));
                return new Object[]{200, answer};
            }
        });
        StubServer.handle("/", new StubServer.Endpoint() {
            @Override
            public Object[] answer(HttpExchange exchange, String body) throws Exception {
                String host = exchange.getRequestHeaders().getFirst("Host");
                if (!"/".equals(exchange.getRequestURI().getPath())) {
                    return new Object[]{404, "{\"code\":404,\"msg\":\"not found\"}"};
                }
                if (host == null || !host.startsWith("collect-")) {
                    JsonObject probe = new JsonObject();
                    probe.addProperty("method", exchange.getRequestMethod());
                    probe.addProperty("host", host);
                    probe.addProperty("time", System.currentTimeMillis());
                    return new Object[]{200, probe};
                }
                JsonArray reports = JsonParser.parseString(body).getAsJsonArray();
                JsonArray stopped = tasks().getAsJsonArray("stop_games");
                for (int i = 0; i < reports.size(); i++) {
                    if (stopped.contains(reports.get(i).getAsJsonObject().get("game_id"))) {
                        return new Object[]{200, "{\"code\":999,\"msg\":\"stop\"}"};
                    }
                }
                return new Object[]{200, "{\"code\":0,\"msg\":\"ok\"}"};
            }
        });
    }

    private static JsonObject tasks() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/gnms_tasks.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

}
