/*
 * Matches each request by the Host header, with any port stripped, plus the URI path, trying the
 * exact path first and then the host's "*" route. A missing route answers 404 and is logged, and
 * any throwable from reading or from a route answers 500. start registers every area's routes
 * before the server listens, and returns without serving when port 443 is already taken. Query
 * fields are parsed before form-body fields, so a body field overwrites a query field of the same
 * name. Header names are lowercased, and only each header's first value is kept.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every back end the program calls (the account, game, pay, report and ad servers
 * behind the *.example placeholder hosts). One HTTPS server on the loopback address that the
 * hosts file points those hosts at (system property backend.ip, 127.0.0.1 by default), port 443,
 * with the self-signed certificate of the trust store the JVM is given (javax.net.ssl.trustStore).
 * Routes are keyed by host and path; each area registers its own in {@link #registerAll}.
 */
public final class BackendServer {

    /** What a route sees of a request. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        /** Query and form-encoded body fields together. */
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;

        Request(String method, String host, String path, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty one when it is not JSON. */
        public JSONObject json() {
            try {
                return new JSONObject(text());
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /** What a route answers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private BackendServer() {
    }

    /** Adds a route for a host (without scheme) and a path; "*" as path serves every path of the host. */
    public static void route(String host, String path, Route route) {
        ROUTES.put(host + path, route);
    }

    private static void registerAll() {
        H5Routes.register();
        GameRoutes.register();
        LottieRoutes.register();
        DownloadRoutes.register();
        SharedRoutes.register();
        AdRoutes.register();
        MediationRoutes.register();
        RuntimeRoutes.register();
    }

    /**
     * Starts the server once. When another copy of this class (another class loader of the same
     * JVM) already listens on the address, that one serves.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        registerAll();
        String ip = System.getProperty("backend.ip", "127.0.0.1");
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        } catch (BindException e) {
            System.out.println("backend: " + ip + ":443 is already served");
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", BackendServer::serve);
        s.start();
        server = s;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Response res;
        Request req = null;
        try {
            req = read(ex);
            Route route = ROUTES.get(req.host + req.path);
            if (route == null) {
                route = ROUTES.get(req.host + "*");
            }
            res = route == null ? Response.status(404) : route.handle(req);
        } catch (Throwable e) {
            e.printStackTrace();
            res = Response.status(500);
        }
        if (res.status == 404) {
            System.out.println("backend: no route for " + (req == null ? ex.getRequestURI() : req.host + req.path));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Request req = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), buf.toByteArray());
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        String type = req.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(req.text(), req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }
}
