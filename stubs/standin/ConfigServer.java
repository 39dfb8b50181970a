// Stand-in for the maker's configuration server, which is not part of this project: serves the remote
// configuration JSON (the schema of model/ConfigModel), its SHA256withRSA/PSS signature, computed when asked
// with the private half of the key pair made for this project (the public half is assets/xlSettings_public.pem),
// and the bottom-navigation icons the configuration names. It runs on localhost, on the port const.xml names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ConfigServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT;

    private static final String PRIVATE_KEY = ""
            + "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCZU8KfNvBFGhu7+ewbJKG70UVy"
            + "J07H2AyGRDRT28d+2QQaJH/PcFQ0pVGG5UHe7n4vy6Pe7QQ2WVPq+277A5ZBdqcn4KzkCUS/v++B"
            + "hotaocTYoGdXpFz3sXM/ok14SCEUi0dKjbpvJW5QC2tEc9RXqMzf9waOF9nrsATgI5UKYHY1rm0m"
            + "mvBBFqVJT+f248JYMT5uZPigBj6f959ljfEyiEoJ12KFrAvpm0g1SxTER7upXvYpGM288iDoZfLg"
            + "pesKE/2oNR7hfuAdIzCy9mZx19MQvU5NoEmbIJfaMlq8yjoAi6+f4gA6BE0FQFA1bPNesKZK2Qy+"
            + "QarDcXb5ptqjAgMBAAECggEAO+fHaxh2cLE+M8f2UTaTQEQH241zEM6fOhhMz5TXkX5txV8MVrp/"
            + "E+ChhVBuV5Eb2UW5nWBCXI+zI2SgXE9u9d3Lel+kfSYH59kwVQ2BxePdenvVVJ9BuX7p1etuVDfu"
            + "QM4YCQ9tz34y5vBHNUQCK0um3DxyIbM88AJiLUaJtTcW+w+6QJV2ERlSbbJeNAwNRekp4eDHh0GV"
            + "eoYHG2AtDa7FZyn8IkCLQZav5BvfW/hQhH7aLDfRUyoHt39wxHvwI/cnuPDV4tJG4+UiR4sOvIbA"
            + "JsJWc485AVU5TfQSm/aAlSzaEWnDAZrTWMCOe+mfd1DV+H7AQsRJ26XdE2A51QKBgQDRZW+O7lVX"
            + "Bhqk9H8P2ViRbzQeHZ+B9AOT6INByuP5qgi7rr5aaFarP6NAs6k5s3IwMAuYqVChX/He7xyOrO3D"
            + "Eh8gETr8Wh2lATXAGzTkY4uwk3SaFGkZzWsVmjAoxBMG1TeZhqAzAu9lXS/YO4NyEdOXxdik6rCa"
            + "TqqpFno2NQKBgQC7c7u+OoOmEnG3OhGOaX6uN/PTRtJlj2uhyE+VDZ8UeTA1D4j+ol4+3/fDu6Rj"
            + "98mtcEOOk/FUOtrTsnr2jmw9vq+UHpzERHuIexJimBKMPimJDqhqlJG3dXc3Po9jpUCf+V6ufkbr"
            + "3CNMG/C+PIbY9P/WHQRG9VQze/kKjU4IdwKBgHhBry4BBpXx9X9iw05Q3qK3oNDi5mZ1w1BAqpEw"
            + "enk6A8X193Bol83FwHY6OCfhPOUb0q0cIChtt7T20gnGms37LFD4VE31Wy0WYs4vUdMQsHr6VG7g"
            + "5fNhm+xOHvZqlRrJfSL4xCxHtUEboYynsTfjsQdrIp6kAkS8hRqSxCE5AoGASn4HkeU3A/w4bJQK"
            + "/gk2ao2Zu9BdNDb2kuhDl/w9x6kRW0S9MFPeGCZxE7ux7HhAEUiX0EVCljJ9W7uF2g1nPnJU3Av+"
            + "SJDedrJR8BR26nyZjPniO9imv71SjwWxfevh7rDuy3ErRffJnylLVo4/GGDkenY1iO1ddMhDg8n7"
            + "xKkCgYAiHnnXVs5R5tWyDIhM2tqJZkcYbW9/a3uHa/fjqVKhzqxjUkAwlLQSbIxKS/9W8xPF/Lg+"
            + "cljAjS4Pbh/pmU+T7GsE8Nbd9KBnKEZvRL/FQyB7hvTezfQFUcDgPEl6zipAisp+nHPYPnQjcbFl"
            + "mXmW9hFT0dxnB0IX+Vkv7Mv3PQ==";

    private static ConfigServer running;

    /** The terms revision date (yyyyMMdd) the configuration carries. */
    public volatile String revisionDate = "20260801";
    /** When set, the signature served does not match the configuration. */
    public volatile boolean tamperSignature;
    public final HttpServer server;

    private ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/config/xlSettings.json", e -> send(e, "application/json", config()));
        server.createContext("/config/xlSettings.sig", e -> send(e, "application/octet-stream", signature()));
        server.createContext("/icons/", e -> send(e, "image/png", icon(e.getRequestURI().getPath())));
        server.start();
    }

    /**
     * Starts the server and returns it. Robolectric loads this class once per sandbox: a later sandbox of the
     * same process takes the port over from the earlier one, and another process waits for the port's lock.
     */
    public static synchronized ConfigServer start() throws IOException {
        java.util.Properties process = System.getProperties();
        if (running == null || process.get("standin.config.server") != running.server) {
            if (!process.containsKey("standin.port.lock")) {
                process.put("standin.port.lock", java.nio.channels.FileChannel.open(
                        java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "callevio-standin.lock"),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock());
            }
            Object earlier = process.get("standin.config.server");
            if (earlier != null) {
                ((HttpServer) earlier).stop(0);
            }
            running = new ConfigServer();
            process.put("standin.config.server", running.server);
        }
        return running;
    }

    public byte[] config() {
        return ("{\"terms\":{\"app_term_url\":\"" + BASE + "/pages/terms.html\",\"privacy_url\":\"" + BASE
                + "/pages/privacy.html\",\"revision_date\":\"" + revisionDate + "\"},"
                + "\"webview_include_urls\":[\"" + BASE + "/pages/\",\"" + BASE + "/pages/*\"],"
                + "\"webview_exclude_urls\":[\"" + BASE + "/pages/outside/\",\"" + BASE + "/pages/outside/*\"],"
                + "\"screen_settings\":{\"defaults\":{\"series\":\"default\",\"models\":[],"
                + "\"urls\":{\"agree\":\"" + BASE + "/pages/agree.html\",\"reagree\":\"" + BASE
                + "/pages/reagree.html\",\"push\":\"" + BASE + "/pages/push.html\",\"initial\":\"" + BASE
                + "/pages/initial.html\"},"
                + "\"agree_button\":{\"Text\":\"Agree\",\"TextColor\":\"#FFFFFF\",\"BackColor\":\"#1565C0\"},"
                + "\"disagree_button\":{\"Text\":\"Disagree\",\"TextColor\":\"#1565C0\",\"BackColor\":\"#FFFFFF\"},"
                + "\"re_agree_button\":{\"Text\":\"Agree\",\"TextColor\":\"#FFFFFF\",\"BackColor\":\"#1565C0\"},"
                + "\"re_disagree_button\":{\"Text\":\"Disagree\",\"TextColor\":\"#1565C0\",\"BackColor\":\"#FFFFFF\"},"
                + "\"push_button\":{\"Text\":\"OK\",\"TextColor\":\"#FFFFFF\",\"BackColor\":\"#1565C0\"}},"
                + "\"device_catalog\":[]},"
                + "\"bottom_navigation\":{"
                + naviItem("1", "Home", "top.html", "1") + ","
                + naviItem("2", "News", "news.html", "1") + ","
                + naviItem("3", "Shop", "shop.html", "0") + "}}").getBytes(StandardCharsets.UTF_8);
    }

    private static String naviItem(String key, String text, String page, String viewFlg) {
        return "\"" + key + "\":{\"text\":\"" + text + "\",\"dest_url\":\"" + BASE + "/pages/" + page
                + "\",\"image_url\":\"" + BASE + "/icons/" + key + ".png\",\"view_flg\":\"" + viewFlg
                + "\",\"activate_urls\":[\"" + BASE + "/pages/" + page + "\"]}";
    }

    public byte[] signature() {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Signature signer = Signature.getInstance("SHA256withRSA/PSS");
            signer.initSign(key);
            signer.update(config());
            byte[] signature = signer.sign();
            if (tamperSignature) {
                signature[0] ^= 1;
            }
            return signature;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 24x24 PNG of one solid colour, its shade taken from the icon's name. */
    private static byte[] icon(String path) throws IOException {
        int shade = Math.abs(path.hashCode());
        byte[] row = new byte[1 + 24 * 3];
        for (int x = 0; x < 24; x++) {
            row[1 + 3 * x] = (byte) (shade >> 16);
            row[2 + 3 * x] = (byte) (shade >> 8);
            row[3 + 3 * x] = (byte) 0x80;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 24; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(png, "IHDR", new byte[] { 0, 0, 0, 24, 0, 0, 0, 24, 8, 2, 0, 0, 0 });
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(name);
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
