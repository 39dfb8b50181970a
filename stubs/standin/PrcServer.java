// Stand-in for the push-registration (PRC) server and the action-log beacon store, which are not part of this
// project. It speaks HTTPS on localhost, on the port that the "host" of the encrypted settings prc.json and
// prc_actionlog.json names; its key and self-signed certificate (for localhost and 127.0.0.1) are made with the
// JDK's keytool when it first starts in a process, and the device (the tests' Device.setUp) trusts that certificate.
// - POST /register, /unregister: accepted only from this project's app name and access key with a valid
//   x-prc-signature (hex HMAC-SHA256 of x-prc-timestamp, a newline and the body, keyed with the secret key) whose
//   timestamp is within five minutes; a registration is kept under its push token with an id the server gives
//   (answered as {"id": ...}); an unregistration removes it.
// - GET /<app name>/beacon?...: an action-log beacon, accepted only with a valid GOOG4-HMAC-SHA256 query signature
//   made with this project's beacon keys (credential scope <date>/auto/storage/goog4_request, signed header host)
//   and used within its X-Goog-Expires; the canonical query is the sent query without X-Goog-Signature, its
//   parameters sorted by name.
// What it accepted is kept so that a run can read it back.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PrcServer {
    public static final int PORT = 18443;

    // The credentials the server knows its client app by.
    private static final String APP_NAME = "callevio";
    private static final String ACCESS_KEY = "cev-access-42c83b12fba030e7";
    private static final String SECRET_KEY = "85ff86a78e7e84f7b3a0aee354bdd50e";
    private static final String BEACON_ACCESS_KEY = "GOWU4888WBUM930684SE0PQ8SVV7Y";
    private static final String BEACON_SECRET_KEY = "517f6141730258f5fdc78deef85d7b3024491705";
    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    /** One registered device. */
    public static final class Registration {
        public final String id;
        public final String token;
        public volatile int platform;
        public volatile JSONObject attributes;

        Registration(String token) {
            this.id = UUID.randomUUID().toString();
            this.token = token;
        }

        @Override
        public String toString() {
            return "registration " + id + " token=" + token + " platform=" + platform + " attributes=" + attributes;
        }
    }

    /** One accepted beacon: its query parameters (without the signing ones), in the order sent. */
    public static final class Beacon {
        public final Map<String, String> parameters;

        Beacon(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public int actionId() {
            return Integer.parseInt(parameters.get("x-prc-action-id"));
        }

        @Override
        public String toString() {
            return "beacon " + parameters;
        }
    }

    private static PrcServer running;

    /** The registered devices by push token. */
    public final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    public final List<Beacon> beacons = new CopyOnWriteArrayList<>();
    /** How many requests were refused for missing or wrong credentials or signatures. */
    public final AtomicInteger refused = new AtomicInteger();
    /** When set, the server is out of service and answers every request with 503. */
    public volatile boolean unavailable;
    public final X509Certificate certificate;
    public final HttpsServer server;

    private PrcServer() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            keys.load(in, STORE_PASSWORD);
        }
        certificate = (X509Certificate) keys.getCertificate("prc");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/register", this::registration);
        server.createContext("/unregister", this::registration);
        server.createContext("/" + APP_NAME + "/beacon", this::beacon);
        server.start();
    }

    /**
     * Starts the server and returns it. Robolectric loads this class once per sandbox: the sandbox that starts it
     * takes the port over from the one that ran it last (ConfigServer.start holds the process's port lock).
     */
    public static synchronized PrcServer start() throws IOException, GeneralSecurityException {
        Object earlier = System.getProperties().get("standin.prc.server");
        if (running == null || earlier != running.server) {
            if (earlier != null) {
                ((HttpsServer) earlier).stop(0);
            }
            running = new PrcServer();
            System.getProperties().put("standin.prc.server", running.server);
        }
        return running;
    }

    /** The server's key pair and certificate, made once per process. */
    private static synchronized String keyStoreFile() throws IOException {
        String file = System.getProperty("standin.prc.keystore");
        if (file != null) {
            return file;
        }
        Path dir = Files.createTempDirectory("prc-standin");
        Path store = dir.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "prc", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        store.toFile().deleteOnExit();
        dir.toFile().deleteOnExit();
        System.setProperty("standin.prc.keystore", store.toString());
        return store.toString();
    }

    /** Forgets everything accepted and refused, and is in service again. */
    public void clear() {
        registrations.clear();
        beacons.clear();
        refused.set(0);
        unavailable = false;
    }

    private void registration(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (unavailable) {
            send(exchange, 503, "{\"error\":\"unavailable\"}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"method\"}");
            return;
        }
        if (!signedByClient(exchange.getRequestHeaders(), body)) {
            refused.incrementAndGet();
            send(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        try {
            JSONObject request = new JSONObject(body);
            String token = request.optString("token");
            if (!APP_NAME.equals(request.optString("app_name")) || token.isEmpty()) {
                send(exchange, 400, "{\"error\":\"request\"}");
            } else if (exchange.getRequestURI().getPath().equals("/register")) {
                Registration registration = registrations.computeIfAbsent(token, Registration::new);
                registration.platform = request.optInt("platform");
                registration.attributes = request.optJSONObject("attributes");
                send(exchange, 200, new JSONObject().put("id", registration.id).toString());
            } else if (registrations.remove(token) != null) {
                send(exchange, 200, "{}");
            } else {
                send(exchange, 404, "{\"error\":\"not registered\"}");
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"request\"}");
        }
    }

    private static boolean signedByClient(Headers headers, String body) {
        String timestamp = headers.getFirst("x-prc-timestamp");
        String signature = headers.getFirst("x-prc-signature");
        if (!APP_NAME.equals(headers.getFirst("x-prc-app-name")) || !ACCESS_KEY.equals(headers.getFirst("x-prc-access-key"))
                || timestamp == null || signature == null) {
            return false;
        }
        try {
            if (Math.abs(System.currentTimeMillis() / 1000L - Long.parseLong(timestamp)) > 300) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        String expected = hex(hmac(SECRET_KEY.getBytes(StandardCharsets.UTF_8), timestamp + "\n" + body));
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), signature.getBytes(StandardCharsets.US_ASCII));
    }

    private void beacon(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (unavailable) {
            send(exchange, 503, "{\"error\":\"unavailable\"}");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        // The signature is found only as the last parameter, after an "&"; Cloud Storage accepts
        // X-Goog-Signature anywhere in the query, so a URL with it elsewhere is refused here but
        // not there.
        int at = query == null ? -1 : query.lastIndexOf("&X-Goog-Signature=");
        if (!"GET".equals(exchange.getRequestMethod()) || at < 0) {
            refused.incrementAndGet();
            send(exchange, 403, "{\"error\":\"signature\"}");
            return;
        }
        String[] pairs = query.substring(0, at).split("&");
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String pair : pairs) {
            int equals = pair.indexOf('=');
            parameters.put(URLDecoder.decode(pair.substring(0, Math.max(equals, 0)), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        String canonicalQuery = Arrays.stream(pairs).sorted(Comparator.comparing((String pair) -> pair.split("=")[0]))
                .collect(Collectors.joining("&"));
        String path = exchange.getRequestURI().getRawPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (!validBeaconSignature(parameters, canonicalQuery, path, host, query.substring(at + "&X-Goog-Signature=".length()))) {
            refused.incrementAndGet();
            send(exchange, 403, "{\"error\":\"signature\"}");
            return;
        }
        parameters.keySet().removeIf(key -> key.startsWith("X-Goog-"));
        beacons.add(new Beacon(Collections.unmodifiableMap(parameters)));
        send(exchange, 200, "");
    }

    private static boolean validBeaconSignature(Map<String, String> parameters, String canonicalQuery, String path,
            String host, String signature) {
        String date = parameters.get("X-Goog-Date");
        String expires = parameters.get("X-Goog-Expires");
        if (date == null || date.length() < 8 || expires == null || host == null
                || !"GOOG4-HMAC-SHA256".equals(parameters.get("X-Goog-Algorithm"))
                || !"host".equals(parameters.get("X-Goog-SignedHeaders"))) {
            return false;
        }
        String scope = date.substring(0, 8) + "/auto/storage/goog4_request";
        if (!(BEACON_ACCESS_KEY + "/" + scope).equals(parameters.get("X-Goog-Credential"))) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            long start = format.parse(date).getTime();
            // No upper bound is put on X-Goog-Expires here, whereas Cloud Storage refuses values
            // above 604800 seconds (seven days).
            long now = new Date().getTime();
            // Signed at most five minutes ahead of the server's clock, and used before it expires.
            if (now < start - 300_000L || now > start + Long.parseLong(expires) * 1000L) {
                return false;
            }
        } catch (ParseException | NumberFormatException e) {
            return false;
        }
        String canonicalRequest = "GET\n" + path + "\n" + canonicalQuery + "\nhost:" + host + "\n\nhost\nUNSIGNED-PAYLOAD";
        String stringToSign = "GOOG4-HMAC-SHA256\n" + date + "\n" + scope + "\n" + hex(sha256(canonicalRequest));
        byte[] key = ("GOOG4" + BEACON_SECRET_KEY).getBytes(StandardCharsets.US_ASCII);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        String expected = hex(hmac(key, stringToSign));
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), signature.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02x", b & 255));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
