/*
 * State sits in static maps that last as long as the class, and most updates to them hold the
 * REAL_NAMES, ORDERS or LOG lock. Only a passed token verification fills ACCOUNTS, so
 * create_order_v2 needs a login first. That call stores the order even when it then refuses with
 * 40002 (no real name), -1003 (minor) or 40001 (face check). Next, face/request ties a one-use
 * certify id to the stored order, and face/verify marks that order's uid, so a repeated order
 * passes. Signed routes compare an MD5 hex of fixed fields plus a constant with sign, while the
 * risk routes sign all other fields sorted by name.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The game SDK's back ends (com.game.usdk): game config and package whitelist, login token
 * verification with the real-name state, orders and the pay-time risk checks, data and share
 * reports, activities (and the float icon they name, a placeholder), push id, MSA certificate.
 * Token verification asks the account server (sdk-api.example, H5Routes) whether the H5 SDK's
 * token is valid. The package whitelist always answers limited. Orders are only made here;
 * whether one gets paid is the H5 pay back end's.
 * Test switches: gameapi.example/test/init_config sets the init answer's notice, update and ad
 * state; gameapi.example/test/log?key=... lists the fields of the requests received under a key.
 */
public final class GameRoutes {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static final String REPORT_SIGN_KEY = "REPORT_SIGN_KEY_PLACEHOLDER";
    private static final String RISK_SECRET = "SIGN_SECRET_PLACEHOLDER";
    /** Orders of at least this many yuan need face recognition. */
    private static final double FACE_CHECK_MONEY = 1000;

    /** uid -> true adult / false minor, once real-named here. */
    private static final Map<String, Boolean> REAL_NAMES = new HashMap<>();
    private static final Map<String, String> ACCOUNTS = new HashMap<>();
    private static final Map<String, JSONObject> ORDERS = new HashMap<>();
    /** certify id -> order id of a face check under way. */
    private static final Map<String, String> FACE_ORDERS = new HashMap<>();
    private static final Set<String> FACE_VERIFIED = new HashSet<>();
    private static final Map<String, List<JSONObject>> LOG = new HashMap<>();
    private static final JSONObject INIT_SWITCHES = new JSONObject();
    private static int nextOrder = 1;

    private GameRoutes() {
    }

    public static void register() {
        BackendServer.route("gameapi.example", "/index.php", logged("init", GameRoutes::initConfig));
        BackendServer.route("gapimyh5.example", "/api/v1/sdk_config", logged("sdk_config", r -> ok(1, "")
                .put("data", new JSONObject().put("pkg_limit", 1).put("pkg_limit_tips", "该游戏包未获授权，请下载官方版本。")
                        .put("pkg_qr_code", "https://img.example/official_qr.png"))));
        BackendServer.route("login-api.example", "/index.php", logged("verify", GameRoutes::verifyToken));
        BackendServer.route("account-api.example", "/index.php", logged("account", GameRoutes::account));
        BackendServer.route("pay-api.example", "/index.php", logged("order", GameRoutes::order));
        BackendServer.route("pay-api.example", "/api/v1/risk/realname/verify", logged("risk_realname", GameRoutes::riskRealName));
        BackendServer.route("pay-api.example", "/api/v1/risk/face/request", logged("risk_face_request", GameRoutes::faceRequest));
        BackendServer.route("pay-api.example", "/api/v1/risk/face/verify", logged("risk_face_verify", GameRoutes::faceVerify));
        BackendServer.route("api.data-report.example", "/index.php", logged("report", r ->
                md5(r.param("guid") + r.param("gid") + r.param("sid") + r.param("pid") + r.param("time") + SIGN_SALT)
                        .equals(r.param("sign")) ? ok(1, "success") : ok(0, "sign error")));
        BackendServer.route("collect.example", "/api/v1/gn/37/platform/activity/click", logged("activity_click", r -> ok(1, "")));
        BackendServer.route("hdapi.sdk.example", "/", logged("activities", GameRoutes::activities));
        BackendServer.route("img.example", "/activity_float.png", r -> BackendServer.Response.bytes("image/png",
                Files.readAllBytes(Paths.get("stubs/backend/img/activity_float.png"))));
        BackendServer.route("gameapi.sdk.example", "/index.php", logged("msa_cert", GameRoutes::msaCert));
        BackendServer.route("push-api.example", "/api/v1/getui/after_login", logged("push", r ->
                md5(r.param("game_id") + r.param("c_game_id") + r.param("client_id") + r.param("uid") + r.param("account")
                        + r.param("time") + REPORT_SIGN_KEY).equals(r.param("sign")) ? ok(1, "") : ok(0, "sign error")));
        BackendServer.route("activity-api.example", "/", logged("share_params", r -> ok(1, "").put("data", new JSONObject()
                .put("wx_app_id", "wx" + md5("wx" + r.param("game_id")).substring(0, 16))
                .put("wx_mini_program_id", "gh_" + md5("mini" + r.param("game_id")).substring(0, 12))
                .put("qq_app_id", String.valueOf(100000000 + Math.abs(r.param("game_id").hashCode() % 90000000))))));
        BackendServer.route("collect-b.example", "/api/v1/gn/yf/scf/sdk_share_report", logged("share_report", r -> ok(1, "")));
        BackendServer.route("ad-events.example", "/api/v1/iaa/adEvent", logged("ad_event", r -> ok(1, "")));
        BackendServer.route("gameapi.example", "/test/init_config", r -> {
            synchronized (INIT_SWITCHES) {
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    INIT_SWITCHES.put(e.getKey(), e.getValue());
                }
            }
            return BackendServer.Response.json(ok(1, ""));
        });
        BackendServer.route("gameapi.example", "/test/log", r -> {
            synchronized (LOG) {
                List<JSONObject> list = LOG.get(r.param("key"));
                return BackendServer.Response.json(new JSONArray(list == null ? Collections.emptyList() : list));
            }
        });
    }

    private interface JsonRoute {
        JSONObject handle(BackendServer.Request r) throws Exception;
    }

    /** Answers with the handler's JSON and keeps the request's fields under the key (plus "/c/a"). */
    private static BackendServer.Route logged(String key, JsonRoute route) {
        return r -> {
            JSONObject answer = route.handle(r);
            JSONObject fields = new JSONObject(r.params);
            synchronized (LOG) {
                LOG.computeIfAbsent(key, k -> new ArrayList<>()).add(fields);
                if (r.param("c") != null) {
                    LOG.computeIfAbsent(key + "/" + r.param("c") + "/" + r.param("a"), k -> new ArrayList<>()).add(fields);
                }
            }
            return BackendServer.Response.json(answer);
        };
    }

    private static JSONObject ok(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    // ---- game config ----

    private static JSONObject initConfig(BackendServer.Request r) throws Exception {
        if ("app-ad".equals(r.param("c"))) {
            return MediationRoutes.tapAd(r);
        }
        if (!"app-pakageinfo".equals(r.param("c")) || r.param("a") != null) {
            return ok(0, "unknown action");
        }
        if (!md5(r.param("gid") + r.param("pid") + r.param("guid") + r.param("time") + SIGN_KEY).equals(r.param("sign"))) {
            return ok(0, "sign error");
        }
        JSONObject s;
        synchronized (INIT_SWITCHES) {
            s = new JSONObject(INIT_SWITCHES.toString());
        }
        JSONObject data = new JSONObject()
                .put("noticeConfig", new JSONObject().put("title", s.optString("notice_title")).put("msg", s.optString("notice_msg")))
                .put("updateConfig", new JSONObject().put("updateMsg", s.optString("update_msg")).put("updateUrl", s.optString("update_url")))
                .put("agreementConfig", new JSONObject().put("title", "用户协议与隐私政策").put("msg", "")
                        .put("okText", "同意").put("url", "https://pages.example/sdk_agreement.html?from=sdk")
                        .put("showAgainTips", "").put("isCheck", "1").put("type", 1))
                .put("adConfig", new JSONObject().put("state", s.optInt("ad_state", 1)))
                .put("buglyConfig", new JSONObject().put("state", 0))
                .put("domainConfig", new JSONObject().put("domain", new JSONArray().put("clickdata.example")));
        return ok(1, "").put("data", data);
    }

    // ---- accounts ----

    /** Asks the account server whether the H5 SDK's token is valid, and for its user. */
    private static JSONObject verifyToken(BackendServer.Request r) throws Exception {
        if (!"sdk-login".equals(r.param("c")) || !"act_login".equals(r.param("a"))) {
            return ok(0, "unknown action");
        }
        if (!md5(r.param("gid") + r.param("guid") + r.param("time") + SIGN_KEY).equals(r.param("sign"))) {
            return ok(0, "sign error");
        }
        JSONObject check = post("https://sdk-api.example/index.php?c=api-login&a=check_pst",
                "app_pst=" + URLEncoder.encode(String.valueOf(r.param("ptoken")), "UTF-8"));
        if (check.optInt("code") != 1) {
            return ok(0, "登录已失效，请重新登录");
        }
        JSONObject user = check.getJSONObject("data").getJSONObject("userinfo");
        String uid = user.optString("uid");
        String account = user.optString("login_account");
        if (!account.equals(r.param("puid"))) {
            return ok(0, "账号校验失败");
        }
        Boolean adult;
        synchronized (REAL_NAMES) {
            ACCOUNTS.put(uid, account);
            adult = REAL_NAMES.get(uid);
            if (adult == null && user.optJSONObject("for_show") != null && user.getJSONObject("for_show").optInt("IS_ADULT") == 1) {
                // real-named as an adult with the account server
                adult = true;
                REAL_NAMES.put(uid, true);
            }
        }
        // 0 nothing to do, 1 real name needed (may be skipped), 4 a minor may not play
        String xwsm = adult == null ? "1" : adult ? "0" : "4";
        JSONObject data = new JSONObject()
                .put("userinfo", new JSONObject().put("uid", uid).put("puid", account).put("login_account", account))
                .put("app_pst", md5(uid + r.param("ptoken")))
                .put("pdata", Base64.getEncoder().encodeToString(("uid=" + uid).getBytes(StandardCharsets.UTF_8)))
                .put("xwsm", xwsm).put("xfcn", "0").put("swtxt", "").put("swcot", "").put("swal", "").put("myrn", "0");
        return ok(1, "").put("data", data);
    }

    private static JSONObject account(BackendServer.Request r) throws Exception {
        String action = r.param("c") + "/" + r.param("a");
        if (!md5(r.param("uid") + r.param("gid") + r.param("time") + SIGN_KEY).equals(r.param("sign"))) {
            return ok(0, "sign error");
        }
        switch (action) {
            case "api-realname/set_realname":
                return realName(r.param("uid"), dec(r.param("true_name")), dec(r.param("id_card")));
            case "api-push/send": {
                Boolean adult;
                synchronized (REAL_NAMES) {
                    adult = REAL_NAMES.get(r.param("uid"));
                }
                return ok(1, "").put("data", new JSONObject().put("xwsm", adult == null ? "1" : "0"));
            }
            default:
                return ok(0, "unknown action " + action);
        }
    }

    /** Checks the name and the ID number's form; its birth date decides adult or minor. */
    private static JSONObject realName(String uid, String name, String idNumber) throws Exception {
        if (name.trim().isEmpty()) {
            return ok(0, "请填写真实姓名");
        }
        LocalDate birth = birthDate(idNumber);
        if (birth == null) {
            return ok(0, "身份证号码格式不正确");
        }
        boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
        synchronized (REAL_NAMES) {
            REAL_NAMES.put(uid, adult);
        }
        return ok(1, "实名认证成功").put("data", new JSONObject().put("is_adult", adult ? 1 : 0));
    }

    /** The birth date of a valid 18-character ID number (checksum included), else null. */
    private static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- orders ----

    private static JSONObject order(BackendServer.Request r) throws Exception {
        if (!"order_android_sdk".equals(r.param("c")) || !"create_order_v2".equals(r.param("a"))) {
            return ok(0, "unknown action");
        }
        String uid = r.param("uid");
        Boolean adult;
        synchronized (REAL_NAMES) {
            if (uid == null || !ACCOUNTS.containsKey(uid)) {
                return ok(0, "请先登录");
            }
            adult = REAL_NAMES.get(uid);
        }
        double money = Double.parseDouble(r.param("money"));
        String orderId;
        synchronized (ORDERS) {
            orderId = "GU" + (nextOrder++);
            ORDERS.put(orderId, new JSONObject(r.params));
        }
        JSONObject check = new JSONObject().put("order_id", orderId);
        if (adult == null) {
            return ok(40002, "根据国家规定，充值前需要完成实名认证").put("data", check.put("idNumber", "").put("idName", ""));
        }
        if (!adult) {
            return ok(-1003, "根据国家规定，未成年人充值受到限制");
        }
        if (money >= FACE_CHECK_MONEY && !FACE_VERIFIED.contains(uid)) {
            return ok(40001, "大额充值需要进行人脸验证").put("data", check.put("idNumber", "").put("idName", "")
                    .put("face_tips", "请本人进行人脸验证"));
        }
        JSONObject payData = new JSONObject().put("order_no", orderId).put("money", r.param("money"))
                .put("subject", r.param("subject")).put("uid", uid);
        String paydata = Base64.getEncoder().encodeToString(payData.toString().getBytes(StandardCharsets.UTF_8));
        return ok(1, "").put("data", new JSONObject().put("order_id", orderId)
                .put("pdata", new JSONObject().put("paydata", paydata)).put("pay37h5", 0));
    }

    private static boolean riskSigned(BackendServer.Request r) throws Exception {
        Map<String, String> sorted = new TreeMap<>(r.params);
        sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }
        return md5(sb + RISK_SECRET).equals(r.param("sign"));
    }

    private static JSONObject riskRealName(BackendServer.Request r) throws Exception {
        if (!riskSigned(r)) {
            return ok(0, "sign error");
        }
        return realName(r.param("user_id"), dec(r.param("name")), dec(r.param("id_card")));
    }

    private static JSONObject faceRequest(BackendServer.Request r) throws Exception {
        if (!riskSigned(r)) {
            return ok(0, "sign error");
        }
        String certifyId = md5(r.param("order_id") + r.param("info") + System.nanoTime());
        synchronized (ORDERS) {
            if (!ORDERS.containsKey(r.param("order_id"))) {
                return ok(0, "订单不存在");
            }
            FACE_ORDERS.put(certifyId, r.param("order_id"));
        }
        return ok(1, "").put("data", new JSONObject().put("certifyID", certifyId));
    }

    private static JSONObject faceVerify(BackendServer.Request r) throws Exception {
        if (!riskSigned(r)) {
            return ok(0, "sign error");
        }
        synchronized (ORDERS) {
            String orderId = FACE_ORDERS.remove(r.param("certifyid"));
            if (orderId == null) {
                return ok(0, "人脸验证未通过");
            }
            FACE_VERIFIED.add(ORDERS.get(orderId).optString("uid"));
        }
        return ok(1, "人脸验证通过");
    }

    // ---- activities, certificate ----

    private static JSONObject activities(BackendServer.Request r) throws Exception {
        if (!"c_entrance".equals(r.param("c")) || !"ys_icon".equals(r.param("a"))) {
            return ok(0, "unknown action");
        }
        JSONObject data = new JSONObject().put("floatIconConfig", new JSONObject().put("activity_id", "float_1")
                .put("iconUrl", "https://img.example/activity_float.png")
                .put("pageUrl", "https://h5.example/activity/float.html?gid=" + r.param("gid")));
        JSONArray list = new JSONArray();
        String roleId = r.param("role_id");
        if (roleId != null && !roleId.isEmpty() && String.valueOf(r.param("source_ext")).contains("enter_game")) {
            list.put(new JSONObject().put("activity_id", "welcome_1")
                    .put("page_url", "https://h5.example/activity/welcome.html?role_id=" + roleId)
                    .put("delay_show_seconds", 1).put("daily_show_times", 1));
        }
        return ok(1, "").put("data", data.put("activeListConfig", list));
    }

    /** A fresh certificate: this server's own, as PEM. */
    private static JSONObject msaCert(BackendServer.Request r) throws Exception {
        if (!"app-oaid".equals(r.param("c")) || !"info".equals(r.param("a"))) {
            return ok(0, "unknown action");
        }
        if (!md5(r.param("time") + SIGN_KEY).equals(r.param("sign"))) {
            return ok(0, "sign error");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        Certificate cert = ks.getCertificate(ks.aliases().nextElement());
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        return ok(1, "").put("data", new JSONObject().put("content", pem)
                .put("expired_at", LocalDate.now().plusYears(1).toString()));
    }

    // ---- helpers ----

    private static String dec(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A form POST to another back end of this server. */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        try {
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
