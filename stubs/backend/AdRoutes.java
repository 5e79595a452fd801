package backend;

import com.tapsdk.tapad.CipherStrategy;
import com.tapsdk.tapad.CryptoUtils;
import com.tapsdk.tapad.InteractionTypeEnum;
import com.tapsdk.tapad.MaterialType;
import com.tapsdk.tapad.model.entities.TapAdReq;
import com.tapsdk.tapad.model.entities.TapAdResp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's ad server (a plain ad service, no plugin runtime in its config), its
 * telemetry host and its creative host. One media is registered ({@link #MEDIA_ID} with
 * {@link #MEDIA_KEY}); sealed bodies ("version:mediaId:sealed") are opened with the key's first
 * half and the answer is sealed with its second half, as the SDK's cipher interceptors expect.
 * Spaces are registered per ad type; a bid for another space gets no ad.
 * <ul>
 * <li>POST /sdk-config/global_config_v2: telemetry server, switches (experiments), dynamic params
 * with one "_sirius" experiment, the adn_did of the device, the loss notice URL;</li>
 * <li>POST /bid/adn_sdk/api_v2: one ad object built from the request's space (its ad type decides
 * the material: a video for reward, an image otherwise; a splash space gets a second one, for the
 * SDK's splash cache), creatives on {@link #CREATIVE_HOST};</li>
 * <li>POST /ad-config/pre_load, /user_activities/report: JSON, recorded;</li>
 * <li>GET /notice/win, /notice/loss: win and loss notices, recorded with their query;</li>
 * <li>POST {@link #TELEMETRY_HOST}/dirichlet-event/tapad/i: telemetry batches, events recorded;</li>
 * <li>GET /test/records?kind=k: what was recorded of a kind (bid, global_config, pre_load,
 * user_activities, win, loss, telemetry), for tests.</li>
 * </ul>
 */
public final class AdRoutes {

    public static final String HOST = "adn.gamehubapis-cn.example";
    public static final String TELEMETRY_HOST = "ad-dsp.iem.gamehub-cn.example";
    public static final String CREATIVE_HOST = "ads-platform.gamehubimg.example";

    public static final long MEDIA_ID = 1000L;
    public static final String MEDIA_KEY = "f3a1c9e07b5d4e2aa6c8b0d1e2f34567" + "9b8c7d6e5f4a3b2c1d0e9f8a7b6c5d4e";

    public static final long SPACE_REWARD = 2001L;
    public static final long SPACE_SPLASH = 2002L;
    public static final long SPACE_BANNER = 2003L;
    public static final long SPACE_FEED = 2004L;
    public static final long SPACE_INTERSTITIAL = 2005L;

    private static final Map<Long, String> MEDIA_KEYS = Collections.singletonMap(MEDIA_ID, MEDIA_KEY);
    private static final List<JSONObject> RECORDS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private AdRoutes() {
    }

    public static void register() {
        BackendServer.route(HOST, "/sdk-config/global_config_v2", AdRoutes::globalConfig);
        BackendServer.route(HOST, "/bid/adn_sdk/api_v2", AdRoutes::bid);
        BackendServer.route(HOST, "/ad-config/pre_load", req -> json(req, "pre_load"));
        BackendServer.route(HOST, "/user_activities/report", req -> json(req, "user_activities"));
        BackendServer.route(HOST, "/notice/win", req -> notice(req, "win"));
        BackendServer.route(HOST, "/notice/loss", req -> notice(req, "loss"));
        BackendServer.route(HOST, "/test/records", AdRoutes::records);
        BackendServer.route(TELEMETRY_HOST, "/dirichlet-event/tapad/i", AdRoutes::telemetry);
        BackendServer.route(CREATIVE_HOST, "*", AdRoutes::creative);
    }

    /** A request body opened: its media, cipher version and plain bytes (sealed false: sent plain). */
    private static final class Opened {
        long mediaId;
        String version;
        boolean sealed;
        byte[] plain;
    }

    private static Opened open(BackendServer.Request req) {
        Opened opened = new Opened();
        String text = req.text();
        String[] parts = text.split(":", 3);
        if (parts.length == 3 && parts[0].matches("\\w+") && parts[1].matches("\\d+")) {
            opened.version = parts[0];
            opened.mediaId = Long.parseLong(parts[1]);
            String key = MEDIA_KEYS.get(opened.mediaId);
            if (key == null) {
                return null;
            }
            opened.plain = CryptoUtils.decrypt(parts[2].trim(), key.substring(0, 32));
            opened.sealed = true;
        } else {
            opened.plain = req.body;
        }
        return opened;
    }

    private static BackendServer.Response answer(Opened opened, String contentType, byte[] plain) {
        if (!opened.sealed) {
            return BackendServer.Response.bytes(contentType, plain);
        }
        String key = MEDIA_KEYS.get(opened.mediaId).substring(32);
        BackendServer.Response res = BackendServer.Response.bytes(contentType,
                new CipherStrategy(opened.mediaId, key, opened.version).encrypt(plain).getBytes(StandardCharsets.UTF_8));
        res.headers.put("content-encoding", "tap_cryptor");
        return res;
    }

    private static void record(String kind, JSONObject fields) throws Exception {
        fields.put("kind", kind);
        RECORDS.add(fields);
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static BackendServer.Response globalConfig(BackendServer.Request req) throws Exception {
        Opened opened = open(req);
        if (opened == null) {
            return BackendServer.Response.status(403);
        }
        TapAdReq.GlobalConfigRequest request = TapAdReq.GlobalConfigRequest.parseFrom(opened.plain);
        record("global_config", new JSONObject()
                .put("media_id", request.getMediaId())
                .put("sdk_version", request.getSdkVersion())
                .put("android_id", request.getDevice().getDeviceIds().getAndroidId())
                .put("oaid", request.getDevice().getDeviceIds().getOaid())
                .put("device_info", request.getDeviceInfo()));
        String adnDid = request.getAdnDevice().getAdnDid();
        if (adnDid.isEmpty()) {
            adnDid = "adn_" + sha1(request.getMediaId() + ":" + request.getDevice().getDeviceIds().getAndroidId()).substring(0, 24);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("imei_collection_enable", "0");
        params.put("feed_template", new JSONObject()
                .put("_sirius", new JSONObject().put("v", 1).put("product", "adn").put("experiment_id", "exp_feed")
                        .put("vid", "vid_feed_b").put("assignment_unit", "adn_did"))
                .put("value", "b").toString());
        params.putAll(RuntimeRoutes.dynamicParams());
        TapAdResp.GlobalConfigResponse.Builder response = TapAdResp.GlobalConfigResponse.newBuilder()
                .setSdkDynamicParams(TapAdResp.SdkParam.newBuilder().setSdkParamVersion(1).putAllParams(params))
                .setAdnDevice(TapAdReq.AdnDevice.newBuilder().setAdnDid(adnDid))
                .addTelemetryServers("https://" + TELEMETRY_HOST + "/dirichlet-event/tapad/i")
                .setTelemetryQueueSize(1)
                .setLossNoticeUrl("https://" + HOST + "/notice/loss")
                .setLoseNoticeTemplate("lose_reason")
                .setTimeoutMillis(5000);
        String[][] switches = {{"browser_ua_enable", "1"}, {"device_info_collection_switch", "1"},
                {"ad_show_debounce_switch", "1"}, {"tapfeedad_preload_support_switch", "0"}};
        for (String[] s : switches) {
            response.addExperiments(TapAdResp.FeatureFlag.newBuilder().setName(s[0]).setValue(s[1]));
        }
        return answer(opened, "application/x-protobuf", response.build().toByteArray());
    }

    private static BackendServer.Response bid(BackendServer.Request req) throws Exception {
        Opened opened = open(req);
        if (opened == null) {
            return BackendServer.Response.status(403);
        }
        TapAdReq.BidRequest request = TapAdReq.BidRequest.parseFrom(opened.plain);
        long spaceId = request.getImpression().getSpaceId();
        TapAdReq.DeviceObject device = request.getDevice();
        record("bid", new JSONObject()
                .put("request_id", request.getRequestId())
                .put("api_version", request.getApiVersion())
                .put("media_id", request.getMedia().getMediaId())
                .put("package_name", request.getMedia().getApp().getPackageName())
                .put("sdk_version", request.getMedia().getSdk().getVersionName())
                .put("space_id", spaceId)
                .put("os_type", device.getOsType())
                .put("model", device.getModel())
                .put("screen_width", device.getScreenWidth())
                .put("screen_height", device.getScreenHeight())
                .put("connect_type", device.getNetwork().getConnectTypeValue())
                .put("device_type", device.getDeviceType().name())
                .put("android_id", device.getDeviceIds().getAndroidId())
                .put("android_id_md5", device.getDeviceIds().getAndroidIdMd5())
                .put("oaid", device.getDeviceIds().getOaid())
                .put("oaid_md5", device.getDeviceIds().getOaidMd5())
                .put("user_agent", device.getUserAgent())
                .put("adn_did", request.getAdnDevice().getAdnDid())
                .put("extra", request.getExtra()));
        String requestId = request.getRequestId();
        TapAdResp.BidResponse.Builder response = TapAdResp.BidResponse.newBuilder()
                .setCode(0)
                .setRequestId(requestId)
                .setRequestUuid(sha1("uuid:" + requestId).substring(0, 32))
                .setTrackId("trk_" + sha1(requestId).substring(0, 16));
        MaterialType material = spaceId == SPACE_REWARD ? MaterialType.MaterialType_video
                : spaceId == SPACE_SPLASH || spaceId == SPACE_BANNER || spaceId == SPACE_FEED
                || spaceId == SPACE_INTERSTITIAL ? MaterialType.MaterialType_image : null;
        if (material == null) {
            response.setMessage("no ad for space " + spaceId);
        } else {
            response.addAds(AdScreenVariants.shape(adObject(requestId, spaceId, material), request.getImpression().getQuery()));
            if (spaceId == SPACE_SPLASH) {
                // a second splash ad, which the SDK keeps in its sealed cache for the next splash
                response.addAds(AdScreenVariants.shape(adObject(requestId + "/next", spaceId, material), request.getImpression().getQuery()));
            }
        }
        return answer(opened, "application/x-protobuf", response.build().toByteArray());
    }

    private static TapAdResp.AdObject adObject(String requestId, long spaceId, MaterialType material) throws Exception {
        String trackId = "ad_" + sha1(requestId + ":" + spaceId).substring(0, 16);
        String creative = "https://" + CREATIVE_HOST + "/creative/";
        String monitor = "https://" + DownloadRoutes.HOST + "/monitor/";
        TapAdResp.ImageInfo.Builder image = TapAdResp.ImageInfo.newBuilder().setImageUrl(creative + "image.png").setWidth(320).setHeight(180);
        TapAdResp.MaterialInfo.Builder materialInfo = TapAdResp.MaterialInfo.newBuilder()
                .setTitle("Stand-in game")
                .setDescription("An ad the stand-in built for space " + spaceId)
                .setMaterialType(material)
                .setImageMode(3)
                .addImages(image);
        if (material == MaterialType.MaterialType_video) {
            materialInfo.addVideos(TapAdResp.VideoInfo.newBuilder().setVideoUrl(creative + "video.mp4")
                    .setCover(image).setExpireTime(-1).setVolumeLevel(1).setDuration(2));
        }
        TapAdResp.InteractionInfo.Builder download = TapAdResp.InteractionInfo.newBuilder()
                .setInteractionType(InteractionTypeEnum.InteractionType_appDownload)
                .setJumpUrl("https://" + HOST + "/landing/" + trackId);
        return TapAdResp.AdObject.newBuilder()
                .setTrackId(trackId)
                .setExpireTime(System.currentTimeMillis() / 1000 + 3600)
                .setBidPrice(1200)
                .setSpaceId(spaceId)
                .setBtnName("下载")
                .setBtnInteractionInfo(download)
                .setViewInteractionInfo(download)
                .setAppInfo(TapAdResp.AppInfo.newBuilder()
                        .setAppName("Stand-in game")
                        .setPackageName("com.example.standin.game")
                        .setVersionName("1.0.0")
                        .setAppSize("256KB")
                        .setApkSize(256 * 1024)
                        .addApkUrls(TapAdResp.ApkUrlInfo.newBuilder().setUrl("https://" + DownloadRoutes.HOST + "/apk/standin.apk?size=262144")
                                .setExpireTime(System.currentTimeMillis() / 1000 + 3600))
                        .setIconInfo(TapAdResp.ImageInfo.newBuilder().setImageUrl(creative + "icon.png").setWidth(96).setHeight(96))
                        .setDeveloperName("Stand-in studio")
                        .setPrivacyUrl("https://" + HOST + "/app/privacy")
                        .setPermissionUrl("https://" + HOST + "/app/permissions")
                        .setFunctionDescUrl("https://" + HOST + "/app/functions")
                        .setScore(4.5))
                .setMaterialInfo(materialInfo)
                .setLogoInfo(TapAdResp.LogoInfo.newBuilder().setText("广告"))
                .setRenderStyles(TapAdResp.RenderStyles.newBuilder().setOrientation(0).setRenderType(1))
                .setIncentiveTime(spaceId == SPACE_REWARD ? 2 : 0)
                .addViewMonitorUrls(monitor + "view?track_id=" + trackId)
                .addClickMonitorUrls(monitor + "click?track_id=" + trackId)
                .addWinNoticeUrls("https://" + HOST + "/notice/win?track_id=" + trackId + "&win_price=price")
                .build();
    }

    private static BackendServer.Response json(BackendServer.Request req, String kind) throws Exception {
        Opened opened = open(req);
        if (opened == null) {
            return BackendServer.Response.status(403);
        }
        JSONObject body = new JSONObject(new String(opened.plain, StandardCharsets.UTF_8));
        record(kind, new JSONObject().put("body", body));
        JSONObject data = new JSONObject();
        if ("pre_load".equals(kind)) {
            data.put("track_id", body.optJSONArray("track_id") == null ? new JSONArray() : body.getJSONArray("track_id"));
        }
        return answer(opened, "application/json; charset=utf-8",
                new JSONObject().put("success", true).put("data", data).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static BackendServer.Response notice(BackendServer.Request req, String kind) throws Exception {
        record(kind, new JSONObject(new HashMap<String, Object>(req.params)));
        return BackendServer.Response.status(204);
    }

    private static BackendServer.Response telemetry(BackendServer.Request req) throws Exception {
        String body = new String(android.util.Base64.decode(req.text(), android.util.Base64.URL_SAFE), StandardCharsets.UTF_8);
        JSONArray events = new JSONObject(body).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            record("telemetry", new JSONObject().put("event", event.getString("event"))
                    .put("properties", event.getJSONObject("properties"))
                    .put("t_id", req.param("t_id") == null ? "" : req.param("t_id")));
        }
        return new BackendServer.Response(200, "text/plain", "Success".getBytes(StandardCharsets.UTF_8));
    }

    private static BackendServer.Response records(BackendServer.Request req) {
        JSONArray out = new JSONArray();
        synchronized (RECORDS) {
            for (JSONObject record : RECORDS) {
                if (record.optString("kind").equals(req.param("kind"))) {
                    out.put(record);
                }
            }
        }
        return BackendServer.Response.json(out);
    }

    private static BackendServer.Response creative(BackendServer.Request req) throws Exception {
        String name = req.path.startsWith("/creative/") ? req.path.substring(10) : "";
        File file = new File("stubs/backend/ad", name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            return BackendServer.Response.status(404);
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : "image/png";
        return BackendServer.Response.bytes(type, Files.readAllBytes(file.toPath()));
    }
}
