// Stand-in for the maker's advertising-ID endpoint, which is not part of this project: accepts a JSON POST only
// when its x-api-key header carries the project's API key (the plain form of string x_api_key, which the app
// decrypts), and keeps each accepted post with its headers. It runs on localhost, on the port that
// R.string.url_post_ad_id names.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdIdServer {
    public static final int PORT = 18090;
    private static final String API_KEY = "cev-adid-cee776aa3057e155b100aa0b";

    /** One accepted post: its request headers and its JSON body. */
    public static final class Post {
        public final Headers headers;
        public final String body;

        Post(Headers headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }

    private static AdIdServer running;

    public final List<Post> posts = new CopyOnWriteArrayList<>();
    /** How many posts were refused for a missing or wrong key. */
    public volatile int refused;
    public final HttpServer server;

    private AdIdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/adid", this::post);
        server.start();
    }

    /**
     * Starts the server and returns it. Robolectric loads this class once per sandbox: a later sandbox of the
     * same process takes the port over from the earlier one (ConfigServer.start holds the process's port lock).
     */
    public static synchronized AdIdServer start() throws IOException {
        Object earlier = System.getProperties().get("standin.adid.server");
        if (running == null || earlier != running.server) {
            if (earlier != null) {
                ((HttpServer) earlier).stop(0);
            }
            running = new AdIdServer();
            System.getProperties().put("standin.adid.server", running.server);
        }
        return running;
    }

    private void post(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"error\":\"method\"}";
        } else if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            refused++;
            status = 403;
            answer = "{\"error\":\"forbidden\"}";
        } else {
            posts.add(new Post(exchange.getRequestHeaders(), body));
            status = 200;
            answer = "{\"received\":" + posts.size() + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
