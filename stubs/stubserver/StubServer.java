// Stand-in for every server the app calls: one JDK HTTP server on 127.0.0.1, HTTPS on 443 and HTTP
// on 80, with the certificate keytool makes at build time (target/stub-server.jks). The host names
// the code uses reach it through stubs/hosts (-Djdk.net.hosts.file). Each area registers its own
// endpoints; every request is kept so a run can see what the app sent.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request as the server got it. */
    public static class Received {
        public final String host;
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String host, String method, String path, String query, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** Answers one request from what it carries: the status and the body to send. */
    public interface Endpoint {
        Object[] answer(HttpExchange exchange, String body) throws Exception;
    }

    private static final List<Received> received = new ArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        String address = System.getProperty("stub.address", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        register();
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
        System.out.println("stub server on " + address + ":80 and :443");
    }

    /** Each area's endpoints. */
    private static void register() {
        ToolsStub.register();
        GnmsStub.register();
        StatsStub.register();
        CollectStub.register();
    }

    /** Serves path (and below) on both ports. */
    public static void handle(String path, final Endpoint endpoint) {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                Received request = new Received(exchange.getRequestHeaders().getFirst("Host"),
                        exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), body);
                synchronized (received) {
                    received.add(request);
                }
                System.out.println("stub server got: " + request);
                int status = 500;
                byte[] out;
                try {
                    Object[] answer = endpoint.answer(exchange, body);
                    status = (Integer) answer[0];
                    out = String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                OutputStream stream = exchange.getResponseBody();
                stream.write(out);
                stream.close();
            }
        };
        http.createContext(path, handler);
        https.createContext(path, handler);
    }

    /** The requests got so far whose path starts with the prefix. */
    public static List<Received> received(String pathPrefix) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received request : received) {
                if (request.path.startsWith(pathPrefix)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** MD5 of the UTF-8 text, lower-case hex. */
    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
