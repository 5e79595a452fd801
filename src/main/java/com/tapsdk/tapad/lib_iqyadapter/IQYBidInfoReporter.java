/*
 * Sends win and loss notices for bid results to the ad network's bid-info endpoint as a JSON body
 * over HTTP POST. reportWin and reportLoss build the body and hand it to one shared background
 * thread, so callers return at once and posts go out one at a time in the order they were queued.
 * Both pass channel names through mapDspName and finish in post. post logs any failure instead of
 * throwing, so a caller gets no signal about whether a report arrived.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 爱奇艺竞价信息回传
 * <p>
 * 上报地址: https://bidinfo-ssp.iqiyi.com/bid_info
 */
class IQYBidInfoReporter {

    private static final String TAG = "IQYBidInfoReporter";
    private static final String BID_INFO_URL = "https://bidinfo-ssp.iqiyi.com/bid_info";

    private static final int BID_STATUS_WIN = 0;
    private static final int BID_STATUS_LOSS = 1;
    private static final int ACCESS_TYPE_SDK = 0;
    private static final int PRICE_TYPE_EXACT = 0;
    private static final int LOSE_REASON_DEFAULT = 1;

    /**
     * A single thread handles every report. A slow post holds up later ones by up to the 5s
     * connect plus 5s read timeouts set in post.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Filled once in the static block and only read after that. Keys are internal network names
     * and are matched case-sensitively.
     */
    private static final Map<String, String> DSP_NAME_MAP = new HashMap<>();

    static {
        DSP_NAME_MAP.put("CSJ", "穿山甲");
        DSP_NAME_MAP.put("GDT", "广点通");
        DSP_NAME_MAP.put("TapADN", "taptap");
        DSP_NAME_MAP.put("IQY", "爱奇艺");
    }

    static void reportWin(String impressionId, String adZone, int website,
                          long followerPrice, String followerDsp) {
        // JSON building and the network call both run off the caller's thread. Any exception
        // thrown here, a JSONException included, is only logged.
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("impression_id", impressionId);
                body.put("ad_zone", adZone);
                body.put("access_type", ACCESS_TYPE_SDK);
                body.put("bid_status", BID_STATUS_WIN);
                body.put("website", website);
                // Win reports carry only follower fields, and loss reports carry winner fields
                // instead. Both kinds mark the price as exact.
                body.put("follower_dsp", mapDspName(followerDsp));
                body.put("follower_price", followerPrice);
                body.put("follower_price_type", PRICE_TYPE_EXACT);

                post(body);
            } catch (Exception e) {
                Log.w(TAG, "reportWin error", e);
            }
        });
    }

    static void reportLoss(String impressionId, String adZone, int website,
                           long winnerPrice, String winnerDsp, int loseReason) {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("impression_id", impressionId);
                body.put("ad_zone", adZone);
                body.put("access_type", ACCESS_TYPE_SDK);
                body.put("bid_status", BID_STATUS_LOSS);
                body.put("website", website);
                body.put("winner_dsp", mapDspName(winnerDsp));
                body.put("winner_price", winnerPrice);
                body.put("winner_price_type", PRICE_TYPE_EXACT);
                // A reason of zero or below falls back to LOSE_REASON_DEFAULT. For example, 0 or
                // -3 becomes 1, while 2 is sent as 2.
                body.put("lose_reason", loseReason > 0 ? loseReason : LOSE_REASON_DEFAULT);

                post(body);
            } catch (Exception e) {
                Log.w(TAG, "reportLoss error", e);
            }
        });
    }

    /**
     * 将内部渠道名称映射为爱奇艺平台期望的 DSP 名称
     */
    private static String mapDspName(String networkName) {
        // A null or empty name becomes a fixed placeholder label. Known keys are translated
        // through DSP_NAME_MAP, and any other name, such as "ABC", is sent unchanged.
        if (networkName == null || networkName.isEmpty()) {
            return "其他";
        }
        String mapped = DSP_NAME_MAP.get(networkName);
        return mapped != null ? mapped : networkName;
    }

    private static void post(JSONObject body) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(BID_INFO_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);

            // The body is encoded as UTF-8 to match the charset declared in Content-Type, since
            // the mapped names are non-ASCII.
            byte[] data = body.toString().getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            // Reading the response code is what completes the exchange. A status other than 200 is
            // only logged and is not retried.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "bid_info response code: " + code);
            }
        } catch (Exception e) {
            Log.w(TAG, "post error", e);
        } finally {
            // disconnect runs on both success and failure, so the connection is released either
            // way.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
