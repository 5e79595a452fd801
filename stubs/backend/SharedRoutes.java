package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Routes of the shared components (part of the back-end stand-in): the HTTP DNS service. Every
 * request is signed with sign = MD5(source + time), the source being dc for the config and d for
 * the resolves; a wrong sign is refused (403). Every host asked for resolves to this machine's address
 * (the stand-in's own loopback address). The service is also reached by that address, which the
 * config hands out as its service IP.
 */
public final class SharedRoutes {

    static final String HTTP_DNS_HOST = "httpdns.example";
    /** Seconds an answer may be cached. */
    static final int TTL = 600;

    private SharedRoutes() {
    }

    static void register() {
        String ip = System.getProperty("backend.ip", "127.0.0.1");
        for (String host : new String[]{HTTP_DNS_HOST, ip}) {
            BackendServer.route(host, "/api/v1/record/ext", r -> signed(r, r.param("dc"), config(ip)));
            BackendServer.route(host, "/api/v1/record/batch", r -> signed(r, r.param("d"), batch(r.param("d"), ip)));
            BackendServer.route(host, "/api/v1/record", r -> signed(r, r.param("d"), record(r.param("d"), ip)));
        }
    }

    private static BackendServer.Response signed(BackendServer.Request r, String source, Object data) throws Exception {
        // without dc the client signs the MD5 of an empty device code
        String src = source != null ? source : md5("");
        String time = r.param("time");
        if (time == null || !md5(src + time).equals(r.param("sign"))) {
            return new BackendServer.Response(403, "application/json; charset=utf-8",
                    new JSONObject().put("code", 1).put("msg", "sign error").toString().getBytes(StandardCharsets.UTF_8));
        }
        return BackendServer.Response.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private static JSONObject config(String ip) throws Exception {
        return new JSONObject()
                .put("http_dns", true)
                .put("webview", true)
                .put("ipv6_enable", false)
                .put("timeout", 5000)
                .put("service_ips", new JSONArray().put(ip));
    }

    private static JSONObject batch(String hosts, String ip) throws Exception {
        JSONObject data = new JSONObject();
        if (hosts != null) {
            for (String host : hosts.split(",")) {
                if (!host.trim().isEmpty()) {
                    data.put(host.trim(), record(host.trim(), ip));
                }
            }
        }
        return data;
    }

    private static JSONObject record(String host, String ip) throws Exception {
        return new JSONObject()
                .put("host", host)
                .put("ips", new JSONArray().put(new JSONObject().put("ip", ip).put("w", 1)))
                .put("ipv6s", new JSONArray())
                .put("ttl", TTL);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
