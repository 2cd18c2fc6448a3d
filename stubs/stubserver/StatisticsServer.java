/*
 * Stand-in for the statistics server (status.statistics.example) and the ad config server
 * (status.statsvendor.example), which can't be had here. One HTTPS server on port 443 of the
 * address those names resolve to (the hosts file given as jdk.net.hosts.file), with the key store
 * given as javax.net.ssl.trustStore. It does the servers' work:
 * - GET /ad/api/{active,login,pay} and GET /sdk/tracker/log: checks sign as the app makes it (md5 of
 *   the sorted non-blank key=value pairs joined with &, then key=YOUR_SIGN_KEY); a good one is
 *   recorded and answered 200 {"code":0}, a missing or wrong one gets 403 and is not recorded.
 * - POST /sdk/ad-plugin/log: records the form fields, 200 {"code":0}.
 * - POST /config/adload/<appId>: records the form fields and answers {"data": the app's config from
 *   stubs/adload/<appId>.json, AES/ECB/PKCS5Padding under the bytes of md5(appId + its ad_channel),
 *   Base64}; 404 for an app without a file.
 */
package stubserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Started once per JVM (class loader) by the tests and the start; tests read what it recorded.
 */
public final class StatisticsServer {
    private static final String TAG = "stub-server";
    private static final Map<String, List<Map<String, String>>> RECORDS = new HashMap<>();
    private static HttpsServer server;
    private static int inFlight;
    private static long lastActive;

    private StatisticsServer() {
    }

    /** Starts the server unless it runs; a failed bind throws and the next call tries again. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetAddress address = InetAddress.getByName("status.statistics.example");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
                @Override
                public void configure(HttpsParameters params) {
                    // Called as each connection is accepted: activity before the request arrives.
                    touch();
                    super.configure(params);
                }
            });
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, TAG);
                t.setDaemon(true);
                return t;
            }));
            https.createContext("/", StatisticsServer::handle);
            https.start();
            server = https;
            Log.i(TAG, "listening on " + address.getHostAddress() + ":443");
        } catch (Exception e) {
            throw new IllegalStateException("statistics server replacement failed to start", e);
        }
    }

    /** Stops the server; requests then fail to connect until start() is called again. */
    public static void stop() {
        HttpsServer running;
        synchronized (StatisticsServer.class) {
            running = server;
            server = null;
        }
        // Outside the lock: stopping joins the accepting thread, which takes it in touch().
        if (running != null) {
            running.stop(0);
        }
    }

    public static synchronized void clear() {
        RECORDS.clear();
    }

    /**
     * Waits until no connection or request has been active for about 300 ms since the call, at
     * most 5 s.
     */
    public static synchronized void awaitIdle() {
        long now = System.currentTimeMillis();
        long end = now + 5000;
        lastActive = Math.max(lastActive, now);
        while (now < end && (inFlight > 0 || now - lastActive < 300)) {
            waitUntil(Math.min(end, inFlight > 0 ? end : lastActive + 300) - now);
            now = System.currentTimeMillis();
        }
    }

    /** Waits up to 5 s until at least count requests were recorded under path; returns them all. */
    public static synchronized List<Map<String, String>> await(String path, int count) {
        long end = System.currentTimeMillis() + 5000;
        long now = System.currentTimeMillis();
        while (now < end && records(path).size() < count) {
            waitUntil(end - now);
            now = System.currentTimeMillis();
        }
        return records(path);
    }

    /** The decoded query or form parameters of each request recorded under path. */
    public static synchronized List<Map<String, String>> records(String path) {
        List<Map<String, String>> list = RECORDS.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static void waitUntil(long millis) {
        try {
            StatisticsServer.class.wait(Math.max(1, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static synchronized void touch() {
        lastActive = Math.max(lastActive, System.currentTimeMillis());
    }

    private static synchronized void begin() {
        inFlight++;
    }

    private static synchronized void record(String path, Map<String, String> params) {
        if (params != null) {
            RECORDS.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            StatisticsServer.class.notifyAll();
        }
    }

    private static synchronized void end() {
        inFlight--;
        touch();
        StatisticsServer.class.notifyAll();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        begin();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> recorded = null;
        int status = 404;
        String body = "{\"code\":404}";
        try {
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && (path.matches("/ad/api/(active|login|pay)") || "/sdk/tracker/log".equals(path))) {
                Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
                if (signOk(params)) {
                    recorded = params;
                    status = 200;
                    body = "{\"code\":0}";
                } else {
                    status = 403;
                    body = "{\"code\":403}";
                }
            } else if ("POST".equals(method) && "/sdk/ad-plugin/log".equals(path)) {
                recorded = decode(readBody(exchange));
                status = 200;
                body = "{\"code\":0}";
            } else if ("POST".equals(method) && path.startsWith("/config/adload/")) {
                recorded = decode(readBody(exchange));
                String appId = path.substring("/config/adload/".length());
                Path file = Paths.get("stubs", "adload", appId + ".json");
                if (appId.matches("[0-9]+") && Files.isRegularFile(file)) {
                    String config = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    String key = md5(appId + new JSONObject(config).getString("ad_channel"));
                    status = 200;
                    body = new JSONObject().put("data", encrypt(config, key)).toString();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + path, e);
            status = 500;
            body = "{\"code\":500}";
        }
        Log.i(TAG, exchange.getRequestMethod() + " " + path + " -> " + status);
        record(path, recorded);
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            end();
        }
    }

    /** The app's scheme: sorted non-blank pairs with decoded values, then key=YOUR_SIGN_KEY. */
    private static boolean signOk(Map<String, String> params) throws Exception {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue().trim().length() != 0) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return sign.equals(md5(text.append("key=YOUR_SIGN_KEY").toString()));
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
