package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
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

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the H5 game SDK's back ends (com.lanrato.h5gamessdk and com.branefen): the account
 * server (logins of every way, register, SMS codes with a captcha after too many sends, real name,
 * anti-addiction polling, cdkey checks that always refuse, secure phone), the init config, the
 * activation, role and register reports, the pay gate (orders stay unpaid until a test marks one
 * paid), the pay-rule, voucher, gift, joint-debugging and attribution endpoints.
 * It reads what the SDK encrypts (AES, the same key as EncUtil) and checks what it signs with the
 * same schemes. Routes under /test/ are the tests' own switches and the request log.
 */
public final class H5Routes {
    private static final String ENC_KEY = "YOUR_ENC_KEY_16B";
    private static final String ENC_IV = "YOUR_ENC_IV_16BY";
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final String DATA_KEY = "YOUR_DATA_REPORT_KEY";
    private static final String ANTI_KEY = "YOUR_ANTI_ADDICTION_API_KEY";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static final int CAPTCHA_AFTER_FAILURES = 3;
    private static final int SMS_PER_WINDOW = 3;
    private static final long SMS_WINDOW_MS = 10 * 60 * 1000L;

    /** An account of the sign-in service. */
    private static final class Account {
        final String uid;
        final String loginAccount;
        String password;
        String phone = "";
        final boolean thirdParty;
        boolean bound;
        String realName = "";
        boolean adult;
        boolean realNamed;

        Account(String uid, String loginAccount, String password, boolean thirdParty) {
            this.uid = uid;
            this.loginAccount = loginAccount;
            this.password = password;
            this.thirdParty = thirdParty;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Account> TOKENS = new HashMap<>();
    private static final Map<String, String> XNCD = new HashMap<>();
    private static final Map<String, Integer> LOGIN_FAILURES = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, List<Long>> SMS_SENT = new HashMap<>();
    private static final Set<String> PAID = new HashSet<>();
    private static final Map<String, JSONObject> ORDERS = new HashMap<>();
    private static final Set<String> REGISTERED_DEVICES = new HashSet<>();
    private static final Set<String> DEBUG_DEVICES = new HashSet<>();
    private static final JSONObject CONFIG = new JSONObject();
    private static final Map<String, List<JSONObject>> LOG = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextUid = 100000;
    private static int nextOrder = 1;

    private H5Routes() {
    }

    public static void register() {
        BackendServer.route("sdk-api.example", "/index.php", logged(H5Routes::account));
        BackendServer.route("sdk-api.example", "/register.php", logged(r -> checkCode(r.param("phone"), r.param("phone_code"))));
        BackendServer.route("game-api.example", "/index.php", logged(H5Routes::initConfig));
        BackendServer.route("datain.example", "/api/v1/gn/sqw/platform/startup", logged(H5Routes::activation));
        for (String p : new String[]{"enter_game", "enter_game_after", "enter_game_server", "create_role"}) {
            BackendServer.route("push-api.example", "/api/v1/h5/" + p, logged(H5Routes::roleReport));
        }
        BackendServer.route("outer-api.example", "/api/v1/android_sdk/regup", logged(H5Routes::regup));
        BackendServer.route("outer-api.example", "/api/v1/douyin/event", logged(r ->
                ok(md5(sorted(r.params, "sign", "device_info") + "&" + SIGN_KEY).equals(r.param("sign")) ? 1 : 0, "")));
        BackendServer.route("pay-sdk.example", "/paygate.php", logged(H5Routes::payGate));
        BackendServer.route("pay-h5.example", "/index.php", logged(H5Routes::orderStatus));
        BackendServer.route("pay-api.example", "/api.php", logged(r ->
                ok(token(r.param("passport")) == null ? 0 : 1, "").put("data", new JSONArray())));
        BackendServer.route("reporting.example", "/api/v1/callback/pay-rule/compute", logged(H5Routes::payRule));
        BackendServer.route("clickdata.example", "/ps.gif", logged(r -> ok(1, "")));
        BackendServer.route("event-api.example", "/", logged(r ->
                ok(1, "").put("list", new JSONObject().put("gift_status", 0))));
        BackendServer.route("plato-api.example", "/api/v1/callback/joint-debugging/device/check", logged(H5Routes::mockCheck));
        BackendServer.route("datain-debug.example", "/api/v1/gn/external/sdk/client_debug_data", logged(r -> ok(1, "")));
        BackendServer.route("h5-web.example", "/sdk_agreement.html", r -> BackendServer.Response.bytes("text/html; charset=utf-8",
                "<html><body><h3>常见问题</h3><p>人脸验证用于确认账号由实名本人使用。</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        BackendServer.route("sdk-api.example", "/test/log", r -> BackendServer.Response.json(log(r.param("route"))));
        BackendServer.route("sdk-api.example", "/test/sms", r -> BackendServer.Response.json(
                new JSONObject().put("code", smsCode(r.param("phone")))));
        BackendServer.route("pay-h5.example", "/test/mark_paid", r -> {
            synchronized (PAID) {
                PAID.add(r.param("order_no"));
            }
            return BackendServer.Response.json(ok(1, ""));
        });
        BackendServer.route("game-api.example", "/test/config", r -> {
            synchronized (CONFIG) {
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    CONFIG.put(e.getKey(), e.getValue());
                }
            }
            return BackendServer.Response.json(ok(1, ""));
        });
        BackendServer.route("push-api.example", "/test/refuse", r -> {
            synchronized (CONFIG) {
                CONFIG.put("refuse", Integer.parseInt(r.param("count")));
            }
            return BackendServer.Response.json(ok(1, ""));
        });
        BackendServer.route("plato-api.example", "/test/debug_device", r -> {
            synchronized (DEBUG_DEVICES) {
                if ("0".equals(r.param("on"))) {
                    DEBUG_DEVICES.remove(r.param("oaid"));
                } else {
                    DEBUG_DEVICES.add(r.param("oaid"));
                }
            }
            return BackendServer.Response.json(ok(1, ""));
        });
    }

    /** Answers with the handler's JSON and keeps the request's fields and the answer's code. */
    private interface JsonRoute {
        JSONObject handle(BackendServer.Request r) throws Exception;
    }

    private static BackendServer.Route logged(JsonRoute route) {
        return r -> {
            JSONObject answer = route.handle(r);
            JSONObject entry = new JSONObject(r.params).put("_code", answer.opt("code"));
            synchronized (LOG) {
                LOG.computeIfAbsent(r.host + r.path, k -> new ArrayList<>()).add(entry);
            }
            return BackendServer.Response.json(answer);
        };
    }

    private static JSONArray log(String route) {
        synchronized (LOG) {
            return new JSONArray(LOG.getOrDefault(route, Collections.<JSONObject>emptyList()));
        }
    }

    private static JSONObject ok(Object code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    // ---- the account server ----

    private static synchronized JSONObject account(BackendServer.Request r) throws Exception {
        String action = r.param("c") + "/" + r.param("a");
        switch (action) {
            case "api-login/act_login":
                return passwordLogin(r);
            case "api-login/check_pst": {
                Account a = token(r.param("app_pst"));
                return a == null ? ok(0, "登录已失效，请重新登录") : loginAnswer(a);
            }
            case "api-register/act_register":
                return register(r);
            case "api-youke/get_account": {
                String name;
                do {
                    name = "tgzh" + (10000000 + RANDOM.nextInt(90000000));
                } while (ACCOUNTS.containsKey(name));
                return ok(1, "").put("data", new JSONObject().put("account", name));
            }
            case "api-phone_login/act_send_phone_code": {
                // a number that is already the name of a password account: the registration guide
                String phone = dec(r.param("phone"));
                Account named = ACCOUNTS.get(phone);
                if (named != null && !named.password.isEmpty() && !phone.equals(named.phone)) {
                    return ok(803, "该手机号已注册过账号");
                }
                return sendCode(phone, r);
            }
            case "api-phone_login/act_login": {
                String phone = r.param("login_account");
                JSONObject check = checkCode(phone, r.param("phone_code"));
                if (check.getInt("code") != 1) {
                    return check;
                }
                Account a = byPhone(phone);
                if (a == null) {
                    a = newAccount(phone, "", false);
                    a.phone = phone;
                }
                return loginAnswer(a);
            }
            case "api-wx_login/act_login":
            case "api-douyin_login/act_login": {
                String code = r.param("oauth_code");
                if (code == null || !md5(code + SIGN_SECRET).equals(r.param("sign"))) {
                    return ok(0, "授权校验失败");
                }
                String name = (action.startsWith("api-wx") ? "wx_" : "dy_") + md5(code).substring(0, 12);
                Account a = ACCOUNTS.get(name);
                if (a == null) {
                    a = newAccount(name, "", true);
                }
                JSONObject answer = loginAnswer(a);
                answer.getJSONObject("data").put("uniq_id", md5(name));
                return answer;
            }
            case "cancel-valid/wechat": {
                String code = r.param("oauth_code");
                if (code == null || !md5(code + SIGN_SECRET).equals(r.param("sign"))) {
                    return ok(0, "授权校验失败");
                }
                String name = "wx_" + md5(code).substring(0, 12);
                return ok(1, "").put("data", new JSONObject().put("open_id", md5(name))
                        .put("login_account", ACCOUNTS.containsKey(name) ? name : ""));
            }
            case "api-flashad/login": {
                String mobile = new JSONObject(new String(Base64.getUrlDecoder().decode(r.param("token")),
                        StandardCharsets.UTF_8)).optString("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return ok(20002, "本机号码获取失败").put("data", new JSONObject().put("phone", mobile));
                }
                Account a = byPhone(mobile);
                if (a == null) {
                    a = newAccount(mobile, "", false);
                    a.phone = mobile;
                }
                return loginAnswer(a);
            }
            case "api-check/active_key_status":
                return ok(0, "请输入激活码");
            case "api-check/check_active_key":
                return ok(0, "激活码无效");
            case "api-push/send":
                return antiAddiction(r);
            case "user-userinfo/act_real_name":
                return realName(r);
            case "user-protect/get_phone_code": {
                Account a = token(r.param("app_pst"));
                String phone = dec(r.param("phone"));
                Account holder = byPhone(phone);
                if (a != null && holder != null && holder != a) {
                    // the number already protects another account: the client shows its tips
                    return ok(102, "该手机号已是其他账号的密保手机，为保护账号安全，请更换手机号或联系客服");
                }
                return a == null ? ok(0, "登录已失效，请重新登录") : sendCode(phone, r);
            }
            case "user-protect/act_set_phone": {
                Account a = token(r.param("app_pst"));
                String phone = dec(r.param("phone"));
                JSONObject check = checkCode(phone, r.param("phone_code"));
                if (a == null || check.getInt("code") != 1) {
                    return a == null ? ok(0, "登录已失效，请重新登录") : check;
                }
                a.phone = phone;
                return ok(1, "绑定成功");
            }
            case "user-face/certify": {
                Account a = token(r.param("app_pst"));
                return a == null ? ok(0, "登录已失效，请重新登录")
                        : ok(1, "").put("data", new JSONObject().put("certifyId", "CF" + md5(a.uid + System.nanoTime())));
            }
            case "user-face/result":
                // the face service's verdict, as the app got it (1 passed)
                return "1".equals(r.param("identify_status")) && token(r.param("app_pst")) != null
                        ? ok(1, "人脸验证通过") : ok(0, "人脸验证未通过");
            case "user-face/report":
                return ok(1, "");
            default:
                return ok(0, "unknown action " + action);
        }
    }

    private static JSONObject passwordLogin(BackendServer.Request r) throws Exception {
        String name = r.param("login_account");
        int failures = LOGIN_FAILURES.getOrDefault(name, 0);
        if (failures >= CAPTCHA_AFTER_FAILURES && !hasCaptcha(r)) {
            return ok(110403, "请完成安全验证");
        }
        Account a = ACCOUNTS.get(name);
        if (a == null || a.password.isEmpty() || !a.password.equals(dec(r.param("password")))) {
            LOGIN_FAILURES.put(name, failures + 1);
            return ok(0, "账号或密码错误");
        }
        LOGIN_FAILURES.remove(name);
        return loginAnswer(a);
    }

    private static boolean hasCaptcha(BackendServer.Request r) {
        return !isEmpty(r.param("img_ticket")) && !isEmpty(r.param("img_randstr"));
    }

    private static JSONObject register(BackendServer.Request r) throws Exception {
        String name = r.param("login_account");
        String password = dec(r.param("password"));
        if (isEmpty(name) || !name.matches("[A-Za-z0-9_]{4,20}")) {
            return ok(0, "账号需为4-20位字母或数字");
        }
        if (password.length() < 6) {
            return ok(0, "密码不能少于6位");
        }
        if (ACCOUNTS.containsKey(name)) {
            return ok(0, "该账号已被注册");
        }
        Account a = newAccount(name, password, false);
        String phone = dec(r.param("phone_account"));
        if (!phone.isEmpty() && checkCode(phone, r.param("phone_code")).getInt("code") == 1) {
            a.phone = phone;
        }
        return loginAnswer(a);
    }

    private static Account newAccount(String name, String password, boolean thirdParty) {
        Account a = new Account(String.valueOf(nextUid++), name, password, thirdParty);
        ACCOUNTS.put(name, a);
        return a;
    }

    private static Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private static synchronized Account token(String appPst) {
        return appPst == null ? null : TOKENS.get(appPst);
    }

    /** A session for the account: token, user cipher and the user's fields. */
    private static JSONObject loginAnswer(Account a) throws Exception {
        String appPst = new BigInteger(128, RANDOM).toString(16);
        String xncd = new BigInteger(96, RANDOM).toString(16);
        TOKENS.put(appPst, a);
        XNCD.put(xncd, a.loginAccount);
        JSONObject forShow = new JSONObject().put("IS_ADULT", a.adult ? 1 : 0).put("SHOW_NAME", a.loginAccount);
        JSONObject userinfo = new JSONObject().put("uid", a.uid).put("login_account", a.loginAccount)
                .put("phone", mask(a.phone)).put("for_show", forShow);
        JSONObject data = new JSONObject().put("app_pst", appPst).put("xncd", xncd)
                .put("gxid", md5(a.uid)).put("request_type", "0").put("userinfo", userinfo)
                .put("bind_pop_state", 1).put("bind_gift_state", 1)
                .put("is_bind", a.bound ? 1 : 0).put("is_third_party", a.thirdParty ? 1 : 0);
        synchronized (CONFIG) {
            // the policy that every account binds a secure phone (a test switch)
            if (CONFIG.optInt("secure_phone_required", 0) == 1 && a.phone.isEmpty()) {
                data.put("pberr", "1");
            }
        }
        return ok(1, "登录成功").put("expire_time", System.currentTimeMillis() / 1000 + 30 * 24 * 3600)
                .put("data", data);
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static JSONObject sendCode(String phone, BackendServer.Request r) throws Exception {
        if (!phone.matches("1\\d{10}")) {
            return ok(0, "手机号格式错误");
        }
        long now = System.currentTimeMillis();
        List<Long> sent = SMS_SENT.computeIfAbsent(phone, k -> new ArrayList<>());
        sent.removeIf(t -> now - t > SMS_WINDOW_MS);
        if (sent.size() >= SMS_PER_WINDOW && !hasCaptcha(r)) {
            return ok(110403, "请完成安全验证");
        }
        sent.add(now);
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        synchronized (SMS_CODES) {
            SMS_CODES.put(phone, code);
        }
        System.out.println("backend: SMS to " + phone + ": 验证码 " + code);
        return ok(1, "验证码已发送").put("data", new JSONObject().put("protect_phone", mask(phone)));
    }

    private static String smsCode(String phone) {
        synchronized (SMS_CODES) {
            return SMS_CODES.getOrDefault(phone, "");
        }
    }

    private static JSONObject checkCode(String phone, String code) throws Exception {
        if (isEmpty(phone) || isEmpty(code) || !code.equals(smsCode(phone))) {
            return ok(0, "验证码错误");
        }
        synchronized (SMS_CODES) {
            SMS_CODES.remove(phone);
        }
        return ok(1, "验证通过");
    }

    /** The anti-addiction poll: a prompt to give a real name, or the minors' limit. */
    private static JSONObject antiAddiction(BackendServer.Request r) throws Exception {
        String xncd = r.param("xncd");
        if (!md5(xncd + r.param("time_stamp") + ANTI_KEY).equals(r.param("atsin"))) {
            return ok(0, "签名错误");
        }
        Account a = ACCOUNTS.get(XNCD.getOrDefault(xncd, ""));
        if (a == null || !a.loginAccount.equals(dec(r.param("login_account")))) {
            return ok(0, "登录已失效");
        }
        JSONObject data = new JSONObject().put("face", 0);
        if (!a.realNamed) {
            data.put("xwsm", "1");
        } else if (!a.adult) {
            data.put("xfcn", "1").put("swtxt", "健康游戏提示").put("swcot", "您是未成年人，当前时段无法进入游戏。")
                    .put("swal", "根据国家防沉迷规定，未成年人仅在法定节假日指定时段可以游戏。");
        }
        return ok(1, "").put("data", data);
    }

    private static JSONObject realName(BackendServer.Request r) throws Exception {
        Account a = token(r.param("app_pst"));
        if (a == null) {
            return ok(0, "登录已失效，请重新登录");
        }
        if ("1".equals(r.param("check"))) {
            return ok(1000, a.realNamed ? "已实名" : "未实名认证")
                    .put("data", new JSONObject().put("idcard_status", a.realNamed ? 1 : -9));
        }
        if (a.realNamed) {
            return ok(105, "已完成实名认证");
        }
        String name = dec(r.param("name"));
        String idCard = dec(r.param("idcard")).toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            return ok(0, "请输入正确的姓名");
        }
        LocalDate birth = birthDate(idCard);
        if (birth == null) {
            return ok(0, "身份证号码格式错误");
        }
        a.realNamed = true;
        a.realName = name;
        a.adult = !birth.plusYears(18).isAfter(LocalDate.now());
        String xncd = new BigInteger(96, RANDOM).toString(16);
        XNCD.put(xncd, a.loginAccount);
        return ok(1, "实名认证成功").put("data", new JSONObject().put("app_pst", r.param("app_pst"))
                .put("xncd", xncd).put("send_res", "0"));
    }

    /** The birth date of a valid 18-digit ID number (its check digit right), else null. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- init config ----

    private static JSONObject initConfig(BackendServer.Request r) throws Exception {
        if (!"app-pakageinfo".equals(r.param("c"))) {
            return ok(0, "unknown");
        }
        JSONObject config;
        synchronized (CONFIG) {
            config = new JSONObject(CONFIG.toString());
        }
        JSONObject data = new JSONObject()
                .put("splashConfig", new JSONObject().put("isShowSplash", config.optString("splash_msg").isEmpty() ? 0 : 1)
                        .put("showTime", 2000).put("splashMsgs", new JSONArray().put(config.optString("splash_msg"))))
                .put("floatConfig", new JSONObject().put("option", 1).put("isShowFloat", 1).put("floatSide", 1)
                        .put("floatY", 200).put("welfareStatus", 0).put("activityStatus", 0).put("bbsStatus", 0)
                        .put("shareStatus", 0))
                .put("guestConfig", new JSONObject().put("showGuest", 0))
                .put("logoConfig", new JSONObject().put("showLogo", 1))
                .put("cdkeyConfig", new JSONObject().put("is_open", config.optInt("cdkey_open", 0)))
                .put("syConfig", new JSONObject().put("state", 1))
                .put("realnameConfig", new JSONObject().put("realnameText", "根据国家规定，游戏用户需进行实名认证。"));
        if (!config.optString("notice_msg").isEmpty()) {
            data.put("noticeConfig", new JSONObject().put("noticeId", config.optString("notice_id"))
                    .put("msg", config.optString("notice_msg")));
        }
        // an update is offered to a package older than the published version
        long published = config.optLong("update_version_code", 0);
        long installed = parseLong(r.param("versionCode"));
        if (published > installed) {
            data.put("updateConfig", new JSONObject().put("updateId", "u" + published)
                    .put("updateMsg", config.optString("update_msg", "发现新版本"))
                    .put("updateUrl", config.optString("update_url"))
                    .put("updateVersion", String.valueOf(published))
                    .put("updateType", 1).put("updateForce", config.optInt("update_force", 0))
                    .put("updateMethod", 1));
        }
        return ok(1, "").put("data", data);
    }

    // ---- reports ----

    /**
     * The activation report: its apitoken over the sorted values. It was made when retry and RETRY
     * were 1; a resend raises them and adds retry_guid after signing.
     */
    private static JSONObject activation(BackendServer.Request r) throws Exception {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            if (!e.getValue().isEmpty() && !k.equals("apikey") && !k.equals("apisign") && !k.equals("apitoken")
                    && !k.equals("id") && !k.equalsIgnoreCase("retry") && !k.equals("retry_guid")) {
                values.add(e.getValue());
            }
        }
        values.add("1");
        values.add("1");
        Collections.sort(values);
        String hex = md5(String.join("", values));
        String token = new StringBuilder(hex.substring(22, 32)).reverse().toString()
                + new StringBuilder(hex.substring(6, 16)).reverse();
        return token.equals(r.param("apitoken")) ? ok(1, "success") : ok(0, "apitoken error");
    }

    private static JSONObject roleReport(BackendServer.Request r) throws Exception {
        synchronized (CONFIG) {
            int refuse = CONFIG.optInt("refuse", 0);
            if (refuse > 0) {
                CONFIG.put("refuse", refuse - 1);
                return ok(0, "服务繁忙，请稍后再试");
            }
        }
        String expected = r.path.endsWith("/enter_game") || r.path.endsWith("/enter_game_after")
                ? md5(r.param("uid") + r.param("login_account") + r.param("device_info") + r.param("gid") + r.param("time") + DATA_KEY)
                : md5(r.param("guid") + r.param("gid") + r.param("sid") + r.param("time") + DATA_KEY);
        return expected.equals(r.param("sign")) ? ok(1, "success") : ok(0, "sign error");
    }

    /** Whether this device's first launch of this game is a new registration for the media channel. */
    private static JSONObject regup(BackendServer.Request r) throws Exception {
        Map<String, String> signed = new HashMap<>();
        for (String k : new String[]{"time", "game_id", "c_game_id", "device_code"}) {
            signed.put(k, r.param(k));
        }
        if (!md5(sorted(signed) + "&" + DATA_KEY).equals(r.param("sign"))) {
            return ok(0, "sign error");
        }
        boolean first;
        synchronized (REGISTERED_DEVICES) {
            first = REGISTERED_DEVICES.add(r.param("device_code") + "&" + r.param("game_id") + "&" + r.param("c_game_id"));
        }
        return ok(1, "").put("data", new JSONObject().put("is_register_user", first));
    }

    private static JSONObject mockCheck(BackendServer.Request r) throws Exception {
        if (!md5(SIGN_KEY + "-" + r.param("timestamp") + "-" + sorted(r.params, "sign")).equals(r.param("sign"))) {
            return ok("0", "sign error");
        }
        boolean debugging;
        synchronized (DEBUG_DEVICES) {
            debugging = DEBUG_DEVICES.contains(r.param("oaid"));
        }
        return ok("1", "").put("data", new JSONObject().put("is_debugging", debugging ? "1" : "0"));
    }

    // ---- pay ----

    private static synchronized JSONObject payGate(BackendServer.Request r) throws Exception {
        if ("create_order".equals(r.param("a"))) {
            Account a = token(r.param("token"));
            if (a == null) {
                return ok(-25, "请先登录");
            }
            if (!a.realNamed) {
                return ok(-24, "请先完成实名认证");
            }
            if (!a.adult) {
                return ok(10003, "根据国家规定，未成年人充值受到限制");
            }
            String orderId = "SQ" + (nextOrder++);
            ORDERS.put(orderId, new JSONObject().put("order_no", r.param("order_no")).put("money", r.param("money"))
                    .put("subject", r.param("subject")).put("uid", a.uid));
            return ok(1, "").put("data", new JSONObject().put("order_id", orderId));
        }
        if ("go_pay".equals(r.param("a"))) {
            JSONObject order = ORDERS.get(r.param("order_id"));
            if (order == null) {
                return ok(0, "订单不存在");
            }
            return ok(1, "").put("data", "out_trade_no=" + r.param("order_id") + "&total_amount=" + order.optString("money")
                    + "&subject=" + order.optString("subject"));
        }
        return ok(0, "unknown");
    }

    private static JSONObject orderStatus(BackendServer.Request r) throws Exception {
        boolean paid;
        synchronized (PAID) {
            paid = PAID.contains(r.param("order_no")) || PAID.contains(r.param("sq_order_no"));
        }
        return paid ? ok(1, "充值成功") : ok(0, "订单未支付");
    }

    private static JSONObject payRule(BackendServer.Request r) throws Exception {
        if (!md5(SIGN_SALT + "-" + r.param("timestamp") + "-" + sorted(r.params, "sign")).equals(r.param("sign"))) {
            return ok(0, "sign error");
        }
        return ok(1, "").put("data", new JSONObject().put("is_need_callback", 1)
                .put("callback_money", (int) Double.parseDouble(r.param("pay_money"))));
    }

    // ---- helpers ----

    /** The fields as "k=v" joined with "&" in key order, leaving out the given keys. */
    private static String sorted(Map<String, String> fields, String... skip) {
        Map<String, String> kept = new TreeMap<>(fields);
        for (String k : skip) {
            kept.remove(k);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : kept.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String dec(String data) {
        if (isEmpty(data)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ENC_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(ENC_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
