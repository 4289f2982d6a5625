/*
 * Start reads both ports from the given settings and does nothing while the servers are already
 * running. The javax.net.ssl trust-store properties must be set before start, because the https
 * key is loaded from that file. Issued tokens and the frontend's user info are static, so they
 * last for the JVM's life, across stop and start.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mirino.account.bluestacksAccountsApi.BluestacksAccountsApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Plain stand-ins, on this machine's loopback, for the two servers that the app talks to and that
 * can't be had here: the accounts server (https, with the self-signed key that the build makes)
 * and the desktop frontend (http). They listen where the device settings in
 * stubs/device.properties point the app. Each request they get is printed on one line. The start
 * (start/.../AppStart) and the tests run them inside the app's JVM.
 */
public final class StandIns {

    /** Every request the stand-ins got, one line each, as printed. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private static final ObjectMapper JSON = new ObjectMapper();
    /** Accounts server: the token issued to each registered email. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Frontend: the user info it was last given. */
    private static volatile String userInfo;
    private static HttpServer accounts;
    private static HttpServer frontend;

    private StandIns() {
    }

    /** stubs/device.properties, each key overridden by a JVM system property of the same name. */
    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("stubs/device.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
        }
        return settings;
    }

    public static synchronized void start(Properties settings) throws Exception {
        if (accounts != null) {
            return;
        }
        accounts = HttpsServer.create(address(settings.getProperty("bst.config.account_server_url")), 0);
        ((HttpsServer) accounts).setHttpsConfigurator(new HttpsConfigurator(tls()));
        accounts.createContext("/_ah/api/" + BluestacksAccountsApi.DEFAULT_SERVICE_PATH + "register_user2", StandIns::registerUser);
        accounts.createContext("/bs-accounts/check_paywall", StandIns::checkPaywall);
        frontend = HttpServer.create(address(settings.getProperty("bst.windowsFrontend.addr")), 0);
        frontend.createContext("/", StandIns::frontend);
        accounts.start();
        frontend.start();
    }

    public static synchronized void stop() {
        if (accounts != null) {
            accounts.stop(0);
            frontend.stop(0);
            // Only accounts is cleared, because start checks only that field.
            accounts = null;
        }
    }

    private static InetSocketAddress address(String hostAndPort) {
        // Only the port after the last colon counts; the host part is ignored, and the server
        // binds the loopback address.
        int port = Integer.parseInt(hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1));
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    /** The key that the app trusts through javax.net.ssl.trustStore is this server's own. */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** POST register_user2: registers an email that comes with an access token. */
    private static void registerUser(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        JsonNode request = JSON.readTree(body);
        String email = request.path("email").asText("");
        print(exchange, "email=" + email);
        ObjectNode answer = JSON.createObjectNode();
        if (email.isEmpty() || request.path("access_token").asText("").isEmpty()) {
            answer.put("success", false);
        } else {
            answer.put("success", true)
                    .put("token", TOKENS.computeIfAbsent(email, e -> UUID.randomUUID().toString()))
                    .put("state", "AD-SUPPORTED");
        }
        reply(exchange, answer);
    }

    /** GET check_paywall: the unpaid answer for a token that this server issued to that email. */
    private static void checkPaywall(HttpExchange exchange) throws IOException {
        String email = exchange.getRequestHeaders().getFirst("x-bs-app-email");
        String token = exchange.getRequestHeaders().getFirst("x-bs-token");
        print(exchange, "email=" + email);
        ObjectNode answer = JSON.createObjectNode();
        if (email != null && token != null && token.equals(TOKENS.get(email))) {
            answer.put("success", true)
                    .put("show_paywall", true)
                    .put("paywall_url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/bs-accounts/paywall")
                    .put("state", "AD-SUPPORTED")
                    .put("next_request_interval", 3600);
        } else {
            answer.put("success", false).put("show_paywall", false);
        }
        reply(exchange, answer);
    }

    /** The desktop frontend: keeps the user info it is given and hands it back. */
    private static void frontend(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] keyAndValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyAndValue[0], StandardCharsets.UTF_8),
                        keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        print(exchange, form.toString());
        switch (exchange.getRequestURI().getPath()) {
            case "/setUserInfo":
                userInfo = form.containsKey("error") ? null : form.get("user_info");
                reply(exchange, JSON.createObjectNode());
                break;
            case "/getUserInfo":
                String kept = userInfo;
                reply(exchange, kept == null
                        ? JSON.createObjectNode().put("success", false)
                        : ((ObjectNode) JSON.readTree(kept)).put("success", true));
                break;
            case "/getPremium":
            case "/logoutclicked":
                reply(exchange, JSON.createObjectNode());
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    private static void print(HttpExchange exchange, String values) {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + values;
        RECEIVED.add(line);
        System.out.println("stand-in: " + line);
    }

    private static void reply(HttpExchange exchange, JsonNode answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
