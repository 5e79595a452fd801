/*
 * Answers the ad mediation's config requests from tables held in static state. SPACES is keyed by
 * space_id and guarded by the class lock; NETWORKS and BID_INFO are each guarded by their own
 * monitor. The static block seeds spaces 10001 and 10002 and networks 2, 3 and 4. The test routes
 * replace one space or the whole network list, and the next media_config or space_config answer,
 * built as protobuf, reads those tables. Each network's media id is its number, a zero, then the
 * asked media id, so network 3 with media 77 gets 3077. tapAd returns the media parameters only
 * when sign equals MD5(appid + time + MD5(appid + time)).
 */
package backend;

import com.tapsdk.tapad.group.entities.DirichletSdk;
import com.tapsdk.tapad.group.entities.SdkCommon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ad mediation's back ends: the mediation server (media config naming the networks with
 * their media ids, space config with each space's code bits, the Lua ranking script), the game
 * server's TapADN parameters (media id, name and key; a reward space per exciteId), and iQIYI's
 * bid-info report, which is only recorded.
 * A space's code bits come from the table below; test switches: adn.../dirichlet/test/space
 * (POST a space as JSON: space_id, ad_type, count, concurrent, extra_info, screen_type, bits
 * [{network, id, price, bidding, level, ad_type, timeout, extra}]), adn.../dirichlet/test/media
 * (networks=2,3,... names the networks of the next media configs) and adn.../dirichlet/test/bid_info
 * (the bid-info reports received).
 */
public final class MediationRoutes {

    static final String HOST = "adn.gamehubapis-cn.example";
    private static final Map<Long, JSONObject> SPACES = new HashMap<>();
    private static final List<JSONObject> BID_INFO = new ArrayList<>();
    private static final List<Integer> NETWORKS = new ArrayList<>();
    /** The ranking script: candidates by price, then by level. */
    static final String LUA_SCRIPT = "function rank(ads)\n"
            + "  local order = {}\n"
            + "  for i = 1, #ads do order[i] = i end\n"
            + "  table.sort(order, function(a, b)\n"
            + "    if ads[a].price ~= ads[b].price then return ads[a].price > ads[b].price end\n"
            + "    return ads[a].level < ads[b].level\n"
            + "  end)\n"
            + "  return order\n"
            + "end\n";

    private MediationRoutes() {
    }

    static {
        try {
            // the game's reward space: CSJ bidding against GDT's and iQIYI's waterfall prices
            space(new JSONObject().put("space_id", 10001).put("ad_type", 2).put("bits", new JSONArray()
                    .put(bit(2, "csj_reward_300", 0, 1, 1))
                    .put(bit(3, "gdt_reward_200", 200, 0, 1))
                    .put(bit(4, "iqy_reward_100", 100, 0, 2))));
            // the game's interstitial space
            space(new JSONObject().put("space_id", 10002).put("ad_type", 3).put("bits", new JSONArray()
                    .put(bit(2, "csj_interstitial_300", 0, 1, 1))));
            Collections.addAll(NETWORKS, 2, 3, 4);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject bit(int network, String id, long price, int bidding, int level) throws Exception {
        return new JSONObject().put("network", network).put("id", id).put("price", price).put("bidding", bidding).put("level", level);
    }

    static synchronized void space(JSONObject space) throws Exception {
        SPACES.put(space.getLong("space_id"), space);
    }

    public static void register() {
        BackendServer.route(HOST, "/dirichlet/v1/media_config", MediationRoutes::mediaConfig);
        BackendServer.route(HOST, "/dirichlet/v1/space_config", MediationRoutes::spaceConfig);
        BackendServer.route(HOST, "/dirichlet/v1/lua_config", r -> protobuf(DirichletSdk.LuaScriptResponse.newBuilder()
                .setLuaName("rank").setLuaText(LUA_SCRIPT).setPeriod(3600).setTimeOut(200).build().toByteArray()));
        BackendServer.route(HOST, "/dirichlet/test/space", r -> {
            JSONObject space = r.json();
            space.put("version", System.nanoTime());
            space(space);
            return BackendServer.Response.json(new JSONObject().put("code", 0));
        });
        BackendServer.route(HOST, "/dirichlet/test/media", r -> {
            synchronized (NETWORKS) {
                NETWORKS.clear();
                for (String n : r.param("networks").split(",")) {
                    if (!n.trim().isEmpty()) {
                        NETWORKS.add(Integer.parseInt(n.trim()));
                    }
                }
            }
            return BackendServer.Response.json(new JSONObject().put("code", 0));
        });
        BackendServer.route(HOST, "/dirichlet/test/bid_info", r -> {
            synchronized (BID_INFO) {
                return BackendServer.Response.json(new JSONArray(BID_INFO));
            }
        });
        BackendServer.route("bidinfo-ssp.iqiyi.com", "/bid_info", r -> {
            synchronized (BID_INFO) {
                BID_INFO.add(r.json());
            }
            return BackendServer.Response.json(new JSONObject().put("code", 0));
        });
    }

    private static BackendServer.Response protobuf(byte[] body) {
        return BackendServer.Response.bytes("application/x-protobuf", body);
    }

    /**
     * Every other network the media runs, each with a media id of its own made from the media's;
     * TapAd's own (1), which the SDK starts from the app's media key, is not among them.
     */
    private static BackendServer.Response mediaConfig(BackendServer.Request r) throws Exception {
        DirichletSdk.MediaConfigRequest request = DirichletSdk.MediaConfigRequest.parseFrom(r.body);
        String adnDid = request.getAdnDid().isEmpty() ? UUID.randomUUID().toString() : request.getAdnDid();
        DirichletSdk.MediaConfigResponse.Builder answer = DirichletSdk.MediaConfigResponse.newBuilder()
                .setDeviceId(md5(request.getPackageName() + adnDid))
                .setAdnDevice(SdkCommon.AdnDevice.newBuilder().setAdnDid(adnDid).build())
                .addCountlyServers("https://ad-dsp.iem.gamehub-cn.example/dirichlet-event/tapad/i")
                .setSdkStatusOpen(true)
                .setCountlyCount(1)
                .addWhiteFields("price")
                .setAggregated(true);
        List<Integer> networks;
        synchronized (NETWORKS) {
            networks = new ArrayList<>(NETWORKS);
        }
        for (int network : networks) {
            answer.addMediaConfigs(DirichletSdk.MediaConfig.newBuilder()
                    .setNetworkType(DirichletSdk.NetworkType.forNumber(network))
                    .setNetworkMediaId(network + "0" + request.getMediaId())
                    .setChannel(999)
                    .setDirectDownloadNetType(4)
                    .setIsAllowShowNotify(true)
                    .setIsCanUserRecordAudio(true)
                    .setIsSoate(true)
                    .setIsPreload(true)
                    .setIsCanUsePhoneMacAddress(true)
                    .setIsPersonalSeverAd(true)
                    .setIsAdxServerAd(true)
                    .setIsCanListeningInstall(true)
                    .build());
        }
        return protobuf(answer.build().toByteArray());
    }

    /** The asked spaces that the table knows, with their code bits. */
    private static BackendServer.Response spaceConfig(BackendServer.Request r) throws Exception {
        DirichletSdk.SpaceConfigRequest request = DirichletSdk.SpaceConfigRequest.parseFrom(r.body);
        DirichletSdk.SpaceConfigResponse.Builder answer = DirichletSdk.SpaceConfigResponse.newBuilder();
        for (DirichletSdk.SpaceVersion asked : request.getSpacesList()) {
            JSONObject space;
            synchronized (MediationRoutes.class) {
                space = SPACES.get(Long.parseLong(asked.getSpaceId()));
            }
            if (space == null) {
                continue;
            }
            DirichletSdk.AdSpaceBitConfig.Builder config = DirichletSdk.AdSpaceBitConfig.newBuilder()
                    .setSpaceId(asked.getSpaceId())
                    .setConcurrentCount(space.optInt("concurrent", 5))
                    .setVersion(space.optLong("version", 1))
                    .setGroupId("group_" + asked.getSpaceId())
                    .setCount(space.optInt("count", 1))
                    .setBiddingTimeout(space.optLong("timeout", 5000))
                    .setWaterfallTimeout(space.optLong("timeout", 5000))
                    .setCallbackVerify(1)
                    .setIsCached(true)
                    .setExtraInfo(space.optString("extra_info", ""))
                    .setScreenType(space.optInt("screen_type", 2));
            JSONArray bits = space.getJSONArray("bits");
            for (int i = 0; i < bits.length(); i++) {
                JSONObject bit = bits.getJSONObject(i);
                config.addAdSpaceConfigs(DirichletSdk.AdCodeBitConfig.newBuilder()
                        .setNetworkType(DirichletSdk.NetworkType.forNumber(bit.getInt("network")))
                        .setNetworkSpaceId(bit.getString("id"))
                        .setPrice(bit.optLong("price", 0))
                        .setTypeValue(bit.optInt("bidding", 0))
                        .setLevel(bit.optInt("level", 1))
                        .setTimeout(bit.optLong("timeout", 3000))
                        .setAdTypeValue(bit.optInt("ad_type", space.optInt("ad_type", 0)))
                        .setIsCached(true)
                        .setPriceAfterRebate(bit.optLong("price", 0))
                        .setExtra(bit.optString("extra", ""))
                        .build());
            }
            answer.addConfigList(config.build());
        }
        return protobuf(answer.build().toByteArray());
    }

    /** The game server's TapADN answers: c=app-ad, a=tap (init parameters) or a=tap_info (spaces). */
    static JSONObject tapAd(BackendServer.Request r) throws Exception {
        JSONObject answer = new JSONObject().put("code", 1).put("msg", "");
        if ("tap".equals(r.param("a"))) {
            String appId = r.param("appid");
            String time = r.param("time");
            if (appId == null || time == null || !md5(appId + time + md5(appId + time)).equals(r.param("sign"))) {
                return answer.put("code", 0).put("msg", "sign error");
            }
            // the media the ad server knows
            return answer.put("data", new JSONObject()
                    .put("media_id", String.valueOf(AdRoutes.MEDIA_ID))
                    .put("media_name", "game " + appId)
                    .put("media_key", AdRoutes.MEDIA_KEY));
        }
        if ("tap_info".equals(r.param("a"))) {
            // an exciteId that is a known space names it; any other gets the game's reward space
            String exciteId = r.param("exciteId");
            String rewardId = "10001";
            synchronized (MediationRoutes.class) {
                if (exciteId != null && exciteId.matches("\\d+") && SPACES.containsKey(Long.parseLong(exciteId))) {
                    rewardId = exciteId;
                }
            }
            return answer.put("data", new JSONObject().put("reward_id", rewardId).put("interstitial_id", "10002"));
        }
        return answer.put("code", 0).put("msg", "unknown action");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
