/*
 * Builds each request body on a ThreadManager worker, POSTs it through post, parses the reply with
 * the matching parseFrom, and calls the caller's listener on that same worker thread. Media config
 * sends the media id, SDK version, geo, network, extra JSON, package name and DeviceInfo's stored
 * adn_did. Space config instead sends the deviceId given through setDeviceId plus one version
 * entry per space, and the Lua request carries only the media id. Every post also sends deviceId
 * as a header when it is non-empty, so it should be set before calls that need it.
 */
package com.tapsdk.tapad.group.http.infos;

import android.text.TextUtils;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.HttpConnections;
import com.tapsdk.tapad.TapAdUrls;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.config.ThreadManager;
import com.tapsdk.tapad.group.http.MediaConfigRequestCallback;
import com.tapsdk.tapad.group.http.SpaceConfigRequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Client of the mediation server: media config, space config and the Lua ranking script, each a
 * protobuf POST on a worker thread. Requests carry the device blocks (geo, network, extra facts);
 * the device id the media config answer gave goes with later requests.
 */
public class DirichletRequest {

    /**
     * All three endpoints share one base URL and are fixed when the class loads.
     */
    static final String MEDIA_CONFIG_URL = TapAdUrls.adnBaseUrl + "/dirichlet/v1/media_config";
    static final String SPACE_CONFIG_URL = TapAdUrls.adnBaseUrl + "/dirichlet/v1/space_config";
    static final String LUA_CONFIG_URL = TapAdUrls.adnBaseUrl + "/dirichlet/v1/lua_config";
    /**
     * Applies to both connecting and reading, so a stalled server fails a request after about ten
     * seconds in either phase.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Volatile because setDeviceId may run on a thread other than the workers that read it; it is
     * never null.
     */
    private volatile String deviceId = "";

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    /**
     * Lets post parse any response type; the message parseFrom methods fit because they take bytes
     * and may throw.
     */
    private interface Parser<T> {
        T parse(byte[] body) throws Exception;
    }

    /**
     * Internal callback shape shared by all three calls; each public method adapts it to its own
     * listener type.
     */
    private interface Answer<T> {
        void onSuccess(T response);

        void onFail(Exception e, int status, String msg);
    }

    public void makeMediaConfigRequest(long mediaId, MediaConfigRequestCallback.MediaConfigListener listener) {
        ThreadManager.asyncExecute(() -> {
            // adn_did comes from DeviceInfo's stored copy, so it stays empty until one has been
            // cached.
            com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigRequest request =
                    com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigRequest.newBuilder()
                            .setMediaId(mediaId)
                            .setSdkVersion(DirichletSdk.VERSION_NAME)
                            .setGeo(GeoInfo.newInstance().toProto())
                            .setNetwork(NetworkInfo.newInstance().toProto())
                            .setExtra(ExtraInfo.newInstance().toJsonString())
                            .setPackageName(packageName())
                            .setAdnDid(DeviceInfo.newInstance().getAdnDid())
                            .build();
            post(MEDIA_CONFIG_URL, request.toByteArray(),
                    com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigResponse::parseFrom,
                    new Answer<com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigResponse>() {
                        @Override
                        public void onSuccess(com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigResponse response) {
                            listener.onSuccess(response);
                        }

                        @Override
                        public void onFail(Exception e, int status, String msg) {
                            listener.onFail(e, status, msg);
                        }
                    });
        });
    }

    public void makeLuaConfigRequest(long mediaId, MediaConfigRequestCallback.LuaConfigListener listener) {
        ThreadManager.asyncExecute(() -> post(LUA_CONFIG_URL,
                com.tapsdk.tapad.group.entities.DirichletSdk.LuaScriptRequest.newBuilder().setMediaId(mediaId).build().toByteArray(),
                com.tapsdk.tapad.group.entities.DirichletSdk.LuaScriptResponse::parseFrom,
                new Answer<com.tapsdk.tapad.group.entities.DirichletSdk.LuaScriptResponse>() {
                    @Override
                    public void onSuccess(com.tapsdk.tapad.group.entities.DirichletSdk.LuaScriptResponse response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFail(Exception e, int status, String msg) {
                        listener.onFail(e, status, msg);
                    }
                }));
    }

    /**
     * spaceVersions is iterated later on the worker thread, so it must not be null and should not
     * change until the request is built.
     */
    public void makeSpaceConfigRequest(long mediaId, Map<Long, Long> spaceVersions, long minaId, String outerBidInfo,
                                       SpaceConfigRequestCallback.SpaceConfigListener listener) {
        ThreadManager.asyncExecute(() -> {
            com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigRequest.Builder builder =
                    com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigRequest.newBuilder()
                            .setMediaId(mediaId)
                            .setMinaId(minaId)
                            .setOuterBidInfo(outerBidInfo == null ? "" : outerBidInfo)
                            .setDeviceId(deviceId)
                            .setGeo(GeoInfo.newInstance().toProto())
                            .setNetwork(NetworkInfo.newInstance().toProto())
                            .setExtra(ExtraInfo.newInstance().toJsonString());
            // Each entry becomes one SpaceVersion with the id as a decimal string and a null
            // version sent as 0; for example, {1001 → null} becomes space "1001", version 0.
            for (Map.Entry<Long, Long> space : spaceVersions.entrySet()) {
                builder.addSpaces(com.tapsdk.tapad.group.entities.DirichletSdk.SpaceVersion.newBuilder()
                        .setSpaceId(String.valueOf(space.getKey()))
                        .setVersion(space.getValue() == null ? 0L : space.getValue())
                        .build());
            }
            post(SPACE_CONFIG_URL, builder.build().toByteArray(),
                    com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigResponse::parseFrom,
                    new Answer<com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigResponse>() {
                        @Override
                        public void onSuccess(com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigResponse response) {
                            listener.onSuccess(response);
                        }

                        @Override
                        public void onFail(Exception e, int status, String msg) {
                            // Status and message are dropped because SpaceConfigListener.onFail
                            // takes only the exception.
                            listener.onFail(e);
                        }
                    });
        });
    }

    private static String packageName() {
        // Returns the empty string instead of throwing when the app context is not yet set.
        return AppContextHolder.context == null ? "" : AppContextHolder.context.getPackageName();
    }

    /**
     * Runs on the calling worker thread; onSuccess is called after the finally block, so the
     * connection is already closed and an exception from that listener propagates instead of being
     * reported through onFail.
     */
    private <T> void post(String url, byte[] body, Parser<T> parser, Answer<T> answer) {
        HttpURLConnection connection = null;
        T response;
        try {
            connection = HttpConnections.open(new URL(url));
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            // The header is left off until a device id has been set.
            if (!TextUtils.isEmpty(deviceId)) {
                connection.setRequestProperty("X-Dirichlet-Device-Id", deviceId);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as failure and is
            // reported with that status and the server's reason phrase.
            if (status != HttpURLConnection.HTTP_OK) {
                answer.onFail(new IOException("HTTP " + status + " from " + url), status, connection.getResponseMessage());
                return;
            }
            response = parser.parse(readAll(connection.getInputStream()));
        } catch (Exception e) {
            // Connection, I/O and parse errors are reported with status -1; a null exception
            // message becomes the string "null" through String.valueOf.
            answer.onFail(e, -1, String.valueOf(e.getMessage()));
            return;
        } finally {
            // Disconnect runs on every path, including the early return after a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
        answer.onSuccess(response);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream when done and copies it in 8 KB reads until read returns -1; for
        // example, a 20,000-byte body might arrive as 8192, 8192 and 3616 bytes.
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = input.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }
}
