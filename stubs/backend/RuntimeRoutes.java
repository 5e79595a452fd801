package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the back ends of the ad SDK's plugin runtime: the bundle host and Ionia, the
 * security module's server. The ad server's config leaves the runtime off; a test's own call
 * switches it on, and the config then names one bundle, "core", served here: the 88-byte DRCH
 * header (magic, format 1/1, the host compatibility id, the SHA-256 of the archive, the length of
 * what follows byte 80, the version code) and a ZIP with module.wasm, which is the test's module
 * or else the minimal valid module (no exports, so ads take the Java path).
 * <ul>
 * <li>POST {@link #BUNDLE_HOST}/test/plugin_runtime {enable, version, module (Base64),
 * force_embedded, and overrides of the manifest's sha256, size_bytes, host_compatibility_id,
 * min/max_sdk_version_code}, or {off: true}: the plugin_runtime_config of the next configs;</li>
 * <li>GET {@link #BUNDLE_HOST}/bundles/core-&lt;version&gt;.drch: a bundle switched on;</li>
 * <li>POST {@link #IONIA_HOST}/ionia/v1/resolve: the eid of the request's install id;</li>
 * <li>POST {@link #IONIA_HOST}/ionia/v1/enrich: a device token for the eid of the X-Zilean header,
 * read from the packet the SDK writes (IoniaConfig.encodePacket);</li>
 * <li>POST {@link #BUNDLE_HOST}/test/ionia {seed} or {off: true}: the next configs switch Ionia on
 * and give it the seed (ionia_seed), or switch it off; GET {@link #BUNDLE_HOST}/test/ionia_log: what resolve and enrich got.</li>
 * </ul>
 */
public final class RuntimeRoutes {

    public static final String BUNDLE_HOST = "dirichlet.gamehubimg.example";
    /** Ionia's server is the ad server's host (its default base URL). */
    public static final String IONIA_HOST = AdRoutes.HOST;
    static final String HOST_ID = "54e08ca27b528d446c05a38f981a8d7d72e35cf063740fe998b9c5ca9d2288cf";
    static final byte[] MINIMAL_MODULE = {0, 'a', 's', 'm', 1, 0, 0, 0};

    private static final Map<String, String> PARAMS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> BUNDLES = new ConcurrentHashMap<>();
    private static final List<JSONObject> IONIA_LOG = Collections.synchronizedList(new ArrayList<JSONObject>());

    private RuntimeRoutes() {
    }

    public static void register() {
        BackendServer.route(BUNDLE_HOST, "/test/plugin_runtime", RuntimeRoutes::switchRuntime);
        BackendServer.route(BUNDLE_HOST, "*", req -> {
            byte[] bundle = BUNDLES.get(req.path);
            return bundle == null ? BackendServer.Response.status(404)
                    : BackendServer.Response.bytes("application/octet-stream", bundle);
        });
        BackendServer.route(IONIA_HOST, "/ionia/v1/resolve", RuntimeRoutes::resolve);
        BackendServer.route(IONIA_HOST, "/ionia/v1/enrich", RuntimeRoutes::enrich);
        BackendServer.route(BUNDLE_HOST, "/test/ionia", req -> {
            JSONObject in = req.json();
            for (String key : new String[]{"ionia_identity_enabled", "ionia_resolve_enabled", "ionia_enrich_enabled"}) {
                PARAMS.put(key, in.optBoolean("off") ? "0" : "1");
            }
            PARAMS.put("ionia_seed", in.optString("seed"));
            return BackendServer.Response.json(new JSONObject());
        });
        BackendServer.route(BUNDLE_HOST, "/test/ionia_log", req -> BackendServer.Response.json(new JSONArray(IONIA_LOG)));
    }

    /** The dynamic params the ad server's global config adds to its own. */
    public static Map<String, String> dynamicParams() {
        return new HashMap<>(PARAMS);
    }

    private static BackendServer.Response switchRuntime(BackendServer.Request req) throws Exception {
        JSONObject in = req.json();
        if (in.optBoolean("off")) {
            PARAMS.remove("plugin_runtime_config");
            return BackendServer.Response.json(new JSONObject());
        }
        long version = in.optLong("version", 1L);
        String module = in.optString("module", "");
        byte[] bundle = bundle(version, module.isEmpty() ? MINIMAL_MODULE : Base64.getDecoder().decode(module));
        String path = "/bundles/core-" + version + ".drch";
        BUNDLES.put(path, bundle);
        JSONObject manifest = new JSONObject()
                .put("id", "core")
                .put("bundle_version_code", version)
                .put("url", "https://" + BUNDLE_HOST + path)
                .put("sha256", in.optString("sha256", hex(MessageDigest.getInstance("SHA-256").digest(bundle))))
                .put("size_bytes", in.optLong("size_bytes", bundle.length))
                .put("min_sdk_version_code", in.optInt("min_sdk_version_code", 50000000))
                .put("max_sdk_version_code", in.optInt("max_sdk_version_code", 59999999))
                .put("host_compatibility_id", in.optString("host_compatibility_id", HOST_ID));
        JSONObject config = new JSONObject()
                .put("plugin_enable", in.optBoolean("enable", true))
                .put("bundles", new JSONArray().put(manifest))
                .put("force_embedded_bundles", in.optJSONArray("force_embedded") != null
                        ? in.optJSONArray("force_embedded") : new JSONArray());
        PARAMS.put("plugin_runtime_config", config.toString());
        return BackendServer.Response.json(config);
    }

    static byte[] bundle(long version, byte[] module) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("module.wasm"));
            zip.write(module);
            zip.closeEntry();
        }
        byte[] archive = zipped.toByteArray();
        ByteBuffer file = ByteBuffer.allocate(88 + archive.length).order(ByteOrder.LITTLE_ENDIAN);
        file.put(new byte[]{'D', 'R', 'C', 'H'}).putShort((short) 1).putShort((short) 1);
        for (int i = 0; i < 64; i += 2) {
            file.put((byte) Integer.parseInt(HOST_ID.substring(i, i + 2), 16));
        }
        file.put(MessageDigest.getInstance("SHA-256").digest(archive));
        file.putInt(0);
        file.putInt(8 + archive.length);
        file.putLong(version);
        file.put(archive);
        return file.array();
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static BackendServer.Response resolve(BackendServer.Request req) throws Exception {
        JSONObject body = req.json();
        String installId = body.optString("app_install_id");
        if (installId.isEmpty()) {
            return BackendServer.Response.status(400);
        }
        String eid = "eid_" + sha1(req.headers.get("x-media-id") + ":" + installId).substring(0, 16);
        IONIA_LOG.add(new JSONObject().put("kind", "resolve").put("app_install_id", installId)
                .put("adn_id", body.optString("adn_id")).put("eid", eid));
        return BackendServer.Response.json(new JSONObject().put("eid", eid));
    }

    /** The packet: "", flag, key id, time, key, secret, install id, adn id, payload, trigger, variance, path. */
    private static BackendServer.Response enrich(BackendServer.Request req) throws Exception {
        String eid = req.headers.get("x-zilean");
        if (eid == null || eid.isEmpty()) {
            return BackendServer.Response.status(403);
        }
        ByteBuffer in = ByteBuffer.wrap(req.body).order(ByteOrder.LITTLE_ENDIAN);
        field(in);
        int mode = in.getInt();
        in.getInt();
        in.getLong();
        field(in);
        field(in);
        String installId = new String(field(in), StandardCharsets.UTF_8);
        field(in);
        byte[] payload = field(in);
        String trigger = new String(field(in), StandardCharsets.UTF_8);
        String token = "dt_" + sha1(eid + ":" + mode + ":" + trigger + ":" + IONIA_LOG.size()).substring(0, 16);
        IONIA_LOG.add(new JSONObject().put("kind", "enrich").put("eid", eid).put("mode", mode)
                .put("install_id", installId).put("trigger", trigger)
                .put("payload", new String(payload, StandardCharsets.UTF_8)).put("device_token", token));
        return BackendServer.Response.json(new JSONObject().put("device_token", token));
    }

    private static byte[] field(ByteBuffer in) {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return bytes;
    }
}
