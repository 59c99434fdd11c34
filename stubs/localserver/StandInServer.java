/*
 * Stand-in: the maker's servers (SDK gateway, tracking, data collection, cloud saves, upload, telemetry)
 * cannot be reached here. This is one small local HTTP server on 127.0.0.1 whose endpoints compute their
 * replies from the requests they receive. Each part registers its endpoints in ENDPOINTS below.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One endpoint: answers the requests whose path starts with its prefix. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** Registers a part's endpoints on the server. */
    public interface Endpoints {
        void register(StandInServer server);
    }

    /** Each part's endpoints; a part adds its own line. */
    private static final Endpoints[] ENDPOINTS = {
            new GeneralEndpoints(),
            new CloudStorageEndpoints(),
            UoBackendEndpoints.get(),
            new BiliLibEndpoints(),
            new MiniProgramEndpoints(),
            new TrackingEndpoints(),
            new DataCollectEndpoints(),
            new UposEndpoints(),
            new DownloadCrashEndpoints(),
    };

    private static StandInServer sInstance;

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<>();
    /** Every request received, in order, so a run can read back what was sent. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 0)), 0);
        mServer.createContext("/", this::dispatch);
        mServer.setExecutor(Executors.newCachedThreadPool());
        for (Endpoints e : ENDPOINTS) {
            e.register(this);
        }
        mServer.start();
    }

    /** Starts the server once per process and returns it; JVM property standin.port fixes its port. */
    public static synchronized StandInServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String host() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void register(String pathPrefix, Endpoint endpoint) {
        mEndpoints.put(pathPrefix, endpoint);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        received.add(request);
        Endpoint best = null;
        int bestLength = -1;
        for (Map.Entry<String, Endpoint> e : mEndpoints.entrySet()) {
            if (request.path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                best = e.getValue();
                bestLength = e.getKey().length();
            }
        }
        Reply reply;
        try {
            reply = best == null ? Reply.status(404, "no endpoint for " + request.path) : best.handle(request);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A received request: method, path, query and form parameters, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as an url-encoded form. */
        public Map<String, String> form() {
            return parseForm(bodyText());
        }

        /** A parameter from the query, else from the form body. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form().get(name);
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public static Map<String, String> parseForm(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            if (text == null || text.isEmpty()) {
                return map;
            }
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    /** A reply: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body) {
            return new Reply(200, "application/octet-stream", body);
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
