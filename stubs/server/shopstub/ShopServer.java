/*
 * Serves the app's HTTP requests from the JDK's HttpServer on the loopback address, plus a tunnel
 * for https, and one shared instance is reused by start. Each request is recorded, then routed by
 * exact path or else by the longest "*" prefix. It must pass Signature.valid before its handler
 * runs. Paths with no route get an 8×8 grey PNG if they look like images or come from an "img"
 * host, and a 404 otherwise. A handler that throws gives a 500 reply with code 10216.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's HTTP backend (its hosts can't be had): the JDK's HTTP server on 127.0.0.1,
 * reached by the app through the JVM's http.proxyHost/http.proxyPort, routing by the URL path on any host.
 */
public final class ShopServer {
    private static final Pattern IMAGE = Pattern.compile("(?i).*\\.(png|jpe?g|gif|webp|bmp)$");
    private static ShopServer current;

    private final HttpServer server;
    private final Tunnel tunnel;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Req> requests = Collections.synchronizedList(new ArrayList<>());

    private ShopServer() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "shopstub");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        tunnel = new Tunnel(this::serve, executor);
        ConfigApi.register(this);
        LoginApi.register(this);
        HomeApi.register(this);
        ShopApi.register(this);
        LocateApi.register(this);
        UserApi.register(this);
        ScanApi.register(this);
        PayApi.register(this);
        MiscApi.register(this);
        WebApi.register(this);
        H5PackageApi.register(this);
    }

    /** Starts the server (or returns the running one) and points the JVM's http and https proxies at it. */
    public static synchronized ShopServer start() {
        if (current == null) {
            try {
                current = new ShopServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            current.server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(current.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(current.tunnel.port()));
        return current;
    }

    public void stop() {
        server.stop(0);
        try {
            tunnel.stop();
        } catch (IOException ignored) {
            // already closed
        }
        synchronized (ShopServer.class) {
            if (current == this) {
                current = null;
                for (String property : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                    System.clearProperty(property);
                }
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Routes a URL path (on any host) to a handler; a path ending in "*" matches every path with that prefix. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The handler routed at exactly this path, or null, so that a test can put back a route it replaced. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** The requests served so far, oldest first, for tests that check what the server got. */
    public List<Req> requests() {
        return requests;
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        String longest = null;
        for (String key : routes.keySet()) {
            if (handler == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (longest == null || key.length() > longest.length())) {
                longest = key;
            }
        }
        return longest == null ? handler : routes.get(longest);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(exchange, store);
            requests.add(req);
            reply = answer(req);
        } catch (Exception e) {
            System.err.println("shopstub: " + req + " failed: " + e);
            e.printStackTrace();
            reply = Reply.fail(10216, "系统异常，请稍后重试").status(500);
        }
        byte[] bytes = reply.bytes(req == null ? null : req.param("callback"));
        if (bytes == null) {
            bytes = new byte[0];
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.httpStatus, "HEAD".equals(exchange.getRequestMethod()) ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(Req req) throws Exception {
        Handler handler = find(req.path());
        if (handler == null) {
            if (IMAGE.matcher(req.path()).matches() || req.host().startsWith("img")) {
                return Reply.raw("image/png", placeholderPng());
            }
            System.err.println("shopstub: no route for " + req);
            return Reply.fail(404, "no such path: " + req.path()).status(404);
        }
        if (!Signature.valid(req)) {
            return Reply.fail(Signature.BAD_SIGN, "签名错误");
        }
        Object result = handler.handle(req);
        return result instanceof Reply ? (Reply) result : Reply.ok(result);
    }

    private static byte[] placeholder;

    /** A small grey PNG that every image URL gets. */
    static synchronized byte[] placeholderPng() throws IOException {
        if (placeholder == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, 0xB0B0B0);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }
}
