/*
 * Stand-in for the JalvaTo server (https://core.jalvato.io), which can't be had here: a small HTTP
 * server on 127.0.0.1 that takes what the SDK sends. Start it with
 *     java stubs/JalvaToServer.java PORT TOKEN [PACKAGE=DEEPLINK ...]
 * Requests without "Authorization: TOKEN" get 401. POST /mobile/apps/routings keeps its body and
 * answers 200; POST /mobile/apps/deferred answers {"deeplink": ...} once with the pending link given
 * for the "package" it names, else {}. Other paths get 404. Tests start the same class in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JalvaToServer {
    private static final Pattern PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"");

    /** "PATH BODY" of each request with the token, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> pendingLinks = new ConcurrentHashMap<>();
    private final String token;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        new JalvaToServer(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
        System.out.println("JalvaTo stand-in server on http://127.0.0.1:" + args[0]);
    }

    public JalvaToServer(int port, String token, String... links) throws IOException {
        this.token = token;
        for (String link : links) {
            String[] pair = link.split("=", 2);
            pendingLinks.put(pair[0], pair[1]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = exchange.getRequestMethod().equals("POST");
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body);

        int status = 200;
        String answer = "{}";
        if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer = "{\"error\":\"unauthorized\"}";
        } else {
            requests.add(path + " " + body);
            if (post && path.equals("/mobile/apps/deferred")) {
                Matcher matcher = PACKAGE.matcher(body);
                String link = matcher.find() ? pendingLinks.remove(matcher.group(1)) : null;
                if (link != null) {
                    answer = "{\"deeplink\":\"" + link + "\"}";
                }
            } else if (!post || !path.equals("/mobile/apps/routings")) {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
