// Stand-in for the platform server's client IP lookup (POST /Api/Api/GetClientIpInfo): checks the
// request's sign against the solution key the config file holds for its config id, and answers
// with the caller's address.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ToolsStub {

    static final String CONFIG = "src/main/assets/bcore_module_config.json";

    public static void register() {
        StubServer.handle("/Api/Api/GetClientIpInfo", new StubServer.Endpoint() {
            @Override
            public Object[] answer(HttpExchange exchange, String body) throws Exception {
                Map<String, String> form = form(body);
                JsonObject extr;
                try (Reader in = new InputStreamReader(new FileInputStream(CONFIG), StandardCharsets.UTF_8)) {
                    extr = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("yz_sdk")
                            .getAsJsonArray("sdk_list").get(0).getAsJsonObject().getAsJsonObject("extr");
                }
                JsonObject answer = new JsonObject();
                String configId = extr.get("osdk_conf_id").getAsString();
                // the solution key belongs to the config id: a sign made with another id or key fails
                if (!configId.equals(form.get("config_id")) || !StubServer.md5(configId + form.get("device_id")
                        + extr.get("solution_key").getAsString()).equals(form.get("sign"))) {
                    answer.addProperty("status", 0);
                    answer.addProperty("msg", "sign error");
                } else {
                    answer.addProperty("status", 1);
                    answer.addProperty("msg", "success");
                    JsonObject data = new JsonObject();
                    data.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                    data.addProperty("device_id", form.get("device_id"));
                    answer.add("data", data);
                }
                return new Object[]{200, answer.toString()};
            }
        });
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
