// Stand-in for the app's own backend, which does not exist here: a small HTTP server (the JDK's
// com.sun.net.httpserver) on this machine's loopback address. It answers the paths the app calls,
// computing each answer from the request and the data files in stubs/server/data, and routes
// each path to the handler class of its part. The start command and the tests start it; it
// publishes its address in the system properties norveza.server ("http://host:port") and
// norveza.server.host, which the app's config asset (config/AppConfig.json) takes its URLs from.
// Settings: norveza.server.port (0, the default, takes a free port), norveza.server.data (the
// data folder, default stubs/server/data), norveza.server.config (the config asset it serves,
// default src/main/assets/config/AppConfig.json).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class NorvezaServer {

    public static final String URL_PROPERTY = "norveza.server";
    public static final String HOST_PROPERTY = "norveza.server.host";

    private static NorvezaServer shared;

    private final HttpServer httpServer;
    private final ServerData data;
    private final Map<String, PartHandler.Endpoint> routes = new HashMap<>();

    private NorvezaServer(int port, ServerData data) throws IOException {
        this.data = data;
        PartHandler[] parts = {
                new ShelfHandler(data), new StoreHandler(data), new ReaderHandler(data),
                new UserHandler(data), new MessageHandler(data), new PayHandler(data),
                new AdHandler(data), new OperationHandler(data), new UpdateHandler(data),
                new DownloadHandler(data), new AudioHandler(data)
        };
        for (PartHandler part : parts) {
            part.addRoutes(routes);
        }
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "norveza-server");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.start();
    }

    /** Starts a server on the settings' port and data, and publishes its address. */
    public static NorvezaServer start() throws IOException {
        NorvezaServer server = new NorvezaServer(Integer.getInteger("norveza.server.port", 0),
                new ServerData(new File(System.getProperty("norveza.server.data", "stubs/server/data"))));
        System.setProperty(URL_PROPERTY, server.getUrl());
        System.setProperty(HOST_PROPERTY, server.getHost());
        return server;
    }

    /**
     * The one server of this process, started on first call. The app reads the published address
     * once, when its config loads, so every start and test of a process shares this one.
     */
    public static synchronized NorvezaServer startShared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public String getHost() {
        return httpServer.getAddress().getAddress().getHostAddress();
    }

    public String getUrl() {
        return "http://" + getHost() + ":" + httpServer.getAddress().getPort();
    }

    public ServerData getData() {
        return data;
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        PartHandler.Reply reply;
        try {
            Request request = new Request(exchange);
            PartHandler.Endpoint endpoint = route(exchange);
            if (endpoint != null) {
                reply = endpoint.answer(request);
            } else if (request.getPath().startsWith("/files/")) {
                reply = file(request.getPath().substring("/files/".length()));
            } else {
                reply = text(404, "no such path: " + request.getPath());
            }
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Paced mode (setting norveza.server.pace, milliseconds, read at each piece): a ranged
            // reply, a block of a file download, or an apk goes out in 64-byte pieces one pace apart,
            // so a tap can land while the download runs.
            int at = 0;
            boolean paced = reply.headers.containsKey("Content-Range")
                    || exchange.getRequestURI().getPath().endsWith(".apk");
            while (paced && at < reply.body.length
                    && Integer.getInteger("norveza.server.pace", 0) > 0) {
                out.write(reply.body, at, Math.min(64, reply.body.length - at));
                out.flush();
                at += Math.min(64, reply.body.length - at);
                try {
                    Thread.sleep(Integer.getInteger("norveza.server.pace", 0));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            out.write(reply.body, at, reply.body.length - at);
        }
    }

    private PartHandler.Endpoint route(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            PartHandler.Endpoint endpoint = routes.get(path + "?" + query.split("&")[0]);
            if (endpoint != null) {
                return endpoint;
            }
        }
        return routes.get(path);
    }

    /** Static files under the data folder's files/ (covers, pages). */
    private PartHandler.Reply file(String path) throws IOException {
        File file = new File(new File(data.getDir(), "files"), path);
        if (!file.isFile()) {
            return text(404, "no such file: " + path);
        }
        String type = Files.probeContentType(file.toPath());
        return new PartHandler.Reply(200, type == null ? "application/octet-stream" : type,
                Files.readAllBytes(file.toPath()));
    }

    private static PartHandler.Reply text(int code, String text) {
        return new PartHandler.Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the server alone until the process ends. */
    public static void main(String[] args) throws Exception {
        NorvezaServer server = start();
        System.out.println("norveza server at " + server.getUrl());
        Thread.currentThread().join();
    }
}
